/*
 * Resizes an activity's content view so that it ends at the top of the soft keyboard. assist must
 * run after setContentView, because it takes the first child of android.R.id.content. The instance
 * lives on only through the global-layout listener it registers, so every layout pass re-measures
 * the visible window and changes the content height when it differs from the last one seen.
 */
package com.mivevik.videoediting.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardFixer {

    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int lastVisibleHeight;

    /**
     * 根据软键盘的弹出调整内容布局的高度
     */
    public static void assist(Activity activity) {
        new SoftKeyboardFixer(activity);
    }

    private SoftKeyboardFixer(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);

        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Example with a 1920 px root: a visible height of 1100 leaves 820 hidden, which is more than
     * 480, so the height becomes 1100; a visible height of 1850 hides only 70, so the height goes
     * back to 1920.
     */
    private void adjustForKeyboard() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int fullHeight = contentView.getRootView().getHeight();
            // 当前显示的高度不等于最后一次的高度
            int hiddenHeight = fullHeight - visibleHeight;
            // 需要隐藏的高度大于总高度的1/4
            if (hiddenHeight > fullHeight / 4) {
                //于是,认定为是开放了键盘,占据了屏幕
                contentParams.height = fullHeight - hiddenHeight;
            } else {
                //否则,认定为没有开放键盘
                contentParams.height = fullHeight;
            }
            this.contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;
        Rect r = new Rect();
        //获取对应区域的可视区域
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
