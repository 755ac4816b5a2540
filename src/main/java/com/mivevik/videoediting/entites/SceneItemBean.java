/*
 * Holds the audio and video names that make up one scene's material as plain strings;
 * VideoEditSceneBean carries one as its itemDetail.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

//场景下实际的素材数据
public class SceneItemBean implements Serializable {
    private String audioname;
    private String videoname;

    public String getAudioname() {
        return audioname;
    }

    public void setAudioname(String audioname) {
        this.audioname = audioname;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }
}
