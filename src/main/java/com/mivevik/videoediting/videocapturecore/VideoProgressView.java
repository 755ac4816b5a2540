/*
 * Keeps the lengths of finished segments plus the length of the running one, and paints them left
 * to right over a dark background, scaled so MAX_TIME fills the width. setCurrentTime updates the
 * running length, and addSegment moves a finished length into the list and zeroes the running one.
 * setLastSelected and removeLastSegment change only the colour and the list. Every mutator
 * invalidates, so the next frame shows the change.
 */
package com.mivevik.videoediting.videocapturecore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture progress bar: each recorded segment, then the one being recorded, as a share of the
 * 60 s maximum, with a gap between segments. The last segment turns red while its delete is armed.
 */
public class VideoProgressView extends View {

    public static final int MAX_TIME = 60000;

    /**
     * Milliseconds per finished segment, oldest first. getSumTime adds these, and
     * removeLastSegment drops the newest.
     */
    private final List<Integer> segmentTimes = new ArrayList<Integer>();
    private int currentTime = 0;
    private boolean lastSelected = false;
    private final Paint paint = new Paint();

    public VideoProgressView(Context context) {
        super(context);
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The recorded milliseconds, without the segment being recorded.
     */
    public int getSumTime() {
        int sum = 0;
        for (int time : segmentTimes) {
            sum += time;
        }
        return sum;
    }

    public void addSegment(int timeMs) {
        segmentTimes.add(timeMs);
        currentTime = 0;
        invalidate();
    }

    public void removeLastSegment() {
        if (!segmentTimes.isEmpty()) {
            // On an empty list only the selection mark is cleared.
            segmentTimes.remove(segmentTimes.size() - 1);
        }
        lastSelected = false;
        invalidate();
    }

    public void clearSegments() {
        segmentTimes.clear();
        currentTime = 0;
        lastSelected = false;
        invalidate();
    }

    /**
     * The length of the segment being recorded, 0 when none is.
     */
    public void setCurrentTime(int timeMs) {
        currentTime = timeMs;
        invalidate();
    }

    /**
     * Marks the last segment as the one a second delete removes.
     */
    public void setLastSelected(boolean selected) {
        lastSelected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At a width of 1200 px this is 0.02 px per ms, so a 15000 ms segment takes 300 px.
        float pxPerMs = getWidth() / (float) MAX_TIME;
        // Each gap is half the bar's height wide. A gap also precedes the running segment's slot
        // even when its time is 0.
        float gap = getHeight() / 2f;
        canvas.drawColor(0xFF424242);
        float x = 0;
        // Runs one step past the list, so the last pass draws currentTime as the running segment.
        for (int i = 0; i <= segmentTimes.size(); i++) {
            int time = i < segmentTimes.size() ? segmentTimes.get(i) : currentTime;
            // Only the finished segment at size - 1 can turn red; the running one, at index size,
            // never matches.
            boolean last = i == segmentTimes.size() - 1;
            paint.setColor(last && lastSelected ? 0xFFE53935 : 0xFFFFC107);
            // Clamping keeps a bar from running past the right edge once the total passes
            // MAX_TIME.
            float end = Math.min(x + time * pxPerMs, getWidth());
            canvas.drawRect(x, 0, end, getHeight(), paint);
            x = end + gap;
        }
    }
}
