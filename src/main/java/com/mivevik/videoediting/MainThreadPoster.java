/*
 * Runs Runnables on the main thread from any thread. The lazily created singleton, guarded by a
 * synchronized getInstance, owns a Handler bound to the main Looper, and post queues each runnable
 * on it.
 */
package com.mivevik.videoediting;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    private static MainThreadPoster instance;
    private MainHandler handler;

    private MainThreadPoster() {
        this.handler = new MainHandler();
    }

    public static synchronized MainThreadPoster getInstance() {
        if (instance == null) {
            instance = new MainThreadPoster();
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }
    }
}
