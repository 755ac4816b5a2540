/*
 * Robolectric shadow for MediaCodec in which signalEndOfInputStream queues a zero-length input
 * buffer flagged end of stream, so the output side can then deliver its end-of-stream buffer.
 */
package com.mivevik.videoediting;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Stands in for the device's encoder at the end of its input, which the host's encoder never
 * answers: signalling the end of the input stream hands out an empty end-of-stream buffer, as a
 * device encoder does after its last frame. Test code only.
 */
@Implements(MediaCodec.class)
public class ShadowRenderEncoder extends ShadowMediaCodec {

    @RealObject
    private MediaCodec codec;

    @Implementation
    protected void signalEndOfInputStream() {
        // A timeout of -1 makes dequeueInputBuffer wait until an input buffer is free, so the flag
        // is never dropped for lack of a slot.
        codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
