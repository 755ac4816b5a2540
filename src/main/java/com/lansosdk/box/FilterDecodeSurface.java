/*
 * Gives a video decoder a Surface backed by a GL texture, then draws each decoded frame through
 * FilterDraw into whatever EGL surface is current. The texture and SurfaceTexture are created in
 * the constructor, so a GL context must already be current. onFrameAvailable runs on the
 * SurfaceTexture's callback thread and sets a flag under mFrameSyncObject. awaitNewImage waits on
 * that flag on the GL thread, latches the frame and fetches its transform, which drawImage then
 * uses. release must run while the same context is still current.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.Surface;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterDecodeSurface implements SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = "VideoTextureRender";
	private FilterDraw mFullFrameBlit;
	private int[] textures = new int[1];
	private SurfaceTexture videoTexture;
	private Surface mSurface = null;
	private Object mFrameSyncObject = new Object();
	private Context ctx;
	private boolean mFrameAvailable;
	private int videoWidth = -1;
	private int videoHeight = -1;
	private int glWidth;
	private int glHeight;
	private float[] videoTextureTransform = new float[16];

	/**
	 * 传入的 信息：
	 * 1)用于编码的surface所在的window的大小。
	 * 2)用于解码的surface的显示的宽高
	 * 功能：初始化surface给解码的surface用，
	 * 这个用于解码的surface用视频的宽和高进行着色。
	 * @param glWidth
	 * @param glHeight
	 * @param videoWidth
	 * @param videoHeight
	 */
	public FilterDecodeSurface(int glWidth, int glHeight,int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.glWidth = glWidth;
		this.glHeight = glHeight;
		initGLComponents();
	}

	private void initGLComponents() {
		this.mFullFrameBlit = new FilterDraw(null);
		// The view is the output window size and the video size is fitted inside it with its
		// aspect ratio kept, so the quad can leave bars on two sides.
		mFullFrameBlit.setViewPort(glWidth, glHeight, videoWidth,videoHeight);
		
		// The texture comes from FilterDraw's program, so it matches the sampler that drawFrame
		// binds.
		this.textures[0] = mFullFrameBlit.createTextureObject();

		 this.videoTexture = new SurfaceTexture(textures[0]);
		 this.videoTexture.setOnFrameAvailableListener(this);
		 this.mSurface = new Surface(this.videoTexture);
	}

	private void deinitGLComponents() {
		// Deleting the texture is a GL call and needs the creating context still current.
		GLES20.glDeleteTextures(1, textures, 0);
		if (mFullFrameBlit != null) {
			mFullFrameBlit.release(true);
			mFullFrameBlit = null;
		}
		videoTexture.setOnFrameAvailableListener(null);
		videoTexture.release();
		mSurface.release();
		mSurface = null;
	}
	
	
	/**
	 *注意，如果这里没有释放，会有问题，一定要释放。 
	 */
	public void release(){
		deinitGLComponents();
	}

	/**
	 *  用来画到:用来编码的矩形surface里面的 那个图像.
	 */
	public void drawImage() {
		// Clearing to opaque black fills any letterbox area that the fitted quad does not cover.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		mFullFrameBlit.drawFrame(textures[0], videoTextureTransform);
	}

	public boolean switchFilterTo(GPUImageFilter mFilter) {
		
		return mFullFrameBlit.switchFilterTo(mFilter);
	}
	
	public Surface getSurface() {
		return this.mSurface;
	}

	public void checkGlError(String op) {
		int error;
		// Loops until glGetError reports no error, because GL can queue several error flags and
		// each call returns only one.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e("SurfaceTest", op + ": glError "
			        + GLUtils.getEGLErrorString(error));
		}
	}

	public void awaitNewImage() {
		
		synchronized (mFrameSyncObject) {
			// The loop guards against spurious wakeups; each wait lasts at most 500 ms, and a wake
			// without a frame throws instead of waiting again.
			while (!mFrameAvailable) {
				try {
					// Wait for onFrameAvailable() to signal us.
					mFrameSyncObject.wait(500);
					if (!mFrameAvailable) {
						throw new RuntimeException(
						        "Surface frame wait timed out");
					}
				} catch (InterruptedException ie) {
					throw new RuntimeException(ie);
				}
			}
			// The flag is cleared before the frame is latched, so onFrameAvailable can signal the
			// next frame.
			mFrameAvailable = false;
		}
		// updateTexImage must run on the thread whose GL context owns the texture, which is why it
		// sits outside the callback.
		this.videoTexture.updateTexImage();
		this.videoTexture.getTransformMatrix(videoTextureTransform);
	}

	public SurfaceTexture getVideoTexture() {
		return this.videoTexture;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture arg0) {
		synchronized (mFrameSyncObject) {
			// Throws if a frame arrives before awaitNewImage has consumed the previous one.
			if (mFrameAvailable) {
				throw new RuntimeException(
				        "mFrameAvailable already set, frame could be dropped");
			}
			mFrameAvailable = true;
			mFrameSyncObject.notifyAll();
		}
	}
}
