/*
 * Plays a slideshow of image files on a single ImageView, giving every image one of two scale
 * animations and holding each for 2000 ms. The constructor loads the animations and builds the
 * play thread. start launches the thread, which waits in 300 ms steps until resume sets running
 * and then posts one main-thread task per image. stop from the base class ends the loop at its
 * next check or by interrupting the pause.
 */
package com.mivevik.videoediting.videocapturecore.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.MainThreadPoster;

import java.util.ArrayList;
import java.util.List;

public class ScaleTransition extends ImageTransition {

    /**
     * Chosen by animationIndexes value modulo 2, starting from index 0, so the index list needs an
     * entry for every path and non-negative values.
     */
    private Animation[] animations = new Animation[2];

    private ArrayList<Integer> animationIndexes = new ArrayList<>();

    public ImageView imageView;

    public ScaleTransition(Context context, ImageView imageView, List<String> paths, ArrayList<Integer> indexes) {
        super(context, paths);
        this.imageView = imageView;
        this.animationIndexes.addAll(indexes);

        loadAnimations();

        createPlayThread();
    }

    /**
     * 创建一个播放运动的线程
     */
    private void createPlayThread() {
        playThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (!running) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // stop() before resume ends the thread.
                        return;
                    }
                }
                // Every image, the first included, is animated, and running is checked before each
                // one.
                for (int i = 0; running && i < imagePaths.size(); i++) {
                    Log.i("test", "scale = " + Thread.currentThread().getName());
                    final int index = i;
                    MainThreadPoster.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            // Decoded on the main thread. If the file cannot be decoded, the view
                            // keeps the previous image but the 2000 ms slot is still spent; for
                            // example, three paths with one unreadable still take 6000 ms.
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(index));
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                imageView.startAnimation(
                                        animations[animationIndexes.get(index) % 2]);
                            }
                        }
                    });
                    // An interrupt during this pause ends the loop.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

        });
    }

    /**
     * 加载动画
     */
    private void loadAnimations() {
        animations[0] = AnimationUtils.loadAnimation(context, R.anim.animation_scale_100to110);
        animations[1] = AnimationUtils.loadAnimation(context, R.anim.animation_scale_110to100);
    }

    /**
     * 开启转场图片的动画线程
     */
    public void start() {
        playThread.start();
    }
}
