package com.mivevik.videoediting.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;

/**
 * 黄油刀的注解
 */
public class VideoSelectActivity_ViewBinding<T extends VideoSelectActivity> implements Unbinder {
  protected T target;

  /**
   * Looks up each bound view in source by id. The quoted field names appear in the exception
   * thrown when a view is missing or has the wrong type.
   */
  public VideoSelectActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivCameraSelectBack = Utils.findRequiredViewAsType(source, R.id.iv_camera_select_back, "field 'ivCameraSelectBack'", ImageView.class);
    target.tvCameraSelectHint = Utils.findRequiredViewAsType(source, R.id.tv_camera_select_hint, "field 'tvCameraSelectHint'", TextView.class);
    target.ivCameraSelectDropdown = Utils.findRequiredViewAsType(source, R.id.iv_camera_select_dropdown, "field 'ivCameraSelectDropdown'", ImageView.class);
    target.gdAllVideo = Utils.findRequiredViewAsType(source, R.id.gd_all_video, "field 'gdAllVideo'", GridView.class);
    target.ivPicSelectOk = Utils.findRequiredViewAsType(source, R.id.iv_pic_select_ok, "field 'ivPicSelectOk'", ImageView.class);
    target.rlVideoHead = Utils.findRequiredViewAsType(source, R.id.rl_video_head, "field 'rlVideoHead'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.ivCameraSelectBack = null;
    target.tvCameraSelectHint = null;
    target.ivCameraSelectDropdown = null;
    target.gdAllVideo = null;
    target.ivPicSelectOk = null;
    target.rlVideoHead = null;

    // Clearing target marks the binding as spent.
    this.target = null;
  }
}
