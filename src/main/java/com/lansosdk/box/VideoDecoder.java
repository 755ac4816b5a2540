/*
 * Decodes the first video track of a file into a Surface: a MediaExtractor reads compressed
 * samples, and a MediaCodec renders each decoded frame to that Surface. Callers run configure,
 * then start when configure succeeded, then alternate feedDecoder and drainDecoder until
 * isEndofFile, and finally release. Both feed and drain depend on the eof flag, which configure
 * sets on failure and drainDecoder sets when output carries the end-of-stream flag.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {
    private static final String TAG = "VideoDecoder";
    private static final boolean VERBOSE = false;

    private String mInputFile;
    private Surface mSurface;                       //把视频解码后构成一个纹理。
    private MediaCodec decoder = null;
    private MediaExtractor extractor;               //从文件中读取视频数据。

    /**
     * Set when configure fails or the decoder emits its end-of-stream buffer; once true,
     * feedDecoder skips the codec and drainDecoder returns endFramePtsUs.
     */
    private boolean eof = false;

    /**
     * Microseconds of the last frame sent to the Surface; kept after the end.
     */
    private long endFramePtsUs = 0;                 //当前的时间戳

    static final int TIMEOUT_USEC = 10000;

    public VideoDecoder(Surface output, String inputFile) {
        mInputFile = inputFile;
        mSurface = output;
    }

    /**
     * 配置解码器。
     *
     * @return 配置成功返回true
     */
    public boolean configure() {
        MediaFormat videoFormat = null;
        extractor = new MediaExtractor();
        boolean ret = false;
        String videoMime = null;
        try {
            extractor.setDataSource(mInputFile);
            int trackIndex = -1;
            // Takes the first track whose MIME starts with "video/": with audio at index 0 and
            // video at 1, trackIndex becomes 1.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                videoFormat = extractor.getTrackFormat(i);
                videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
                if (videoMime.startsWith("video/")) {//取它的视频。
                    trackIndex = i;
                    break;
                }
            }
            // With no video track the format stays null, configure returns false, decoder is
            // never created and the file counts as read to its end.
            if (trackIndex < 0) {
                videoFormat = null;
                videoMime = null;
            } else {
                // Selecting the track makes readSampleData return samples from this track alone.
                extractor.selectTrack(trackIndex);
            }
        } catch (IOException e) {
            e.printStackTrace();
            videoFormat = null;
            videoMime = null;
        }

        if (videoFormat != null && videoMime != null) {
            Log.i(TAG, "videoMime:" + videoMime);
            try {
                decoder = MediaCodec.createDecoderByType(videoMime);
                // Passing mSurface sends decoded frames to that Surface rather than to readable
                // buffers.
                decoder.configure(videoFormat, mSurface, null, 0);
                ret = true;  //已经配置好了。
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
        // A failed configure leaves decoder null and marks the stream ended, so feed and drain
        // never touch the codec.
        eof = !ret;
        return ret;
    }

    public void release() {
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    public void start() { //start要比configure后;
        decoder.start();
    }
    /**
     * 喂养解码器进行解码.
     * @return 已送入结束标志时返回true
     */
    public boolean feedDecoder() {
        boolean ret = false;
        if (eof == false) {
            // When no input buffer frees up within the timeout, nothing is read and false is
            // returned, so the caller simply calls again.
            ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
            int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                inputBuf.clear();
                int chunkSize = extractor.readSampleData(inputBuf, 0);//读取相应的视频buffer
                if (chunkSize < 0) {
                    // End Of Stream
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    ret = true;
                } else {
                    decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, extractor.getSampleTime(), 0);//写入解码队列。
                    extractor.advance();
                }
            }
        }
        return ret;
    }

    /**
     * 返回当前渲染帧的时间戳,微秒单位。没有新帧时返回-1。
     *
     * @return 时间戳
     */
    public long drainDecoder() {
        long ret = -1;
        if (eof) {
            // After the end every call repeats the last time: a final frame at 3000000 us returns
            // 3000000 on each call.
            ret = endFramePtsUs;
        } else {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int decoderStatus = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not important for us, since we're using Surface
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                decoder.getOutputFormat();
            } else if (decoderStatus < 0) {
                Log.e("sno", "unexpected result from decoder.dequeueOutputBuffer: " +
                        decoderStatus);
            } else { // decoderStatus >= 0
                boolean doRender = (info.size != 0);
                // Releasing with true renders the frame into the Surface, which in turn fires the
                // frame-available callback of its SurfaceTexture.
                decoder.releaseOutputBuffer(decoderStatus, doRender);

                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    eof = true;
                }

                // An empty end-of-stream buffer is not rendered, so endFramePtsUs keeps the
                // previous frame's time.
                if (doRender) {
                    endFramePtsUs = info.presentationTimeUs;
                    ret = endFramePtsUs;
                }
            }
        }
        return ret;
    }


    public boolean isEndofFile() {
        return eof;
    }
}
