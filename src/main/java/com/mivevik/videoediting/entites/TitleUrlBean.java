/*
 * Pairs a title with an address; the constructor does not set index, so it stays 0 until assigned
 * directly.
 */
package com.mivevik.videoediting.entites;

//将标题和url组合
public class TitleUrlBean {
    public int index;
    public String title;
    public String url;

    public TitleUrlBean(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
