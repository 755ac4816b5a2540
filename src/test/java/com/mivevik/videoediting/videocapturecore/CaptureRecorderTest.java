package com.mivevik.videoediting.videocapturecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.mivevik.videoediting.ShadowClipRecorder;
import com.mivevik.videoediting.TestMedia;
import com.mivevik.videoediting.util.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClipRecorder.class)
public class CaptureRecorderTest {

    private final List<String> events = new ArrayList<String>();
    private long lastProgress = -1;

    private void record(CaptureRecorder recorder, int ms) {
        recorder.startRecord();
        recorder.setRecording(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        recorder.pauseRecord();
    }

    @Test
    public void recordsSegmentsDeletesTheLastAndJoinsTheRest() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreviewView preview = new VideoPreviewView(activity);
        VideoProgressView progress = new VideoProgressView(activity);
        CaptureRecorder recorder = new CaptureRecorder(activity, preview, progress);
        recorder.setCaptureStateListener(new CaptureRecorder.CaptureStateListener() {
            @Override
            public void onCameraReady() {
                events.add("ready");
            }

            @Override
            public void onSegmentChanged(int count) {
                events.add("segments " + count);
            }

            @Override
            public void onDeleteStateChanged(int state) {
                events.add("delete " + state);
            }
        });
        recorder.setProgressListener(new CaptureRecorder.ProgressListener() {
            @Override
            public void onProgressUpdate(long totalMs) {
                lastProgress = totalMs;
            }
        });

        // the surface comes: the recorder opens the camera and previews on it
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertEquals("[ready]", events.toString());
        assertTrue(shadowOf(recorder.getCameraHelper().getCamera()).isPreviewing());
        assertTrue(recorder.getCameraHelper().isAutoFocusSupported());

        record(recorder, 1200);
        assertEquals(1200, lastProgress);
        record(recorder, 800);
        assertEquals(2000, progress.getSumTime());
        String second = AppPaths.SEG_DIR + "/seg1.mp4";
        assertTrue(new File(second).exists());

        recorder.deleteSegment();
        assertEquals(2000, progress.getSumTime());
        recorder.deleteSegment();
        assertEquals("[ready, segments 1, segments 2, delete 1, delete 2, segments 1]", events.toString());
        assertFalse(new File(second).exists());
        assertEquals(1200, lastProgress);

        record(recorder, 600);
        final int[] code = {1};
        final CountDownLatch saved = new CountDownLatch(1);
        CaptureRecorder.SaveCallback callback = new CaptureRecorder.SaveCallback() {
            @Override
            public void onSaveResult(int resultCode, String pathOrError) {
                code[0] = resultCode;
                saved.countDown();
            }
        };
        recorder.saveVideo(callback);
        assertTrue(saved.await(60, TimeUnit.SECONDS));
        assertEquals(0, code[0]);
        assertEquals(1.8, TestMedia.duration(AppPaths.MERGE_FILE), 0.15);

        recorder.discardRecording();
        assertEquals(0, lastProgress);
        recorder.saveVideo(callback);
        assertEquals(-1, code[0]);
        recorder.release();
    }
}
