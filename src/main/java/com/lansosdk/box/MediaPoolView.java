/*
 * Connects a TextureView to a MediaPoolViewRender. The view hands over its surface when
 * startMediaPool runs, passes sprite requests through while that renderer exists, and drops the
 * renderer when the surface is destroyed. Update mode and fps are kept here as well, so a renderer
 * made later starts with them.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The editor's live preview: a view whose surface a MediaPoolViewRender draws into, on its own GL
 * thread, between startMediaPool and stopMediaPool (or until the surface goes away). The sprite
 * methods give null, and do nothing, while the pool is stopped.
 */
public class MediaPoolView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Told each time the view's surface has come (back), so the preview can be started again.
     */
    public interface onViewAvailable {
        void viewAvailable(MediaPoolView v);
    }

    private MediaPoolViewRender mRender;
    private onViewAvailable mViewAvailable;
    /**
     * Defaults handed to each new renderer: wait for every video, at 25 frames a second.
     */
    private MediaPoolUpdateMode mUpdateMode = MediaPoolUpdateMode.ALL_VIDEO_READY;
    private int mFps = 25;

    public MediaPoolView(Context context) {
        this(context, null);
    }

    public MediaPoolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setUpdateMode(MediaPoolUpdateMode mode, int fps) {
        mUpdateMode = mode;
        mFps = fps;
        // Applied at once when a renderer exists; otherwise kept for the next start.
        if (mRender != null) {
            mRender.setUpdateMode(mode, fps);
        }
    }

    /**
     * Starts drawing into the view at its present size; the listeners may be null.
     */
    public void startMediaPool(onMediaPoolProgressListener progress, onMediaPoolCompletedListener completed) {
        // Only one renderer at a time: a second start before stopMediaPool changes nothing, not
        // even the listeners.
        if (mRender == null) {
            // Width and height are read now; before layout they are 0, and later size changes are
            // never passed on.
            mRender = new MediaPoolViewRender(getContext(), getWidth(), getHeight());
            // With no surface yet the renderer gets null; onSurfaceTextureAvailable, which calls
            // the viewAvailable listener, marks the point from which a surface exists.
            mRender.setSurface(getSurfaceTexture() != null ? new Surface(getSurfaceTexture()) : null);
            mRender.setUpdateMode(mUpdateMode, mFps);
            mRender.startMediaPool(progress, completed);
        }
    }

    public void stopMediaPool() {
        if (mRender != null) {
            mRender.releaseMediaPool();
            // Cleared so that startMediaPool can build a new renderer afterwards.
            mRender = null;
        }
    }

    public FilterSprite obtainFilterSprite(int videoWidth, int videoHeight, GPUImageFilter filter) {
        return mRender != null ? mRender.obtainFilterSprite(videoWidth, videoHeight, filter) : null;
    }

    public VideoSprite obtainSubVideoSprite(int videoWidth, int videoHeight) {
        return mRender != null ? mRender.obtainSubVideoSprite(videoWidth, videoHeight) : null;
    }

    public void switchFilterTo(FilterSprite sprite, GPUImageFilter filter) {
        if (mRender != null && sprite != null) {
            mRender.switchFilterTo(sprite, filter);
        }
    }

    public void removeSprite(ISprite sprite) {
        if (mRender != null && sprite != null) {
            mRender.removeSprite(sprite);
        }
    }

    public void setOnViewAvailable(onViewAvailable listener) {
        mViewAvailable = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mViewAvailable != null) {
            mViewAvailable.viewAvailable(this);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The renderer is stopped before the surface goes; returning true lets the TextureView
        // release the SurfaceTexture itself.
        stopMediaPool();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
