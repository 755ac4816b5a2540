/*
 * Decodes one video through a GPUImage filter on a worker thread and encodes the rendered frames
 * into a new file, with optional extra sprites drawn over it. start or startMediaPool spawns the
 * thread and blocks until the encoder has started or the run has failed. release clears isRunning
 * and blocks until the thread has torn everything down. Sprites may be requested from any thread
 * but are only queued; the render thread inits, draws and releases them between frames. Each pass
 * waits for the main filter sprite to decode, decodes the other video sprites, checks the update
 * mode, draws all sprites blended in list order, and submits the result to the encoder with a
 * presentation time.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.lansosdk.videoeditor.MediaInfo;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 为了直接对整个视频做某个特效处理, 而不需要重绘views和subpools的, 做的简化特效处理类.
 * 
 * 需要传入一个特效,对某个视频做渲染后,保存.
 */
public class MediaPoolVideoFilterExecute extends MediaPool implements Runnable{
	private static final String TAG="MediaPoolVideoFilterExecute";
	private static final boolean VERBOSE = false;
	private EglCore mEglCore;
	private final String mVideoPath;
	private   final String mOutputPath;
	private MediaPool.EventHandler    mEventHandler;
	
	private Object  obj=new Object();
	
	/**
	 * mLock guards mReady, the handshake between a caller blocked in waitUntilReady and the render
	 * thread calling notifyReady.
	 */
	private final Object    mLock = new Object();
	private volatile boolean            mReady=false;
	
	private MediaInfo mInfo;


	public MediaPoolVideoFilterExecute(Context ctx,String videoPath, int viewW,int viewH,
            int fps, int vBitRate, 
            String outPath,
            GPUImageFilter afilter) {
		super(ctx,viewW, viewH);
		
		mVideoPath=videoPath;
		this.spriteDrawArray=new ArrayList<ISprite>();
		this.spriteReleaseArray=new ArrayList<ISprite>();
		this.spriteInitArray = new ArrayList<ISprite>();
		
		mInfo = new MediaInfo(mVideoPath);
		mInfo.prepare();
        // A 90 or 270 degree rotation swaps the coded size, so a 1920x1080 stream rotated by 90 is
        // handled as 1080 wide and 1920 high.
        if (mInfo.vRotateAngle == 90 || mInfo.vRotateAngle == 270) {
            videoHeight = mInfo.vCodecWidth;
            videoWidth = mInfo.vCodecHeight;
        } else {
            videoWidth = mInfo.vCodecWidth;
            videoHeight = mInfo.vCodecHeight;
        }
		// mFrameRate only times frames when the main video pts is not used; the encoder itself is
		// configured with the source frame rate.
		this.mFrameRate=fps;
		this.mBitRate=vBitRate;
		this.mOutputPath=outPath;
		this.mainFilter=afilter;
	}
	
	
	@Override
	public void startMediaPool(onMediaPoolProgressListener listener,
			onMediaPoolCompletedListener compleListener) {
		
		this.setMediaPoolCompletedListener(compleListener);
		this.setMediaPoolProgressListener(listener);
		
		// A call while the thread runs does nothing; otherwise the caller blocks until the encoder
		// has started or the run has failed.
		if(isRunning==false){
			 new Thread(this).start();	
				 waitUntilReady();  //等待线程运行完成.
		}

	}

	@Override
	public void releaseMediaPool() {
		// Only a running pool is stopped: clearing isRunning ends the render loop, and the wait
		// returns once its cleanup has called notifyReady.
		if(isRunning){
			resetReady();
			isRunning=false;
			waitUntilReady();
		}
		
		isRunning=false;
	}

	private int mBitRate=0;
	private int mFrameRate=25;
	private GPUImageFilter  mainFilter=null;
	
	private boolean isUseMainVideoPts=false;
	/**
	 * 设置是否使用主视频的pts来进行生成视频, 主要应用在特效那里, 特效需要保持原视频的pts, 这样就可以和原声对应.
	 * 另一种情况 ,使用自己的pts从0开始增加, 让生成视频的时长和画面对应.
	 * 
	 *  这个用在特效里，是必须设置为true, 因为特效里需要保持原始的pts
	 */
	public void setUseMainVideoPts(boolean value){
		// The flag is read on every frame of the render loop, so it stays fixed while the pool
		// runs.
		if(isRunning){
			Log.e(TAG,"set use main Video pts ERROR!!!, mediapool is using...");
		}else{
			this.isUseMainVideoPts=value;
		}
	}
	
	
	private MediaPoolUpdateMode mDrawMode=MediaPoolUpdateMode.ALL_VIDEO_READY;
	/**
	  * 设置更新模式, 这是一个整体的模式,包括所有加入进去的特效对象的模式.
	 */
	@Override
	public void setUpdateMode(MediaPoolUpdateMode updateMode,int flushFrameTimeMs){
		synchronized (this) {
			mDrawMode = updateMode;	
		}
	}
	
	/**
	 * Set by the render thread once the encoder has started, and cleared to end the loop or when
	 * the loop has ended; volatile because the caller and the render thread both read and write
	 * it.
	 */
	private volatile boolean isRunning=false;
	private int videoWidth,videoHeight;
	
	
	public void start() { 
		
		if(isRunning==false){
			 new Thread(this).start();	
				 waitUntilReady();  //等待线程运行完成.
		}

	}
	
	public FilterSprite  getMainSprite(){
		return mainFilterSprite;
	}
	
	public void release() { 
		
		if(isRunning){
			resetReady();
			isRunning=false;
			waitUntilReady();
		}
		
		isRunning=false;
	
	}
	
	 private void waitUntilReady() {
	        synchronized (mLock) {
	            // Loops to ignore spurious wakeups; interrupts are swallowed, so the caller stays
	            // blocked until notifyReady.
	            while (!mReady) {
	                try {
	                    mLock.wait();
	                } catch (InterruptedException ie) { /* not expected */ }
	            }
	        }
	   }
	 /**
	  * mReady is still true from start; a release waits afresh for the end of the run, unless the
	  * run has already cleared isRunning on its way out, which it does before its last notifyReady.
	  */
	 private void resetReady() {
	        synchronized (mLock) {
	            if (isRunning) {
	                mReady = false;
	            }
	        }
	   }
	 private void notifyReady() {
	        synchronized (mLock) {
	            mReady = true;
	            mLock.notify();
	        }
	   }
	 
	 
	private WindowSurface encoderSurface=null;
	@Override
	public void run() {
		if(mVideoPath!=null && mOutputPath!=null){
			
			 // A zero bitrate, width or height from MediaInfo means the source could not be read,
			 // so nothing is rendered and a caller waiting in start is let go.
			 if( mInfo.vBitRate != 0 && mInfo.vCodecHeight != 0 && mInfo.vCodecWidth != 0){
				 
				 try {
					runMediaPoolExecute();
				} catch (Exception e1) {
					// Covers failures before the render loop's own try block, such as encoder or
					// EGL setup, so a caller waiting in start is still released.
					notifyReady();
					e1.printStackTrace();
					Log.e(TAG,"MediaPool run is error!!!");
				}
				
			 }else{
				 Log.e(TAG,"mVideoInfo is error");
				 notifyReady();
			 }
			
		}else{
			Log.e(TAG,"mvideoPath or outputpath is null! error");
			notifyReady();
		}
		
	}
	

	
    private ArrayList<ISprite>    spriteDrawArray;
    private ArrayList<ISprite> spriteReleaseArray;
    private ArrayList<ISprite> spriteInitArray; 
	@Override
	public BitmapSprite obtainBitmapSprite(Bitmap bmp) {
		BitmapSprite sprite=new BitmapSprite(bmp, viewWidth,viewHeight);		
		// Sprites are only queued here; init runs on the render thread, which owns the EGL
		// context. Before start there is no render thread yet; its first pass inits the sprite,
		// so only a running pool is waited for.
		synchronized (spriteInitArray) {
			spriteInitArray.add(sprite);	
		}
		
		
		if(isRunning){
			sprite.waitInit();
		}
		return sprite;
	}

	public VideoSprite obtainVideoSprite(String videoPath, int videoWidth2,
			int videoHeight2) {
		VideoSprite sprite=new VideoSprite(null,videoPath,videoWidth2,videoHeight2, viewWidth,viewHeight);		
		synchronized (spriteInitArray) {
			this.spriteInitArray.add(sprite); //用这个来处理.		
		}

		if(isRunning){
			sprite.waitInit();
		}
		return sprite;
	}

	public FilterSprite obtainFilterSprite(String videoPath, int videoWidth2,
			int videoHeight2, GPUImageFilter afilter) {
		FilterSprite sprite=new FilterSprite(null,videoPath,videoWidth2,videoHeight2,viewWidth,viewHeight,afilter);		
		synchronized (spriteInitArray) {
			this.spriteInitArray.add(sprite); //用这个来处理.		
		}
		if(isRunning){
			sprite.waitInit();
		}
		return sprite;
	}
	
	@Override
	public ViewSprite obtainViewSprite() {
		ViewSprite sprite=new ViewSprite(viewWidth, viewHeight);		
		synchronized (spriteInitArray) {
			this.spriteInitArray.add(sprite); //用这个来处理.		
		}
		if(isRunning){
			sprite.waitInit();
		}
		return sprite;
	}


	@Override
	public void removeSprite(ISprite sprite) {
		// Removal is deferred to the render thread, which releases the sprite at its next
		// runOnDrawTask; the caller does not wait for it.
		synchronized (spriteReleaseArray) {
			spriteReleaseArray.add(sprite);	
		}	
	}
	
	/**
	 * Count of frames submitted to the encoder, used for the generated presentation times.
	 */
	private  int generateIndex=0;

	private VideoEncoder encoder=null;
	
	
	/**
	 * Decides, by mDrawMode, whether this pass renders a frame; on success it marks the frames of
	 * all VideoSprite and FilterSprite items as consumed.
	 */
	private boolean framwAvailable() {
		
		if(spriteDrawArray.isEmpty()) {
			return false;
		}
		
		if(isPauseUpdate) { //如果暂停了
			return false;		
		}
		
		synchronized (this) {
			
			if (mDrawMode == MediaPoolUpdateMode.ALL_VIDEO_READY) {
				for (ISprite item : spriteDrawArray) {
	   				if (! item.getFrameAvailable() ) {	   			
	   					return false;
	   				}
	   			}
				
			}else if(mDrawMode == MediaPoolUpdateMode.FIRST_VIDEO_READY) {
				// Only the first draw-list entry is checked, and only if it is a VideoSprite;
				// anything else lets the frame through.
				ISprite glBase = spriteDrawArray.get(0);
				if(glBase instanceof VideoSprite) {
					if(glBase.getFrameAvailable()==false) {
						return false;
					}
				}
				
			}else if(mDrawMode==MediaPoolUpdateMode.ANYONE_VIDEO_READY) {
				// Only VideoSprite items count here; with none ready, nothing is drawn this pass.
				boolean isHaveAvaileableSubPool=false;
				for (ISprite item : spriteDrawArray) {
					if(item instanceof VideoSprite) {
						if (item.getFrameAvailable() ){
		   					isHaveAvaileableSubPool=true;
		   					break;
		   				}
					}
	   			}
				
				if(isHaveAvaileableSubPool){
					//如果有可用的, 则继续下面的运行.
				}else{
					return false;
				}
				
			}else if(mDrawMode==MediaPoolUpdateMode.AUTO_FLUSH) {
				//自动更新模式, 不用等待视频.
			}
		}
			
		// Clearing the flags makes the next pass decode a new frame for each video before drawing
		// again.
		for (ISprite  item : spriteDrawArray) {
			if(item instanceof VideoSprite)
			  ((VideoSprite)item).resetFrameInvalid();
		}
			for (ISprite  item : spriteDrawArray) {
				if(item instanceof FilterSprite){
					((FilterSprite) item).resetFrameInvalid();	
				}
			}
	   return true;  //true是可用
	}
	
	private void drawSprite(){
	    for (ISprite  item : spriteDrawArray) {     		
	    		    // Drawn in list order, so later sprites appear on top of earlier ones under
	    		    // the blend set by the caller.
	    		    item.draw();
    	}
	}
	
	private void runOnDrawTask() {
		
		// Runs on the render thread with its EGL context current, which sprite init needs; the
		// contains check keeps a sprite queued twice from being drawn twice.
		synchronized (spriteInitArray) {			
			if(spriteInitArray.size()>0){
				 for (int i = 0; i < spriteInitArray.size(); i++) {
					ISprite sprite = spriteInitArray.get(i);
					sprite.init();
					sprite.setViewPort(viewWidth, viewHeight);
					
					if(spriteDrawArray.contains(sprite)==false){
						spriteDrawArray.add(sprite);
					}
	            }
				 spriteInitArray.clear();
			}
							
		}

		synchronized (spriteReleaseArray) {
			if(spriteReleaseArray.size()>0){
				 // Each removed sprite leaves the draw list before release, so it is not drawn
				 // after its resources are freed.
				 for (int i = spriteReleaseArray.size()-1; i >=0; i--) {
					ISprite sprite = spriteReleaseArray.get(i);
					
					if(spriteDrawArray.contains(sprite)){
						spriteDrawArray.remove(sprite);
					}
					sprite.release();
					spriteReleaseArray.remove(i);			
	            }
				 spriteReleaseArray.clear();
			}			
		}
	}
		
	/**
	 * Releases pending, removed and drawn sprites, in that order; it is called while the EGL
	 * context is still current.
	 */
	private void releaseAllSprite(){
		if(spriteInitArray.size()>0){  //1
			 for (int i = spriteInitArray.size()-1; i >=0; i--) {
				ISprite sprite = spriteInitArray.get(i);
				sprite.release();
				spriteInitArray.remove(i);
            }
			 spriteInitArray.clear();
		}
		
		if(spriteReleaseArray.size()>0){  //2
			 for (int i = spriteReleaseArray.size()-1; i >=0; i--) {
				ISprite sprite = spriteReleaseArray.get(i);	
				sprite.release();	
				spriteReleaseArray.remove(i);
            }
			 spriteReleaseArray.clear();
		}
		
		if(spriteDrawArray.size()>0){   //3
			 for (int i = spriteDrawArray.size()-1; i >=0; i--) {
				ISprite sprite =spriteDrawArray.get(i);
				sprite.release();
				spriteDrawArray.remove(i);
            }
			 spriteDrawArray.clear();
		}
	} 
	
	/**
	 * 对每个还没有可用帧的视频/特效对象, 一直解码, 直到得到一帧.
	 */
	private void  doSubVideoSprite(){
		for(ISprite item:spriteDrawArray){
			if(item instanceof VideoSprite) {
				VideoSprite sprite=(VideoSprite) item;
				 if(sprite.getFrameAvailable()) {
					
				 }else {
					   // The decoder is fed until drainDecoder returns a non-negative value, then
					   // the thread waits until the sprite reports its frame available.
					   do {	   
		    				  sprite.feedDecoder();
		    			  } while (sprite.drainDecoder() < 0);
					   sprite.awaitFrameAvailable();  
				 }
			}
			
			if(item instanceof FilterSprite){
				FilterSprite sprite=(FilterSprite) item;	
				if(sprite.getFrameAvailable()){
					//如果可用, 则不管,对比mediacodec来说,当可用的时候,已经在外面都进行过drain, decoder了
				}else{  
					  do {		    			
		    				  sprite.feedDecoder();    			
		    			  } while (sprite.drainDecoder() < 0);		    			
		    			  sprite.awaitFrameAvailable();  	    			 
				}
			}
		}
	 }
	
	private FilterSprite mainFilterSprite;
	private void runMediaPoolExecute() {
		encoder=new VideoEncoder(); 
		// Output is sized to the view, not the video, and uses the source frame rate from
		// MediaInfo.
		encoder.configure(viewWidth,viewHeight,mBitRate,(int)mInfo.vFrameRate,mOutputPath);
		// A recordable EGL context drawing to the encoder's input surface; once made current,
		// every GL call on this thread renders into the encoded video.
		mEglCore = new EglCore(null,EglCore.FLAG_RECORDABLE);
		encoderSurface = new WindowSurface(mEglCore, encoder.getSurface(), false);
		encoderSurface.makeCurrent();
		
		// The main video is decoded at its rotation-corrected size and drawn into the view; as the
		// first draw-list entry it is drawn first, underneath later sprites.
		mainFilterSprite=new FilterSprite(null,mVideoPath,videoWidth,videoHeight,viewWidth,viewHeight,mainFilter);	
		
		mainFilterSprite.init();
		mainFilterSprite.setViewPort(viewWidth, viewHeight);
		mainFilterSprite.setLogID("FilterSprite ");
		spriteDrawArray.add(mainFilterSprite);
		
		
		// From here on what was set up is released and the end reported, however the run ends.
		try {
			encoder.start();
		
		
			// Only now is a caller waiting in start released, after the encoder has started.
			isRunning=true;
			notifyReady();
		 
			long videoPts = -1;
        
	        GLES20.glViewport(0, 0, viewWidth,viewHeight);
	        while ((mainFilterSprite.isEndofFile()==false) && isRunning) {
	        	runOnDrawTask();
        	
	        	if(mainFilterSprite.getFrameAvailable()){
    				   
				}else{
					  // videoPts takes the main frame's pts from drainDecoder; a negative value
					  // means no frame yet, so decoding is fed again.
					  do {	   
		    				  mainFilterSprite.feedDecoder();
		    				  videoPts = mainFilterSprite.drainDecoder();
		    			  } while (videoPts < 0); 
					  mainFilterSprite.awaitFrameAvailable();
				}

	        	// A second pass picks up sprites queued while this thread waited on the decoder.
	        	runOnDrawTask();
	        	doSubVideoSprite();
	    		if (framwAvailable()) {
	    		  	//-------------渲染---------
	    			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	    			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	    			GLES20.glEnable(GLES20.GL_BLEND);
	    	        // ONE with ONE_MINUS_SRC_ALPHA composites the sprites as premultiplied alpha
	    	        // over the cleared transparent black.
	    	        GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    	        
	    			drawSprite();

	    			GLES20.glDisable(GLES20.GL_BLEND); 
    			
	   				//------生成视频---------
					encoder.drainEncoder(false);	
				
					generateIndex++;
				
					// Both paths give microseconds, as the 1000000 per second in
					// computePresentationTime shows, scaled by 1000 for the surface; at 25 fps
					// generated frame 1 gets 40000, set as 40000000.
					if (isUseMainVideoPts) {
						encoderSurface.setPresentationTime(videoPts * 1000);
					} else {
						videoPts = computePresentationTime(generateIndex);
						encoderSurface.setPresentationTime(videoPts*1000);	
					}
       	        
					// Submits the drawn frame to the encoder with the time just set.
					encoderSurface.swapBuffers();
				
					//------回调发送......------
					sendProgressMessage(videoPts);
				}else{
					   Log.e(TAG,"frame is not available---->");
				}
		
	        }
        
	        if(isRunning){
	        	 // The final drain ends the input and takes the last frames; it is skipped when
	        	 // release stopped the loop.
	        	 encoder.drainEncoder(true);	
	        }
		} finally {
			   // Teardown order: encoder, then sprites while the context is still current, then
			   // surface and EGL, and only then the completion callback and notifyReady, so
			   // release returns after everything is freed.
			   isRunning = false;
	           if (encoder != null) {
	              encoder.stop();
	              encoder.release();
	           }
	           releaseAllSprite();
           
	           if (encoderSurface != null) {
	        	   encoderSurface.release();
	        	   encoderSurface = null;
	           }
           
	           if(mEglCore!=null){
	        	   mEglCore.release();
	        	   mEglCore=null;
	           }

	           sendCompletedMessage();
	           notifyReady();
		}
		
	}
	
	
	 private long computePresentationTime(int frameIndex) {
	     // A frame rate of zero falls back to 25; the first submitted frame has index 1, so at 30
	     // fps it gets 1000000/30 = 33333 microseconds.
	     return mFrameRate != 0 ? (frameIndex * 1000000L / mFrameRate):(frameIndex * 1000000L / 25);
	 }

}
