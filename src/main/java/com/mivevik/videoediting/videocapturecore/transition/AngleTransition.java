/*
 * Plays a slideshow of image files on two alternating ImageViews, and each image after the first
 * enters with one of four corner animations. The constructor loads the animations and builds the
 * play thread but does not start it. start launches the thread, which idles until resume sets
 * running and then posts one main-thread task per image with a pause between them. stop from the
 * base class ends the loop.
 */
package com.mivevik.videoediting.videocapturecore.transition;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.MainThreadPoster;

import java.util.ArrayList;
import java.util.List;

public class AngleTransition extends ImageTransition {

    /**
     * Indexed by animationIndexes values modulo 4, so those values must be non-negative.
     */
    private Animation[] animations = new Animation[4];

    /**
     * Read at every image index except 0, so it needs at least as many entries as imagePaths when
     * there is more than one image.
     */
    private ArrayList<Integer> animationIndexes = new ArrayList<>();

    public ImageView[] imageViews;

    public AngleTransition(Context context, ImageView[] imageViews, List<String> paths,
                           ArrayList<Integer> indexes) {
        super(context, paths);
        this.imageViews = imageViews;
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
                // The thread waits in 300 ms steps until resume sets running. An interrupt here
                // (stop) ends it.
                while (!running) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // running is checked before each image, so stop takes effect at the next step even
                // when the sleep is not interrupted.
                for (int i = 0; running && i < imagePaths.size(); i++) {
                    final int index = i;
                    MainThreadPoster.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            // Images alternate between imageViews[0] and imageViews[1], so two
                            // views are needed once there are two images. The first image is shown
                            // without animation. Each later image animates in on top of the other
                            // view.
                            if (index == 0) {
                                imageViews[index % 2].setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(index)));
                                imageViews[index % 2].bringToFront();
                                return;
                            }
                            imageViews[index % 2].setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(index)));
                            imageViews[index % 2].startAnimation(
                                    animations[animationIndexes.get(index) % 4]);
                            imageViews[index % 2].bringToFront();
                        }
                    });
                    // The first image stays for 1000 ms and each later one for 2000 ms, so three
                    // images take 5000 ms. An interrupt during the pause ends the loop.
                    long delta = 2000;
                    if (0 == i) {
                        delta = 1000;
                    }
                    try {
                        Thread.sleep(delta);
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
        animations[0] = AnimationUtils.loadAnimation(context, R.anim.animation_angle_topleft);
        animations[1] = AnimationUtils.loadAnimation(context, R.anim.animation_angle_topright);
        animations[2] = AnimationUtils.loadAnimation(context, R.anim.animation_angle_bottomleft);
        animations[3] = AnimationUtils.loadAnimation(context, R.anim.animation_angle_bottomright);
    }

    /**
     * 开启转场图片的动画线程
     */
    public void start() {
        // A Thread can be started only once, so a second call throws IllegalThreadStateException.
        playThread.start();
    }
}
