/*
 * Connects SttingActivity's annotated fields to views in a given view tree, then disconnects them.
 * The constructor finds each view by id under source and assigns it, cast to the field's type.
 * unbind nulls those fields and throws if it is called a second time.
 */
package com.mivevik.videoediting.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;

public class SttingActivity_ViewBinding<T extends SttingActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a repeat call.
   */
  protected T target;

  public SttingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws IllegalStateException naming the quoted field if
    // the id is absent or the view has another type.
    target.mTogBtn = Utils.findRequiredViewAsType(source, R.id.activity_stting_switch1, "field 'mTogBtn'", ToggleButton.class);
    target.stting_vide = Utils.findRequiredViewAsType(source, R.id.activity_stting_vide, "field 'stting_vide'", RelativeLayout.class);
    target.stting_share = Utils.findRequiredViewAsType(source, R.id.activity_stting_share, "field 'stting_share'", RelativeLayout.class);
    target.stting_evaluation = Utils.findRequiredViewAsType(source, R.id.activity_stting_evaluation, "field 'stting_evaluation'", RelativeLayout.class);
    target.stting_stting_us = Utils.findRequiredViewAsType(source, R.id.activity_stting_us, "field 'stting_stting_us'", RelativeLayout.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mBack'", ImageView.class);
    target.text_video = Utils.findRequiredViewAsType(source, R.id.avtivity_stting_text_video, "field 'text_video'", TextView.class);
    target.text_need = Utils.findRequiredViewAsType(source, R.id.avtivity_stting_text_need, "field 'text_need'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind after the bindings are gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTogBtn = null;
    target.stting_vide = null;
    target.stting_share = null;
    target.stting_evaluation = null;
    target.stting_stting_us = null;
    target.mBack = null;
    target.text_video = null;
    target.text_need = null;

    // Dropping the reference lets the guard above catch later calls.
    this.target = null;
  }
}
