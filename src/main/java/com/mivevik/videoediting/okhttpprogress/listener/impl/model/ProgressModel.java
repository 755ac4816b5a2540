/*
 * Immutable value of the bytes read so far, the total length and whether reading has finished.
 */
package com.mivevik.videoediting.okhttpprogress.listener.impl.model;

/**
 * One progress report, handed from the reading thread to the main thread.
 */
public class ProgressModel {

    /**
     * All fields are final and set once, so a report cannot change after it is handed to another
     * thread.
     */
    private final long currentBytes;
    private final long contentLength;
    private final boolean done;

    public ProgressModel(long currentBytes, long contentLength, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
