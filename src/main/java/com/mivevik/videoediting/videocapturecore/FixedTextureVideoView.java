/*
 * Keeps a MediaPlayer and a Surface made from the view's SurfaceTexture, and joins them whichever
 * comes first. setVideoPath hands over a surface that already exists, and
 * onSurfaceTextureAvailable hands a new surface to a player that already exists. Playback calls
 * made before onPrepared are stored in startWhenPrepared and pendingSeek and applied there.
 * videoRect and scale work out the layout from the video size, view size, angle and clipMode.
 * updateTransform turns that layout into the TextureView matrix, and panX and panY carry the drag
 * offset in mode 0.
 */
package com.mivevik.videoediting.videocapturecore;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video with MediaPlayer in a square TextureView, turned clockwise in steps of 90 degrees.
 * Clip mode 0 fills the square and lets the user drag the video to choose the part to keep; modes
 * 1 (over a blurred background) and 2 (with padding) fit the whole video inside the square.
 * start and seekTo may come before setVideoPath: they take effect once the video is prepared.
 */
public class FixedTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * -1 means no seek is waiting; onPrepared applies a stored value once and then resets it.
     */
    private int pendingSeek = -1;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;

    /**
     * 0 means unset: the view then measures as usual and the layout uses its real width and
     * height.
     */
    private int fixedWidth;
    private int fixedHeight;
    private int videoWidth;
    private int videoHeight;
    private int angle;
    private int clipMode;
    // Top-left of the video in view coordinates in clip mode 0.
    private float panX;
    private float panY;
    private float lastX;
    private float lastY;

    public FixedTextureVideoView(Context context) {
        this(context, null);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** The size the view measures to and lays the video out in. */
    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
        updateTransform(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setVideoPath(String path) {
        // Any earlier player is released first, so only one MediaPlayer is held at a time and the
        // new one starts unprepared.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // The video size is known only now, so the layout is worked out and centred here.
                updateTransform(true);
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // The seek runs before start, so playback begins at the stored position.
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                if (startWhenPrepared && !mp.isPlaying()) {
                    mp.start();
                }
                startWhenPrepared = false;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener set, false is returned and MediaPlayer treats the error as
                // unhandled.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(path);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("FixedTextureVideoView", "cannot open " + path, e);
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // Clears a start still waiting for prepare, so a pause before onPrepared keeps the video
        // stopped.
        startWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        MediaPlayer mp = player;
        // isPlaying can throw IllegalStateException in some player states, and that is treated as
        // not playing.
        try {
            return prepared && mp != null && mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else {
            pendingSeek = ms;
        }
    }

    public int getCurrentPosition() {
        MediaPlayer mp = player;
        try {
            return prepared && mp != null ? mp.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Turns the video 90 degrees further clockwise, centred again. */
    public void setAngle() {
        // Example: 270 becomes 0, which shows the video unturned again.
        angle = (angle + 90) % 360;
        updateTransform(true);
    }

    public int getCurClipMode() {
        return clipMode;
    }

    /** 0 fills the square (the video can be dragged), 1 and 2 fit the whole video in it. */
    public void setClipMode(int mode) {
        clipMode = mode;
        updateTransform(true);
    }

    /** True while the whole video is fitted into the square rather than cropped by it. */
    public boolean isAdjust() {
        return clipMode != 0;
    }

    /** Top-left of the shown video in view coordinates: the pan offset, 0 or less, in mode 0. */
    public Point getCurrentTranslate() {
        RectF rect = videoRect();
        return new Point((int) rect.left, (int) rect.top);
    }

    private int viewWidth() {
        return fixedWidth > 0 ? fixedWidth : getWidth();
    }

    private int viewHeight() {
        return fixedHeight > 0 ? fixedHeight : getHeight();
    }

    /** The turned video's scale: filling the view in mode 0, fitting inside it otherwise. */
    private float scale() {
        boolean turned = angle % 180 != 0;
        // A quarter turn swaps the video's width and height. Example: a 1920x1080 video turned 90
        // degrees in a 1080x1080 view gives sx = 1 and sy = 0.5625, so mode 0 scales by 1 and
        // modes 1 and 2 by 0.5625.
        float sx = (float) viewWidth() / (turned ? videoHeight : videoWidth);
        float sy = (float) viewHeight() / (turned ? videoWidth : videoHeight);
        return clipMode == 0 ? Math.max(sx, sy) : Math.min(sx, sy);
    }

    /** Where the turned and scaled video lies in the view. */
    private RectF videoRect() {
        // Until the video and view sizes are known the rectangle is empty, and updateTransform
        // then does nothing.
        if (videoWidth == 0 || videoHeight == 0 || viewWidth() == 0) {
            return new RectF();
        }
        boolean turned = angle % 180 != 0;
        float w = (turned ? videoHeight : videoWidth) * scale();
        float h = (turned ? videoWidth : videoHeight) * scale();
        if (clipMode == 0) {
            return new RectF(panX, panY, panX + w, panY + h);
        }
        // The fitting modes centre the video; in the example above it is 607.5 wide and sits at
        // left 236.25, top 0.
        float left = (viewWidth() - w) / 2;
        float top = (viewHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    private void updateTransform(boolean center) {
        RectF rect = videoRect();
        if (rect.isEmpty()) {
            return;
        }
        // Centring from here covers only mode 0, since videoRect always centres the fitting modes.
        if (center && clipMode == 0) {
            panX = (viewWidth() - rect.width()) / 2;
            panY = (viewHeight() - rect.height()) / 2;
            rect.offsetTo(panX, panY);
        }
        // The texture is stretched over the view: bring it back to the video's own size, turn
        // it, then scale it and move it to its place.
        Matrix matrix = new Matrix();
        // The TextureView stretches the frame over the view, so the first step maps it back to
        // video pixels.
        matrix.setScale((float) videoWidth / viewWidth(), (float) videoHeight / viewHeight());
        matrix.postRotate(angle);
        // Mapping the view rectangle through scale and rotation finds where the turned frame
        // lands, and the translate brings its top-left back to the origin.
        RectF turned = new RectF(0, 0, viewWidth(), viewHeight());
        matrix.mapRect(turned);
        matrix.postTranslate(-turned.left, -turned.top);
        matrix.postScale(scale(), scale());
        matrix.postTranslate(rect.left, rect.top);
        setTransform(matrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only mode 0 can be dragged; the other modes leave touches to the default handling.
        if (clipMode != 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            RectF rect = videoRect();
            // The video keeps covering the view: its edges stay outside the view's.
            panX = Math.min(0, Math.max(viewWidth() - rect.width(), panX + event.getX() - lastX));
            panY = Math.min(0, Math.max(viewHeight() - rect.height(), panY + event.getY() - lastY));
            updateTransform(false);
        }
        // Stored on every event, so the first move after a down is measured from the down point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface is made for each available texture and released in
        // onSurfaceTextureDestroyed.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
        updateTransform(false);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        updateTransform(false);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player goes when the view leaves the window, and a later setVideoPath makes a new
        // one.
        release();
    }

    private void release() {
        MediaPlayer mp = player;
        // Cleared before release, so the other methods, which check player or prepared, already
        // treat it as gone.
        player = null;
        prepared = false;
        if (mp != null) {
            mp.release();
        }
    }
}
