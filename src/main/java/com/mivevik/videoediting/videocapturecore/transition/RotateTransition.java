/*
 * Plays a slideshow of image files on two alternating ImageViews, where each image after the first
 * runs a two-stage rotate animation chosen per image. The constructor loads two first-stage and
 * two second-stage animations and builds the play thread. start launches the thread, which waits
 * until resume sets running and then posts main-thread tasks for each image. stop from the base
 * class ends it at the next image.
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

public class RotateTransition extends ImageTransition {

    private Animation[] animations = new Animation[2];
    /**
     * Paired by slot with animations: slot 0 in both arrays serves even index values and slot 1
     * serves odd ones.
     */
    private Animation[] secondAnimations = new Animation[2];

    private ArrayList<Integer> animationIndexes = new ArrayList<>();

    public ImageView[] imageViews;

    public RotateTransition(Context context, ImageView[] imageViews, List<String> paths, ArrayList<Integer> indexes) {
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

                // animationIndexes.get(index) is read for each index from 1 on, so the list needs
                // an entry for every path and non-negative values.
                for (int i = 0; running && i < imagePaths.size(); i++) {
                    final int index = i;
                    MainThreadPoster.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            // The first image is only placed on imageViews[0] and raised. Each
                            // later image goes to view index % 2, runs its first-stage animation
                            // and is raised above the other view.
                            if (index == 0) {
                                imageViews[index % 2].setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(index)));
                                imageViews[index % 2].bringToFront();
                                return;
                            }
                            imageViews[index % 2].setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(index)));
                            imageViews[index % 2].startAnimation(
                                    animations[animationIndexes.get(index) % 2]);
                            imageViews[index % 2].bringToFront();
                        }
                    });
                    // The first image is held for 1000 ms. An interrupt here is only logged, and
                    // the loop then stops at its running check if stop was called.
                    if (i == 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Each later image takes 2000 ms: 800 ms of the first stage, then the
                        // second stage for 1200 ms. An interrupt during the 800 ms wait is only
                        // logged, so the second stage is still posted.
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainThreadPoster.getInstance().post(new Runnable() {

                            @Override
                            public void run() {
                                imageViews[index % 2].startAnimation(
                                        secondAnimations[animationIndexes.get(index) % 2]);
                            }
                        });
                        // Only an interrupt in this last wait breaks the loop at once.
                        try {
                            Thread.sleep(1200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }

        });
    }

    /**
     * 加载动画
     */
    private void loadAnimations() {
        animations[0] = AnimationUtils.loadAnimation(context, R.anim.animation_rotate_l2r);
        animations[1] = AnimationUtils.loadAnimation(context, R.anim.animation_rotate_r2l);
        secondAnimations[0] = AnimationUtils.loadAnimation(context, R.anim.animation_rotate_l2r_sec);
        secondAnimations[1] = AnimationUtils.loadAnimation(context, R.anim.animation_rotate_r2l_sec);
    }

    /**
     * 开启转场图片的动画线程
     */
    public void start() {
        playThread.start();
    }
}
