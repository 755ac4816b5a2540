/*
 * Shows video frames on screen and, when an encoder is configured, also writes them to that
 * encoder, all on the render thread started by the base runnable. initGLComponents runs on that
 * thread and creates a FilterDraw, an external texture and a SurfaceTexture over that texture.
 * Producers send frames into that SurfaceTexture. onFrameAvailable, which may run on any thread,
 * sets a flag and records the timestamp under the instance lock. In each loop pass, draw consumes
 * that flag, latches the newest image, and draws it first to the display surface, then again to
 * the encoder surface with the recorded timestamp.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.Surface;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 
 * 预览到屏幕, 同时可编码到文件的GPU类.
 * 
 * 
 */
public class FilterPreviewRender extends FilterPreviewRunnable implements SurfaceTexture.OnFrameAvailableListener{
	private static final String TAG = "VideoTextureRender";
	
	private SurfaceTexture videoTexture;    // encoder时会用到的.

	private int[] textures = new int[1];
	private boolean frameAvailable = false;
	private long frameTimeStamp=0;

	private Context ctx=null;
	private float[] videoTextureTransform;

	private boolean adjustViewport = false;
	private final int viewPortWidth; // 预览显示的宽高.
	private final int viewPortHeight;
	private final int videoWidth;
	private final int videoHeight;

	Object obj=new Object();
	
	private final Object mLock = new Object();
	private volatile boolean mReady = false;
	private FilterDraw mFilterDraw;

	public FilterPreviewRender(Context ctx, SurfaceTexture texture,
			int viewWidth, int viewHeight, int width, int height) {
		super(texture);

		this.ctx = ctx;
		videoTextureTransform = new float[16];
		this.viewPortWidth = viewWidth;
		this.viewPortHeight = viewHeight;
		this.videoWidth = width;
		this.videoHeight = height;

	}

	@Override
	public void start() {
		super.start();
		// start returns only after the render thread has finished initGLComponents, so getSurface
		// and getVideoTexture are non-null once it returns.
		waitUntilReady();
	}

	private void waitUntilReady() {
		synchronized (mLock) {
			while (!mReady) {
				try {
					// An interrupt is ignored and the loop keeps waiting until mReady is set.
					mLock.wait();
				} catch (InterruptedException ie) { /* not expected */
				}
			}
		}
	}

	@Override
	protected void initGLComponents() {
		mFilterDraw = new FilterDraw(ctx); // 初始化GLES20的内容.
		
		mFilterDraw.setViewPort(viewPortWidth, viewPortHeight,videoWidth,videoHeight); 
		
		textures[0] = mFilterDraw.createTextureObject();
		videoTexture = new SurfaceTexture(textures[0]);
		videoTexture.setOnFrameAvailableListener(this);

		// 通知等待的线程已经完成初始化了.
		synchronized (mLock) {
			mReady = true;
			// Wakes the single caller blocked in waitUntilReady inside start.
			mLock.notify();
		}
	}

	@Override
	protected void deinitGLComponents() {
		GLES20.glDeleteTextures(1, textures, 0);
		if (mFilterDraw != null) {
			mFilterDraw.release(true);
			mFilterDraw = null;
		}
		videoTexture.setOnFrameAvailableListener(null);
		videoTexture.release();
	}

	/**
	 * Draws the scene followed by kicking the encoder.
	 */
	@Override
	protected boolean draw() {
		// This lock is the one onFrameAvailable holds, so setting and clearing the flag cannot
		// interleave. With no new frame, draw returns false and the base loop just sleeps out its
		// 16 ms slot.
		synchronized (this) {
			if (frameAvailable) {
				videoTexture.updateTexImage();
				videoTexture.getTransformMatrix(videoTextureTransform);
				frameAvailable = false;
			} else {
				return false;
			}
		}

		if (adjustViewport)
			adjustViewport();

		// 首先,是全屏的预览到屏幕上
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glViewport(0, 0, viewPortWidth, viewPortHeight);
		mDisplaySurface.makeCurrent();
		mFilterDraw.drawFrame(textures[0], videoTextureTransform);
		mDisplaySurface.swapBuffers();

		// 如果需要编码,则再次编码
		if (mEncoderSurface != null) {
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

			mEncoderSurface.makeCurrent();

			GLES20.glViewport(0, 0, encWidth, encHeight);
			// then encoder is kicked.
			mFilterDraw.drawFrame(textures[0], videoTextureTransform);
			// Pulls pending encoded output without signalling end of stream; the base run loop
			// calls drainEncoder(true) once it stops.
			mEncoder.drainEncoder(false); // drain, not endOfStream
			// swap
			mEncoderSurface.setPresentationTime(frameTimeStamp);
			mEncoderSurface.swapBuffers();
		} // 编码完毕.
		
		return true;
	}

	/*
	 * Call from render thread
	 */
	private void adjustViewport() {
		GLES20.glViewport(0, 0, viewPortWidth, viewPortHeight);
		adjustViewport = false;
	}
	
	
	public boolean switchFilterTo(GPUImageFilter filter) {
	    return  mFilterDraw.switchFilterTo(filter);
	}

	public void checkGlError(String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e("SurfaceTest", op + ": glError " + GLUtils.getEGLErrorString(error));
		}
	}

	public SurfaceTexture getVideoTexture() {
		return videoTexture;
	}

	public Surface getSurface() {
		// Each call wraps the texture in a new Surface; it returns null only before
		// initialization.
		return (videoTexture != null ? new Surface(videoTexture) : null);
	}

	/*
	 * SurfaceTexture.OnFrameAvailableListener; runs on arbitrary thread.
	 */
	@Override
	public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Only the latest timestamp is kept, so several arrivals between two draws collapse into
		// one latched frame.
		frameAvailable = true;
		frameTimeStamp=surfaceTexture.getTimestamp(); // 获取它的真实的时间戳.
	}
}
