/*
 * Robolectric shadow for MediaRecorder that times each recording with uptimeMillis from start to
 * stop. At stop it writes a 160 × 120 clip of that many seconds to the recorder's output path
 * through TestMedia.clip.
 */
package com.mivevik.videoediting;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

/**
 * Test-only stand-in for the camera's recording (the host's MediaRecorder writes nothing): stop()
 * writes an ffmpeg clip as long as the recording was to the recorder's output file.
 */
@Implements(MediaRecorder.class)
public class ShadowClipRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        File out = new File(getOutputPath());
        try {
            // Milliseconds become fractional seconds by dividing by 1000.0, so 4500 ms of
            // recording gives a 4.5 s clip.
            TestMedia.clip(out.getParentFile(), out.getName(), 160, 120, (SystemClock.uptimeMillis() - startedAt) / 1000.0, true);
        } catch (Exception e) {
            // Rethrowing as AssertionError fails the test at stop without stop having to declare a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
