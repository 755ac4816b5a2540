/*
 * A main-thread Handler that unpacks progress messages and passes their values to one of three
 * abstract dispatch methods chosen by the message code. It keeps the target adapter only through a
 * weak reference; once the adapter has been collected, start, progress and finish messages are
 * dropped without any call.
 */
package com.mivevik.videoediting.okhttpprogress.listener.impl.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivevik.videoediting.okhttpprogress.listener.impl.ProgressListenerAdapter;
import com.mivevik.videoediting.okhttpprogress.listener.impl.model.ProgressModel;

import java.lang.ref.WeakReference;

/**
 * 处理上传下载信息的handler
 */
public abstract class AbstractProgressHandler extends Handler {
    //开始
    public static final int DISPATCH_START = 0x02;
    //下载或者上传情况
    public static final int DISPATCH_PROGRESS = 0x01;
    //结束
    public static final int DISPATCH_FINISH = 0x03;
    //弱引用，防止内存泄漏
    private final WeakReference<ProgressListenerAdapter> listenerRef;

    public AbstractProgressHandler(ProgressListenerAdapter listener) {
        // Bound to the main looper whatever thread builds it, so the dispatch methods run on the
        // main thread even when messages are sent from a network thread.
        super(Looper.getMainLooper());
        listenerRef = new WeakReference<ProgressListenerAdapter>(listener);
    }

    /**
     * 调用子类实现方法
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The braces scope this case's local variables, letting the next case declare a
            // variable of the same name in the shared switch block.
            case DISPATCH_START: {
                ProgressListenerAdapter progressListenerAdapter = listenerRef.get();
                if (progressListenerAdapter != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    dispatchStart(progressListenerAdapter, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            }
            case DISPATCH_PROGRESS:
                //上传下载的数据
                ProgressListenerAdapter progressListenerAdapter = listenerRef.get();
                if (progressListenerAdapter != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    dispatchProgress(progressListenerAdapter, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            case DISPATCH_FINISH:
                ProgressListenerAdapter progressListenerAdapterFinish = listenerRef.get();
                if (progressListenerAdapterFinish != null) {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    dispatchFinish(progressListenerAdapterFinish, progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                }
                break;
            // Any other code goes to Handler's default handling, which does nothing.
            default:
                super.handleMessage(msg);
        }
    }

    public abstract void dispatchStart(ProgressListenerAdapter listenerAdapter, long currentbytes,
                                       long contentLength, boolean done);

    public abstract void dispatchProgress(ProgressListenerAdapter listenerAdapter, long currentbytes,
                                          long contentLength, boolean done);

    public abstract void dispatchFinish(ProgressListenerAdapter listenerAdapter, long currentbytes,
                                        long contentLength, boolean done);
}
