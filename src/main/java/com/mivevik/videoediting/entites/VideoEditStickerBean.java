/*
 * Describes one sticker option: title, thumbnail, address, two status flags and a StickerItemBean
 * detail, all filled through setters. Equality uses title, thumbnail and address and ignores the
 * flags and detail. The sticker category bean compares its lists with this equality.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

/**
 * 初始化动画的数据和添加的数据
 *
 */
public class VideoEditStickerBean implements Serializable {
    private String title;
    private String thumb;
    private String url;
    private boolean isOnload;
    private boolean isLoaded;
    private StickerItemBean itemDetail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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

    public StickerItemBean getItemDetail() {
        return itemDetail;
    }

    public void setItemDetail(StickerItemBean itemDetail) {
        this.itemDetail = itemDetail;
    }

    /**
     * A null title, thumb or url on either side gives false, even comparing an object with itself.
     * For example, two stickers with the same title and url but different thumbs are unequal,
     * while ones that differ only in flags or itemDetail are equal.
     */
    @Override
    public boolean equals(Object obj) {
        VideoEditStickerBean videoEditStickerBean = (VideoEditStickerBean) obj;
        if (this.title!=null&&videoEditStickerBean.getTitle()!=null&&this.title.equals(videoEditStickerBean.getTitle())
                &&this.thumb!=null&&videoEditStickerBean.getThumb()!=null&&this.thumb.equals(videoEditStickerBean.getThumb())
                &&this.url!=null&&videoEditStickerBean.getUrl()!=null&&this.url.equals(videoEditStickerBean.getUrl())) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * itemDetail is printed through its own toString, so its output depends on StickerItemBean.
     */
    @Override
    public String toString() {
        return "VideoEditStickerBean{" +
                "title='" + title + '\'' +
                ", thumb='" + thumb + '\'' +
                ", url='" + url + '\'' +
                ", isOnload=" + isOnload +
                ", isLoaded=" + isLoaded +
                ", itemDetail=" + itemDetail +
                '}';
    }
}
