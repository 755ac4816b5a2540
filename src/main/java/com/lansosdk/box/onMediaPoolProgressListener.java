/*
 * Callback receiving a MediaPool and the ptsUs of each frame drawn.
 */
package com.lansosdk.box;

/**
 * Told, on the pool's looper, the time of each frame a MediaPool has drawn.
 */
public interface onMediaPoolProgressListener {
    void onProgress(MediaPool pool, long ptsUs);
}
