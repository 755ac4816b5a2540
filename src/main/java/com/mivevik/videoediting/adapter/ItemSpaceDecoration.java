package com.mivevik.videoediting.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpaceDecoration extends RecyclerView.ItemDecoration{

    private int spacing;

    public ItemSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Items for which parent.getChildAdapterPosition returns non-zero get a left gap of spacing pixels. No other
        // side is changed.
        if (parent.getChildAdapterPosition(view) !=0) {
            outRect.left =spacing;
        }
    }
}
