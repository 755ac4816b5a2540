/*
 * Describes one scene entry: title, thumbnail, address, two status flags and the SceneItemBean
 * holding its audio and video names. Every field starts null or false and is filled only through
 * setters. equals is not overridden, so two entries are equal only when they are the same object.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

/**
 * 初始化bean数据
 */

public class VideoEditSceneBean implements Serializable{
    private String title;
    private String thumb;
    private String url;
    private boolean isOnload;
    private boolean isLoaded;
    /**
     * Holds the audio and video names; null until setItemDetail is called.
     */
    private SceneItemBean itemDetail;//场景下实际的素材数据

    public boolean isOnload() {
        return isOnload;
    }

    public void setOnload(boolean onload) {
        isOnload = onload;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SceneItemBean getItemDetail() {
        return itemDetail;
    }

    public void setItemDetail(SceneItemBean itemDetail) {
        this.itemDetail = itemDetail;
    }

    /**
     * SceneItemBean does not override toString, so itemDetail prints as its class name and hash
     * code rather than its audio and video names.
     */
    @Override
    public String toString() {
        return "VideoEditSceneBean{" +
                "title='" + title + '\'' +
                ", thumb='" + thumb + '\'' +
                ", url='" + url + '\'' +
                ", isOnload=" + isOnload +
                ", isLoaded=" + isLoaded +
                ", itemDetail=" + itemDetail +
                '}';
    }
}
