package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.mivevik.videoediting.videocapturecore.effect.TranslateEffect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPoolPictureExecuteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void picturesRunThroughTheEffectToCompletion() throws Exception {
        final List<Long> progress = new ArrayList<Long>();
        final boolean[] completed = {false};
        MediaPoolPictureExecute pool = new MediaPoolPictureExecute(RuntimeEnvironment.getApplication(), 480, 480, 1000,
                25, 1000000, new File(tmp.getRoot(), "pictures.mp4").getPath());
        // Paused first, so no frame is drawn before the pictures are in.
        pool.pauseUpdateMediaPool();
        pool.start();
        pool.obtainBitmapSprite(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
        BitmapSprite sprite = pool.obtainBitmapSprite(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        final TranslateEffect effect = new TranslateEffect(sprite, 25, 0, 1000, false, 0);
        pool.setMediaPoolProgressListener(new onMediaPoolProgressListener() {
            @Override
            public void onProgress(MediaPool mediaPool, long ptsUs) {
                progress.add(ptsUs);
                effect.update(ptsUs / 1000, 0);
            }
        });
        pool.setMediaPoolCompletedListener(new onMediaPoolCompletedListener() {
            @Override
            public void onCompleted(MediaPool mediaPool) {
                completed[0] = true;
            }
        });
        pool.resumeUpdateMediaPool();

        for (long end = System.currentTimeMillis() + 20000; !completed[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(completed[0]);
        assertEquals(0L, (long) progress.get(0));
        assertEquals(1000000L, (long) progress.get(progress.size() - 1));
        // The effect has slid the picture in from the left edge to the centre.
        assertEquals(240f, sprite.getPositionX(), 0.01f);
    }
}
