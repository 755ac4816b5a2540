/*
 * Butter Knife view binding for PicEditActivity. The constructor looks up twenty-three views by id
 * in source, casts each to its class and stores it in the activity's matching field. unbind sets
 * the same fields back to null. Every view is required, so binding throws if the layout lacks one
 * of these ids or holds a view of another class under it.
 */
package com.mivevik.videoediting.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.videocapturecore.transition.TransitionImageView;
import com.mivevik.videoediting.widget.MyRadioGroup;
import com.mivevik.videoediting.widget.PicEditImageView;

public class PicEditActivity_ViewBinding<T extends PicEditActivity> implements Unbinder {
  protected T target;

  /**
   * Field types must match the classes passed here. For example, tvNext receives a LinearLayout,
   * and ivPicEditShow, ivTransPreview and ivTransPreviewSec receive the app's PicEditImageView and
   * TransitionImageView widgets. Changing a field's declared type in PicEditActivity therefore
   * means changing its class here as well.
   */
  public PicEditActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvCameraSelectHint = Utils.findRequiredViewAsType(source, R.id.tv_camera_select_hint, "field 'tvCameraSelectHint'", TextView.class);
    target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", LinearLayout.class);
    target.ivPicEditShow = Utils.findRequiredViewAsType(source, R.id.iv_pic_edit_show, "field 'ivPicEditShow'", PicEditImageView.class);
    target.ivPicEditFuncDirection = Utils.findRequiredViewAsType(source, R.id.iv_pic_edit_func_direction, "field 'ivPicEditFuncDirection'", ImageView.class);
    target.ivPicEditFuncDelete = Utils.findRequiredViewAsType(source, R.id.iv_pic_edit_func_delete, "field 'ivPicEditFuncDelete'", ImageView.class);
    target.ivPicEditFuncScale = Utils.findRequiredViewAsType(source, R.id.iv_pic_edit_func_scale, "field 'ivPicEditFuncScale'", ImageView.class);
    target.rlPicEditBigShow = Utils.findRequiredViewAsType(source, R.id.rl_pic_edit_big_show, "field 'rlPicEditBigShow'", RelativeLayout.class);
    // Binding only assigns references: no adapter, layout manager or listener is set on
    // rvPicEditSmallShow or on any other view here.
    target.rvPicEditSmallShow = Utils.findRequiredViewAsType(source, R.id.rv_pic_edit_small_show, "field 'rvPicEditSmallShow'", RecyclerView.class);
    target.guideTvPrev = Utils.findRequiredViewAsType(source, R.id.guide_tv_prev, "field 'guideTvPrev'", TextView.class);
    target.rlPosGuide = Utils.findRequiredViewAsType(source, R.id.rl_pos_guide, "field 'rlPosGuide'", RelativeLayout.class);
    target.rlPicFuncs = Utils.findRequiredViewAsType(source, R.id.rl_pic_funcs, "field 'rlPicFuncs'", RelativeLayout.class);
    target.rlSingleImg = Utils.findRequiredViewAsType(source, R.id.rl_single_img, "field 'rlSingleImg'", RelativeLayout.class);
    target.rbTransScale = Utils.findRequiredViewAsType(source, R.id.rb_trans_scale, "field 'rbTransScale'", RadioButton.class);
    target.rbTransTran = Utils.findRequiredViewAsType(source, R.id.rb_trans_tran, "field 'rbTransTran'", RadioButton.class);
    target.rbTransGradient = Utils.findRequiredViewAsType(source, R.id.rb_trans_gradient, "field 'rbTransGradient'", RadioButton.class);
    // rgTransition is bound as the app's MyRadioGroup, not as RadioGroup. The four rbTrans buttons
    // are bound separately as plain RadioButton fields.
    target.rgTransition = Utils.findRequiredViewAsType(source, R.id.rg_transition, "field 'rgTransition'", MyRadioGroup.class);
    target.ivTransPreview = Utils.findRequiredViewAsType(source, R.id.iv_trans_preview, "field 'ivTransPreview'", TransitionImageView.class);
    target.ivTransPreviewSec = Utils.findRequiredViewAsType(source, R.id.iv_trans_preview_sec, "field 'ivTransPreviewSec'", TransitionImageView.class);
    target.rbTransAngle = Utils.findRequiredViewAsType(source, R.id.rb_trans_angle, "field 'rbTransAngle'", RadioButton.class);
    target.rlTransitionEffect = Utils.findRequiredViewAsType(source, R.id.rl_transition_effect, "field 'rlTransitionEffect'", RelativeLayout.class);
    target.pbTransitionLoad = Utils.findRequiredViewAsType(source, R.id.pb_transition_load, "field 'pbTransitionLoad'", ProgressBar.class);
    target.rlPicOpt = Utils.findRequiredViewAsType(source, R.id.rl_pic_opt, "field 'rlPicOpt'", RelativeLayout.class);
  }

  /**
   * Clears every field set in the constructor, in the same order, and then drops target. A second
   * call throws IllegalStateException because target is already null, so it must be called only
   * once per binding.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.tvCameraSelectHint = null;
    target.tvNext = null;
    target.ivPicEditShow = null;
    target.ivPicEditFuncDirection = null;
    target.ivPicEditFuncDelete = null;
    target.ivPicEditFuncScale = null;
    target.rlPicEditBigShow = null;
    target.rvPicEditSmallShow = null;
    target.guideTvPrev = null;
    target.rlPosGuide = null;
    target.rlPicFuncs = null;
    target.rlSingleImg = null;
    target.rbTransScale = null;
    target.rbTransTran = null;
    target.rbTransGradient = null;
    target.rgTransition = null;
    target.ivTransPreview = null;
    target.ivTransPreviewSec = null;
    target.rbTransAngle = null;
    target.rlTransitionEffect = null;
    target.pbTransitionLoad = null;
    target.rlPicOpt = null;

    this.target = null;
  }
}
