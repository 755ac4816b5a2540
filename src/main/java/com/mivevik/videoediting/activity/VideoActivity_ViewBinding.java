/*
 * Connects the views of a VideoActivity layout to the activity's fields and routes their clicks
 * and touches to its handler methods, using Butter Knife's helpers. The constructor looks up each
 * view by id under the source view, casts it, and stores it on the target. For the interactive
 * views it also keeps a private reference and attaches a listener that calls back into the target.
 * unbind reverses this once: it nulls the target fields, detaches every listener and drops the
 * target, so a second call fails.
 */
package com.mivevik.videoediting.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.videocapturecore.VideoFocusView;
import com.mivevik.videoediting.videocapturecore.VideoPreviewView;
import com.mivevik.videoediting.videocapturecore.VideoProgressView;

/**
 * Generic over the activity type so that a subclass of VideoActivity can be bound by the same
 * code; every assigned field and handler must be reachable from the binding's package.
 */
public class VideoActivity_ViewBinding<T extends VideoActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect that it has already
   * run.
   */
  protected T target;

  /**
   * Private copies of the views that received listeners, kept apart from the target's fields
   * because unbind nulls those fields first and still needs these views to detach their listeners.
   */
  private View captureBackView;

  private View flashView;

  private View countdownView;

  private View focusTouchView;

  private View rotationView;

  private View deleteVideoView;

  private View startCaptureView;

  private View finishCaptureView;

  private View shadeClickView;

  /**
   * Every lookup is required, so a layout missing any of these ids, or holding one with an
   * incompatible type, makes construction throw. The exception message carries the description
   * string, which names the field and handler involved.
   */
  public VideoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener, and the description names both so a
    // failure points at each use of the id.
    view = Utils.findRequiredView(source, R.id.iv_camera_select_back, "field 'ivCameraSelectBack' and method 'onCaptureBackBtnClick'");
    target.ivCameraSelectBack = Utils.castView(view, R.id.iv_camera_select_back, "field 'ivCameraSelectBack'", ImageView.class);
    captureBackView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap on back triggers
    // onCaptureBackBtnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCaptureBackBtnClick(v);
      }
    });
    // Views without handlers are bound in a single typed lookup and get no private reference,
    // since nothing has to be detached from them later.
    target.tvCameraSelectHint = Utils.findRequiredViewAsType(source, R.id.tv_camera_select_hint, "field 'tvCameraSelectHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_tool_flash, "field 'ivToolFlash' and method 'onRecorderFlashlightBtnClick'");
    target.ivToolFlash = Utils.castView(view, R.id.iv_tool_flash, "field 'ivToolFlash'", ImageView.class);
    flashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecorderFlashlightBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_tool_countdown, "field 'ivToolCountdown' and method 'onCountDownBtnClick'");
    target.ivToolCountdown = Utils.castView(view, R.id.iv_tool_countdown, "field 'ivToolCountdown'", ImageView.class);
    countdownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCountDownBtnClick(v);
      }
    });
    target.rlHeadSelectPath = Utils.findRequiredViewAsType(source, R.id.rl_head_select_path, "field 'rlHeadSelectPath'", RelativeLayout.class);
    target.vpvCaptureVideo = Utils.findRequiredViewAsType(source, R.id.vpv_capture_video, "field 'vpvCaptureVideo'", VideoPreviewView.class);
    view = Utils.findRequiredView(source, R.id.video_focus_view, "field 'videoFocusView' and method 'onSquareFocusViewTouch'");
    target.videoFocusView = Utils.castView(view, R.id.video_focus_view, "field 'videoFocusView'", VideoFocusView.class);
    focusTouchView = view;
    // Touch events are not debounced: every MotionEvent is passed through, because focus handling
    // needs the full down, move and up sequence.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The handler's boolean is returned unchanged, so the target decides whether the event is
        // consumed; returning false here stops the later events of the gesture reaching this
        // listener.
        return target.onSquareFocusViewTouch(v, event);
      }
    });
    target.recorderHandlArea = Utils.findRequiredViewAsType(source, R.id.recorder_handl_area, "field 'recorderHandlArea'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_tool_rotation, "field 'ivToolRotation' and method 'onSwitchCameraBtnClick'");
    target.ivToolRotation = Utils.castView(view, R.id.iv_tool_rotation, "field 'ivToolRotation'", ImageView.class);
    rotationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchCameraBtnClick(v);
      }
    });
    target.ivToolMusicSel = Utils.findRequiredViewAsType(source, R.id.iv_tool_music_sel, "field 'ivToolMusicSel'", ImageView.class);
    target.tvAddMusicName = Utils.findRequiredViewAsType(source, R.id.tv_add_music_name, "field 'tvAddMusicName'", TextView.class);
    target.rlToolMusicSel = Utils.findRequiredViewAsType(source, R.id.rl_tool_music_sel, "field 'rlToolMusicSel'", LinearLayout.class);
    target.rlAddMusic = Utils.findRequiredViewAsType(source, R.id.rl_add_music, "field 'rlAddMusic'", RelativeLayout.class);
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
    target.flCaptureVideo = Utils.findRequiredViewAsType(source, R.id.fl_capture_video, "field 'flCaptureVideo'", FrameLayout.class);
    target.vpvCaptureProgress = Utils.findRequiredViewAsType(source, R.id.vpv_capture_progress, "field 'vpvCaptureProgress'", VideoProgressView.class);
    target.tvCaptureTime = Utils.findRequiredViewAsType(source, R.id.tv_capture_time, "field 'tvCaptureTime'", TextView.class);
    target.ivRecordingHint = Utils.findRequiredViewAsType(source, R.id.iv_recording_hint, "field 'ivRecordingHint'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_tool_delvideo, "field 'ivToolDelvideo' and method 'onRecorderCancelBtnClick'");
    target.ivToolDelvideo = Utils.castView(view, R.id.iv_tool_delvideo, "field 'ivToolDelvideo'", ImageView.class);
    deleteVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecorderCancelBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_start_capture, "field 'ivStartCapture' and method 'onRecorderVideoTouch'");
    target.ivStartCapture = Utils.castView(view, R.id.iv_start_capture, "field 'ivStartCapture'", ImageView.class);
    startCaptureView = view;
    // The capture button uses a raw touch listener rather than a click, so the target sees press
    // and release separately.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onRecorderVideoTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_capture_finish, "field 'ivCaptureFinish' and method 'onRecorderOKBtnClick'");
    target.ivCaptureFinish = Utils.castView(view, R.id.iv_capture_finish, "field 'ivCaptureFinish'", ImageView.class);
    finishCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecorderOKBtnClick(v);
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.rlCaptrueFuncs = Utils.findRequiredViewAsType(source, R.id.rl_captrue_funcs, "field 'rlCaptrueFuncs'", RelativeLayout.class);
    // The shade is stored as a plain View with no cast, so any view type under this id is
    // accepted.
    view = Utils.findRequiredView(source, R.id.activity_video_shade, "field 'shadeView' and method 'onTobShade'");
    target.shadeView = view;
    shadeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTobShade(v);
      }
    });
  }

  /**
   * Must be called at most once, after construction has fully succeeded; the private view fields
   * are dereferenced without null checks.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A second call lands here because the last step below clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCameraSelectBack = null;
    target.tvCameraSelectHint = null;
    target.ivToolFlash = null;
    target.ivToolCountdown = null;
    target.rlHeadSelectPath = null;
    target.vpvCaptureVideo = null;
    target.videoFocusView = null;
    target.recorderHandlArea = null;
    target.ivToolRotation = null;
    target.ivToolMusicSel = null;
    target.tvAddMusicName = null;
    target.rlToolMusicSel = null;
    target.rlAddMusic = null;
    target.tvCountDown = null;
    target.flCaptureVideo = null;
    target.vpvCaptureProgress = null;
    target.tvCaptureTime = null;
    target.ivRecordingHint = null;
    target.ivToolDelvideo = null;
    target.ivStartCapture = null;
    target.ivCaptureFinish = null;
    target.rootView = null;
    target.rlCaptrueFuncs = null;
    target.shadeView = null;

    // Clearing each listener drops the anonymous callback, which holds a reference to the
    // activity, so the views no longer keep it reachable. Click views get setOnClickListener(null)
    // and touch views setOnTouchListener(null), matching how each was attached.
    captureBackView.setOnClickListener(null);
    captureBackView = null;
    flashView.setOnClickListener(null);
    flashView = null;
    countdownView.setOnClickListener(null);
    countdownView = null;
    focusTouchView.setOnTouchListener(null);
    focusTouchView = null;
    rotationView.setOnClickListener(null);
    rotationView = null;
    deleteVideoView.setOnClickListener(null);
    deleteVideoView = null;
    startCaptureView.setOnTouchListener(null);
    startCaptureView = null;
    finishCaptureView.setOnClickListener(null);
    finishCaptureView = null;
    shadeClickView.setOnClickListener(null);
    shadeClickView = null;

    // Cleared last so that a throw partway through leaves the target set.
    this.target = null;
  }
}
