/*
 * Runs on its own thread and re-encodes a video through a GPU filter. run() reads the source's
 * rotation, size and frame rate from MediaInfo. editVideoFile() then decodes each frame into a
 * SurfaceTexture and draws it, with the chosen filter, into an EGL surface that feeds the encoder,
 * which writes the output file. Progress and completion go to a Handler on the constructing
 * thread's Looper, or else the main Looper, so listener callbacks run there and not on this
 * thread. release() clears isRunning to stop the loop, then blocks until notifyReady() reports
 * that resources are freed or that run() gave up early.
 */
package com.lansosdk.box;

import android.content.Context;
import android.media.MediaExtractor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lansosdk.videoeditor.MediaInfo;

import java.lang.ref.WeakReference;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterExecute extends Thread {

	private static final boolean VERBOSE = false;
	private static final String TAG = "VideoColorFilterEdit";

	private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
	        + "precision mediump float;\n"
	        + "varying vec2 textureCoordinate;\n"
	        + "uniform samplerExternalOES sTexture;\n"
	        + "void main() {\n"
	        + "  gl_FragColor = texture2D(sTexture, textureCoordinate);\n"
	        + "}\n";

	private MediaExtractor extractor;
	private int mWidth = -1;
	private int mHeight = -1;
	private int mBitRate = -1;
	private int mFrameRate = 25;
	/**
	 * This value, replaced by the constructor's bitRate, is the rate actually given to the
	 * encoder.
	 */
	private int encBitRate = 1000000;// 默认是1000000,最好是自己设定.

	MediaInfo mMediaInfo;
	private final String mVideoPath;
	private final String mOutputPath;
	private int glWidth;
	private int glHeight;
	public onFilterExecuteProssListener mProgressListener = null;
	public onFilterExecuteCompletedListener mCompletedListener = null;

	/**
	 * width and height are the output frame size; the source size is read later in run().
	 */
	public FilterExecute(Context context, String videoPath, int width, int height,
			int bitRate, String outPath) {
		super();
		mVideoPath = videoPath;
		glWidth = width;
		glHeight = height;
		encBitRate = bitRate;
		mOutputPath = outPath;

	
		Looper looper;
		// Callbacks go to the constructing thread if it has a Looper, otherwise to the main
		// thread.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		// The MediaInfo is only created here; prepare() runs later in run(), on the worker thread.
		mMediaInfo = new MediaInfo(mVideoPath);
	}

	@Override
	public void run() {
		super.run();

		
		// A second start of the same object logs and returns without touching the running job.
		if (isRunning) {
			Log.w(TAG, "Filter execute is Running....do nothing, return;");
			return;
		}
		isRunning = true;
		mMediaInfo.prepare();
		Log.i(TAG, mMediaInfo.toString());
		// A 90 or 270 degree rotation swaps the codec width and height. Any other angle keeps them
		// as they are.
		if (mMediaInfo.vRotateAngle == 90 || mMediaInfo.vRotateAngle == 270) {
			mHeight = mMediaInfo.vCodecWidth;
			mWidth = mMediaInfo.vCodecHeight;
		} else {
			mWidth = mMediaInfo.vCodecWidth;
			mHeight = mMediaInfo.vCodecHeight;
		}
		// Source bitrate times 1.5, for example 2,000,000 becomes 3,000,000.
		mBitRate = (int) (mMediaInfo.vBitRate * 1.5f);
		mFrameRate = (int) mMediaInfo.vFrameRate;

		if (mVideoPath == null || mOutputPath == null) {
			Log.e(TAG, "mvideoPath or outputpath is null! error");
			// notifyReady is still signalled on this early exit so a later release() does not
			// block forever.
			notifyReady();
			return;
		}
		// Checked after the rotation swap, so a 1920x1080 source rotated 90 degrees arrives here
		// as 1080x1920.
		if (mWidth == 0 || mHeight == 0) {
			Log.e(TAG, "width or height is zero! error");
			notifyReady();
			return;
		}
		

		editVideoFile();// 编辑视频.

	}
	/**
	 * process listener
	 * 
	 * @param lis
	 */
	public void setOnProgessListener(onFilterExecuteProssListener lis) {
		mProgressListener = lis;
	}
	/**
	 * completed listener;
	 * @param lis
	 */
	public void setOnCompletedListener(onFilterExecuteCompletedListener lis) {
		mCompletedListener = lis;
	}
	/**
	 * 回调时间戳回来
	 * 
	 * @param currtimeUs
	 */
	private void doOnProgressListener(long currtimeUs) {
		if (mProgressListener != null) {
			mProgressListener.onProgress(this, currtimeUs);
		}
	}
	/**
	 * 已经结束
	 */
	private void doOnCompletedListener() {
		if (mCompletedListener != null) {
			mCompletedListener.onCompleted(this);
		}
	}

	private EventHandler mEventHandler;
	private static final int COLOREDIT_HANDLER_PROGRESS = 203;
	private static final int COLOREDIT_HANDLER_COMPLETED = 204;
	private boolean isRunning=false;

	private class EventHandler extends Handler {
		private final WeakReference<FilterExecute> mWeakExecute;
		public EventHandler(  FilterExecute execute,
				Looper looper) {
			super(looper);
			mWeakExecute = new WeakReference<FilterExecute>(execute);
		}
		@Override
		public void handleMessage(Message msg) {
			FilterExecute execute = mWeakExecute.get();
			if (execute == null) {
				Log.e(TAG, "VideoExtractBitmap went away with unhandled events");
				return;
			}
			switch (msg.what) {
			case COLOREDIT_HANDLER_PROGRESS:
				// Rebuilds the 64-bit time from its two halves: arg1 holds the high 32 bits and
				// arg2 the low 32 bits, masked so a negative low half adds no sign bits; 5,000,000
				// us arrives as arg1 0 and arg2 5,000,000.
				long Timeus = msg.arg1;
				Timeus = Timeus << 32;
				Timeus |= msg.arg2 & 0xffffffffL;
				execute.doOnProgressListener(Timeus);
				break;
			case COLOREDIT_HANDLER_COMPLETED:
				execute.doOnCompletedListener();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 强制停止编辑.
	 * 因为是个线程,所以在销毁前,一定要调用这个
	 * 
	 */
	public void release(){
		
		// Clearing the flag ends the decode loop in editVideoFile; the wait then lasts until its
		// cleanup calls notifyReady.
		if (isRunning) {
			isRunning = false;
			waitUntilReady();// 等待结束
		}
		isRunning = false;
	}
	
	private final Object mLock = new Object();
	private volatile boolean mReady = false;
	/**
	 * mReady is never reset, so once signalled every later wait returns at once.
	 */
	private void waitUntilReady() {
		synchronized (mLock) {
			while (!mReady) {
				try {
					mLock.wait();
				} catch (InterruptedException ie) {
					/* not expected */
				}
			}
		}
	}
	private void notifyReady() {
		synchronized (mLock) {
			mReady = true;
			mLock.notify();
		}
	}
	
	private GPUImageFilter mGPUImageFilter=null;
	/**
	 * Returns false only when a filter is already set and null is passed; a first filter, a new
	 * class or a new instance of the same class returns true.
	 */
	public boolean switchFilterTo(GPUImageFilter Filter) {
		boolean changed = false;
		if (mGPUImageFilter == null
				|| (Filter != null && !mGPUImageFilter.getClass().equals(
						Filter.getClass()))) {
			changed = true;
			synchronized (this) {
				isFilterChanged = true;
				mGPUImageFilter=Filter;
			}
		}else{
			if(Filter!=null){
				// same filter class: replace the instance, still reported as switched
				changed = true;
				synchronized (this) {
					mGPUImageFilter=Filter;
				}
			}
		}
		return changed;
	}
	private boolean isFilterChanged=false;
	private void editVideoFile() {
		VideoEncoder encoder = new VideoEncoder();
		// The encoder must be configured before getSurface, and it outputs the glWidth x glHeight
		// size at the source's frame rate.
		encoder.configure(glWidth, glHeight, encBitRate, (int)mMediaInfo.vFrameRate, mOutputPath);
		FilterEncodeSurface encodeSurface = new FilterEncodeSurface(encoder.getSurface());
		// The EGL context must be current before FilterDecodeSurface creates its GL texture.
		encodeSurface.makeCurrent();
		
        FilterDecodeSurface decodeSurface=new FilterDecodeSurface(glWidth,glHeight, mWidth, mHeight);
    
        // The filter is read only here, so it applies only if set before decoding starts.
        if(mGPUImageFilter!=null){
        	decodeSurface.switchFilterTo(mGPUImageFilter);
        }
        
		VideoDecoder decoder = new VideoDecoder(decodeSurface.getSurface(), mVideoPath);
		// The decoder starts only if configure succeeds; the encoder starts in either case.
		if (decoder.configure()) {
			decoder.start();
		}
		encoder.start();
		
		while (!decoder.isEndofFile() && isRunning) {
			decoder.feedDecoder();
			final long ptsUs = decoder.drainDecoder(); // 编辑即Data时需要返回pts用于计算百分比.
			// A negative pts means the decoder produced no frame on this pass, so nothing is
			// drawn.
			if (ptsUs >= 0) {
				decodeSurface.awaitNewImage();
				decodeSurface.drawImage();
				encoder.drainEncoder(false);
				// Converts microseconds to nanoseconds: 40,000 us becomes 40,000,000 ns.
				encodeSurface.setPresentationTime(ptsUs * 1000); // ns
				encodeSurface.swapBuffers();
			}
			
			// A progress message is posted on every pass, including passes that output no frame.
			if (mEventHandler != null) {
				mEventHandler.sendMessage(mEventHandler
						.obtainMessage(COLOREDIT_HANDLER_PROGRESS,
								(int) (ptsUs >> 32), (int) ptsUs));
			}
		}
		
		// Ends the input and drains the last frames. Skipped when release() stopped the loop.
		if(isRunning){
			encoder.drainEncoder(true); 
		}	
		
		// The decode surface is released first because its texture deletion needs the EGL context
		// that encodeSurface.release() destroys.
		if (decodeSurface != null) {
			decodeSurface.release();
		}
		if (encodeSurface != null) {
			encodeSurface.release();
		}
		if (encoder != null) {
			encoder.stop();
			encoder.release();
		}
		if (decoder != null) {
			decoder.release();
		}
		
		// Completion is reported only when the loop ended by itself, not after release() stopped
		// it.
		if (mEventHandler != null && isRunning) {
			Message msg = mEventHandler.obtainMessage(COLOREDIT_HANDLER_COMPLETED);
			mEventHandler.sendMessage(msg);
		}
		isRunning = false;
		// Wakes a release() caller, which may still be waiting in waitUntilReady.
		notifyReady();
		Log.d(TAG, TAG+" is completed");
	}
}
