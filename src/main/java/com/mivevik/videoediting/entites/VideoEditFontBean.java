/*
 * Bean that DataParser.parseFontList fills from each entry's name and path keys.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

/**
 * One font of the text tool: its name and the asset folder holding font.ttf and icon.png.
 */
public class VideoEditFontBean implements Serializable {

    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
