/*
 * Replaces MediaMuxer.stop with an ffmpeg run that writes a real video to the path the muxer was
 * built with, so code after a render finds a playable file; the constructor records that path,
 * since stop has nothing else to go on.
 */
package com.mivevik.videoediting;

import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.IOException;

/**
 * Stands in for the device's encoder output, which the host's encoder never fills: when the
 * engine's muxer stops, a 480x480 ffmpeg video of SECONDS length is written where the render goes.
 * Test code only.
 */
@Implements(MediaMuxer.class)
public class ShadowRenderMuxer extends ShadowMediaMuxer {

    /** The rendered video's length: the tests' clips are 3 s long. */
    public static final int SECONDS = 3;

    /**
     * The muxer's output file, set in the constructor and read by stop.
     */
    private String path;

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        this.path = path;
        super.__constructor__(path, format);
    }

    @Implementation
    protected void stop() throws Exception {
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=480x480:rate=25:duration=" + SECONDS, "-pix_fmt", "yuv420p", path);
    }
}
