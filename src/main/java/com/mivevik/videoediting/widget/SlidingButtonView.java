/*
 * Acts as a horizontally scrolling row that hides a button container off to the right. It finds
 * the container on first measure and takes its width on layout as the full-open scroll distance.
 * On release it snaps open or closed. A listener must be set before any touch arrives, because
 * touches and settling call it directly.
 */
package com.mivevik.videoediting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mivevik.videoediting.R;

/**
 * 滑动按钮View
 *
 */
public class SlidingButtonView extends HorizontalScrollView {
    // 滑动按钮容器
    private LinearLayout deleteContainer;
    // 滑动按钮宽度
    private int scrollWidth;
    // 按钮菜单是否展开
    private Boolean isOpen = false;
    /**
     * Makes the findViewById lookup run only on the first measure pass. onLayout depends on that
     * lookup having happened.
     */
    private Boolean hasMeasured = false;

    // 监听滑动
    private SlidingButtonListener listener;

    /**
     * When false, a release always snaps closed without calling the listener.
     */
    private boolean isSlideEnabled = true;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!hasMeasured) {
            deleteContainer = (LinearLayout) findViewById(R.id.adapter_btn_deletes);

            hasMeasured = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // When the bounds change, the row returns to closed and the open distance is re-read from
        // the container's width.
        if (changed) {
            // 隐藏按钮菜单
            scrollTo(0, 0);

            // 获取按钮宽度
            scrollWidth = deleteContainer.getWidth();
            Log.i("asd","mScrollWidth:" + scrollWidth);
        }

    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // Down and move events notify the listener and then scroll normally.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                listener.onSwipeStart(this);
                break;
            // Up and cancel skip the scroll view's own release handling, so settleScroll's snap is
            // the only motion after the finger lifts.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settleScroll();
                return true;
        }
        return super.onTouchEvent(ev);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // 手指滑动结束位置处理
    public void settleScroll(){
        if (isSlideEnabled) {
            // 滑动距离超过最大值一半，平稳滑动至菜单全展开，否则闭合
            if (getScrollX() >= (scrollWidth / 2)) {
                this.smoothScrollTo(scrollWidth, 0);
                isOpen = true;

                listener.onMenuOpened(this);
            } else {
                this.smoothScrollTo(0, 0);
                listener.onMenuClosed(this);
                isOpen = false;
            }
        } else {
            this.smoothScrollTo(0, 0);
            isOpen = false;
        }
    }

    /**
     * Closes without notifying the listener. It does nothing when isOpen is already false.
     */
    public void closeMenu() {
        if (isOpen) {
            this.smoothScrollTo(0, 0);
            isOpen = false;
        }
    }

    public void setSlideEnabled(boolean enabled){
        isSlideEnabled = enabled;
    }

    public void setSlidingButtonListener(SlidingButtonListener listener) {
        this.listener = listener;
    }

    public interface SlidingButtonListener {

        void onMenuOpened(View view);

        void onMenuClosed(View view);

        void onSwipeStart(SlidingButtonView view);
    }

}
