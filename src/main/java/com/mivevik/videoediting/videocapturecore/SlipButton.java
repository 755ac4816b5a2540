/*
 * Draws a pill-shaped two-state switch and flips its state on each finished touch. onTouchEvent
 * turns a release into performClick, which inverts checked, queues a redraw and reports the new
 * value to the one registered listener before the platform's own click handling runs.
 */
package com.mivevik.videoediting.videocapturecore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivevik.videoediting.util.AppUtils;

/**
 * An on/off switch: a track, green when on and grey when off, with a white knob at the end of the
 * state. A tap turns it over and tells the listener the new state. It starts off.
 */
public class SlipButton extends View {

    /**
     * The only state. onDraw reads it for the track colour and the knob side, and performClick is
     * the only place that changes it.
     */
    private boolean checked;
    private OnStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 by 28 dp. resolveSize keeps that unless the parent's spec is EXACTLY, or is
        // AT_MOST and smaller than the request.
        setMeasuredDimension(resolveSize(AppUtils.dpToPx(getContext(), 48), widthMeasureSpec),
                resolveSize(AppUtils.dpToPx(getContext(), 28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height, so the track's corners are full semicircles and the knob's centre sits
        // one radius in from its end. At 28 dp tall the knob radius is 0.8 × 14, about 11.2 dp.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(checked ? 0xFF17CBA0 : 0xFFBBBBBB);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP coming to this
        // view. The release position is not checked, so any release toggles.
        return true;
    }

    @Override
    public boolean performClick() {
        // The listener is called after the redraw is queued and before super.performClick plays
        // the click sound and calls any OnClickListener.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onStateChanged(checked);
        }
        return super.performClick();
    }

    public interface OnStateChangeListener {
        void onStateChanged(boolean checked);
    }
}
