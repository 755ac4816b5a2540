/*
 * Encodes frames drawn into an input Surface as H.264 and writes them to an MPEG-4 file. configure
 * builds the codec, start opens the muxer and starts the codec, and drainEncoder moves encoded
 * output into the muxer. The muxer's track is added and the muxer started only when the codec
 * reports its output format, and samples written afterwards go to that track. stop closes the
 * muxer and codec, and release calls stop first unless isStoped shows it already ran.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through an input Surface, writing into an MP4 through MediaMuxer. The expected
 * order is configure, getSurface, start, repeated drainEncoder(false), one drainEncoder(true) after
 * the last frame, which signals the end of input stream itself, then release.
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    private static final boolean VERBOSE = false;
    private int mWidth = -1;
    private int mHeight = -1;
    private int mBitRate = -1;
    private int mFrameRate = -1;
    MediaCodec encoder = null;
    private String mSavePath = null;
    MediaMuxer muxer = null;
    /**
     * Muxer track index, -1 until the output format arrives in drainEncoder.
     */
    int outputVideoTrack = -1;

    private boolean isStoped=false;
    static final int TIMEOUT_USEC = 10000;


    public void configure(int w, int h, int bitsPerSecond, int fps,
                          String savePath) {
        mWidth = w;
        mHeight = h;
        mBitRate = bitsPerSecond;
        mSavePath = savePath;
        mFrameRate = fps;

        // COLOR_FormatSurface makes the codec take frames from its input Surface instead of byte
        // buffers; an I-frame interval of 1 puts a key frame about every second.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        try {
            encoder = MediaCodec.createEncoderByType("video/avc");
            // A null Surface and the encode flag configure this codec as an encoder; an
            // IOException from creation is only logged.
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    public Surface getSurface() {
       // MediaCodec allows the input Surface to be created only after configure and before start.
       return encoder.createInputSurface();
    }

    public void start() {
        try {
            // The muxer exists before the codec starts, so it is ready when the format change
            // arrives; a failure to open the file becomes a RuntimeException.
            muxer = createMuxer();
        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }
        encoder.start();

        /**
         * 刚刚开始,延时一下.
         */
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
       isStoped=false;
    }
   public  void stop(){
       if(muxer!=null){
           try{
               if (muxer != null) {
                   // Errors from stopping the muxer, for instance when it was never started, are
                   // logged rather than thrown, so the codec below is still stopped.
                   muxer.stop();
                   muxer.release();
               }
           } catch (Exception e) {
               Log.e(TAG, "error while releasing muxer", e);
           }
       }
       encoder.stop();
       isStoped=true;
   }
    public void release() {
        if (encoder != null) {

            if(!isStoped)
                stop();

            encoder.release();
            encoder = null;
        }

    }

    public void signalEndOfInputStream() {
        encoder.signalEndOfInputStream();
    }

    private MediaMuxer createMuxer() throws IOException {
        Log.d(TAG, "save to :" + mSavePath);
        return new MediaMuxer(mSavePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            signalEndOfInputStream();
        }
        // Output buffers are indexed by the non-negative status that dequeueOutputBuffer returns.
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // The loop ends once no output arrives within 10 ms, unless this is the last drain,
                // which waits for the end-of-stream buffer.
                if (!endOfStream) {
                    break;      // out of while
                }

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                // The old array is stale after this status, so later indices use the new one.
                encoderOutputBuffers = encoder.getOutputBuffers();

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                // The format, with its codec-config data, comes before the first encoded frame;
                // the muxer must have its track and be started before writeSampleData.
                MediaFormat newFormat = encoder.getOutputFormat();
                if (muxer != null) {
                    outputVideoTrack = muxer.addTrack(newFormat);
                    muxer.start();
                }
            } else if (encoderStatus < 0) {

                Log.e("sno", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);

            } else { // encoderStatus >= 0
                ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];

                if (encoderOutputBuffer == null) {
                    Log.e("sno", "encoderOutputBuffer " + encoderStatus + " was null");
                }

                // The codec-config data already reaches the muxer through the output format. The
                // break leaves any other pending output for the next drainEncoder call; the last
                // drain has no next call, so it goes on.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // 配置数据不写入封装器,释放后结束本次输出.
                    encoder.releaseOutputBuffer(encoderStatus, false);
                    if (endOfStream) {
                        continue;
                    }
                    break;      // out of while
                }

                if (info.size != 0) {
                    // Position and limit narrow the buffer to the valid bytes; offset 0 and size
                    // 4096 give a window of bytes 0 to 4095.
                    encoderOutputBuffer.position(info.offset);
                    encoderOutputBuffer.limit(info.offset + info.size);
                    muxer.writeSampleData(outputVideoTrack, encoderOutputBuffer, info);
                }

                encoder.releaseOutputBuffer(encoderStatus, false);
                // The end-of-stream buffer, queued after signalEndOfInputStream, ends the last
                // drain.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;      // out of while
                }
            }
        }

    }
}
