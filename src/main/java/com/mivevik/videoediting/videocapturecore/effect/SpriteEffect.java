/*
 * Base for sprite effects. It stores the ISprite, the sprite's width and height read once at
 * construction, and the active time window, while subclasses implement update to drive the sprite
 * each frame. release frees the sprite only when removeOnFinish is set.
 */
package com.mivevik.videoediting.videocapturecore.effect;

import com.lansosdk.box.ISprite;

/**
 * 作用于Sprite的效果集合
 */
public abstract class SpriteEffect {

    public ISprite sprite;
    public int width;
    public int height;
    public long startTimeMS;
    public long endTimeMS;
    public boolean removeOnFinish;

    public SpriteEffect(ISprite sprite, int totalFrame, long startTime, long endTime, boolean removeOnFinish) {
        this.sprite = sprite;
        this.startTimeMS = startTime;
        this.endTimeMS = endTime;
        width = this.sprite.getWidth();
        height = this.sprite.getHeight();
        this.removeOnFinish = removeOnFinish;
    }

    /**
     * 更新效果的参数
     *
     * @param currentTimeMS 当前时间线的时间
     * @param currentFrame  当前的帧
     */
    public abstract void update(long currentTimeMS, int currentFrame);

    /**
     * 释放
     */
    public void release() {
        // After this the sprite field is null, so update must not be called again.
        if (removeOnFinish) {
            sprite.release();
            sprite = null;
        }
    }
}
