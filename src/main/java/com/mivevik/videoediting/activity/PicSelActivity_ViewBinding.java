/*
 * Assigns PicSelActivity's eight annotated view fields from the inflated layout by id, and clears
 * them all again in unbind so the activity no longer holds the views.
 */
package com.mivevik.videoediting.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;

public class PicSelActivity_ViewBinding<T extends PicSelActivity> implements Unbinder {
  protected T target;

  public PicSelActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view with this id is missing or has another type, and
    // names the field in the message.
    target.ivCameraSelectBack = Utils.findRequiredViewAsType(source, R.id.iv_camera_select_back, "field 'ivCameraSelectBack'", ImageView.class);
    target.tvCameraSelectHint = Utils.findRequiredViewAsType(source, R.id.tv_camera_select_hint, "field 'tvCameraSelectHint'", TextView.class);
    target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", TextView.class);
    target.rlHeadSelectPath = Utils.findRequiredViewAsType(source, R.id.rl_head_select_path, "field 'rlHeadSelectPath'", RelativeLayout.class);
    target.rvPicItemEdit = Utils.findRequiredViewAsType(source, R.id.rv_pic_item_edit, "field 'rvPicItemEdit'", RecyclerView.class);
    target.rlFooterPicSelect = Utils.findRequiredViewAsType(source, R.id.rl_footer_pic_select, "field 'rlFooterPicSelect'", LinearLayout.class);
    target.gdAllPic = Utils.findRequiredViewAsType(source, R.id.gd_all_pic, "field 'gdAllPic'", GridView.class);
    target.ivCameraSelectDropdown = Utils.findRequiredViewAsType(source, R.id.iv_camera_select_dropdown, "field 'ivCameraSelectDropdown'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.ivCameraSelectBack = null;
    target.tvCameraSelectHint = null;
    target.tvNext = null;
    target.rlHeadSelectPath = null;
    target.rvPicItemEdit = null;
    target.rlFooterPicSelect = null;
    target.gdAllPic = null;
    target.ivCameraSelectDropdown = null;

    // Dropping the reference ends the link to the activity; after this the binding can't be
    // reused.
    this.target = null;
  }
}
