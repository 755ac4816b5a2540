/*
 * Drives segmented recording with the camera held by CameraController. The preview needs both an
 * open camera and a live surface, so initCamera and surfaceCreated each try to start it, and
 * surfaceDestroyed ends any segment and lets the camera go. startRecord unlocks the camera to a
 * new MediaRecorder that writes the next segN.mp4. The caller must then call setRecording(true),
 * because pauseRecord does nothing while recording is false. pauseRecord stops the recorder, keeps
 * the file and adds its length to the progress view. saveVideo joins a copy of the list on a
 * background thread.
 */
package com.mivevik.videoediting.videocapturecore;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lansosdk.videoeditor.VideoEditor;
import com.mivevik.videoediting.util.AppPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the capture screen's video in segments: previews the camera on the VideoPreviewView's
 * surface, records each segment with MediaRecorder into AppPaths.SEG_DIR, shows the segments on the
 * VideoProgressView and joins them into AppPaths.MERGE_FILE. Called on the UI thread.
 */
public class CaptureRecorder implements SurfaceHolder.Callback {

    private static final String TAG = "CaptureRecorder";
    /**
     * Period of progressTick, so the progress view and listener update ten times a second while
     * recording.
     */
    private static final int PROGRESS_INTERVAL_MS = 100;

    public interface CaptureStateListener {
        void onCameraReady();

        /**
         * count: the segments recorded so far.
         */
        void onSegmentChanged(int count);

        /**
         * 1: the next delete removes the last segment; 2: it has been removed.
         */
        void onDeleteStateChanged(int state);
    }

    public interface ProgressListener {
        void onProgressUpdate(long totalMs);
    }

    public interface SaveCallback {
        /**
         * code: 0 saved to pathOrError, -1 nothing was recorded, -2 the join failed. May come off
         * the UI thread.
         */
        void onSaveResult(int code, String pathOrError);
    }

    private final VideoPreviewView previewView;
    private final VideoProgressView progressView;
    private final CameraController cameraHelper;
    /**
     * Uses the main looper so progressTick always runs on the UI thread, where the views are
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Paths of the kept segments in recording order; saveVideo joins them in this order and
     * deleteSegment removes from the end.
     */
    private final List<String> segments = new ArrayList<String>();
    private CaptureStateListener stateListener;
    private ProgressListener progressListener;
    private MediaRecorder mediaRecorder;
    private String segmentPath;
    /**
     * Only ever grows, so this recorder never reuses a segment file name, even after a delete or a
     * failed start.
     */
    private int segmentNumber = 0;
    private long segmentStart;
    private boolean recording = false;
    /**
     * Set by the first deleteSegment call; startRecord, the second delete and discardRecording
     * clear it.
     */
    private boolean deleteArmed = false;
    private boolean cameraOpened = false;
    /**
     * The holder may already have a valid surface when the callback is added, and surfaceCreated
     * is not called for that surface, so the constructor reads the state directly.
     */
    private boolean surfaceReady;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once recording is false; setRecording also removes any
            // pending tick.
            if (recording) {
                reportProgress();
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public CaptureRecorder(Activity activity, VideoPreviewView previewView, VideoProgressView progressView) {
        this.previewView = previewView;
        this.progressView = progressView;
        cameraHelper = new CameraController(activity);
        Surface surface = previewView.getHolder().getSurface();
        surfaceReady = surface != null && surface.isValid();
        previewView.getHolder().addCallback(this);
    }

    public void setCaptureStateListener(CaptureStateListener listener) {
        stateListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public CameraController getCameraHelper() {
        return cameraHelper;
    }

    /**
     * Opens the camera, and previews once the surface exists.
     */
    public void initCamera() {
        if (!cameraOpened) {
            cameraOpened = true;
            cameraHelper.openCamera();
        }
        // isPreviewing keeps a second startPreview from running when both surfaceCreated and a
        // later initCamera reach this point.
        if (surfaceReady && !cameraHelper.isPreviewing()) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            cameraHelper.setPreviewHolder(previewView.getHolder());
            cameraHelper.configureParameters();
            cameraHelper.startPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "the camera cannot preview", e);
            return;
        }
        if (stateListener != null) {
            stateListener.onCameraReady();
        }
    }

    public void switchCamera() {
        cameraHelper.switchCamera();
        // Without a surface nothing is previewed here; surfaceCreated starts the preview later
        // through initCamera.
        if (surfaceReady) {
            startPreview();
        }
    }

    /**
     * Starts recording a new segment from the camera.
     */
    public void startRecord() {
        deleteArmed = false;
        progressView.setLastSelected(false);
        Camera camera = cameraHelper.getCamera();
        // With no open camera no segment starts, and segmentNumber is left unchanged because it is
        // only incremented below.
        if (camera == null) {
            return;
        }
        new File(AppPaths.SEG_DIR).mkdirs();
        // Example: three successful calls write seg0.mp4, seg1.mp4 and seg2.mp4 under SEG_DIR.
        String path = AppPaths.SEG_DIR + "/seg" + (segmentNumber++) + ".mp4";
        int[] size = cameraHelper.getPreviewSize();
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder.setCamera needs an unlocked camera, and the setters below keep
            // MediaRecorder's required order: sources, then output format, then encoders and
            // sizes, then prepare and start.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(size[0], size[1]);
            recorder.setVideoEncodingBitRate(2000000);
            // Stores the camera's rotation as a hint in the file so players can show it upright;
            // the frames themselves are not turned.
            recorder.setOrientationHint(cameraHelper.getCameraOrientation(
                    cameraHelper.isFrontCamera() ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK));
            recorder.setOutputFile(path);
            recorder.setPreviewDisplay(previewView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot record " + path, e);
            recorder.release();
            camera.lock();
            return;
        }
        // These fields are set only after start succeeds, so a non-null mediaRecorder means a
        // segment really is being written.
        mediaRecorder = recorder;
        segmentPath = path;
        segmentStart = SystemClock.uptimeMillis();
    }

    /**
     * While recording, the progress view and listener follow the time recorded.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        handler.removeCallbacks(progressTick);
        if (recording) {
            handler.post(progressTick);
        }
    }

    /**
     * Ends the segment being recorded, if any, and keeps it.
     */
    public void pauseRecord() {
        if (!recording) {
            return;
        }
        setRecording(false);
        if (mediaRecorder != null) {
            // Measured before stop, so the time stop takes is not counted. Example: started at
            // uptime 10000 and paused at 13500 gives 3500 ms.
            int time = (int) (SystemClock.uptimeMillis() - segmentStart);
            try {
                // stop throws a RuntimeException when no valid data was recorded; the file is then
                // deleted and not added to segments.
                mediaRecorder.stop();
                segments.add(segmentPath);
                progressView.addSegment(time);
            } catch (RuntimeException e) {
                // stopped before anything was written
                Log.e(TAG, "no segment in " + segmentPath, e);
                new File(segmentPath).delete();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            // Takes the camera back from MediaRecorder so the preview can keep using it.
            cameraHelper.getCamera().lock();
        }
        // mediaRecorder is null by now, so only the kept segments are reported, with no running
        // segment.
        reportProgress();
        if (stateListener != null) {
            stateListener.onSegmentChanged(segments.size());
        }
    }

    /**
     * The first call arms the delete of the last segment, the second deletes it.
     */
    public void deleteSegment() {
        if (segments.isEmpty()) {
            return;
        }
        if (!deleteArmed) {
            deleteArmed = true;
            progressView.setLastSelected(true);
            if (stateListener != null) {
                stateListener.onDeleteStateChanged(1);
            }
            return;
        }
        deleteArmed = false;
        // The file is removed from the list and from disk together, and the progress view drops
        // its last segment to match.
        new File(segments.remove(segments.size() - 1)).delete();
        progressView.removeLastSegment();
        if (stateListener != null) {
            stateListener.onDeleteStateChanged(2);
            stateListener.onSegmentChanged(segments.size());
        }
        reportProgress();
    }

    /**
     * Deletes every segment.
     */
    public void discardRecording() {
        // Deletes only kept segments; a segment still being recorded is not stopped here.
        for (String path : segments) {
            new File(path).delete();
        }
        segments.clear();
        deleteArmed = false;
        progressView.clearSegments();
        if (stateListener != null) {
            stateListener.onSegmentChanged(0);
        }
        reportProgress();
    }

    /**
     * Joins the segments in order into AppPaths.MERGE_FILE, on a thread of its own.
     */
    public void saveVideo(final SaveCallback callback) {
        if (segments.isEmpty()) {
            callback.onSaveResult(-1, "nothing recorded");
            return;
        }
        // Copied so that later changes to segments on the UI thread cannot affect the join.
        final List<String> paths = new ArrayList<String>(segments);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a return of 0 counts as success, and any other value is reported as code
                // -2.
                if (new VideoEditor().executeConcatList(paths, AppPaths.CONCAT_LIST_FILE, AppPaths.MERGE_FILE) == 0) {
                    callback.onSaveResult(0, AppPaths.MERGE_FILE);
                } else {
                    callback.onSaveResult(-2, "the segments could not be joined");
                }
            }
        }).start();
    }

    public void release() {
        // The segment is ended and kept before releaseCamera, so the recorder has already locked
        // the camera back when it is released.
        pauseRecord();
        previewView.getHolder().removeCallback(this);
        cameraHelper.releaseCamera();
        cameraOpened = false;
    }

    private void reportProgress() {
        // Example: if getSumTime returns 4000 and the running segment is at 1200 ms, the listener
        // gets 5200.
        int current = mediaRecorder == null ? 0 : (int) (SystemClock.uptimeMillis() - segmentStart);
        progressView.setCurrentTime(current);
        if (progressListener != null) {
            progressListener.onProgressUpdate(progressView.getSumTime() + current);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The camera is let go while the screen is away, and opened again with the next surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // pauseRecord must run before releaseCamera, because it stops the recorder and locks the
        // camera back.
        pauseRecord();
        cameraHelper.releaseCamera();
        cameraOpened = false;
    }
}
