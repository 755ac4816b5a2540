/*
 * Draws one bitmap as a textured rectangle in a pool's view, measured in view pixels with y turned
 * so it counts from the top. The constructor sets position, scale and projection, none of which
 * needs GL. init must run on the GL thread: it builds the program, uploads the bitmap and wakes
 * the threads blocked in waitInit. After that, draw runs each frame until release frees the
 * texture and program.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.View;

/**
 * Shows a picture in a MediaPool's view: at 100 percent it covers its own size in view pixels,
 * centred on its position (y counted from the top). init() uploads the picture as a texture on
 * the pool's GL thread and releases the callers blocked in waitInit(). A null picture shows
 * nothing.
 */
public class BitmapSprite implements ISprite {

    /**
     * Bitmap rows run top down, GL texture rows bottom up: this turns the picture upright.
     */
    private static final float[] FLIP_Y = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

    private final Bitmap mBitmap;
    private final int viewWidth;
    private final int viewHeight;
    /**
     * The unit rectangle spans -1 to 1, two units each way, which is why setScale halves the
     * picture's size.
     */
    private final Sprite2d mRect = new Sprite2d(new ScaledDrawable2d(Drawable2d.Prefab.FULL_RECTANGLE));
    /**
     * orthoM maps 0..width and 0..height onto clip space, so one unit is one view pixel, with y
     * growing upward.
     */
    private final float[] mProjectionMatrix = new float[16];
    private Texture2dProgram mTexProgram;
    private int mTextureId;
    private int visibilityFlags = View.VISIBLE;
    /**
     * Set by the thread that removes the sprite and read by the GL thread in draw, hence the
     * synchronized accessors.
     */
    private boolean willRelease = false;
    private String logID;

    private final Object mInitLock = new Object();
    private boolean mInitReady = false;

    public BitmapSprite(Bitmap bitmap, int viewWidth, int viewHeight) {
        mBitmap = bitmap;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Starts centred at 100 percent; setScale leaves the rectangle unscaled when the bitmap is
        // null.
        setViewPort(viewWidth, viewHeight);
        setPosition(viewWidth / 2f, viewHeight / 2f);
        setScale(100f);
    }

    @Override
    public void waitInit() {
        synchronized (mInitLock) {
            // The loop checks the flag again after every wake-up, so an interrupt or a spurious
            // wake-up does not end the wait early.
            while (!mInitReady) {
                try {
                    mInitLock.wait();
                } catch (InterruptedException e) {
                    // keeps waiting for init
                }
            }
        }
    }

    @Override
    public int init() {
        mTexProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        if (mBitmap != null) {
            mTextureId = mTexProgram.createTextureObject();
            // texImage2D fills whatever texture is bound to GL_TEXTURE_2D, so it has to follow
            // createTextureObject with no other bind in between.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
            mRect.setTexture(mTextureId);
        }
        synchronized (mInitLock) {
            // Set even when there is no bitmap, so a null picture never leaves waiters blocked.
            mInitReady = true;
            mInitLock.notifyAll();
        }
        return 0;
    }

    @Override
    public void setLogID(String logID) {
        this.logID = logID;
    }

    @Override
    public String getLogID() {
        return logID;
    }

    @Override
    public void setViewPort(int width, int height) {
        // A zero or negative size keeps the previous projection.
        if (width > 0 && height > 0) {
            Matrix.orthoM(mProjectionMatrix, 0, 0, width, 0, height, -1, 1);
        }
    }

    @Override
    public void setVisibility(int flags) {
        // Anything but INVISIBLE, GONE included, is stored as VISIBLE.
        visibilityFlags = flags == View.INVISIBLE ? View.INVISIBLE : View.VISIBLE;
    }

    @Override
    public int getVisibility() {
        return visibilityFlags;
    }

    @Override
    public int getWidth() {
        return viewWidth;
    }

    @Override
    public int getHeight() {
        return viewHeight;
    }

    @Override
    public void setScale(float percent) {
        if (mBitmap != null) {
            // Example: a 400-pixel-wide bitmap at 100 percent scales the rectangle by 200, so it
            // spans -200 to 200 around its position, which is 400 view pixels.
            mRect.setScale(mBitmap.getWidth() * percent / 200f, mBitmap.getHeight() * percent / 200f);
        }
    }

    @Override
    public void setRotate(float degrees) {
        mRect.setRotation(degrees);
    }

    @Override
    public void setPosition(float x, float y) {
        // Example: in a view 1280 high, y 100 from the top becomes 1180 from the bottom.
        mRect.setPosition(x, viewHeight - y);
    }

    @Override
    public void setRedPercent(int percent) {
        // Until init has built the program there is nothing to take the value, so the call does
        // nothing.
        if (mTexProgram != null) {
            mTexProgram.setRedPercent(percent / 100f);
        }
    }

    @Override
    public void setGreenPercent(int percent) {
        if (mTexProgram != null) {
            mTexProgram.setGreenPercent(percent / 100f);
        }
    }

    @Override
    public void setBluePercent(int percent) {
        if (mTexProgram != null) {
            mTexProgram.setBluePercent(percent / 100f);
        }
    }

    @Override
    public void setAlphaPercent(int percent) {
        if (mTexProgram != null) {
            mTexProgram.setAlphaPercent(percent / 100f);
        }
    }

    @Override
    public float getScaleX() {
        return mRect.getScaleX();
    }

    @Override
    public float getScaleY() {
        return mRect.getScaleY();
    }

    @Override
    public float getRotation() {
        return mRect.getRotation();
    }

    @Override
    public float getPositionX() {
        return mRect.getPositionX();
    }

    @Override
    public float getPositionY() {
        return mRect.getPositionY();
    }

    @Override
    public synchronized void setWillRelease() {
        willRelease = true;
    }

    @Override
    public synchronized boolean isWillRelease() {
        return willRelease;
    }

    @Override
    public void release() {
        // Zeroing the handles makes a second release, or one made before init, do nothing.
        if (mTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
        if (mTexProgram != null) {
            mTexProgram.release();
            mTexProgram = null;
        }
    }

    /**
     * A picture is always ready to draw.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void updateTexImage() {
    }

    @Override
    public boolean getFrameAvailable() {
        return true;
    }

    @Override
    public SurfaceTexture getVideoTexture() {
        return null;
    }

    @Override
    public void draw() {
        if (!isWillRelease() && visibilityFlags == View.VISIBLE && mTextureId > 0) {
            // As a matrix on (s, t, 0, 1), FLIP_Y read column by column gives t' = 1 - t, so t 0
            // becomes 1 and t 1 becomes 0.
            mRect.draw(mTexProgram, mProjectionMatrix, FLIP_Y);
        }
    }

    @Override
    public boolean awaitFrameAvailable() {
        return true;
    }
}
