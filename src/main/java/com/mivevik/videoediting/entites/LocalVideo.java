/*
 * Holds one draft's id, name, length, creation time and video file path as set from the draft
 * table. There is no constructor with arguments, so each field starts at 0 or null until its
 * setter runs.
 */
package com.mivevik.videoediting.entites;

/**
 * One saved draft: a row of the draft table. duration is in seconds, createTime in epoch seconds.
 */
public class LocalVideo {

    private int id;
    private String name;
    private int duration;
    private int createTime;
    private String videoPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
