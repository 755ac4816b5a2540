/*
 * Owns one drawing thread that holds the only EGL context. startMediaPool starts the thread and
 * waits until EGL is set up. On each pass the thread applies queued sprite changes, asks
 * framesReady, draws every sprite, then sleeps for up to one frame interval or until a frame
 * arrives. Other threads never touch GL; they queue sprites or tasks under the lists' locks.
 * releaseMediaPool ends the loop, which then frees every sprite, tears EGL down and reports
 * completion.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The MediaPool of a preview: on its own GL thread it draws its sprites into a display Surface (a
 * view's; null draws nowhere), each time the update mode says so, and reports the time it has
 * run as progress. Sprites are made and released on that thread; the obtain methods wait for it.
 */
public class MediaPoolViewRunnable extends MediaPool implements Runnable, ISpritehandler {
    private static final String TAG = "MediaPoolViewRunnable";

    private Surface mSurface;
    private Thread mThread;
    private volatile boolean isRunning = false;
    private final Object mLock = new Object();
    /**
     * Guarded by mLock; set once the GL thread is ready or has failed.
     */
    private boolean mReady = false;

    private volatile MediaPoolUpdateMode mUpdateMode = MediaPoolUpdateMode.ALL_VIDEO_READY;
    /**
     * 40 ms is 25 frames a second.
     */
    private volatile int mFrameIntervalMs = 40;
    /**
     * The GL thread waits on it between frames; new frames and release wake it.
     */
    private final Object mFrameLock = new Object();

    /**
     * Only the GL thread touches the draw list; the other three lists carry work to it from other
     * threads under their own locks.
     */
    private final ArrayList<ISprite> spriteDrawArray = new ArrayList<ISprite>();
    private final ArrayList<ISprite> spriteInitArray = new ArrayList<ISprite>();
    private final ArrayList<ISprite> spriteReleaseArray = new ArrayList<ISprite>();
    private final ArrayList<Runnable> glTasks = new ArrayList<Runnable>();

    public MediaPoolViewRunnable(Context context, int viewWidth, int viewHeight) {
        super(context, viewWidth, viewHeight);
    }

    /**
     * The Surface to draw into, released when the pool stops; set it before startMediaPool.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void startMediaPool(onMediaPoolProgressListener progress, onMediaPoolCompletedListener completed) {
        setMediaPoolProgressListener(progress);
        setMediaPoolCompletedListener(completed);
        // A second start while the thread is alive only swaps the listeners.
        if (mThread == null) {
            mThread = new Thread(this, TAG);
            mThread.start();
            synchronized (mLock) {
                // The finally block in run sets mReady too, so a failure to set up EGL still lets
                // this wait end.
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        // keeps waiting for the GL thread
                    }
                }
            }
        }
    }

    /**
     * @param fps how often AUTO_FLUSH draws, and how often the other modes look for new frames
     */
    @Override
    public void setUpdateMode(MediaPoolUpdateMode mode, int fps) {
        mUpdateMode = mode;
        // Integer division: 25 fps gives 40 ms, and 30 fps gives 33.
        mFrameIntervalMs = fps > 0 ? 1000 / fps : 40;
    }

    /**
     * Stops the GL thread, which releases every sprite, and waits for it.
     */
    @Override
    public void releaseMediaPool() {
        // The flag is cleared before the notify, so the loop either sees it before waiting or is
        // woken out of the wait at once, not after a full interval.
        isRunning = false;
        synchronized (mFrameLock) {
            mFrameLock.notifyAll();
        }
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Log.w(TAG, "interrupted while stopping");
            }
            mThread = null;
        }
    }

    @Override
    public BitmapSprite obtainBitmapSprite(Bitmap input) {
        return addSprite(new BitmapSprite(input, viewWidth, viewHeight));
    }

    @Override
    public ViewSprite obtainViewSprite() {
        return addSprite(new ViewSprite(viewWidth, viewHeight));
    }

    /**
     * A sprite showing, through the filter, the video frames that come into its texture
     * (getVideoTexture()), fitted into the view by the video's size.
     */
    public FilterSprite obtainFilterSprite(int videoWidth, int videoHeight, GPUImageFilter filter) {
        return addSprite(new FilterSprite(this, null, videoWidth, videoHeight, viewWidth, viewHeight, filter));
    }

    /**
     * A sprite showing the video frames that come into its texture (getVideoTexture()).
     */
    public VideoSprite obtainSubVideoSprite(int videoWidth, int videoHeight) {
        return addSprite(new VideoSprite(this, null, videoWidth, videoHeight, viewWidth, viewHeight));
    }

    /**
     * Blocks until the GL thread's next pass inits the sprite, so it must not be called on that
     * thread.
     */
    private <T extends ISprite> T addSprite(T sprite) {
        synchronized (spriteInitArray) {
            spriteInitArray.add(sprite);
        }
        sprite.waitInit();
        return sprite;
    }

    /**
     * Draws the sprite through another filter from the next frame on.
     */
    public void switchFilterTo(final FilterSprite sprite, final GPUImageFilter filter) {
        synchronized (glTasks) {
            // Queued to run on the GL thread at the start of its next pass, where the context is
            // current.
            glTasks.add(new Runnable() {
                @Override
                public void run() {
                    sprite.switchFilter(filter);
                }
            });
        }
    }

    @Override
    public void removeSprite(ISprite sprite) {
        // Marked first so that a sprite which checks the mark, as BitmapSprite does, stops drawing
        // at once, before the GL thread removes it.
        sprite.setWillRelease();
        synchronized (spriteReleaseArray) {
            spriteReleaseArray.add(sprite);
        }
    }

    @Override
    public void sendFrameAvailable(ISprite sprite) {
        // A frame from any sprite wakes the loop; framesReady then decides whether to draw.
        synchronized (mFrameLock) {
            mFrameLock.notifyAll();
        }
    }

    @Override
    public void run() {
        try {
            drawLoop();
        } catch (Exception e) {
            Log.e(TAG, "preview stopped", e);
        } finally {
            // Runs even when drawLoop throws, so startMediaPool is never left blocked on mReady.
            isRunning = false;
            synchronized (mLock) {
                mReady = true;
                mLock.notifyAll();
            }
        }
    }

    private void drawLoop() {
        // Made on this thread, so its context is current here and nowhere else.
        EglCore eglCore = new EglCore(null, 0);
        WindowSurface windowSurface = new WindowSurface(eglCore, mSurface, true);
        windowSurface.makeCurrent();
        isRunning = true;
        synchronized (mLock) {
            mReady = true;
            mLock.notifyAll();
        }
        long startMs = System.currentTimeMillis();
        while (isRunning) {
            runOnDrawTask();
            if (framesReady()) {
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glEnable(GLES20.GL_BLEND);
                // ONE with ONE_MINUS_SRC_ALPHA treats colours as already multiplied by their
                // alpha.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                // Sprites draw in the order they were added, so later ones cover earlier ones.
                for (ISprite sprite : spriteDrawArray) {
                    sprite.updateTexImage();
                    sprite.draw();
                }
                GLES20.glDisable(GLES20.GL_BLEND);
                windowSurface.swapBuffers();
                // Progress is in microseconds since the thread started, not since the first frame:
                // 2 s gives 2000000.
                sendProgressMessage((System.currentTimeMillis() - startMs) * 1000);
            }
            synchronized (mFrameLock) {
                // Checked under the lock that releaseMediaPool notifies on, so its notify cannot
                // slip in between this check and the wait.
                if (isRunning) {
                    try {
                        mFrameLock.wait(mFrameIntervalMs);
                    } catch (InterruptedException e) {
                        isRunning = false;
                    }
                }
            }
        }
        // Sprites still waiting for init are released too, without ever having been inited.
        releaseSprites(spriteInitArray);
        releaseSprites(spriteReleaseArray);
        releaseSprites(spriteDrawArray);
        windowSurface.release();
        eglCore.release();
        sendCompletedMessage();
    }

    /**
     * Whether to draw now, by the update mode: nothing is drawn while paused or empty.
     */
    private boolean framesReady() {
        synchronized (this) {
            // isPauseUpdate is read under the pool's own lock; an empty pool draws nothing, not
            // even a cleared frame.
            if (isPauseUpdate || spriteDrawArray.isEmpty()) {
                return false;
            }
        }
        switch (mUpdateMode) {
            case ALL_VIDEO_READY:
                // A BitmapSprite is always available, so only other sprites can hold a frame back.
                for (ISprite sprite : spriteDrawArray) {
                    if (!sprite.isAvailable()) {
                        return false;
                    }
                }
                return true;
            case FIRST_VIDEO_READY:
                // Index 0 is the oldest sprite still in the pool.
                return spriteDrawArray.get(0).isAvailable();
            case ANYONE_VIDEO_READY:
                for (ISprite sprite : spriteDrawArray) {
                    // Only sprites with a video texture count, so a pool of pictures alone never
                    // draws in this mode.
                    if (sprite.getVideoTexture() != null && sprite.isAvailable()) {
                        return true;
                    }
                }
                return false;
            default:
                // AUTO_FLUSH draws on every pass: once per interval, and on each wake-up.
                return true;
        }
    }

    /**
     * On the GL thread: inits the new sprites, releases the removed ones, runs the filter switches.
     */
    private void runOnDrawTask() {
        synchronized (spriteInitArray) {
            for (ISprite sprite : spriteInitArray) {
                // Init runs here on the GL thread, and it is what frees the caller blocked in
                // addSprite.
                sprite.init();
                sprite.setViewPort(viewWidth, viewHeight);
                spriteDrawArray.add(sprite);
            }
            spriteInitArray.clear();
        }
        synchronized (spriteReleaseArray) {
            // Removed from the draw list before release, so a freed sprite is never drawn.
            spriteDrawArray.removeAll(spriteReleaseArray);
            releaseSprites(spriteReleaseArray);
        }
        synchronized (glTasks) {
            for (Runnable task : glTasks) {
                // Tasks run while glTasks is locked, so a switchFilterTo call made meanwhile waits
                // until they finish.
                task.run();
            }
            glTasks.clear();
        }
    }

    private static void releaseSprites(ArrayList<ISprite> sprites) {
        for (ISprite sprite : sprites) {
            sprite.release();
        }
        sprites.clear();
    }
}
