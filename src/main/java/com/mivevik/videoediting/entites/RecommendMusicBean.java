/*
 * Describes one recommended track: its address, title, author, duration text and cover art, its
 * category, online and downloaded flags, and a backup address. The short constructor delegates to
 * the full one and supplies defaults for the status and category fields. equals identifies a track
 * by author, title and address only, so the category lists compare tracks that way.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

/**
 * 推荐的音频
 */
public class RecommendMusicBean implements Serializable {
    private String url;
    private String title;
    private String author;
    /**
     * Kept as text exactly as supplied; nothing here parses it.
     */
    private String duration;
    private String artworkurl;

    private String cid;
    private String cname;
    private boolean isonline;//0、线上 1、本地assets
    private boolean isloaded;//0、未下载 1、已下载
    private String bakurl;//如果下载失败就加载bakurl

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getBakurl() {
        return bakurl;
    }

    public void setBakurl(String bakurl) {
        this.bakurl = bakurl;
    }

    /**
     * Fills isonline true, isloaded false, and empty strings for bakurl, cname and cid, so tracks
     * built this way belong to no category.
     */
    public RecommendMusicBean(String url, String author, String title, String duration, String artworkurl) {
        this(url, author, title, duration, true, false, "",artworkurl,"","");
    }


    /**
     * Author comes before title here, and cname before cid, unlike the field order. For example,
     * new RecommendMusicBean(u, "A", "T", ...) stores author A and title T.
     */
    public RecommendMusicBean(String url, String author, String title, String duration, boolean isonline, boolean isloaded,String bakurl,
                              String artworkurl, String cname, String cid) {
        this.duration = duration;
        this.author = author;
        this.url = url;
        this.title = title;
        this.isonline = isonline;
        this.isloaded = isloaded;
        this.bakurl = bakurl;
        this.artworkurl = artworkurl;

        this.cid = cid;
        this.cname = cname;

    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isonline() {
        return isonline;
    }

    public void setIsonline(boolean isonline) {
        this.isonline = isonline;
    }

    public boolean isloaded() {
        return isloaded;
    }

    public void setIsloaded(boolean isloaded) {
        this.isloaded = isloaded;
    }

    public String getArtworkurl() {
        return artworkurl;
    }

    public void setArtworkurl(String artworkurl) {
        this.artworkurl = artworkurl;
    }

    @Override
    public String toString() {
        return "RecommendMusicBean{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", duration='" + duration + '\'' +

                ", artworkurl='" + artworkurl + '\'' +
                ", cid='" + cid + '\'' +
                ", cname='" + cname + '\'' +

                ", isonline=" + isonline +
                ", isloaded=" + isloaded +
                ", bakurl='" + bakurl + '\'' +
                '}';
    }

    /**
     * Matches on author, title and url, ignoring duration, cover art, category and download flags,
     * so the same track listed under two categories compares equal. author, title and url must be
     * non-null on this object for the comparison to run.
     */
    @Override
    public boolean equals(Object obj) {
        RecommendMusicBean musicBean = (RecommendMusicBean) obj;
        if (this.author.equals(musicBean.author)&&this.title.equals(musicBean.title)&&this.url.equals(musicBean.url)) {
            return true;
        }else {
            return false;
        }
    }
}
