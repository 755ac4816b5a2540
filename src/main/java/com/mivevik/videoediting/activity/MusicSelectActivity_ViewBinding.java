/*
 * Butter Knife view binding for MusicSelectActivity: the constructor fills the activity's six view
 * fields from the inflated layout, and unbind clears them again. The fields are assigned directly,
 * so they must stay non-private and in the same package.
 */
package com.mivevik.videoediting.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.widget.RecyclerTabLayout;

public class MusicSelectActivity_ViewBinding<T extends MusicSelectActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredViewAsType throws if an id is missing from source or the view is not of the given
   * class, so the layout and the field types must match.
   */
  public MusicSelectActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivVideoEditBack = Utils.findRequiredViewAsType(source, R.id.iv_video_edit_back, "field 'ivVideoEditBack'", ImageView.class);
    target.tvVideoEditHint = Utils.findRequiredViewAsType(source, R.id.tv_video_edit_hint, "field 'tvVideoEditHint'", TextView.class);
    target.ivVideoEditOk = Utils.findRequiredViewAsType(source, R.id.iv_video_edit_ok, "field 'ivVideoEditOk'", ImageView.class);
    target.vpMusicSelect = Utils.findRequiredViewAsType(source, R.id.vp_music_select, "field 'vpMusicSelect'", ViewPager.class);
    target.recyclerTabLayout = Utils.findRequiredViewAsType(source, R.id.recycler_tab_layout, "field 'recyclerTabLayout'", RecyclerTabLayout.class);
    target.llRecommendRoot = Utils.findRequiredViewAsType(source, R.id.ll_recommend_root, "field 'llRecommendRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // A second call to unbind finds target already null and throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivVideoEditBack = null;
    target.tvVideoEditHint = null;
    target.ivVideoEditOk = null;
    target.vpMusicSelect = null;
    target.recyclerTabLayout = null;
    target.llRecommendRoot = null;

    this.target = null;
  }
}
