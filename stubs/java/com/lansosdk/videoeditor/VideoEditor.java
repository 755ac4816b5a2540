/*
 * Every job builds an ffmpeg argument list and hands it to executeFFmpeg, which blocks until the
 * child process exits. It reads the merged output line by line, turns out_time_us lines into a
 * percent for the listener, and collects the other lines as the error text it logs on failure. The
 * square jobs share executeSquare and the turn filters, and the joining jobs share concat and its
 * list file.
 */
package com.lansosdk.videoeditor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor's video editor (its native media engine): each job runs Debian's ffmpeg
 * (the binary named by the system property "videoeditor.ffmpeg", default "ffmpeg"), returns 0 when
 * it succeeds and -1 when it fails, and reports percent done to the listener set with
 * setOnProgessListener. Times are in seconds; a video job's output is H.264 with AAC sound.
 */
public class VideoEditor {
    private static final String TAG = "VideoEditor";
    /**
     * The square that the clip screen's jobs turn a video into.
     */
    private static final int SQUARE = 480;

    private onVideoEditorProgressListener mProgressListener;

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Runs ffmpeg with the arguments (it overwrites outputs). With a duration above 0, the time it
     * has written is reported as a percent of it.
     */
    public int executeFFmpeg(float durationS, String... args) {
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("videoeditor.ffmpeg", "ffmpeg"),
                "-hide_banner", "-nostdin", "-y", "-loglevel", "error", "-nostats", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(args));
        StringBuilder errors = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("out_time_us=") && durationS > 0 && mProgressListener != null) {
                    try {
                        long us = Long.parseLong(line.substring("out_time_us=".length()));
                        // Microseconds over 10000 give hundredths of a second, so 1,500,000 us
                        // into a 3-second job gives 150 / 3 = 50 percent.
                        mProgressListener.onProgress(this, (int) (us / 10000f / durationS));
                    } catch (NumberFormatException e) {
                        // "N/A" before the first frame
                    }
                } else if (!line.contains("=")) {
                    // Every -progress line holds =, so a line without one is taken as ffmpeg's own
                    // message.
                    errors.append(line).append('\n');
                }
            }
            if (process.waitFor() == 0) {
                return 0;
            }
        } catch (IOException | InterruptedException e) {
            errors.append(e);
        }
        Log.e(TAG, "ffmpeg " + Arrays.toString(args) + " failed: " + errors);
        return -1;
    }

    /**
     * Numbered pictures dir/prefix_000.jpeg, prefix_001.jpeg... to an MP4 (of 25 frames a second)
     * at fps pictures a second.
     */
    public int executeConvertPictureToVideo(String dir, String prefix, float fps, String out, int bitrate) {
        String[] pictures = new File(dir).list();
        int count = 0;
        for (int i = 0; pictures != null && i < pictures.length; i++) {
            if (pictures[i].matches(prefix + "_\\d{3}\\.jpeg")) {
                count++;
            }
        }
        // The duration passed for progress is the picture count over fps, so 50 pictures at 10 a
        // second give 5 seconds.
        return executeFFmpeg(count / fps, "-framerate", String.valueOf(fps), "-i", new File(dir, prefix + "_%03d.jpeg").getPath(),
                "-c:v", "libx264", "-b:v", String.valueOf(bitrate), "-pix_fmt", "yuv420p", "-r", "25", out);
    }

    /**
     * Puts a video stream, as it is, into an MP4.
     */
    public static int executeH264WrapperMp4(String in, String out) {
        return new VideoEditor().executeFFmpeg(0, "-i", in, "-c", "copy", out);
    }

    /**
     * The sound of in, times times over.
     */
    public int executeConcatAudio(String in, int times, String out) {
        // -stream_loop counts extra plays, so times 1 loops zero times and copies the sound once,
        // and times 3 plays it three times.
        return executeFFmpeg(0, "-stream_loop", String.valueOf(times - 1), "-i", in, "-vn", "-c:a", "aac", out);
    }

    public int executeDeleteAudio(String in, String out) {
        return executeFFmpeg(0, "-i", in, "-an", "-c:v", "copy", out);
    }

    /**
     * The sound of in, as it is, into outAudio (whose suffix names the sound's codec).
     */
    public int executeDeleteVideo(String in, String outAudio) {
        return executeFFmpeg(0, "-i", in, "-vn", "-c:a", "copy", outAudio);
    }

    /**
     * The video with the sound of audio in place of its own, cut or padded with silence to the
     * video's length. An empty audio path keeps the video as it is.
     */
    public int executeVideoMergeAudio(String video, String audio, String out) {
        return mergeAudio(video, new String[]{"-i", audio}, audio, out);
    }

    /**
     * As executeVideoMergeAudio, with the sound taken from startS for durS.
     */
    public int executeVideoMergeAudio(String video, String audio, String out, float startS, float durS) {
        return mergeAudio(video, new String[]{"-ss", String.valueOf(startS), "-t", String.valueOf(durS), "-i", audio}, audio, out);
    }

    private int mergeAudio(String video, String[] audioInput, String audio, String out) {
        if (audio.isEmpty()) {
            return executeFFmpeg(0, "-i", video, "-c", "copy", out);
        }
        List<String> args = new ArrayList<String>(Arrays.asList("-i", video));
        args.addAll(Arrays.asList(audioInput));
        args.addAll(Arrays.asList("-map", "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac", "-af", "apad", "-shortest", out));
        return executeFFmpeg(0, args.toArray(new String[0]));
    }

    public int executeAudioCutOut(String in, String out, float startS, float durS) {
        return executeFFmpeg(durS, "-ss", String.valueOf(startS), "-t", String.valueOf(durS), "-i", in, "-vn", "-c:a", "aac", out);
    }

    /**
     * The two sounds mixed at vol1 and vol2 percent, as long as the first. An empty second path
     * keeps the first sound as it is.
     */
    public int executeAudioMix(String audio1, String audio2, int vol1, int vol2, String out) {
        if (audio2.isEmpty()) {
            return executeFFmpeg(0, "-i", audio1, "-vn", "-c:a", "aac", out);
        }
        return executeFFmpeg(0, "-i", audio1, "-i", audio2, "-filter_complex", mix(vol1 / 100f, vol2 / 100f), "-c:a", "aac", out);
    }

    /**
     * The filter graph that mixes input 0 at vol1 with input 1 at vol2, as long as input 0.
     */
    private static String mix(float vol1, float vol2) {
        return "[0:a]volume=" + vol1 + "[a];[1:a]volume=" + vol2 + "[b];[a][b]amix=inputs=2:duration=first:normalize=0";
    }

    /**
     * fps frames a second of in as dir/prefix_001.jpeg, prefix_002.jpeg...
     */
    public int executeGetSomeFrames(String in, String dir, String prefix, float fps) {
        new File(dir).mkdirs();
        return executeFFmpeg(0, "-i", in, "-vf", "fps=" + fps, "-q:v", "2", new File(dir, prefix + "_%03d.jpeg").getPath());
    }

    /**
     * durS from startS of the video, turned clockwise by angle and fitted into a 480x480 square
     * over a blurred copy of itself that fills the square. The app passes "" and 0 for the
     * unnamed values, and the video's size, which the filters find out for themselves.
     */
    public int executeVideoGaosi(String in, String out, String unused, int unused2, int angle, float startS, float durS,
                                 int srcW, int srcH) {
        String fit = "scale=" + SQUARE + ":" + SQUARE + ":force_original_aspect_ratio=";
        return executeSquare(in, out, startS, durS, "-filter_complex", "[0:v]" + turn(angle) + "split[a][b];[a]" + fit
                + "increase,crop=" + SQUARE + ":" + SQUARE + ",boxblur=20[bg];[b]" + fit
                + "decrease[fg];[bg][fg]overlay=(W-w)/2:(H-h)/2,setsar=1");
    }

    /**
     * As executeVideoGaosi, with black padding in place of the blurred copy.
     */
    public int executeVideoSalceAndPadding(String in, String out, String unused, int unused2, int angle, float startS,
                                           float durS, int srcW, int srcH) {
        return executeSquare(in, out, startS, durS, "-vf", turn(angle) + "scale=" + SQUARE + ":" + SQUARE
                + ":force_original_aspect_ratio=decrease,pad=" + SQUARE + ":" + SQUARE + ":(ow-iw)/2:(oh-ih)/2,setsar=1");
    }

    /**
     * durS from startS of the video, scaled to scale (such as "-1:480", the short side to 480),
     * turned clockwise by angle, and cropped to the 480x480 square at x,y.
     */
    public int executeVideoSalceAndCrop(String in, String out, int x, int y, int angle, float startS, float durS,
                                        String scale) {
        return executeSquare(in, out, startS, durS, "-vf", "scale=" + scale + "," + turn(angle) + "crop=" + SQUARE + ":"
                + SQUARE + ":" + x + ":" + y + ",setsar=1");
    }

    private int executeSquare(String in, String out, float startS, float durS, String filterOption, String filter) {
        return executeFFmpeg(durS, "-ss", String.valueOf(startS), "-t", String.valueOf(durS), "-i", in, filterOption, filter,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", out);
    }

    /**
     * The filters that turn a picture clockwise by 90, 180 or 270 degrees, each followed by a comma.
     */
    private static String turn(int angle) {
        switch (angle) {
            case 90:
                return "transpose=clock,";
            case 180:
                return "hflip,vflip,";
            case 270:
                return "transpose=cclock,";
            default:
                return "";
        }
    }

    /**
     * The videos one after another, cut to durS.
     */
    public int executeConvertTsToMp4V1(String[] in, String out, long durS) {
        String list = SDKFileUtils.createFile(SDKDir.TMP_DIR, ".txt");
        try {
            return concat(in, list, out, durS, "-t", String.valueOf(durS));
        } finally {
            SDKFileUtils.deleteFile(list);
        }
    }

    /**
     * The videos one after another, as they are, joined through listFile.
     */
    public int executeConcatList(List<String> in, String listFile, String out) {
        return concat(in.toArray(new String[0]), listFile, out, 0);
    }

    /**
     * Writes the videos into listFile as an ffmpeg concat list (a line "file 'path'" each) and
     * joins them without re-encoding, with the output options between.
     */
    private int concat(String[] in, String listFile, String out, float durS, String... options) {
        try {
            FileWriter writer = new FileWriter(listFile);
            for (String path : in) {
                // A single quote in a path is written as '\'' so that the concat list still reads
                // it as part of the path.
                writer.write("file '" + new File(path).getAbsolutePath().replace("'", "'\\''") + "'\n");
            }
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + listFile, e);
            return -1;
        }
        List<String> args = new ArrayList<String>(Arrays.asList("-f", "concat", "-safe", "0", "-i", listFile));
        args.addAll(Arrays.asList(options));
        args.addAll(Arrays.asList("-c", "copy", out));
        return executeFFmpeg(durS, args.toArray(new String[0]));
    }

    /**
     * The rendered video with the sound of the video it was rendered from; the render alone when
     * that has no sound. Nothing is left in tmpDir.
     */
    public static int encoderAddAudio(String srcWithAudio, String render, String tmpDir, String out) {
        return new VideoEditor().executeFFmpeg(0, "-i", render, "-i", srcWithAudio, "-map", "0:v", "-map", "1:a?",
                "-c:v", "copy", "-c:a", "aac", out);
    }

    /**
     * Two raw 16-bit sounds mixed at vol1 and vol2 into out, raw in the first one's rate and
     * channels and as long as it.
     */
    public int executePcmMix(String pcm1, int sampleRate1, int channels1, String pcm2, int sampleRate2, int channels2,
                             float vol1, float vol2, String out) {
        return executeFFmpeg(0, "-f", "s16le", "-ar", String.valueOf(sampleRate1), "-ac", String.valueOf(channels1), "-i", pcm1,
                "-f", "s16le", "-ar", String.valueOf(sampleRate2), "-ac", String.valueOf(channels2), "-i", pcm2,
                "-filter_complex", mix(vol1, vol2), "-f", "s16le", "-ar", String.valueOf(sampleRate1),
                "-ac", String.valueOf(channels1), out);
    }

    /**
     * A copy of the raw sound srcPcm into dstPcm, with the raw sound insertPcm written over it from
     * startMs on (as far as srcPcm goes), so dstPcm keeps srcPcm's size.
     */
    public static int audioPcmReplace(String srcPcm, String insertPcm, int sampleRate, int channels, int bytesPerSample,
                                      int startMs, String dstPcm) {
        try {
            byte[] sound = readFile(srcPcm);
            byte[] insert = readFile(insertPcm);
            // Milliseconds become a byte offset: 500 ms at 44100 Hz with 2 channels and 2 bytes
            // gives 22050 * 2 * 2 = 88200.
            long start = (long) startMs * sampleRate / 1000 * channels * bytesPerSample;
            if (start < sound.length) {
                System.arraycopy(insert, 0, sound, (int) start, (int) Math.min(insert.length, sound.length - start));
            }
            FileOutputStream out = new FileOutputStream(dstPcm);
            out.write(sound);
            out.close();
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "cannot replace into " + dstPcm, e);
            return -1;
        }
    }

    private static byte[] readFile(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        byte[] data = new byte[(int) file.length()];
        file.readFully(data);
        file.close();
        return data;
    }
}
