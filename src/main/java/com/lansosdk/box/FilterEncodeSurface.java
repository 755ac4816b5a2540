/*
 * Builds a recordable EGL context and a window surface on an encoder's input Surface and makes it
 * current, so GL drawing on the calling thread goes into the encoder. Each swapBuffers submits one
 * frame stamped with the time last given to setPresentationTime.
 */
package com.lansosdk.box;

import android.view.Surface;

public class FilterEncodeSurface {
	protected EglCore mEglCore;
	protected WindowSurface mDisplaySurface;
	private Surface mSurface;

	/**
	 * 创建用来编码的surface;
	 * @param surface   mMediaCodec.getIntputSurface()所获得的surface。
	 */
	public FilterEncodeSurface(Surface surface) {
		super();
		
		if (surface == null) {
			throw new NullPointerException();
		}
		this.mSurface = surface;
		this.mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
		this.mDisplaySurface = new WindowSurface(this.mEglCore, this.mSurface,
		        false);
		this.mDisplaySurface.makeCurrent();
	}

	/**
	 * The window surface is released before the EglCore it belongs to, and the fields are nulled
	 * so a second call does nothing.
	 */
	public void release() {
		if (mDisplaySurface != null) {
			mDisplaySurface.release();
			mDisplaySurface=null;
		}
		if (mEglCore != null) {
			mEglCore.release();
			mEglCore = null;
		}
		mSurface = null;
	}

	public void makeCurrent() {
		if (mDisplaySurface != null) {
			mDisplaySurface.makeCurrent();
		}
	}

	public void makeUnCurrent() {
		
	}

	public void setPresentationTime(long nsecs) {
		// The value is in nanoseconds; FilterExecute passes the frame's microsecond timestamp
		// times 1000.
		this.mDisplaySurface.setPresentationTime(nsecs);
	}

	public boolean swapBuffers() {
		return this.mDisplaySurface.swapBuffers();
	}

}
