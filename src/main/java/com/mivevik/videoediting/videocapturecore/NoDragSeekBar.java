/*
 * Returns false for every touch, so the bar never takes a gesture and its parent gets the chance
 * to handle the events.
 */
package com.mivevik.videoediting.videocapturecore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that only shows progress: it ignores touch, so the user cannot drag it.
 */
public class NoDragSeekBar extends SeekBar {

    public NoDragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
