/*
 * Callback receiving a FilterExecute and the ptsUs of each frame it writes.
 */
package com.lansosdk.box;

/**
 * Told the time of each frame a FilterExecute has written.
 */
public interface onFilterExecuteProssListener {
    void onProgress(FilterExecute execute, long ptsUs);
}
