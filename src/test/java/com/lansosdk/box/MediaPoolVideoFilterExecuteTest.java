/*
 * Covers both ways MediaPoolVideoFilterExecute can end. start on an unreadable source must return
 * within the 10 s timeout. start followed at once by release must still report completion after
 * the main looper's posted work runs.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.mivevik.videoediting.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MediaPoolVideoFilterExecuteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 10000)
    public void startReturnsWhenTheSourceCannotBeRead() {
        new MediaPoolVideoFilterExecute(RuntimeEnvironment.getApplication(), tmp.getRoot() + "/missing.mp4", 480, 480, 25,
                1000000, tmp.getRoot() + "/out.mp4", null).start();
    }

    @Test
    public void releaseWaitsForTheRunsEnd() throws Exception {
        String clip = TestMedia.clip(tmp.getRoot(), "clip.mp4", 320, 240, 3, false);
        // ShadowMediaExtractor reports only the tracks added to it. One 320 × 240 AVC track is
        // registered for the clip's data source, with 512 × 8 = 4096 bytes of sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), MediaFormat.createVideoFormat("video/avc", 320, 240),
                new byte[512 * 8]);
        MediaPoolVideoFilterExecute execute = new MediaPoolVideoFilterExecute(RuntimeEnvironment.getApplication(), clip,
                480, 480, 25, 1000000, tmp.getRoot() + "/out.mp4", null);
        AtomicBoolean completed = new AtomicBoolean();
        execute.setMediaPoolCompletedListener(m -> completed.set(true));
        execute.start();
        // There is no wait between start and release, so completion depends on release letting the
        // run reach its end.
        execute.release();
        // Runs the work queued on the main looper, which is where the completion callback is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed.get());
    }
}
