/*
 * Shared state for image transitions: a copy of the path list, the play thread a subclass creates,
 * and the running flag that gates it. Subclass threads wait until resume sets running. stop clears
 * the flag and interrupts the thread if it is alive, and both methods hold the object's lock.
 */
package com.mivevik.videoediting.videocapturecore.transition;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片转场的基类
 */

public class ImageTransition {

    public Context context;
    public List<String> imagePaths = new ArrayList<>();
    public Thread playThread = null;
    public boolean running = false;

    public ImageTransition(Context context, List<String> paths) {
        this.context = context;
        imagePaths.addAll(paths);
    }

    /**
     * 停止播放并中断线程
     */
    public void stop() {
        synchronized (this) {
            running = false;
            // Before start the thread is not alive, so nothing is interrupted and only the flag
            // changes.
            if (playThread != null && playThread.isAlive()) {
                try {
                    playThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 允许线程继续播放
     */
    public void resume() {
        synchronized (this) {
            running = true;
        }
    }
}
