/*
 * Records a saved draft's name, creation time and path in public fields; the constructor does not
 * set duration, so it stays 0 until assigned.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

//草稿信息
public class VideoDraftBean implements Serializable {
    public String name;
    public int duration;
    public int createtm;
    public String path;
    public VideoDraftBean(String name, int createTime, String path) {
        super();
        this.name = name;
        this.createtm = createTime;
        this.path = path;
    }
}
