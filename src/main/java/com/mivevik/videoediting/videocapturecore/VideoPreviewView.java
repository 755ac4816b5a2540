/*
 * Adds no behaviour to SurfaceView. The two constructors pass straight through, one for creation
 * in code and the other for inflation from XML attributes.
 */
package com.mivevik.videoediting.videocapturecore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera previews on while capturing; CaptureRecorder hands its holder to the
 * camera and to the MediaRecorder.
 */
public class VideoPreviewView extends SurfaceView {

    public VideoPreviewView(Context context) {
        super(context);
    }

    public VideoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
