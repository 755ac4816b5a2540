package com.lansosdk.box;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivevik.videoediting.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPoolVideoFilterExecuteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MediaPoolVideoFilterExecute export(String source) {
        return new MediaPoolVideoFilterExecute(RuntimeEnvironment.getApplication(), source, 480, 480, 25, 1000000,
                tmp.getRoot() + "/out.mp4", null);
    }

    @Test
    public void exportRunsToCompletionWhereTheDecoderFindsNoTrack() throws Exception {
        final boolean[] completed = {false};
        // The host's extractor shows no track of the clip, so the main video ends at once.
        MediaPoolVideoFilterExecute execute = export(TestMedia.clip(tmp.getRoot(), "clip.mp4", 160, 120, 1, true));
        execute.setMediaPoolCompletedListener(new onMediaPoolCompletedListener() {
            @Override
            public void onCompleted(MediaPool pool) {
                completed[0] = true;
            }
        });
        execute.start();
        for (long end = System.currentTimeMillis() + 10000; !completed[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(completed[0]);
    }

    @Test(timeout = 10000)
    public void startReturnsWhenTheSourceCannotBeRead() {
        export(tmp.getRoot() + "/missing.mp4").start();
    }
}
