/*
 * Lets a pool treat pictures, videos and views alike. The pool's GL thread calls init once, then
 * updateTexImage and draw on every pass that draws, and release once the sprite is removed.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

/**
 * Something a MediaPool draws: a picture, a video or a view, placed in the pool's view by position
 * (y counted from the top), scale (percent) and rotation (degrees). init, draw and release run on
 * the pool's GL thread; waitInit blocks other threads until init has run.
 */
public interface ISprite {

    void waitInit();

    void setLogID(String logID);

    String getLogID();

    /**
     * Runs on the GL thread with the context current; BitmapSprite always returns 0.
     */
    int init();

    void setViewPort(int width, int height);

    void setVisibility(int flags);

    int getVisibility();

    /**
     * The width of the view it is drawn in.
     */
    int getWidth();

    /**
     * The height of the view it is drawn in.
     */
    int getHeight();

    void setScale(float percent);

    void setRotate(float degrees);

    void setPosition(float x, float y);

    void setRedPercent(int percent);

    void setGreenPercent(int percent);

    void setBluePercent(int percent);

    void setAlphaPercent(int percent);

    float getScaleX();

    float getScaleY();

    float getRotation();

    float getPositionX();

    float getPositionY();

    /**
     * Can be called from any thread, so drawing stops before the GL thread gets round to release.
     */
    void setWillRelease();

    boolean isWillRelease();

    void release();

    /**
     * True when it has a new picture to draw.
     */
    boolean isAvailable();

    /**
     * Latches its newest video frame into its texture.
     */
    void updateTexImage();

    boolean getFrameAvailable();

    /**
     * The texture its video frames come into; null for a sprite without video.
     */
    SurfaceTexture getVideoTexture();

    void draw();

    /**
     * Waits a while for a new frame; true when one is there.
     */
    boolean awaitFrameAvailable();
}
