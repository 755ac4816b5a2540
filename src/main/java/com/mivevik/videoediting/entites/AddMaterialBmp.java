/*
 * Holds one piece of material added over a video: its on-screen sticker view and its timeline
 * control view, plus the render sprite, text style and start time. The constructor sets only the
 * two views. Sprite and font stay null, and the start time stays 0, until their setters are
 * called.
 */
package com.mivevik.videoediting.entites;

import com.mivevik.videoediting.videocapturecore.EditTimerControlView;
import com.mivevik.videoediting.widget.MyStickerView;
import com.lansosdk.box.BitmapSprite;

import java.io.Serializable;

/**
 * 添加的贴图
 */

public class AddMaterialBmp implements Serializable {
    private BitmapSprite mSprite;
    private MyStickerView materialView;//上面的空间
    private FontTextBean mFont;
    /**
     * A float, so fractional start times are kept; it reads 0 if setStartTm is never called.
     */
    private float startTm;//显示的开始时间，用float类型

    private EditTimerControlView controlView;//底部时间控制view

    public BitmapSprite getmSprite() {
        return mSprite;
    }

    public void setmSprite(BitmapSprite mSprite) {
        this.mSprite = mSprite;
    }

    public FontTextBean getmFont() {
        return mFont;
    }

    public void setmFont(FontTextBean mFont) {
        this.mFont = mFont;
    }

    public float getStartTm() {
        return startTm;
    }

    public void setStartTm(float startTm) {
        this.startTm = startTm;
    }

    public EditTimerControlView getControlView() {
        return controlView;
    }

    public void setControlView(EditTimerControlView controlView) {
        this.controlView = controlView;
    }

    public MyStickerView getMaterialView() {
        return materialView;
    }

    public void setMaterialView(MyStickerView materialView) {
        this.materialView = materialView;
    }

    /**
     * Takes the two views that must exist together for the material; everything else is attached
     * later through setters.
     */
    public AddMaterialBmp(MyStickerView materialView,EditTimerControlView controlView) {
        this.materialView = materialView;
        this.controlView = controlView;
    }
}
