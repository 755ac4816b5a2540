/*
 * A RecyclerView that reports taps, touches, scroll state changes and the first laid-out child to
 * one OnItemScrollChangeListener. dispatchTouchEvent sees each touch before the list handles it
 * and turns a release at the exact down position into onClickAt. onScrolled keeps a running offset
 * that a new drag resets and onScrollStateChanged reports.
 */
package com.mivevik.videoediting.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class EditIframeRecycleView extends RecyclerView {
    private OnItemScrollChangeListener scrollListener;
    /**
     * Sum of the negated horizontal scroll deltas since the last drag began; e.g. scrolling 30 px
     * one way then 10 px back gives -20.
     */
    private int scrollOffset = 0;
    private long downTime = 0;
    private boolean touching = false;
    private float downX = 0;
    private View firstChild;

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public EditIframeRecycleView(Context context) {
        super(context);
    }

    public EditIframeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditIframeRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float curX;
        // Every event still goes to super afterwards, so tap detection does not stop scrolling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                touching = true;
                downX = ev.getX();
                Log.i("EditIframeRecycleView", "mDownX = " + downX);
                break;
            case MotionEvent.ACTION_UP:
                    curX = ev.getX();
                // A tap requires the up x to equal the down x exactly; any sub-pixel move counts
                // as a drag and reports nothing.
                if (curX == this.downX) {
                    Log.i("EditIframeRecycleView", "no move,just click");
                    if (scrollListener != null)
                        scrollListener.onClickAt(this.downX);
                }
                break;

            default:

                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (scrollListener != null)
            scrollListener.onTouched();
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // A new drag restarts the offset from zero, and every state, including idle after a fling,
        // is reported with the offset so far.
        if (state == SCROLL_STATE_DRAGGING) {
            scrollOffset = 0;
        }
        if (scrollListener != null)
            scrollListener.onScrollOffsetChanged(state, scrollOffset);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Index 0 is the first child currently laid out; its adapter position can be
        // RecyclerView.NO_POSITION while it is being removed.
        firstChild = getChildAt(0);
        scrollOffset -= dx;
        if (scrollListener != null && firstChild != null) {
            scrollListener.onItemScrolled(firstChild, getChildAdapterPosition(firstChild));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        Log.i("EditIframeRecycleView", "setOnClickListener enter");
        super.setOnClickListener(listener);
    }

    /**
     * onClickAt receives the down x in this view's coordinates; onTouched fires for each event
     * that reaches onTouchEvent.
     */
    public interface OnItemScrollChangeListener {
        public void onScrollOffsetChanged(int scrollState, int scrollOffset);

        public void onItemScrolled(View child, int position);

        public void onClickAt(float x);

        public void onTouched();
    }
}
