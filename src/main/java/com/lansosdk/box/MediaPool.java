/*
 * Base for a render pool that reports progress and completion to listeners on a Looper thread
 * rather than on the thread doing the work. Subclasses call sendProgressMessage and
 * sendCompletedMessage from their own worker thread. These post messages to an EventHandler bound
 * to the constructing thread's Looper, or to the main Looper, and its handleMessage then calls
 * doOnProgressListener or doOnCompletedListener there. The isPauseUpdate flag is shared with
 * subclasses and guarded by the instance lock. Subclasses supply starting, releasing, update mode
 * and sprite creation.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 媒体渲染画板说明:
 * 小程序逻辑:
 *   1)初始化MediaPool
 *   2)加入需要渲染显示的内容(如图片,视频,动画,或文字等)
 *   3)启动媒体渲染画板, 并处理渲染的进度数据.
 */

public abstract class MediaPool {
    protected Context mContext;
    protected final int viewWidth;
    protected final int viewHeight;

    /**
     * Read by subclasses under synchronized(this), the same lock the pause and resume methods
     * take, so a change made on a caller thread is seen by the render thread.
     */
    protected boolean isPauseUpdate=false;

    public void pauseUpdateMediaPool(){
        synchronized (this) {
            isPauseUpdate=true;
        }
    }

    public void resumeUpdateMediaPool(){
        synchronized (this) {
            isPauseUpdate=false;
        }
    }

    public MediaPool(Context context,int w,int h){
        this.mContext=context;
        viewWidth = w;
        viewHeight = h;
        Looper looper;
        // The handler is bound to the calling thread's Looper if it has one, else to the main
        // Looper, so listener callbacks run on that thread and not on the render thread. With
        // neither, mEventHandler stays null and both send methods drop their messages.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
    }
    protected EventHandler mEventHandler;
    private onMediaPoolProgressListener mProgressListener =null;

    public void setMediaPoolProgressListener(onMediaPoolProgressListener listener) {
        this.mProgressListener = listener;
    }

    public void doOnProgressListener(long timeUs) {
        if (mProgressListener != null) {
            mProgressListener.onProgress(this, timeUs);
        }
    }

    protected void sendProgressMessage(long timeUs){
        if (mEventHandler != null) {
            // A Message carries two ints, so the 64-bit time is split, with arg1 holding the high
            // 32 bits and arg2 the low 32; e.g. 5000000 gives arg1 0 and arg2 5000000.
            // handleMessage joins them again.
            Message m = mEventHandler.obtainMessage(303, (int)(timeUs >> 32), (int) timeUs);
            mEventHandler.sendMessage(m);
        }
    }


    private onMediaPoolCompletedListener mCompletedListener =null;

    public void setMediaPoolCompletedListener(onMediaPoolCompletedListener listener) {
        this.mCompletedListener = listener;
    }

    public void doOnCompletedListener() {
        if (mCompletedListener != null) {
            mCompletedListener.onCompleted(this);
        }
    }

    protected void sendCompletedMessage(){
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(304);
            mEventHandler.sendMessage(m);
        }
    }

    public abstract void startMediaPool(onMediaPoolProgressListener prgress, onMediaPoolCompletedListener completed);

    public abstract void setUpdateMode(MediaPoolUpdateMode mode,int FPS);

    /**
     * 释放
     */
    public abstract void releaseMediaPool();

    /**
     * 从一个图片(Bitmap)来获取一个BitmapSprite对象, 该Sprite对象可以在画布中绘制显示.
     *  实现了从Bitmap到Sprite的转化(创建GL纹理)
     * @param input
     * @return 返回bitmapSprite对象.
     */
    public abstract BitmapSprite obtainBitmapSprite(Bitmap input);

    /**
     * 获取一个可以显示原生view的 Sprite. 利用这个Sprite可以实现布局内容的动画及推拉等效果.
     * @return 返回ViewSprite对象, 创建者可以在view中使用传统的Android的布局控件.
     */
    public abstract  ViewSprite obtainViewSprite();

    public abstract void removeSprite(ISprite sprite);


    protected class EventHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the pool alive; once the pool is
         * collected, pending messages are logged and dropped.
         */
        private final WeakReference<MediaPool> mWeakPool;

        public EventHandler(MediaPool pool, Looper looper) {
            super(looper);
            mWeakPool = new WeakReference<MediaPool>(pool);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPool pool = mWeakPool.get();
            if (pool == null) {
                Log.e("MediaPool","VideoExtractBitmap went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case 303:
                    // The low half is masked with 0xffffffffL because widening a negative int
                    // would sign-extend over the high bits; e.g. low bits 0x80000000 arrive as
                    // arg2 -2147483648 and become 2147483648 again.
                    long timeUs = (((long) msg.arg1) << 32) | ((long) msg.arg2 & 0xffffffffL);
                    pool.doOnProgressListener(timeUs);
                    break;
                case 304:
                    pool.doOnCompletedListener();
                    break;
            }
        }
    }



}
