/*
 * Drives the ffmpeg and ffprobe command-line tools, which must be on the PATH, through one private
 * run that collects their merged output and fails the test on a nonzero exit. clip and sound build
 * lavfi generator inputs, while duration, streams and size parse ffprobe's CSV lines.
 * describeToPlayers joins the two sides, measuring a real file and registering that length with
 * Robolectric's media player shadow so players created later report it.
 */
package com.mivevik.videoediting;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes media with ffmpeg and reads them back with ffprobe, for the tests.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /**
     * Runs ffmpeg (overwriting its output) with the arguments and returns the output path (the
     * last argument); throws when ffmpeg fails.
     */
    public static String ffmpeg(String... args) throws Exception {
        // -y lets a rerun overwrite an earlier file, and error-level logging keeps the output
        // empty on success; the returned path assumes the caller puts the output last.
        List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        run(command);
        return args[args.length - 1];
    }

    /**
     * A test picture clip (w x h, 25 fps), with a sine sound when sound is true.
     */
    public static String clip(File dir, String name, int w, int h, double seconds, boolean sound) throws Exception {
        String path = new File(dir, name).getPath();
        String video = "testsrc=size=" + w + "x" + h + ":rate=25:duration=" + seconds;
        // Both inputs last the given seconds; -shortest ends the file with whichever stream runs
        // out first.
        return sound ? ffmpeg("-f", "lavfi", "-i", video, "-f", "lavfi", "-i", "sine=duration=" + seconds,
                "-pix_fmt", "yuv420p", "-shortest", path) : ffmpeg("-f", "lavfi", "-i", video, "-pix_fmt", "yuv420p", path);
    }

    /**
     * A sine sound of the given pitch, seconds long.
     */
    public static String sound(File dir, String name, int hertz, double seconds) throws Exception {
        return ffmpeg("-f", "lavfi", "-i", "sine=frequency=" + hertz + ":duration=" + seconds, new File(dir, name).getPath());
    }

    /** Tells the media players the clip's length in ms, and a 320x240 picture; gives the length. */
    public static int describeToPlayers(String clip) throws Exception {
        // Truncated to whole ms, so 2.023 s gives 2023.
        int ms = (int) (duration(clip) * 1000);
        // The second MediaInfo argument is a preparation delay of 0, so players become prepared as
        // soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(ms, 0));
        // The create listener is global and replaces any earlier one, so every player created
        // afterwards reports 320x240, not only players of this clip.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                ReflectionHelpers.setField(shadow, "videoWidth", 320);
                ReflectionHelpers.setField(shadow, "videoHeight", 240);
            }
        });
        return ms;
    }

    public static double duration(String path) throws Exception {
        // csv=p=0 prints the bare number; trim drops the trailing newline.
        return Double.parseDouble(probe(path, "format=duration").trim());
    }

    /**
     * The stream types in order, such as "video,audio".
     */
    public static String streams(String path) throws Exception {
        // One line per stream, so "video\naudio\n" becomes "video,audio".
        return probe(path, "stream=codec_type").trim().replace('\n', ',');
    }

    /**
     * The first video stream's size, such as "480x480".
     */
    public static String size(String path) throws Exception {
        // Only the first line is kept, so "480,480" becomes "480x480".
        return probe(path, "stream=width,height").trim().split("\n")[0].replace(',', 'x');
    }

    /** ffprobe's -show_entries for the file, such as "stream=sample_rate": a line a stream. */
    public static String probe(String path, String entries) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList("ffprobe", "-v", "error"));
        // Only size queries select video streams, so an audio stream's empty width line cannot
        // come first.
        if (entries.startsWith("stream=width")) {
            command.addAll(Arrays.asList("-select_streams", "v"));
        }
        command.addAll(Arrays.asList("-show_entries", entries, "-of", "csv=p=0", path));
        return run(command);
    }

    private static String run(List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        // The whole output is read before waitFor, so a talkative process cannot stall on a full
        // pipe; with stderr merged in, a failure message carries the tool's errors.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        if (process.waitFor() != 0) {
            throw new AssertionError(command + " failed: " + out);
        }
        return out.toString("UTF-8");
    }
}
