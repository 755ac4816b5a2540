/*
 * Callback for a MediaPool's end; it receives the finished pool.
 */
package com.lansosdk.box;

/**
 * Told, on the pool's looper, that a MediaPool has finished.
 */
public interface onMediaPoolCompletedListener {
    void onCompleted(MediaPool pool);
}
