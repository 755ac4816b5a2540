/*
 * Shows a decoded video as a textured rectangle in an OpenGL scene. init, on the thread holding
 * the GL context, builds an external-texture program, a SurfaceTexture on its texture and a
 * VideoDecoder that renders into it, while waitInit lets other threads block until that is done.
 * Each rendered frame fires onFrameAvailable, which sets two flags: frameAvailable, under this
 * object's lock, read by isAvailable and updateTexImage, and mFrameAvailable, set under
 * mFrameSyncObject and waited on by awaitFrameAvailable. The renderer then latches the frame with
 * updateTexImage and draws it with the projection and geometry that setViewPort and the setters
 * compute.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;
import android.view.View;

/**
 * 显示视频的sprite;
 *
 */
public class VideoSprite implements SurfaceTexture.OnFrameAvailableListener, ISprite {
    private final static String TAG = "VideoSprite";
    private final static boolean VERBOSE = false; // 是否需要打印日志.
    /**
     * Zoom in percent; updateGeometry turns it into a drawable scale of 1 - percent/100, so 20
     * gives 0.8.
     */
    private int mZoomPercent = 0;
    /**
     * Size in percent of the sprite's shorter side, applied by updateGeometry; 100 by default.
     */
    private int mSizePercent = 100;
    /**
     * Sprite size divided by the viewport size given to setViewPort, per axis, and passed to
     * setVertexArray.
     */
    private float xoffset, yoffset;

    /**
     * Video size fitted into the viewport, keeping the video's aspect; zero until setViewPort
     * computes it.
     */
    private int spriteWidth, spriteHeight;
    private final int videoWidth;
    private final int videoHeight;
    private final int viewWidth;
    private final int viewHeight;
    private Texture2dProgram mTexProgram;
    private final ScaledDrawable2d mRectDrawable = new ScaledDrawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private final Sprite2d mRect = new Sprite2d(mRectDrawable);
    private float mPosX, mPosY;
    private int[] textures = new int[1];//纹理ID

    private SurfaceTexture videoTexture;
    private float[] videoTextureTransform;

    /**
     * Orthographic projection over 0..spriteWidth by 0..spriteHeight, so sprite positions are in
     * pixels.
     */
    private float[] mDisplayProjectionMatrix = new float[16];

    ISpritehandler mRenderhandler;

    private boolean frameAvailable = false;

    private final Object mInitLock = new Object();
    /**
     * Set once init finishes; volatile and notified under mInitLock for threads in waitInit.
     */
    private volatile boolean mInitReady = false;
    private String decoderVideoSource = null;
    private VideoDecoder decoder = null;
    /**
     * Read and written under this object's lock by setWillRelease and isWillRelease; once set,
     * draw stops and the availability checks report true.
     */
    private boolean willRelease=false;   //是否将要被释放了.防止被释放后,还在刷新之类的.
    /**
     * Cleared by the first onFrameAvailable, so draw shows nothing before any frame has arrived.
     */
    private boolean justStartNoRender=true; //刚开始解码不渲染.
    private String logID = null;     //打印logID;
    private boolean viewPortInited = false;

    private int visibilityFlags = View.VISIBLE;

    public VideoSprite(ISpritehandler handler, String path, int vWidth, int vHeight, int viewWidth,
                       int viewHeight) {
        mRenderhandler = handler;
        decoderVideoSource = path;
        this.videoWidth = vWidth;
        this.videoHeight = vHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * 等待此类初始化完成。
     */
    @Override
    public void waitInit() {
        synchronized (mInitLock) {
            // The loop re-checks the flag, so a spurious wakeup or an ignored interrupt just waits
            // again.
            while (!mInitReady) {
                try {
                    mInitLock.wait();
                } catch (InterruptedException ie) { /* not expected */ }
            }
        }
    }

    /**
     * 给该类设置一个标识。 经常在多个sprite对象的时候。
     *
     * @param sLogId
     */
    @Override
    public void setLogID(String sLogId) {
        logID = sLogId;
    }

    @Override
    public String getLogID() {
        return logID;
    }

    /**
     * 初始化渲染器.
     * @return
     */
    @Override
    public int init() {
        videoTextureTransform = new float[16];

        // SurfaceTexture needs an external OES texture, which this program type samples.
        mTexProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
        textures[0] = mTexProgram.createTextureObject();//创建纹理
        mRect.setTexture(textures[0]);

        videoTexture = new SurfaceTexture(textures[0]);
        videoTexture.setOnFrameAvailableListener(this);

        if (decoderVideoSource != null) {
            //启动解码器.
            decoder = new VideoDecoder(new Surface(videoTexture), decoderVideoSource);
            if (decoder.configure()) {
                decoder.start();
            }
        }

        /**
         * 如果在创建此类的时候,已经有一个视图范围了,则在此处调用一次.
         */
        if (viewWidth > 0 && viewHeight > 0) {
            // setViewPort acts only once, so this call fixes the geometry when the view size is
            // known at construction.
            this.setViewPort(viewWidth, viewHeight);
        }
        synchronized (mInitLock) {
            mInitReady = true;
            mInitLock.notifyAll(); //通知waitInit处的等待.
        }
        return 0;
    }

    /**
     * Without a decoder, as when no path was given, the sprite never counts as ended.
     */
    public boolean isEndofFile() {
        if (decoder != null) {
            return decoder.isEndofFile();
        } else {
            return false;
        }
    }

    /**
     * 从文件读取一帧数据送入解码器.
     * @return true表示已读到文件末尾,并已送入结束标志。
     */
    public boolean feedDecoder() {
        if (decoder != null) {
            /**
             * 喂养解码器.
             */
            return decoder.feedDecoder();
        } else {
            return false;
        }
    }

    /***
     *
     * @return  返回当前渲染帧的时间戳(微秒),没有新帧时返回-1.
     */
    public long drainDecoder() {
        if (decoder != null) {
            return decoder.drainDecoder();
        } else {
            return -1L;
        }
    }

    public void setZoom(int percent) {
        mZoomPercent = percent;
    }



    @Override
    public void setScale(float value) {
        // The float is truncated, so 75.9 becomes 75 percent.
        mSizePercent = (int) value;
        this.updateGeometry();
    }

    @Override
    public void setRotate(float value) {
        mRect.setRotation(value);
    }

    @Override
    public void setPosition(float x, float y) {
        mPosX = x;
        // Y is flipped because the projection's origin is at the bottom: with spriteHeight 720, y
        // = 100 becomes 620.
        mPosY = spriteHeight - y;
        mRect.setPosition(mPosX, mPosY);
    }
    /**
     * 给该sprite设置透明度
     * @param percent
     */
    public void setAlpha(int percent) {
        if (mTexProgram != null) {
            // Percent maps to 0..1, so 50 gives 0.5; setAlphaPercent does the same.
            mTexProgram.setAlphaPercent(percent / 100.0f);
        }
    }

    @Override
    public void setRedPercent(int percent) {
        if (mTexProgram != null) {
            mTexProgram.setRedPercent(percent / 100.0f);
        }
    }

    @Override
    public void setGreenPercent(int percent) {
        if (mTexProgram != null) {
            mTexProgram.setGreenPercent(percent / 100.0f);
        }
    }

    @Override
    public void setBluePercent(int percent) {
        if (mTexProgram != null) {
            mTexProgram.setBluePercent(percent / 100.0f);
        }
    }

    @Override
    public void setAlphaPercent(int percent) {
        if (mTexProgram != null) {
            mTexProgram.setAlphaPercent(percent / 100.0f);
        }
    }

    /**
     * Scales the rectangle from the shorter sprite side: for 1280x720 at 100 percent, smallDim 720
     * gives scaled 360 and ratio 1.78, so the rectangle is 640 by 360.
     */
    private void updateGeometry() {
        int width = spriteWidth;
        int height = spriteHeight;

        int smallDim = Math.min(width, height);
        float scaled = smallDim * (mSizePercent / 100f) * .5f;

        float ratio = width / (float) height;

        int newWidth;
        int newHeight;

        if (ratio < 1.0) {
            // Portrait case: 405x720 gives scaled 202.5 and ratio 0.5625, so a height of 360 and a
            // width of 203.
            newHeight = Math.round(scaled / ratio);
            newWidth = Math.round(scaled);
        } else {
            newWidth = Math.round(scaled * ratio);
            newHeight = Math.round(scaled);
        }
        mRect.setScale(newWidth, newHeight);
        mRect.setPosition(mPosX, mPosY);

        float value = 1F - (float) mZoomPercent / (float) 100;
        mRectDrawable.setScale(value);
    }

    @Override
    public float getScaleX() {
        return mRect.getScaleX();
    }

    @Override
    public float getScaleY() {
        return mRect.getScaleY();
    }

    @Override
    public float getRotation() {
        return mRect.getRotation();
    }

    @Override
    public float getPositionX() {
        return mRect.getPositionX();
    }

    @Override
    public float getPositionY() {
        return mRect.getPositionY();
    }

    /**
     * 设置显示窗口,比如输出是宽高的。
     * @param w
     * @param h
     */
    @Override
    public void setViewPort(int w, int h) {
        if (viewPortInited == false) {
            viewPortInited = true;

            // Fits the video's aspect: a portrait video fills the height, a landscape or square
            // one fills the width. Video 1080x1920 into w 1280 and h 720 gives spriteHeight 720
            // and spriteWidth 405.
            if ((float) videoWidth / (float) videoHeight < 1.0f) {
                spriteHeight = h;
                spriteWidth = (int) ((float) (videoWidth * h) / (float) videoHeight);
            } else {
                spriteWidth = w;
                spriteHeight = (int) ((float) (videoHeight * w) / (float) videoWidth);
            }
            // A zero viewport side gives a zero sprite side and skips the setup below.
            if (spriteHeight != 0 && spriteWidth != 0) {
                Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, spriteWidth, 0, spriteHeight, -1, 1);
                mPosX = spriteWidth / 2.0f;
                mPosY = spriteHeight / 2.0f;
                updateGeometry();
                // Continuing the example, xoffset is 405/1280, about 0.316, and yoffset is 720/720
                // = 1.
                xoffset = (float) spriteWidth;
                xoffset /= (float) w;
                yoffset = (float) spriteHeight;
                yoffset /= (float) h;
                mRect.setVertexArray(xoffset, yoffset);
            }
        }
    }

    private boolean isXyOffsetAvalid() {
        // Holds only after setViewPort has computed nonzero offsets no larger than 1.
        return ((Math.abs(xoffset) <= 1.0f) && (Math.abs(xoffset) > 0.0f) && (Math.abs(yoffset) <= 1.0f) && (Math.abs(yoffset) > 0.0f));
    }

    public void setRotate0() {
        if (isXyOffsetAvalid()) {
            mRect.setRotation(0.0f);
            mRect.setVertexArray(xoffset, yoffset);
        }
    }

    public void setRotate90() {
        if (isXyOffsetAvalid()) {
            mRect.setRotation(90);
            // 90 and 270 degrees pass the offsets swapped and negated; 180 negates them without
            // rotating.
            mRect.setVertexArray(-yoffset, -xoffset);
        }
    }

    public void setRotate180() {
        if (isXyOffsetAvalid()) {
            mRect.setRotation(0.0f);
            mRect.setVertexArray(-xoffset, -yoffset);
        }
    }

    public void setRotate270() {
        if (isXyOffsetAvalid()) {
            mRect.setRotation(270);
            mRect.setVertexArray(-yoffset, -xoffset);
        }
    }

    @Override
    public void setVisibility(int flags) {
        // Any flag other than INVISIBLE, such as GONE, is stored as VISIBLE.
        if ((flags == View.INVISIBLE) || (flags==View.VISIBLE)) {
            visibilityFlags = flags;
        } else {
            visibilityFlags = View.VISIBLE;
        }
    }
    @Override
    public int getVisibility(){
        return visibilityFlags;
    }
    /**
     * 获取显示窗口的高度,比如输出的高度.
     * @return
     */
    @Override
    public int getHeight(){
        // Returns the viewport height passed to the constructor, not spriteHeight.
        return viewHeight;
    }

    /**
     * 获取显示窗口的宽度,比如输出的宽度.
     * @return
     */
    @Override
    public int getWidth(){
        return viewWidth;
    }
    @Override
    public void setWillRelease() {
        synchronized (this) {
            willRelease=true;
        }
    }
    @Override
    public boolean isWillRelease() {
        synchronized (this) {
            return willRelease;
        }
    }


    /***
     * 释放该sprite。
     */
    @Override
    public void release() {
        // The decoder goes first, so nothing renders into the SurfaceTexture while it and the GL
        // objects are freed; GL deletion needs the context current on this thread.
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        if (textures[0] > 0) {
            GLES20.glDeleteTextures(1, textures, 0);
            textures[0] = 0;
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
     * 判断该纹理是否有效
     */
    @Override
    public boolean isAvailable() {
        boolean ret = true;
        // Once releasing or at end of file this reports true, so such a sprite is not treated as
        // waiting for a frame.
        if(!willRelease && !isEndofFile()){
            synchronized (this) {
                ret = frameAvailable; //判断有没有新数据
            }
        }
        return ret;
    }

    //更新视频的,这是在drawframe之前.
    @Override
    public void updateTexImage() {
        if (frameAvailable) {
            // Cleared under the listener's lock before latching, so a frame arriving meanwhile
            // stays flagged.
            synchronized (this) {
                frameAvailable = false;
            }
            // Latches the newest frame into the texture on the GL thread and loads the transform
            // needed to sample it.
            videoTexture.updateTexImage();
            videoTexture.getTransformMatrix(videoTextureTransform);
        }
    }

    private Object mFrameSyncObject = new Object();
    /**
     * Second flag for awaitFrameAvailable and resetFrameInvalid, set and notified under
     * mFrameSyncObject by onFrameAvailable.
     */
    private boolean mFrameAvailable = false;

    /**
     * 获取当前是否有Frame可用.
     * true 可用；false 不可用。
     * @return
     */
    @Override
    public boolean getFrameAvailable() {
        if(!willRelease && !isEndofFile()){
            synchronized (this) {
                return mFrameAvailable;
            }
        }else{
            return true;
        }
    }

    /**
     * 刷新的时候,把当前帧无效。
     */
    public void resetFrameInvalid(){
        // Clears the wait flag and latches the pending frame, so the next awaitFrameAvailable
        // waits for a newer one.
        if(mFrameAvailable){
            synchronized (mFrameSyncObject){
                mFrameAvailable=false;
            }
            videoTexture.updateTexImage();
            videoTexture.getTransformMatrix(videoTextureTransform);
        }

    }


    /**
     * 这个纹理是获取到视频的。
     * @return
     */
    @Override
    public SurfaceTexture getVideoTexture() {
        return videoTexture;
    }

    public Surface getSurface(){
        if(videoTexture!=null)
            return new Surface(videoTexture);
        else
            return null;
    }
    /**
     * 绘制该sprite
     */
    @Override
    public void draw() {
        // Skips drawing while releasing, before the first frame, or when INVISIBLE.
        if(!willRelease && !justStartNoRender && visibilityFlags==View.VISIBLE){
            mRect.draw(mTexProgram, mDisplayProjectionMatrix, videoTextureTransform);
        }
    }

    /**
     * 判断该sprite是否有新的帧需要刷新.
     * @return
     */
    @Override
    public  boolean awaitFrameAvailable(){
        synchronized (this) {
            if (willRelease) {
                return true;
            }
        }
        // A pending frame or an ended decoder returns at once without waiting.
        if(mFrameAvailable  || (decoder!=null && decoder.isEndofFile())){
            return true;
        }else {
            synchronized (mFrameSyncObject) {
                while (!mFrameAvailable) {
                    try {
                        // Waits at most once: if no frame came within 500 ms, false is returned
                        // rather than looping again.
                        mFrameSyncObject.wait(500); //最多等待500ms。
                        if (!mFrameAvailable) {
                            Log.w(TAG, logID + " awaitFrameAvailable--->wait timed out,return false ");
                            return false;
                        }
                    } catch (InterruptedException ie) {
                        Log.w(TAG, logID + " awaitFrameAvailable--->InterruptedException,return false ");
                        return false;
                    }
                }
            }

            return true;
        }
    }
    /**
     * SurfaceTexture timestamp of the latest frame in nanoseconds, written under this object's
     * lock.
     */
    private long currentTimeStampNS=0;
    public long getCurrentTimestampNS(){
        synchronized (this){
            return currentTimeStampNS;
        }
    }
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            if (surfaceTexture == videoTexture) {
                currentTimeStampNS=surfaceTexture.getTimestamp();
                justStartNoRender=false;

                frameAvailable = true;
                if (mRenderhandler != null) {
                    mRenderhandler.sendFrameAvailable(this);
                }
            }
        }

        justStartNoRender=false;
        synchronized (mFrameSyncObject) {
            mFrameAvailable = true;         //有新数据
            mFrameSyncObject.notifyAll();   //通知
        }
    }

}
