/*
 * Groups sticker entries under a category id and name, with the same shape, printing and equality
 * rules as the music category bean.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;
import java.util.ArrayList;

public class StikcerClassifyBean implements Serializable {
    private String cid;
    private String cname;
    private ArrayList<VideoEditStickerBean> list;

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

    public ArrayList<VideoEditStickerBean> getStickerlist() {
        return list;
    }

    public void setStickerlist(ArrayList<VideoEditStickerBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Printed with the MusicClassifyBean label and a musiclist key, so in logs these entries
        // look like music categories.
        return "MusicClassifyBean{" +
                "cid='" + cid + '\'' +
                ", cname='" + cname + '\'' +
                ", musiclist=" + list +
                '}';
    }

    /**
     * Equal only when id, name and sticker list are non-null on both sides and all three match; a
     * null field on either side gives false, even against itself. The list is compared element by
     * element in order using VideoEditStickerBean.equals.
     */
    @Override
    public boolean equals(Object obj) {
        StikcerClassifyBean classifyBean = (StikcerClassifyBean) obj;
        if (this.cid!=null&&classifyBean.cid!=null&&this.cname!=null&&classifyBean.cname!=null&&this.list!=null&&classifyBean.list!=null) {
            if (this.cid.equals(classifyBean.cid) && this.cname.equals(classifyBean.cname) && this.list.equals(classifyBean.list)) {
                return true;
            } else {
                return false;
            }
        }else {
            return false;
        }
    }
}
