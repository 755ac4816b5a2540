/*
 * Renders queued sprites with OpenGL ES on a thread of its own into a video encoder's input
 * surface, one frame per pass, until the presentation time reaches the duration, then finishes the
 * output file. startMediaPoolExecute sets up the encoder, the EGL context and the window surface,
 * then loops: runOnDrawTask moves sprites from the init and release queues into or out of
 * spriteDrawArray, drawSprite blends them, and each frame is stamped and encoded. Callers start
 * and release through a handshake on mLock and mReady; start blocks until the encoder runs, and
 * release blocks until teardown is done. Progress and completion go out through the base class
 * handler.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.util.ArrayList;

/**
 * 媒体渲染画板说明:
 *
 * 利用OpenGL ES绘制纹理(图片,布局等), 多个纹理混合后编码输出到文件.
 *
 * 小程序逻辑:
 *   1)初始化MediaPool
 *   2)加入需要渲染显示的内容(如图片,视频,动画,或文字等)
 *   3)启动媒体渲染画板, 并处理渲染的进度数据.
 */

public class MediaPoolPictureExecute extends MediaPool implements  Runnable {
    private static final String TAG = "MediaPoolPictureExecute";
    private static final boolean VERBOSE = true;
    private final int mBitRate;
    private final int mFrameRate;
    private final int mDurationMs;
    private final String mOutputPath;
    private Object obj=new Object();
    private final Object mLock=new Object();
    /**
     * Handshake flag guarded by mLock: set by notifyReady on the render thread, waited on by
     * waitUntilReady, and cleared by resetReady before a release waits.
     */
    private volatile boolean mReady = false;
    private EglCore mEglCore;
    private WindowSurface mEncoderSurface=null;
    private VideoEncoder encoder=null;
    /**
     * Volatile because a caller thread clears it to stop the loop, the loop clears it when the
     * duration is reached, and both threads read it.
     */
    private volatile boolean isRunning=false;
    private int generateIndex=0;

    /**
     * Sprites being drawn, in the order they were initialised; only the render thread touches this
     * list.
     */
    private  ArrayList<ISprite> spriteDrawArray= new ArrayList<ISprite>();
    
    private ArrayList<ISprite> spriteReleaseArray= new ArrayList<ISprite>();
    /**
     * Queues filled by caller threads and drained by the render thread at the start of each pass;
     * each list serves as its own lock.
     */
    private ArrayList<ISprite> spriteInitArray= new ArrayList<ISprite>();


    /**
     * duration is in milliseconds and is compared with presentation times in microseconds; a
     * frameRate of 0 falls back to 25 frames per second when frames are stamped.
     */
    public MediaPoolPictureExecute(Context context,int viewWidth,int viewHeight,int duration,int frameRate,int bitRate,String output ){
        super(context,viewWidth,viewHeight);
        this.mBitRate=bitRate;
        this.mFrameRate=frameRate;
        this.mDurationMs=duration;
        this.mOutputPath=output;
    }

    @Override
    public void startMediaPool(onMediaPoolProgressListener progress, onMediaPoolCompletedListener completed) {
        setMediaPoolCompletedListener(completed);
        setMediaPoolProgressListener(progress);

        // The isRunning check keeps a call on a running pool from starting a second render thread.
        // The caller then blocks until the encoder has started or the run has failed.
        if(!isRunning){
            new Thread(this).start();
            waitUntilReady();
        }
    }
    /**
     * Same as startMediaPool, but keeps whatever listeners were set earlier.
     */
    public void start() {
        if(!isRunning){
            new Thread(this).start();
            waitUntilReady();
        }
    }
    @Override
    public void releaseMediaPool(){   
      // On a running pool the handshake flag is cleared first and the loop is told to stop. The
      // caller then waits until the finally block in startMediaPoolExecute has torn down the
      // encoder, sprites and EGL and called notifyReady.
      if(isRunning){
          resetReady();
          isRunning=false;
          waitUntilReady();
      }
      isRunning=false;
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
            // Waits in a loop on mReady, so only a wakeup after notifyReady has set it ends the
            // wait; an interrupt is swallowed and the wait goes on.
            while (!mReady) {
                try {
                    mLock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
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
    @Override
    public void setUpdateMode(MediaPoolUpdateMode mode, int FPS) {
        
    }

    @Override
    public void run() {
        Log.i("MediaPoolPictureExecute","viewWidth "+viewWidth+" viewHeight:"+viewHeight);
        try {
            startMediaPoolExecute();
        } catch (Exception e) {
            notifyReady();
            e.printStackTrace();
            Log.e(TAG,"MediaPool run is error!!!");
        }
    }
    /**
     * 设置一个显示源为图片的Sprite. 利用这个Sprite可以实现图片的动画及推拉等效果.
     * @return 返回BitmapSprite对象.
     */
    @Override
    public BitmapSprite obtainBitmapSprite(Bitmap bm){
        BitmapSprite sprite = new BitmapSprite(bm,viewWidth,viewHeight);
        // GL textures must be created on the thread owning the context, so the sprite is queued
        // for the render loop to init. Before start there is no loop yet; its first pass inits
        // the sprite, so only a running pool is waited for.
        synchronized (spriteInitArray) {
            spriteInitArray.add(sprite);
        }
        if (isRunning) {
            sprite.waitInit();
        }
        return sprite;
    }

    /**
     * 设置一个显示源为传统Android布局的Sprite. 利用这个Sprite可以实现布局内容的动画及推拉等效果.
     * @return 返回ViewSprite对象, 创建者可以在view中使用传统的Android的布局控件.
     */
    @Override
    public  ViewSprite obtainViewSprite(){
        ViewSprite sprite =new ViewSprite(viewWidth,viewHeight);
        // Queued like a bitmap sprite, so its GL setup runs on the render thread.
        synchronized (spriteInitArray) {
            spriteInitArray.add(sprite);
        }
        if (isRunning) {
            sprite.waitInit();
        }
        return sprite;
    }

    /**
     * 释放指定的Sprite
     * @param sprite 指定的Spirte
     */
    @Override
    public void removeSprite(ISprite sprite){
        // Only queued here: the render thread stops drawing the sprite and releases it on its next
        // pass, so it is still drawn until then.
        synchronized (spriteReleaseArray){
            spriteReleaseArray.add(sprite);
        }
    }
    /**
     * Returns false while paused, so the loop skips drawing and encoding but still processes the
     * sprite queues.
     */
    private boolean framwAvailable(){ 
        synchronized (this){
            return isPauseUpdate?false:true;
        }
    }

    /**
     *在GL线程中, 绘制所有的Sprite.
     */
    private void drawSprite() {
        // Sprites later in the list are drawn over earlier ones, using the blend state set by the
        // loop.
        for(ISprite sprite:spriteDrawArray){
            sprite.draw();
        }
    }
    /**
     * 初始化或者释放指定的Sprite
     */
    private void runOnDrawTask() {
        // Inits run before releases within a pass, so a sprite queued for both is initialised,
        // added and then released in that same pass.
        synchronized (spriteInitArray) {
            if (spriteInitArray.size() > 0) {
                for (int i = 0; i < spriteInitArray.size(); i++) {
                    ISprite sprite = spriteInitArray.get(i);
                    sprite.init();
                    sprite.setViewPort(viewWidth, viewHeight);

                    // The contains check keeps a sprite queued twice from being drawn twice.
                    if (!spriteDrawArray.contains(sprite)) {
                        spriteDrawArray.add(sprite);
                    }
                }
                spriteInitArray.clear();
            }
        }

        synchronized (spriteReleaseArray) {
            if (spriteReleaseArray.size() > 0) {
                for (int i = spriteReleaseArray.size() - 1; i >= 0; i--) {
                    ISprite sprite = spriteReleaseArray.get(i);
                    // The sprite is taken out of the draw list before its release, so a released
                    // sprite is not drawn again.
                    if( spriteDrawArray.contains(sprite) ){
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
     * 执行结束时调用, 释放所有的sprite(ISprite对象)资源
     */
    private void releaseAllSprite() {
        // Called on the render thread after the loop, so sprites that were queued but never
        // initialised are released too.
        if( spriteInitArray.size()>0){
            for(int i=spriteInitArray.size()-1;i>=0;i--){
                spriteInitArray.get(i).release();
                spriteInitArray.remove(i);
            }
            spriteInitArray.clear();
        }
        if(spriteReleaseArray.size() >0 ){
            for(int i=spriteReleaseArray.size()-1;i>=0;i--){
                spriteReleaseArray.get(i).release();
                spriteReleaseArray.remove(i);
            }
            spriteReleaseArray.clear();
        }
        if(spriteDrawArray.size()>0){
            for(int i=spriteDrawArray.size()-1;i>=0;i--){
                spriteDrawArray.get(i).release();
                spriteDrawArray.remove(i);
            }
            spriteDrawArray.clear();
        }
    }

    /**
     * 在GL线程中逐帧绘制并编码, 直到达到指定时长.
     */
    private void startMediaPoolExecute() {
        encoder=new VideoEncoder();
        encoder.configure(viewWidth,viewHeight,mBitRate,mFrameRate,mOutputPath);

        // A recordable context lets GL render straight into the encoder's input surface; making
        // the surface current binds this thread's GL calls to it.
        mEglCore=new EglCore(null,EglCore.FLAG_RECORDABLE);
        mEncoderSurface = new WindowSurface(mEglCore, encoder.getSurface(),false);
        mEncoderSurface.makeCurrent();

        // From here on what was set up is released and the end reported, however the run ends.
        try {
            encoder.start();

            // Set only after the encoder has started, so a waiting start returns with a running
            // encoder.
            isRunning=true;
            notifyReady();

            GLES20.glViewport(0, 0, viewWidth, viewHeight);

            Log.d(TAG, "edit loop");
            generateIndex=0;
            long presentationTimeUs=0;
            while (isRunning) {

                runOnDrawTask();

                if(framwAvailable()){
                    GLES20.glClearColor(0, 0,0,0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    // GL_ONE with GL_ONE_MINUS_SRC_ALPHA layers each sprite over the ones before
                    // it, treating source colours as premultiplied by alpha.
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                    drawSprite();

                    GLES20.glDisable(GLES20.GL_BLEND);

                    // The time comes from the frame index, not from the clock, so the output
                    // length depends on the frame count; e.g. at 25 fps frame 50 is stamped
                    // 2000000 us.
                    presentationTimeUs=computePresentationTime(generateIndex);
                    generateIndex++;

                    // Output still pending from earlier frames is drained before swapBuffers
                    // submits the new frame.
                    encoder.drainEncoder(false);
                    // EGL takes the presentation time in nanoseconds, hence microseconds times
                    // 1000.
                    mEncoderSurface.setPresentationTime(1000 * presentationTimeUs);
                    mEncoderSurface.swapBuffers();

                    Log.d(TAG,"spriteDrawArray.size:"+spriteDrawArray.size()+" ptsUs:"+presentationTimeUs+" mDurationMs:"+mDurationMs);
                    sendProgressMessage(presentationTimeUs);
                }else{
                    Log.e(TAG,"frame is not available---->");
                }

                // Stops once a stamped time reaches the duration; e.g. 2000 ms at 25 fps ends
                // after frame 50 at 2000000 us, so 51 frames (0 to 50) are encoded.
                if(presentationTimeUs>=mDurationMs*1000){
                    isRunning=false;
                }
            }
            // The last frames are drained when the run reached its duration, not when release
            // stopped it.
            if(presentationTimeUs>=mDurationMs*1000){
                encoder.drainEncoder(true);
            }
        } finally {
            // Cleared again so a release that arrives during teardown sees the pool stopped.
            // Sprites are released before the surface and the context, while this thread's context
            // is still current for their GL cleanup.
            isRunning=false;
            if(encoder!=null){
                encoder.stop();
                encoder.release();
            }
            releaseAllSprite();

            if (mEncoderSurface != null) {
                mEncoderSurface.release();
                mEncoderSurface = null;
            }
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
            // Completion is posted whether the run reached its duration or was stopped, and before
            // a waiting release is woken.
            sendCompletedMessage();
            notifyReady();
        }
    }

    /**
     * The multiply is done in long before dividing, which avoids int overflow and keeps precision;
     * e.g. frameIndex 3 at 30 fps gives 1000000*3/30 = 100000 us.
     */
    private long computePresentationTime(int frameIndex){
        if(mFrameRate!=0){
            return 1000000L*frameIndex/mFrameRate;
        }else{
            return 1000000L*frameIndex/25;
        }
    }


}
