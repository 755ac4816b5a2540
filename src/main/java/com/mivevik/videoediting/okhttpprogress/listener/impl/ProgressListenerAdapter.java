/*
 * Turns progress calls, which may come from the thread reading the stream, into messages for a
 * handler on the main thread, so subclasses get onStart, onUpdate and onFinish there. Each call
 * posts a progress message; the first call also posts a start message ahead of it, and a call with
 * done set posts a finish message after it.
 */
package com.mivevik.videoediting.okhttpprogress.listener.impl;

import android.os.Handler;
import android.os.Message;

import com.mivevik.videoediting.okhttpprogress.listener.ProgressListener;
import com.mivevik.videoediting.okhttpprogress.listener.impl.handler.AbstractProgressHandler;
import com.mivevik.videoediting.okhttpprogress.listener.impl.model.ProgressModel;

/**
 * 上传下载进度回调适配器
 */
public abstract class ProgressListenerAdapter implements ProgressListener {
    //是否启动
    private boolean sentStart = false;
    /**
     * The handler reaches this adapter only through the weak reference in AbstractProgressHandler,
     * so pending messages do not keep the adapter alive.
     */
    private final Handler handler = new ProgressDispatchHandler(this);

    /**
     * 传递进度数据的回调接口
     *
     * @param byteWriteOrread 已经写入或者读取的字节数
     * @param totalSize       当前流的总大小
     * @param done            当前是否完全写完或者读取完了
     */
    @Override
    public void onProgress(long byteWriteOrread, long totalSize, boolean done) {
        // sentStart is never reset, so one adapter sends start once even if used for several
        // requests. Example: calls reporting 8192, 9192, then 9192 with done give START, PROGRESS,
        // PROGRESS, PROGRESS, FINISH, queued in that order.
        if (!sentStart) {
            sentStart = true;
            Message start = Message.obtain();
            // Each message carries its own new ProgressModel rather than sharing one object with
            // the others.
            start.obj = new ProgressModel(byteWriteOrread, totalSize, done);
            start.what = AbstractProgressHandler.DISPATCH_START;
            handler.sendMessage(start);
        }
        Message msg = Message.obtain();
        msg.obj = new ProgressModel(byteWriteOrread, totalSize, done);
        msg.what = AbstractProgressHandler.DISPATCH_PROGRESS;
        handler.sendMessage(msg);

        if (done) {
            Message finish = Message.obtain();
            finish.obj = new ProgressModel(byteWriteOrread, totalSize, done);
            finish.what = AbstractProgressHandler.DISPATCH_FINISH;
            handler.sendMessage(finish);
        }
    }

    public void onStart(long byteWriteOrread, long totalSize, boolean done) {

    }

    public abstract void onUpdate(long byteWriteOrread, long totalSize, boolean done);

    public void onFinish(long byteWriteOrread, long totalSize, boolean done) {

    }

    /**
     * 接受上传下载信息的handler
     */
    private static class ProgressDispatchHandler extends AbstractProgressHandler {

        public ProgressDispatchHandler(ProgressListenerAdapter adapter) {
            super(adapter);
        }

        @Override
        public void dispatchStart(ProgressListenerAdapter adapter, long byteWriteOrread, long totalSize, boolean done) {
            if (adapter != null) {
                adapter.onStart(byteWriteOrread, totalSize, done);
            }
        }

        @Override
        public void dispatchProgress(ProgressListenerAdapter adapter, long byteWriteOrread, long totalSize, boolean done) {
            if (adapter != null) {
                adapter.onUpdate(byteWriteOrread, totalSize, done);
            }
        }

        @Override
        public void dispatchFinish(ProgressListenerAdapter adapter, long byteWriteOrread, long totalSize, boolean done) {
            if (adapter != null) {
                adapter.onFinish(byteWriteOrread, totalSize, done);
            }
        }
    }
}
