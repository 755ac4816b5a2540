/*
 * Serializable bean holding a sticker's type, set through setType.
 */
package com.mivevik.videoediting.entites;

import java.io.Serializable;

/**
 * Details of one sticker; type tells where it comes from.
 */
public class StickerItemBean implements Serializable {

    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
