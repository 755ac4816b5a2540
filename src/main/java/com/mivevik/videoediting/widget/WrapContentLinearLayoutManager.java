/*
 * Adds nothing to LinearLayoutManager. Both constructors forward unchanged, and the one-argument
 * form gives a vertical, non-reversed list.
 */
package com.mivevik.videoediting.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The editor's list layout manager; a LinearLayoutManager, which sizes a wrap_content list to its
 * rows.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
