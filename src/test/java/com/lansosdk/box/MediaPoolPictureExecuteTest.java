/*
 * Checks that a MediaPoolPictureExecute run reports completion to its listener, both after start
 * and release and when the output path cannot be written. The listener only sets a shared flag.
 * The main looper is idled before each assertion because the callback is expected to arrive
 * through a post to the main thread.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MediaPoolPictureExecuteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a fresh test instance per method, so each test starts with the flag false.
     */
    private final AtomicBoolean completed = new AtomicBoolean();

    private MediaPoolPictureExecute pool(String output) {
        MediaPoolPictureExecute pool = new MediaPoolPictureExecute(RuntimeEnvironment.getApplication(), 480, 480,
                60000, 25, 1000000, output);
        pool.setMediaPoolCompletedListener(m -> completed.set(true));
        return pool;
    }

    @Test
    public void aPictureAddedBeforeStartIsTakenByTheRun_releaseWaitsForTheRunsEnd() throws Exception {
        MediaPoolPictureExecute pool = pool(tmp.getRoot() + "/out.mp4");
        // Adding on a separate thread with a 5 s join means a blocking obtainBitmapSprite before
        // start fails the test rather than hanging it.
        Thread adding = new Thread(() -> pool.obtainBitmapSprite(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        adding.start();
        adding.join(5000);
        assertFalse(adding.isAlive());
        pool.start();
        // Called straight after start with no wait, so the flag can only be set if release or the
        // run itself carries the run through to its end.
        pool.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed.get());
    }

    @Test
    public void aRunThatCannotWriteItsOutputIsReleasedAndReportsItsEnd() {
        // The missing directory makes the output unwritable. Only start is called, with no
        // release.
        pool(tmp.getRoot() + "/missing/out.mp4").start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed.get());
    }
}
