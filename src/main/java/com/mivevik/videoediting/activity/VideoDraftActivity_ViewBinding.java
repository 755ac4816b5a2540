/*
 * Connects VideoDraftActivity's view fields to views of its inflated layout: the constructor looks
 * each one up by id in the source view and assigns it, and unbind later clears the same fields and
 * drops the activity reference.
 */
package com.mivevik.videoediting.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;

public class VideoDraftActivity_ViewBinding<T extends VideoDraftActivity> implements Unbinder {
    protected T target;

    /**
     * Every lookup is required: it throws, naming the quoted field, if the id is absent or, for
     * the typed calls, the view is of another class. mRootView and mNoDataLayout are plain View
     * fields, so they need no cast.
     */
    public VideoDraftActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
        target.radioButton = Utils.findRequiredViewAsType(source, R.id.activity_drafts_switch1, "field 'radioButton'", ToggleButton.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mNoDataTv = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'mNoDataTv'", TextView.class);
        target.mNoDataLayout = Utils.findRequiredView(source, R.id.layout_no_data, "field 'mNoDataLayout'");
        target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind may run only once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The same seven fields set in the constructor are nulled here; a field added to one list
        // must be added to the other.
        target.mRootView = null;
        target.radioButton = null;
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mNoDataTv = null;
        target.mNoDataLayout = null;
        target.iv_back = null;

        // Clearing target last is what lets a second unbind be detected.
        this.target = null;
    }
}
