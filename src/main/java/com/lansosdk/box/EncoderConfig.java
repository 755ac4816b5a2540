/*
 * Holds an encoder's output path, frame size, bit rate and frame rate as final fields, stored
 * without validation.
 */
package com.lansosdk.box;

public class EncoderConfig {

    final int mWidth;
    final int mHeight;
    final int mBitRate;
    final int mFrameRate;

    final String mOutputPath;

    public EncoderConfig( String output, int width, int height, int bitRate, int frameRate) {
        mOutputPath = output;
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
        mFrameRate = frameRate;
    }

}
