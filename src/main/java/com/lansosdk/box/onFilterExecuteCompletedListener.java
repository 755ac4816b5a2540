/*
 * Callback for the end of a FilterExecute; it receives the finished instance.
 */
package com.lansosdk.box;

/**
 * Told that a FilterExecute has finished.
 */
public interface onFilterExecuteCompletedListener {
    void onCompleted(FilterExecute execute);
}
