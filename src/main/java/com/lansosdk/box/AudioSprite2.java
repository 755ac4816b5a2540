/*
 * The constructor has ffmpeg decode a sound into a temporary raw PCM file, and getPcmFragment then
 * cuts spans of that file by byte offset. A caller builds it, checks isSupport, reads fragments
 * and finally calls release. Every offset relies on sampleRate and channels being the values
 * ffmpeg wrote with.
 */
package com.lansosdk.box;

import com.lansosdk.videoeditor.SDKDir;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A sound of AudioMixManager, held as raw 16-bit PCM (pcmPath, a temporary file) at sampleRate and
 * channels, durationMs long. The source is an audio or video file to decode, or with transcode
 * false already raw PCM of that rate and channels. Main or not, a sound is held the same way.
 */
public class AudioSprite2 {
    public int startMixTimeMs;
    public final int durationMs;
    public String pcmPath;
    public final int sampleRate;
    public final int channels;

    public AudioSprite2(String path, int sampleRate, int channels, int durationMs, boolean main, boolean transcode) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.durationMs = durationMs;
        pcmPath = SDKFileUtils.createFile(SDKDir.TMP_DIR, ".pcm");
        String rate = String.valueOf(sampleRate);
        String layout = String.valueOf(channels);
        // Seconds as ffmpeg reads them: 2500 ms gives 2.5.
        String duration = String.valueOf(durationMs / 1000f);
        if (transcode) {
            // -vn drops any picture track, so a video file yields only its sound, resampled to the
            // given rate and layout.
            new VideoEditor().executeFFmpeg(0, "-i", path, "-vn", "-t", duration, "-f", "s16le", "-ar", rate, "-ac", layout, pcmPath);
        } else {
            // Here the input format goes before -i, since raw PCM carries no header of its own.
            new VideoEditor().executeFFmpeg(0, "-f", "s16le", "-ar", rate, "-ac", layout, "-i", path, "-t", duration,
                    "-f", "s16le", pcmPath);
        }
    }

    /**
     * True when the sound could be read.
     */
    public boolean isSupport() {
        // ffmpeg leaves an empty file when it could not decode the source.
        return new File(pcmPath).length() > 0;
    }

    /**
     * The PCM from startMs to endMs in a new temporary file; null when that span is not all in
     * the sound.
     */
    public String getPcmFragment(int startMs, int endMs) {
        // Times are rounded down to whole frames before they become bytes, so a cut never splits a
        // sample. At 44100 Hz stereo, with 4 bytes a frame, 1000 to 1500 ms gives start 176400 and
        // length 88200.
        int frameBytes = channels * 2;
        long start = (long) startMs * sampleRate / 1000 * frameBytes;
        long length = (long) endMs * sampleRate / 1000 * frameBytes - start;
        try {
            RandomAccessFile pcm = new RandomAccessFile(pcmPath, "r");
            if (start < 0 || length <= 0 || start + length > pcm.length()) {
                pcm.close();
                return null;
            }
            // The whole span is read into memory at once.
            byte[] data = new byte[(int) length];
            pcm.seek(start);
            pcm.readFully(data);
            pcm.close();
            String fragment = SDKFileUtils.createFile(SDKDir.TMP_DIR, ".pcm");
            FileOutputStream out = new FileOutputStream(fragment);
            out.write(data);
            out.close();
            return fragment;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes only the decoded sound; fragments already handed out are the caller's to delete.
     */
    public void release() {
        SDKFileUtils.deleteFile(pcmPath);
    }
}
