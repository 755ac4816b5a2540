/*
 * Draws a decoded video as a positioned, scaled and rotatable rectangle, using a GPUImage fragment
 * shader on an external texture. init must run on a GL thread. It builds the program, the texture
 * and the SurfaceTexture, starts a VideoDecoder that writes into that texture, and then releases
 * callers blocked in waitInit. onFrameAvailable sets two separate flags. frameAvailable, guarded
 * by this, is read by isAvailable and consumed by updateTexImage. mFrameAvailable, guarded by
 * mFrameSyncObject, is what awaitFrameAvailable waits on. setViewPort fixes the sprite size from
 * the video aspect ratio once, builds a pixel-space orthographic projection and centres the
 * rectangle. draw renders nothing until the first frame arrives, after setWillRelease, or while
 * the sprite is invisible.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterSprite  implements SurfaceTexture.OnFrameAvailableListener,ISprite{
	private static final String TAG = "VideoSprite";
	private static final boolean VERBOSE = false;

	private final int videoWidth;   //实际
	private final int videoHeight;
	
	private final int viewWidth;  //最初的显示长宽.
	private final int viewHeight;	
	private int spriteWidth; //缩放后的视频宽高,或等于viewSize.
	private int spriteHeight;//

	private SurfaceTexture videoTexture;
	private float[] videoTextureTransform;
	/**
	 * updateGeometry turns this into a texture-area scale of 1 - zoom/100. setZoom alone does not
	 * apply it; the value takes effect at the next setScale.
	 */
	private int mZoomPercent = 0; // 放大;
	/**
	 * At 100 the rectangle's short side is half the sprite's short side; the long side follows the
	 * sprite aspect ratio.
	 */
	private int mSizePercent = 100; // 外部Size的百分比.
	private float mPosX;
	private float mPosY;
	private Texture2dProgram mTexProgram;

	private final ScaledDrawable2d mRectDrawable = new ScaledDrawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
	private final Sprite2d mRect = new Sprite2d(mRectDrawable);
	private int[] textures = new int[1];

	private float[] mDisplayProjectionMatrix = new float[16];
	private boolean frameAvailable = false;

	private final Object mInitLock = new Object();
	private volatile boolean mInitReady = false;

	ISpritehandler mRenderhandler;

	private String decoderVideoSource = null;
	private VideoDecoder decoder = null;

	private boolean willRelease = false;
	/**
	 * Cleared by the first onFrameAvailable, so draw shows nothing before the decoder delivers a
	 * frame.
	 */
	private boolean justStartNoRender = true;
	private String logID = null;

	private GPUImageFilter mGPUImageFilter;
	private boolean viewPortInited = false;
	
	
	private Object mFrameSyncObject = new Object();
	/**
	 * Set by onFrameAvailable and cleared only by resetFrameInvalid; awaitFrameAvailable waits on
	 * it.
	 */
	private boolean mFrameAvailable;
	private long currentTimeStampNS=0;
	/**
	 * These are the sprite-to-view size ratios set in setViewPort. The setRotate* methods act only
	 * when both lie in (0, 1].
	 */
	private float xoffset;
	private float yoffset;
	
	/**
	 * Only VISIBLE or INVISIBLE is stored, and draw renders only when VISIBLE.
	 */
	private int visibilityFlags=android.view.View.VISIBLE; //0:显示 4:不显示
	 
	
	/**
	 * @param rh
	 *            Sprite render handler
	 * @param videoSource
	 *            String
	 * @param width
	 *            video width
	 * @param height
	 *            video height
	 * @param viewWidth
	 *            view width
	 * @param viewHeight
	 *            view height
	 * @param filter
	 *            filter, may be null
	 */
	public FilterSprite(ISpritehandler rh, String videoSource,
			 int width, int height,
			int viewWidth,int viewHeight,
			 GPUImageFilter filter) {
		mRenderhandler = rh;
		decoderVideoSource = videoSource;
		videoWidth = width;
		videoHeight = height;
		this.viewWidth=viewWidth;
		this.viewHeight=viewHeight;
		mGPUImageFilter = filter;
	}

	/**
	 * Waits until this component is initialized.
	 */
	public void waitInit() {
		synchronized (mInitLock) {
			while (!mInitReady) {
				try {
					// An interrupt is ignored and waiting continues until init sets mInitReady.
					mInitLock.wait();
				} catch (InterruptedException ie) { /* not expected */
				}
			}
		}
	}

	/**
	 * 设置Log的logID
	 * 
	 * @param logID
	 */
	public void setLogID(String logID) {
		this.logID = logID;

	}

	public String getLogID() {
		return this.logID;
	}

	/*
	 * Handles initialization of the component.
	 *
	 * @return 0
	 */
	public int init() {
		videoTextureTransform = new float[16];

		// A null filter is replaced by a default GPUImageFilter.
		if (mGPUImageFilter == null)
			mGPUImageFilter = new GPUImageFilter();

		// The external-texture program is compiled with the filter's fragment shader. The filter
		// is then bound to that program's handle.
		mTexProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT,
				mGPUImageFilter.getFragmentShader());

		mGPUImageFilter.bindProgram(mTexProgram.getProgramHandler()); 
		
		// GL initialization.
		textures[0] = mTexProgram.createTextureObject();
		mRect.setTexture(textures[0]);
		videoTexture = new SurfaceTexture(textures[0]);
		videoTexture.setOnFrameAvailableListener(this);

		// 启动解码...
		if (decoderVideoSource != null) {
			decoder = new VideoDecoder(new Surface(videoTexture), decoderVideoSource);
			// The decoder renders into videoTexture's Surface. start runs only if configure
			// succeeds.
			if (decoder.configure()) {
				decoder.start();
			}
		}
		
		// If the constructor's view size is not positive, setViewPort must be called later; until
		// then spriteWidth and spriteHeight stay 0.
		if(viewWidth>0 && viewHeight>0){
			setViewPort(viewWidth,viewHeight);
		}

		synchronized (mInitLock) {
			mInitReady = true;
			// notifyAll releases every thread blocked in waitInit, not just one.
			mInitLock.notifyAll();
		}

		return 0;
	}

	/**
	 *  
	 * @param filter
	 */
	public boolean switchFilter(GPUImageFilter filter) {
	    boolean ret=false;
	    // A null filter leaves the current one in place and returns false. Otherwise the old
	    // filter is destroyed before it is replaced.
	    if(filter!=null){
	        if(mGPUImageFilter!=null){
	            mGPUImageFilter.destroy();
	        }
	        
	        mGPUImageFilter=filter;
	        mTexProgram.switchShader(mGPUImageFilter.getFragmentShader());
	        // The new filter is bound to the handle read after switchShader.
	        mGPUImageFilter.bindProgram(mTexProgram.getProgramHandler());
	        ret=true;
	    }
	    return ret;
	}
	
	
	public boolean isEndofFile() {
		return (decoder != null) ? decoder.isEndofFile() : false;
	}

	/**
	 * 输入解码器.
	 * @return
	 */
	public boolean feedDecoder() {
		return (decoder != null) ? decoder.feedDecoder() : false;
	}
	

	/**
	 * 排出解码内容, 没有解码器时返回-1.
	 * @return
	 */
	public long drainDecoder() {
		return (decoder != null) ? decoder.drainDecoder() : -1;
	}

	
	public void setZoom(int zoomPercent) {
		mZoomPercent = zoomPercent;
	}

	@Override
	public void setScale(float scale) {
		// The scale is a percentage truncated to int; for example, 50.7 becomes 50.
		mSizePercent = (int) scale;
		updateGeometry();
	}
	
	public void setRotate(float rotate) {
		mRect.setRotation(rotate);
	}

	/**
	 * 设置显示的中心位置, Y坐标以上边为原点, 内部转换成左下角为原点的Opengl坐标.
	 * 
	 * @param posX
	 *            float X坐标.
	 * @param posY
	 *            float Y坐标.
	 */
	public void setPosition(float posX, float posY) {
		mPosX = posX;
		// Flips Y into OpenGL's bottom-left origin. With spriteHeight 720, posY 100 becomes 620;
		// this depends on setViewPort having set spriteHeight.
		mPosY = spriteHeight - posY;
		mRect.setPosition(mPosX, mPosY);
	}

	public void setAlpha(int value) {
		if(mTexProgram!=null)
			mTexProgram.setAlphaPercent(value/100.0f);
	}

	/**
	 * These ISprite colour and alpha setters have empty bodies here.
	 */
	@Override
	public void setAlphaPercent(int value) {
	}
	@Override
	public void setRedPercent(int value) {
	}
	@Override
	public void setGreenPercent(int value) {
	}
	@Override
	public void setBluePercent(int value) {
	}
	
	
	private void updateGeometry() {

		int width;
		int height;

		// 短边按外部Size的百分比缩放, 长边按宽高比换算.
		float f = Math.min(spriteWidth, spriteHeight) * (mSizePercent / 100.0f) * 0.5f;
		float f1 = (float) spriteWidth / spriteHeight;
		if (f1 < 1.0f) {
			height = Math.round(f / f1);
			width = Math.round(f);
		} else {
			width = Math.round(f1 * f);
			height = Math.round(f);
		}
		
		mRect.setScale(width, height);
		mRect.setPosition(mPosX, mPosY);

		// A zoom of 20 gives 0.8 of the texture area.
		float f0 = 1.0f - ((float) mZoomPercent) / 100.0f;
		mRectDrawable.setScale(f0); // 纹理区域缩放.
	}
	
	
	public float getScaleX() {
		return mRect.getScaleX();
	}

	public float getScaleY() {
		return mRect.getScaleY();
	}
	
	
	public float getRotation() {
		return mRect.getRotation();
	}
	
	public float getPositionX() {
		return mRect.getPositionX();
	}

	public float getPositionY() {
		return mRect.getPositionY();
	}
	
	public void setViewPort(int viewWidth,int viewHeight) {
		// Only the first call takes effect; later calls with other sizes are ignored.
		if(viewPortInited==false){
			viewPortInited=true;
			
			/**
			 * 竖屏视频按高度换算宽度, 否则按宽度换算高度.
			 */
			float ratio=(float)videoWidth/(float)videoHeight;
			if(ratio<1){  //竖屏视频.
				spriteHeight=viewHeight;
				// Example: a 720x1280 video in a 1080x1920 view has ratio 0.5625, so spriteHeight
				// = 1920 and spriteWidth = 720*1920/1280 = 1080. A 1920x1080 video in a 1280x720
				// view gives spriteWidth 1280 and spriteHeight 720.
				spriteWidth=(int)((float)(videoWidth*spriteHeight)/videoHeight);
			}else{		 //横屏或者正方形
				spriteWidth=viewWidth;
				spriteHeight=(int)((float)(videoHeight*spriteWidth)/videoWidth);
			}
			// The projection maps pixel coordinates with the origin at bottom-left onto the sprite
			// area.
			Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, spriteWidth, // 屏幕宽度，单位px
					0, spriteHeight, // 屏幕高度, 单位px
					-1.0f, 1.0f); // Z轴的near和far
			
			mPosX = spriteWidth / 2.0f;
			mPosY = spriteHeight / 2.0f;
			updateGeometry();
			
			// Example: a 1280x720 sprite in a 1280x1280 view gives xoffset 1.0 and yoffset 0.5625.
			xoffset =(float)spriteWidth/(float)viewWidth;
			yoffset =(float)spriteHeight/(float)viewHeight;
			
			mRect.setVertexArray(xoffset, yoffset); 
		}
	}
	
	private boolean isXyOffsetAvalid() {
		// Both offsets are 0 before setViewPort, so every rotation setter does nothing until then.
		if( Math.abs(xoffset)<=1.0f && Math.abs(xoffset)>0f &&
				Math.abs(yoffset)<=1.0f && Math.abs(yoffset)>0f){
				return true;
		}else{
			return false;
		}
	}
	
	public void setRotate0() {
		if(isXyOffsetAvalid()){
			mRect.setRotation(0);  //先数学把它归0
			mRect.setVertexArray(xoffset, yoffset); //再进行缩放.
		}
	}

	public void setRotate90() {
		if(isXyOffsetAvalid()){
			mRect.setRotation(90);
			// The 90 and 270 cases swap and negate the offsets.
			mRect.setVertexArray(-yoffset, -xoffset);
		}
	}

	public void setRotate180() {
		if(isXyOffsetAvalid()){
			mRect.setRotation(0);
			// The 180 case keeps rotation at 0 and negates both offsets instead.
			mRect.setVertexArray(-xoffset, -yoffset);
		}
	}	
	
	public void setRotate270() {
		if(isXyOffsetAvalid()){
			mRect.setRotation(270);
			mRect.setVertexArray(-yoffset, -xoffset);
		}
	}

	
	
	/**
	 * Removes GL components.
	 */
	public void release() {
		
		if (decoder != null) {
			decoder.release();
			decoder = null;
		}

		// The texture is deleted only if it was created. Its id is zeroed so a repeated release
		// skips the deletion; a current GL context is needed here.
		if(textures[0]>0){
			GLES20.glDeleteTextures(1, textures, 0);
			textures[0]=0;
		}
		
		if (mTexProgram != null) {
			mTexProgram.release();
			mTexProgram = null;
		}

		if (videoTexture != null) {
			videoTexture.release();
			videoTexture = null;
		}
		
	}

	/**
	 * Checks whether a new frame from decoder is available.
	 * 
	 * @return true if a new frame is available
	 */
	public boolean isAvailable() {
		// Once release is pending or the decoder is at end of file, this returns true without
		// checking the frame flag.
		if(willRelease || isEndofFile())
			return true;
		
		synchronized (this) {
			return frameAvailable;
		}
	}

	public void updateTexImage() {
		if (frameAvailable) {
			// Cleared under the listener's lock before latching, so a frame arriving meanwhile
			// stays flagged.
			synchronized (this) {
				frameAvailable = false;
			}
			videoTexture.updateTexImage();
			videoTexture.getTransformMatrix(videoTextureTransform);
		}
	}
	
	/**
	 * Returns mFrameAvailable without waiting.
	 * @return
	 */
	public  boolean getFrameAvailable(){
		// This reports the awaitFrameAvailable flag, not frameAvailable, with the same early-true
		// cases as isAvailable.
		if( willRelease || isEndofFile())
			return true;
		
		synchronized (this){
			return mFrameAvailable;
		}
	}
	/**
	 * 设置重置
	 * 用于clear screen的时候使用.
	 */
	public void resetFrameInvalid(){
		// Clears the wait flag and latches the pending image, so the queued frame is consumed.
		if(mFrameAvailable){
			synchronized (mFrameSyncObject) {
				mFrameAvailable = false; // Set pre-state
			}
			
			videoTexture.updateTexImage();
			videoTexture.getTransformMatrix(videoTextureTransform);
		}	
	}

	/**
	 * Returns the SurfaceTexture.
	 * 
	 * @return SurfaceTexture
	 */
	public SurfaceTexture getVideoTexture() {
		return videoTexture;
	}

	
	/**
	 * 将SurfaceTexture出来成Surface.
	 * 
	 * @return
	 */
	public Surface getSurface() {
		// Each call creates a new Surface over the texture.
		return (videoTexture != null ? new Surface(videoTexture) : null);
	}

	
	public void draw() {
		if (!willRelease && !justStartNoRender && visibilityFlags == android.view.View.VISIBLE) { //利用标志位,在画面切换时就不显示老的内容.
			// Draws with the transform matrix from the most recent latch.
			mRect.draw(mTexProgram, mDisplayProjectionMatrix,videoTextureTransform,mGPUImageFilter);
		}
	}

	/**
	 * Waits until a new frame is available.
	 *
	 * @return true if a new frame is available
	 */
	public boolean awaitFrameAvailable() {
		boolean ret=true;
		// Returns true immediately when release is pending, a frame is already flagged, or the
		// decoder is at end of file.
		if(willRelease ||mFrameAvailable || (decoder!=null && decoder.isEndofFile() )) {
			return ret;
		}else{
			synchronized (mFrameSyncObject) {
				while (!mFrameAvailable) {
					try {
						// The wait lasts up to 500 ms. If the thread wakes and the flag is set,
						// the loop exits with true; any other wakeup is treated as a timeout and
						// returns false.
						mFrameSyncObject.wait(500); 
										
						if (mFrameAvailable){
							continue; //立即返回..
						} 
						Log.w(TAG, logID+" awaitFrameAvailable--->wait timed out,return false ");
						ret=false;
						break;
					} catch (InterruptedException ie) {
						Log.w(TAG, logID+" awaitFrameAvailable--->InterruptedException,return false ");
						ret=false;
						break;
					}
				}
			}
		}
		return ret;
	}

	
	/**
	 * 取得现在纳秒级的时间戳.
	 * @return
	 */
	public long getCurrentTimestampNS(){
		synchronized (this){
			return currentTimeStampNS;
		}
	}
	
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (this) {
			// Callbacks from any other SurfaceTexture are ignored here. The timestamp is in
			// nanoseconds.
			if (surfaceTexture == videoTexture) {
				currentTimeStampNS=surfaceTexture.getTimestamp();
				justStartNoRender = false;
				frameAvailable = true;

				if (mRenderhandler != null) {
					// The render handler is notified while this lock is still held.
					mRenderhandler.sendFrameAvailable(this);
				}
			}
		}
		
		// This flag is set for every callback, whichever texture fired, and wakes all threads
		// waiting in awaitFrameAvailable.
		synchronized (mFrameSyncObject) {
			mFrameAvailable = true;
			mFrameSyncObject.notifyAll(); // 通知一声.
		}

		justStartNoRender = false;
	}

	@Override
	public void setVisibility(int flags) {
		// Any other flag, such as GONE, is stored as VISIBLE.
		if(flags ==android.view.View.VISIBLE ||flags==android.view.View.INVISIBLE) {
		     visibilityFlags=flags;
		}else{
			 visibilityFlags=android.view.View.VISIBLE;
		}
	}
	@Override
	public int getVisibility() {
		return visibilityFlags;
	}

	@Override
	public int getHeight() {
		// Returns the constructor's view size, not the computed sprite size.
		return viewHeight;
	}
	@Override
	public int getWidth() {
		return viewWidth;
	}

	@Override
	public void setWillRelease() {
		synchronized (this) {
			willRelease = true;
		}	
	}
	@Override
	public boolean isWillRelease() {
		return willRelease;
	}
}
