/*
 * Supplies a square video thumbnail for an ImageView. On a cache hit the image is set at once on
 * the calling thread; otherwise one background thread decodes a frame, stores it and posts it back
 * to the main thread. Callers must set the view's tag to the path before calling, because the
 * posted step sets the bitmap only while the tag still equals that path. All callers share the one
 * instance from getInstance, so every request queues on the same single worker in call order.
 */
package com.mivevik.videoediting.videocapturecore;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a frame of a video into an ImageView off the UI thread, keeping the recent ones. The
 * frame is set only if the view's tag is still the video's path, so a recycled view shows its
 * latest item.
 */
public class ThumbnailLoader {

    /**
     * Both sides of the thumbnail in pixels; extractThumbnail centre-crops the frame to this
     * square.
     */
    private static final int SIZE = 256;
    private static ThumbnailLoader instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds up to 64 bitmaps, since sizeOf is not overridden and each entry counts as one. It is
     * used from both threads, which LruCache's own synchronization allows.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    public void loadThumbnail(final String videoPath, final ImageView view) {
        Bitmap cached = cache.get(videoPath);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = frameOf(videoPath);
                // A failed decode caches nothing and leaves the view as it was, so the next call
                // for that path tries again.
                if (bitmap == null) {
                    return;
                }
                // Stored before the post, so a rebind for the same path that arrives first finds
                // it in the cache.
                cache.put(videoPath, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // equals is called on the path, so a view whose tag is null or another
                        // path gets no image.
                        if (videoPath.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap frameOf(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // With no time given, the retriever picks the frame itself. A null result also yields
            // no thumbnail.
            Bitmap frame = retriever.getFrameAtTime();
            // OPTIONS_RECYCLE_INPUT lets the full-size frame be recycled once the small crop is
            // made, since only the crop is kept.
            return frame == null ? null
                    : ThumbnailUtils.extractThumbnail(frame, SIZE, SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            Log.i("ThumbnailLoader", "no frame from " + videoPath);
            return null;
        } finally {
            try {
                // Called in finally so the retriever is released whether a frame came back, none
                // did, or an exception was caught.
                retriever.release();
            } catch (Exception e) {
                Log.i("ThumbnailLoader", "release failed");
            }
        }
    }
}
