/*
 * Holds one audio entry: a title, an address whose type T the caller chooses, cover art, two
 * status flags and a backup address. The two-argument constructor sets empty strings and false
 * flags. The no-argument constructor leaves strings and the address null and flags false. Identity
 * for equals rests on the title alone.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

/**
 * 音频选择页面的初始化和已选择的音频
 *
 */

public class VideoEditMusicBean<T> implements Serializable {

    private String title;//名称
    /**
     * Generic so the address can be of whatever type the caller picks, such as a path string or
     * another reference.
     */
    private T url;//音频地址
    private String artworkurl;//artwork地址
    private boolean isLoaded;//true 时表示下载完成
    private boolean isOnload;
    private String bakurl;//如果下载失败就加载bakurl

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public T getUrl() {
        return url;
    }

    public void setUrl(T url) {
        this.url = url;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isOnload() {
        return isOnload;
    }

    public void setOnload(boolean onload) {
        isOnload = onload;
    }

    public String getBakurl() {
        return bakurl;
    }

    public void setBakurl(String bakurl) {
        this.bakurl = bakurl;
    }

    public String getArtworkurl() {
        return artworkurl;
    }

    public void setArtworkurl(String artworkurl) {
        this.artworkurl = artworkurl;
    }

    public VideoEditMusicBean() {
        super();
    }

    public VideoEditMusicBean(String title, T url) {
        super();
        this.title = title;
        this.url = url;
        this.artworkurl = "";
        this.isLoaded = false;
        this.isOnload = false;
        this.bakurl = "";
    }

    /**
     * Only titles are compared, so two entries with the same title but different addresses or type
     * arguments count as equal; this object's title must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        VideoEditMusicBean musicBean = (VideoEditMusicBean) obj;
       if (this.title.equals(musicBean.getTitle())){
           return true;
       }else {
           return false;
       }
    }
}
