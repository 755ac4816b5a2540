/*
 * Draws a stroked circle over the preview while a focus area is shown. setHaveTouch stores the
 * flag and area and forces a redraw, and onDraw fits the circle to the stored rectangle. hideFocus
 * and stopFocus both clear the flag while keeping the last area.
 */
package com.mivevik.videoediting.videocapturecore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the capture preview and takes its touches: draws the tap-to-focus ring around the area
 * the camera focuses on, until it is hidden.
 */
public class VideoFocusView extends View {

    private boolean haveTouch = false;
    private Rect touchArea = new Rect();
    /**
     * Stroke only, 3 dp wide scaled by screen density, so the ring leaves the preview inside it
     * visible.
     */
    private final Paint paint = new Paint();

    public VideoFocusView(Context context) {
        this(context, null);
    }

    public VideoFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFEB3B);
    }

    /**
     * Shows the ring on area (in this view's pixels) when haveTouch is true, else hides it.
     */
    public void setHaveTouch(boolean haveTouch, Rect area) {
        this.haveTouch = haveTouch;
        // The caller's Rect is kept by reference, not copied, so later changes to it move the ring
        // at the next draw.
        touchArea = area;
        invalidate();
    }

    public boolean isFocusing() {
        return haveTouch;
    }

    public void hideFocus() {
        setHaveTouch(false, touchArea);
    }

    /**
     * Ends the focus before the recording is saved.
     */
    public void stopFocus() {
        hideFocus();
    }

    /**
     * Hears the height of the latest touch-down on the preview; the ring needs only the focus area.
     */
    public void setDownY(float y) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (haveTouch) {
            // The diameter is the area's width and the centre is the area's centre; the area's
            // height is not used. For an area of (100, 100, 300, 300) this is a radius-100 ring
            // around (200, 200).
            canvas.drawCircle(touchArea.exactCenterX(), touchArea.exactCenterY(), touchArea.width() / 2f, paint);
        }
    }
}
