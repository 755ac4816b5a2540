package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A Runnable that will setup a GL rendering pipeline on a Surface and support
 * encoding.
 * <p>
 * The GL part expects a SurfaceTexture from outside that supply new frames.
 * subclasses must override all the init*() and draw(), deinit*() methods
 */
public abstract class FilterPreviewRunnable implements Runnable {
	private boolean running = false;
	protected VideoEncoder mEncoder = null;
	protected WindowSurface mDisplaySurface = null;
	protected EglCore mEglCore = null;
	private String encOutputPath;
	protected int encWidth;
	protected int encHeight;
	private int encBitRate;
	private int encFrameRate;

	protected WindowSurface mEncoderSurface = null;

	protected final SurfaceTexture texture;

	/**
	 * @param texture
	 *            Texture to render
	 */
	public FilterPreviewRunnable(SurfaceTexture texture) {
		this.texture = texture;
	}

	/**
	 * Call before start(). run() reads these fields once before its loop, so later calls do not
	 * reach a running thread.
	 */
	public void setEncoderEnable(int encWidth, int encHeight, int bitrate,
			int encFramerate, String outputPath) {
		this.encOutputPath = outputPath;
		this.encWidth = encWidth;
		this.encHeight = encHeight;
		this.encBitRate = bitrate;
		this.encFrameRate = encFramerate;
	}

	/**
	 * Starts the rendering thread.
	 */
	public void start() {
		// The returned Thread is not kept; the thread is stopped only through release().
		new Thread(this).start();

	}

	/**
	 * Returns true if the Runnable is running
	 *
	 * @return boolean
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Initializes GL state. Call this after the EGL surface has been created
	 * and made current.
	 * <p>
	 * You must supply a SurfaceTexture that will throw new frames to use.
	 */
	protected abstract void initGLComponents();

	/**
	 * Releases the GL components.
	 */
	protected abstract void deinitGLComponents();

	/**
	 * Draws a frame onto the SurfaceTexture
	 */
	protected abstract boolean draw();

	/**
	 * Main loop, called in secondary thread
	 */
	public void run() {

		// Create shared EGLContext.
		mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);

		// Create a display WindowSurface.
		mDisplaySurface = new WindowSurface(mEglCore, new Surface(texture),
				false);
		mDisplaySurface.makeCurrent();

		// An encoder is created only with an output path, positive size and a frame rate below 60.
		// Otherwise mEncoder and mEncoderSurface stay null and draw() renders to the display only.
		if (encOutputPath != null && encWidth > 0 && encHeight > 0
				&& encFrameRate < 60) {
			// The encoder surface is created on the same EglCore as the display surface, so the
			// texture made in initGLComponents can be drawn into both.
			mEncoder = new VideoEncoder();
			mEncoder.configure(encWidth, encHeight, encBitRate, encFrameRate,
					encOutputPath);

			// Create a EGL surface for the Encoder.
			mEncoderSurface = new WindowSurface(mEglCore, mEncoder.getSurface(), false);
			mEncoder.start();
		}
		// Initialize GL components for the display output.
		initGLComponents();

		// initGLComponents has already run with the display surface current, so its GL objects
		// belong to this context.
		running = true;
		while (running) {
			// Each pass aims at 16 ms. If draw took 5 ms the thread sleeps 11 ms; at 16 ms or more
			// it loops at once. The loop runs at this rate even when draw() finds no frame.
			long elapsed = System.currentTimeMillis();
			draw();
			elapsed = System.currentTimeMillis() - elapsed;
			elapsed = 16 - elapsed;
			if (elapsed <= 0)
				continue;
			try {
				Thread.sleep(elapsed);
			} catch (InterruptedException e) {
				// Ignore
			}

		}

		// Drain encoder.
		if (mEncoder != null) {
			// End of stream is signalled to the encoder before the GL components and the encoder
			// are released.
			mEncoder.drainEncoder(true); // no more frames
		}

		deinitGLComponents();

		if (mEncoder != null) {
			mEncoder.release();
			mEncoder = null;
		}
		if (mDisplaySurface != null) {
			mDisplaySurface.release();
			mDisplaySurface = null;
		}
		if (mEglCore != null) {
			mEglCore.release();
			mEglCore = null;
		}

		if (mEncoderSurface != null) {
			mEncoderSurface.release();
			mEncoderSurface = null;
		}

		running = false;
	}

	/**
	 * Release the GL components and finish the thread execution
	 */
	public void release() {
		// Only clears the flag. The thread finishes its current pass, then tears down GL and the
		// encoder on its own thread.
		running = false;
	}


	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		running=false;
	}

}
