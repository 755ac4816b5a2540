/*
 * Reserves space through getItemOffsets and paints it in onDraw: a bottom strip under each child
 * and a right strip beside it. The size is 0 until setDividerSize is called, so by default no
 * space is reserved.
 */
package com.mivevik.videoediting.adapter.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a grid's dividers in one colour: below every cell, and right of every cell but those of the
 * last column, each dividerSize pixels wide.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private int dividerSize;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    public GridDividerDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setDividerSize(int px) {
        this.dividerSize = px;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With spanCount 3, position 5 lands in column 2, the last one, and so gets no right
        // offset.
        int column = parent.getChildAdapterPosition(view) % spanCount;
        outRect.set(0, 0, column < spanCount - 1 ? dividerSize : 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            canvas.drawRect(bounds.left, child.getBottom(), bounds.right, bounds.bottom, paint);
            // The right strip stops at the child's bottom, leaving the corner to the bottom strip
            // so it is not painted twice.
            canvas.drawRect(child.getRight(), bounds.top, bounds.right, child.getBottom(), paint);
        }
    }
}
