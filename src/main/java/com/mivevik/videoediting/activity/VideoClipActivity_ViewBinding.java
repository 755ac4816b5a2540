/*
 * Binds the views of a VideoClipActivity layout to the activity's fields with Butter Knife's
 * lookup helpers; no listeners are attached here. The constructor looks up each field by id under
 * the source view and checks its type. unbind nulls those fields and then the target, and it may
 * run only once.
 */
package com.mivevik.videoediting.activity;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.videocapturecore.FixedTextureVideoView;
import com.mivevik.videoediting.videocapturecore.NoDragSeekBar;

/**
 * Generic over the activity type so that subclasses of VideoClipActivity can reuse the same
 * bindings.
 */
public class VideoClipActivity_ViewBinding<T extends VideoClipActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: if an id is absent from the layout or its view has an incompatible
   * type, construction throws with the field's description. Fields assigned before the failure
   * stay set on the target.
   */
  public VideoClipActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvCameraSelectHint = Utils.findRequiredViewAsType(source, R.id.tv_camera_select_hint, "field 'tvCameraSelectHint'", TextView.class);
    // The declared type is checked against the view actually found, so this id must resolve to a
    // LinearLayout or one of its subclasses in the layout.
    target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", LinearLayout.class);
    target.ivVideoStopFlag = Utils.findRequiredViewAsType(source, R.id.iv_video_stop_flag, "field 'ivVideoStopFlag'", ImageView.class);
    target.rlVideoClipShow = Utils.findRequiredViewAsType(source, R.id.rl_video_clip_show, "field 'rlVideoClipShow'", RelativeLayout.class);
    target.tvClipStart = Utils.findRequiredViewAsType(source, R.id.tv_clip_start, "field 'tvClipStart'", TextView.class);
    target.tvClipDuration = Utils.findRequiredViewAsType(source, R.id.tv_clip_duration, "field 'tvClipDuration'", TextView.class);
    target.tvClipEnd = Utils.findRequiredViewAsType(source, R.id.tv_clip_end, "field 'tvClipEnd'", TextView.class);
    target.llVideoClipImg = Utils.findRequiredViewAsType(source, R.id.ll_video_clip_img, "field 'llVideoClipImg'", LinearLayout.class);
    target.hsVideoClipImgShow = Utils.findRequiredViewAsType(source, R.id.hs_video_clip_img_show, "field 'hsVideoClipImgShow'", HorizontalScrollView.class);
    target.videoNewCutTxtLeft = Utils.findRequiredViewAsType(source, R.id.video_new_cut_txt_left, "field 'videoNewCutTxtLeft'", Button.class);
    target.videoNewCutTxtRight = Utils.findRequiredViewAsType(source, R.id.video_new_cut_txt_right, "field 'videoNewCutTxtRight'", Button.class);
    target.videoNewCutRelative1 = Utils.findRequiredViewAsType(source, R.id.video_new_cut_relative1, "field 'videoNewCutRelative1'", RelativeLayout.class);
    target.ivClipRotate = Utils.findRequiredViewAsType(source, R.id.iv_clip_rotate, "field 'ivClipRotate'", ImageView.class);
    target.ivClipAdjust = Utils.findRequiredViewAsType(source, R.id.iv_clip_adjust, "field 'ivClipAdjust'", ImageView.class);
    target.videoNewCutImgLeft = Utils.findRequiredViewAsType(source, R.id.video_new_cut_img_left, "field 'videoNewCutImgLeft'", ImageView.class);
    target.videoNewCutImgRight = Utils.findRequiredViewAsType(source, R.id.video_new_cut_img_right, "field 'videoNewCutImgRight'", ImageView.class);
    // Custom widget classes are matched the same way, so the layout must inflate these exact types
    // or subclasses of them.
    target.pbClipLine = Utils.findRequiredViewAsType(source, R.id.pb_clip_line, "field 'pbClipLine'", NoDragSeekBar.class);
    target.vvVideoPreview = Utils.findRequiredViewAsType(source, R.id.vv_video_preview, "field 'vvVideoPreview'", FixedTextureVideoView.class);
    target.rlVideoFuncs = Utils.findRequiredViewAsType(source, R.id.rl_video_funcs, "field 'rlVideoFuncs'", RelativeLayout.class);
    target.guideTvPrev = Utils.findRequiredViewAsType(source, R.id.guide_tv_prev, "field 'guideTvPrev'", TextView.class);
    target.rlPosGuide = Utils.findRequiredViewAsType(source, R.id.rl_pos_guide, "field 'rlPosGuide'", RelativeLayout.class);
    target.headRightText = Utils.findRequiredViewAsType(source, R.id.head_video_right_text, "field 'headRightText'", TextView.class);
    target.ivVideoGaosiBg = Utils.findRequiredViewAsType(source, R.id.iv_video_gaosi_bg, "field 'ivVideoGaosiBg'", ImageView.class);
  }

  /**
   * No views are tracked privately and no listeners need detaching, so unbinding only clears
   * references.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // Because target is cleared at the end, a repeated unbind fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field releases the activity's hold on its views, and any later access to them
    // after unbind sees null.
    target.ivBack = null;
    target.tvCameraSelectHint = null;
    target.tvNext = null;
    target.ivVideoStopFlag = null;
    target.rlVideoClipShow = null;
    target.tvClipStart = null;
    target.tvClipDuration = null;
    target.tvClipEnd = null;
    target.llVideoClipImg = null;
    target.hsVideoClipImgShow = null;
    target.videoNewCutTxtLeft = null;
    target.videoNewCutTxtRight = null;
    target.videoNewCutRelative1 = null;
    target.ivClipRotate = null;
    target.ivClipAdjust = null;
    target.videoNewCutImgLeft = null;
    target.videoNewCutImgRight = null;
    target.pbClipLine = null;
    target.vvVideoPreview = null;
    target.rlVideoFuncs = null;
    target.guideTvPrev = null;
    target.rlPosGuide = null;
    target.headRightText = null;
    target.ivVideoGaosiBg = null;

    // Cleared last so the guard above fires on any later call.
    this.target = null;
  }
}
