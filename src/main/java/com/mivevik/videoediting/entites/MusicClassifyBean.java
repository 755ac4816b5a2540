/*
 * Groups recommended tracks under a category id and name, with printing and value equality built
 * from those three fields.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicClassifyBean implements Serializable {
    private String cid;
    private String cname;
    /**
     * Exposed through getMusiclist and setMusiclist, and printed under the musiclist key, although
     * the field is called list.
     */
    private ArrayList<RecommendMusicBean> list;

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

    public ArrayList<RecommendMusicBean> getMusiclist() {
        return list;
    }

    public void setMusiclist(ArrayList<RecommendMusicBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "MusicClassifyBean{" +
                "cid='" + cid + '\'' +
                ", cname='" + cname + '\'' +
                ", musiclist=" + list +
                '}';
    }

    /**
     * Equal only when id, name and track list are non-null on both sides and all three match; a
     * null field on either side gives false, even against itself. The list comparison runs element
     * by element in order using RecommendMusicBean.equals.
     */
    @Override
    public boolean equals(Object obj) {
        MusicClassifyBean classifyBean = (MusicClassifyBean) obj;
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
