/*
 * Immutable pair of a video's path and length, both set once in the constructor.
 */
package com.mivevik.videoediting.entites;

/**
 * A video found on the phone: its path and its length in whole seconds.
 */
public class VideoScanListBean {

    private String path;
    /**
     * Kept as text; VideoGridAdapter shows it with "s" appended.
     */
    private String duration;

    public VideoScanListBean(String path, String duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }
}
