/*
 * Mixes a sub sound into a main sound, starting 1000 ms in, and checks byte by byte that only the
 * middle second of the main sprite's PCM file changes. The file is read before the sub sound is
 * pushed and again after executeAudioMix. The test therefore expects the mix to rewrite that same
 * file in place, at the same length, while the returned output lasts about 3 s.
 */
package com.lansosdk.box;

import static com.mivevik.videoediting.TestMedia.duration;
import static com.mivevik.videoediting.TestMedia.sound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.RandomAccessFile;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioMixManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void subSoundIsMixedIntoItsSpanOfTheMainOne() throws Exception {
        AudioMixManager manager = new AudioMixManager(RuntimeEnvironment.getApplication());
        AudioSprite2 main = manager.pushMainAudioSprite(sound(tmp.getRoot(), "main.aac", 440, 3), 44100, 2, 3000, true);
        byte[] before = read(main.pcmPath);
        manager.pushSubAudioSprite(sound(tmp.getRoot(), "sub.aac", 880, 1), 44100, 2, 1000, true, 1000);

        String out = manager.executeAudioMix();

        byte[] after = read(main.pcmPath);
        // 44100 × 2 × 2 = 176400 bytes per second, taking the 44100 and 2 passed to both pushes
        // with two bytes per sample. [second, 2 × second) is the span the sub sound covers.
        int second = 44100 * 2 * 2;
        assertEquals(before.length, after.length);
        // The first second must be unchanged, the middle second must differ, and everything from
        // the third second on must match.
        assertTrue(Arrays.equals(Arrays.copyOf(before, second), Arrays.copyOf(after, second)));
        assertFalse(Arrays.equals(Arrays.copyOfRange(before, second, 2 * second), Arrays.copyOfRange(after, second, 2 * second)));
        assertTrue(Arrays.equals(Arrays.copyOfRange(before, 2 * second, before.length),
                Arrays.copyOfRange(after, 2 * second, after.length)));
        // The encoded result must last 3 s, within 0.3 s either way.
        assertEquals(3.0, duration(out), 0.3);
        manager.release();
    }

    private static byte[] read(String path) throws Exception {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        // Reads the whole file at once. The int cast limits this to files under 2 GB, far more
        // than a few seconds of PCM.
        byte[] data = new byte[(int) file.length()];
        file.readFully(data);
        file.close();
        return data;
    }
}
