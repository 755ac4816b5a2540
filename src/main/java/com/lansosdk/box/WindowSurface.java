/*
 * Wraps an EGL window surface: it is made current before drawing and swapped to post each frame.
 * release frees the EGL surface, and it frees the Surface too only when releaseSurface was true.
 */
package com.lansosdk.box;

import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL surface over a window Surface (a view's, or an encoder's input), drawn with an EglCore's
 * context.
 */
public class WindowSurface {
    private final EglCore mEglCore;
    private final EGLSurface mEGLSurface;
    private Surface mSurface;
    private final boolean mReleaseSurface;

    /**
     * @param releaseSurface whether release() also releases the Surface
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
        // The EGL surface exists from construction, so the other methods need no setup call.
        mEGLSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    /**
     * Stamps the next frame sent to the Surface, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    public void release() {
        mEglCore.releaseSurface(mEGLSurface);
        // A Surface passed with releaseSurface false stays the caller's to release.
        if (mReleaseSurface && mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
    }
}
