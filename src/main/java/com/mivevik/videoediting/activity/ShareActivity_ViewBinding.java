/*
 * Connects ShareActivity's annotated fields to views in a given view tree, then disconnects them.
 * The constructor looks up each view by id under source, casts it to the field's declared type,
 * and stores it in the activity. unbind nulls the same fields and refuses to run twice.
 */
package com.mivevik.videoediting.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;

public class ShareActivity_ViewBinding<T extends ShareActivity> implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the bindings as cleared.
   */
  protected T target;

  public ShareActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws IllegalStateException when the id is missing or
    // the view has the wrong type. The quoted field text is used in that error message.
    target.facebook = Utils.findRequiredViewAsType(source, R.id.activity_layout_share_facebook, "field 'facebook'", ImageView.class);
    target.instragm = Utils.findRequiredViewAsType(source, R.id.activity_layout_share_instragm, "field 'instragm'", ImageView.class);
    target.youtube = Utils.findRequiredViewAsType(source, R.id.activity_layout_share_youtube, "field 'youtube'", ImageView.class);
    target.whatsapp = Utils.findRequiredViewAsType(source, R.id.activity_layout_share_whatsapp, "field 'whatsapp'", ImageView.class);
    target.messager = Utils.findRequiredViewAsType(source, R.id.activity_layout_share_messager, "field 'messager'", ImageView.class);
    target.mideo = Utils.findRequiredViewAsType(source, R.id.activity_layout_share_mideo, "field 'mideo'", ImageView.class);
    target.derive = Utils.findRequiredViewAsType(source, R.id.activity_layout_share_derive, "field 'derive'", ImageView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.activity_layout_share_more, "field 'more'", ImageView.class);
    target.videoCover = Utils.findRequiredViewAsType(source, R.id.activity_rl_big_show, "field 'videoCover'", RelativeLayout.class);
    // Every field that ShareActivity annotates with @BindView gets one lookup here.
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.activity_video_preview, "field 'mPreview'", VideoView.class);
    target.mPlay = Utils.findRequiredViewAsType(source, R.id.activity_share_play_im, "field 'mPlay'", ImageView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.layout_share_iv_back, "field 'back'", TextView.class);
    target.backs = Utils.findRequiredViewAsType(source, R.id.layout_share_iv_backs, "field 'backs'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.facebook = null;
    target.instragm = null;
    target.youtube = null;
    target.whatsapp = null;
    target.messager = null;
    target.mideo = null;
    target.derive = null;
    target.more = null;
    target.videoCover = null;
    target.mPreview = null;
    target.mPlay = null;
    target.back = null;
    target.backs = null;

    // Clearing target is what makes the guard above reject later calls.
    this.target = null;
  }
}
