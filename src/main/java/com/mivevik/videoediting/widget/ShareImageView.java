/*
 * Behaves as an ImageView whose measure pass uses the height spec for both width and height.
 */
package com.mivevik.videoediting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShareImageView extends ImageView{

    public ShareImageView(Context context) {
        super(context);
    }

    public ShareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed twice, so the width gets the height's constraint.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
