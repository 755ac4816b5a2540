/*
 * Bean for one filter entry, built in one step by its constructor. DataParser.parseFilterList
 * makes the String-typed ones from the resourceUrl, index and name keys.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

/**
 * One filter of the editor's filter list. The thumbnail is a resource id (Integer) for the first
 * entry, "Normal", and an asset path (String) for the others.
 */
public class VideoEditFilterBean<T> implements Serializable {

    /**
     * Typed by T, so one list can hold Integer and String thumbnails side by side.
     */
    private T resourceUrl;
    private int index;
    private String name;

    public VideoEditFilterBean(T resourceUrl, int index, String name) {
        this.resourceUrl = resourceUrl;
        this.index = index;
        this.name = name;
    }

    public T getResourceUrl() {
        return resourceUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
