/*
 * Decides on ACTION_DOWN whether the touch starts within 20 dp of the thumb, and keeps that
 * decision for every later event of the same gesture.
 */
package com.mivevik.videoediting.videocapturecore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.mivevik.videoediting.util.AppUtils;

/**
 * The editor's play line: its thumb can be dragged, while a touch that starts away from the thumb
 * is ignored to its end, so a tap on the bar does not move it. mPixPerProgress, the pixels per
 * progress unit, places the thumb.
 */
public class NoClickSeekBar extends SeekBar {

    private float mPixPerProgress;
    private boolean awayFromThumb;

    public NoClickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmPixPerProgress(float pixPerProgress) {
        this.mPixPerProgress = pixPerProgress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: left padding 10, progress 50 and 3 px per unit put the thumb at x = 160, so
            // a down at x = 200 is away from it whenever 20 dp is less than 40 px.
            float thumbX = getPaddingLeft() + getProgress() * mPixPerProgress;
            awayFromThumb = Math.abs(event.getX() - thumbX) > AppUtils.dpToPx(getContext(), 20);
        }
        return !awayFromThumb && super.onTouchEvent(event);
    }
}
