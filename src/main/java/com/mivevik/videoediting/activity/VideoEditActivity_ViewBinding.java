/*
 * Binds the view fields of VideoEditActivity to views in its layout by id, and clears them again.
 * The constructor must run against an inflated layout that contains every listed id, because each
 * lookup is required and also checks the view's class. unbind then nulls the same fields and the
 * binder's own target, after which the activity's view fields are null and unbind cannot be
 * repeated.
 */
package com.mivevik.videoediting.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.videocapturecore.NoClickSeekBar;
import com.mivevik.videoediting.videocapturecore.ScrollCanViewPager;
import com.mivevik.videoediting.videocapturecore.SlipButton;
import com.mivevik.videoediting.widget.EditIframeRecycleView;
import com.lansosdk.box.MediaPoolView;

public class VideoEditActivity_ViewBinding<T extends VideoEditActivity> implements Unbinder {
    protected T target;

    /**
     * target is stored first so unbind can reach the same activity later.
     */
    public VideoEditActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call throws, naming the quoted field, if the id is missing
        // or the view cannot be cast to the class given, so every class here must match the one
        // declared in the layout.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.tvCameraSelectHint = Utils.findRequiredViewAsType(source, R.id.tv_camera_select_hint, "field 'tvCameraSelectHint'", TextView.class);
        // tvNext is bound as a LinearLayout, not a TextView, so code using it must treat it as a
        // container.
        target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", LinearLayout.class);
        // rvFrames is the app's own EditIframeRecycleView and vvVideoPreview the library class
        // MediaPoolView; the layout must declare these exact classes or the cast fails.
        target.rvFrames = Utils.findRequiredViewAsType(source, R.id.rv_frames, "field 'rvFrames'", EditIframeRecycleView.class);
        target.vvVideoPreview = Utils.findRequiredViewAsType(source, R.id.vv_video_preview, "field 'vvVideoPreview'", MediaPoolView.class);
        target.tvSoundName = Utils.findRequiredViewAsType(source, R.id.tv_sound_name, "field 'tvSoundName'", TextView.class);
        target.sbSoundSwitch = Utils.findRequiredViewAsType(source, R.id.sb_sound_switch, "field 'sbSoundSwitch'", SlipButton.class);
        target.llSoundtrack = Utils.findRequiredViewAsType(source, R.id.ll_soundtrack, "field 'llSoundtrack'", LinearLayout.class);
        target.ivToolPlayState = Utils.findRequiredViewAsType(source, R.id.iv_tool_play_state, "field 'ivToolPlayState'", ImageView.class);
        target.rlVideoEditShow = Utils.findRequiredViewAsType(source, R.id.rl_video_edit_show, "field 'rlVideoEditShow'", RelativeLayout.class);
        // The filter, scene, music and text lists are four separate RecyclerViews, each under its
        // own id.
        target.rvFilterList = Utils.findRequiredViewAsType(source, R.id.rv_filter_list, "field 'rvFilterList'", RecyclerView.class);
        target.rvSceneList = Utils.findRequiredViewAsType(source, R.id.rv_scene_list, "field 'rvSceneList'", RecyclerView.class);
        target.rvMusicList = Utils.findRequiredViewAsType(source, R.id.rv_music_list, "field 'rvMusicList'", RecyclerView.class);
        target.rvTextList = Utils.findRequiredViewAsType(source, R.id.rv_text_list, "field 'rvTextList'", RecyclerView.class);
        // viewPager is bound as the app's ScrollCanViewPager class rather than a plain ViewPager.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ScrollCanViewPager.class);
        target.ivKeybroad = Utils.findRequiredViewAsType(source, R.id.iv_keybroad, "field 'ivKeybroad'", ImageView.class);
        target.ivTextType = Utils.findRequiredViewAsType(source, R.id.iv_text_type, "field 'ivTextType'", ImageView.class);
        target.ivTextColor = Utils.findRequiredViewAsType(source, R.id.iv_text_color, "field 'ivTextColor'", ImageView.class);
        target.tvTextFinish = Utils.findRequiredViewAsType(source, R.id.tv_text_finish, "field 'tvTextFinish'", TextView.class);
        target.rvFontTypeList = Utils.findRequiredViewAsType(source, R.id.rv_font_type_list, "field 'rvFontTypeList'", RecyclerView.class);
        target.rvFontColorList = Utils.findRequiredViewAsType(source, R.id.rv_font_color_list, "field 'rvFontColorList'", RecyclerView.class);
        target.rlFontEditFuns = Utils.findRequiredViewAsType(source, R.id.rl_font_edit_funs, "field 'rlFontEditFuns'", RelativeLayout.class);
        target.llTextEditFuncs = Utils.findRequiredViewAsType(source, R.id.ll_text_edit_funcs, "field 'llTextEditFuncs'", LinearLayout.class);
        // llRoot is bound as a RelativeLayout.
        target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", RelativeLayout.class);
        // pbClipLine and sbSoundSwitch are custom classes from the app's videocapturecore package
        // and need those exact classes in the layout.
        target.pbClipLine = Utils.findRequiredViewAsType(source, R.id.pb_clip_line, "field 'pbClipLine'", NoClickSeekBar.class);
        target.flProgressBarRoot = Utils.findRequiredViewAsType(source, R.id.fl_progress_bar_root, "field 'flProgressBarRoot'", FrameLayout.class);
        target.llBottomFuncs = Utils.findRequiredViewAsType(source, R.id.ll_bottom_funcs, "field 'llBottomFuncs'", LinearLayout.class);
        target.ivSelFontStroke = Utils.findRequiredViewAsType(source, R.id.iv_sel_font_stroke, "field 'ivSelFontStroke'", ImageView.class);
        target.rvFontStrokeColorList = Utils.findRequiredViewAsType(source, R.id.rv_font_stroke_color_list, "field 'rvFontStrokeColorList'", RecyclerView.class);
        // rlFontEditColorFuns is bound as a LinearLayout.
        target.rlFontEditColorFuns = Utils.findRequiredViewAsType(source, R.id.rl_font_edit_color_funs, "field 'rlFontEditColorFuns'", LinearLayout.class);
        target.tabStickerLayout = Utils.findRequiredViewAsType(source, R.id.tab_sticker_layout, "field 'tabStickerLayout'", TabLayout.class);
        target.vpStikcerSelect = Utils.findRequiredViewAsType(source, R.id.vp_stikcer_select, "field 'vpStikcerSelect'", ViewPager.class);
        target.llStickerList = Utils.findRequiredViewAsType(source, R.id.ll_sticker_list, "field 'llStickerList'", LinearLayout.class);
        // bottomBat and headRightText have names that differ from their ids,
        // activity_layout_viewedit_rg and head_video_right_text, so search by id when tracing them
        // in the layout.
        target.bottomBat = Utils.findRequiredViewAsType(source, R.id.activity_layout_viewedit_rg, "field 'bottomBat'", RadioGroup.class);
        target.headRightText = Utils.findRequiredViewAsType(source, R.id.head_video_right_text, "field 'headRightText'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because target was cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // All thirty-five fields set in the constructor are nulled here in the same order; a field
        // added to one list must be added to the other.
        target.ivBack = null;
        target.tvCameraSelectHint = null;
        target.tvNext = null;
        target.rvFrames = null;
        target.vvVideoPreview = null;
        target.tvSoundName = null;
        target.sbSoundSwitch = null;
        target.llSoundtrack = null;
        target.ivToolPlayState = null;
        target.rlVideoEditShow = null;
        target.rvFilterList = null;
        target.rvSceneList = null;
        target.rvMusicList = null;
        target.rvTextList = null;
        target.viewPager = null;
        target.ivKeybroad = null;
        target.ivTextType = null;
        target.ivTextColor = null;
        target.tvTextFinish = null;
        target.rvFontTypeList = null;
        target.rvFontColorList = null;
        target.rlFontEditFuns = null;
        target.llTextEditFuncs = null;
        target.llRoot = null;
        target.pbClipLine = null;
        target.flProgressBarRoot = null;
        target.llBottomFuncs = null;
        target.ivSelFontStroke = null;
        target.rvFontStrokeColorList = null;
        target.rlFontEditColorFuns = null;
        target.tabStickerLayout = null;
        target.vpStikcerSelect = null;
        target.llStickerList = null;
        target.bottomBat = null;
        target.headRightText = null;

        // Dropping the activity reference lets it be collected even if this binder object is still
        // held.
        this.target = null;
    }
}
