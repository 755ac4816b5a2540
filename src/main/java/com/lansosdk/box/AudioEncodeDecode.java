/*
 * Wraps one ffmpeg call that turns headerless 16-bit little-endian PCM into AAC.
 */
package com.lansosdk.box;

import com.lansosdk.videoeditor.VideoEditor;

/**
 * Encodes AudioMixManager's raw PCM into AAC.
 */
public class AudioEncodeDecode {

    /**
     * durSec seconds from startSec of the raw 16-bit PCM into an AAC file at bitRate bits a
     * second; 0 when done, below 0 on failure.
     */
    public static int encodePcmData(String pcmPath, String outPath, int startSec, int durSec, int sampleRate, int channels,
                                    int bitRate) {
        // The input options go before -i because raw PCM has no header to give its rate and
        // channels; startSec 5 with durSec 10 encodes seconds 5 to 15.
        return new VideoEditor().executeFFmpeg(0, "-f", "s16le", "-ar", String.valueOf(sampleRate), "-ac", String.valueOf(channels),
                "-ss", String.valueOf(startSec), "-t", String.valueOf(durSec), "-i", pcmPath, "-c:a", "aac",
                "-b:a", String.valueOf(bitRate), outPath);
    }
}
