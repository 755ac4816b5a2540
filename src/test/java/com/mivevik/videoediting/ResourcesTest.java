/*
 * Loads the app's resources under Robolectric through a context themed with AppTheme: layouts
 * through LayoutInflater, animations through AnimationUtils, images through BitmapFactory and
 * getDrawable. It also reads generated R fields to pin styleable indexes. Any resource that is
 * missing, malformed or reordered makes the matching test throw or fail an assertion.
 */
package com.mivevik.videoediting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Wrapping the application in AppTheme makes theme attributes in layouts and drawables resolve
     * against that theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** Every layout of the app inflates with its view classes. */
    @Test
    public void everyLayoutInflates() {
        // The list is written by hand, so a new layout is checked only once it is added here. The
        // last entry comes from the demo module's R.
        int[] layouts = {R.layout.activity_mains, R.layout.activity_stting, R.layout.layout_popupwindow,
                R.layout.activity_privacyterms, R.layout.activity_video_draft, R.layout.stting_dialog_share_dj,
                R.layout.stting_dialog_praise_dj, R.layout.stting_dialog_mideo_dj, R.layout.stting_dialgo_share,
                R.layout.item_dialog_stting_share, R.layout.activity_pics_select, R.layout.activity_scan_all_video,
                R.layout.video_edit_progress_bar, R.layout.progress_nonum, R.layout.pop_close_capture_new,
                R.layout.pop_video_dirs_select, R.layout.layout_guide, R.layout.layout_guide_left_music,
                R.layout.layout_guide_left_anim, R.layout.layout_guide_transition_change,
                R.layout.layout_capture_video_notice, R.layout.layout_guide_right, R.layout.guide_edit_sticker,
                R.layout.item_pic_grid, R.layout.item_pic_sel_recycler, R.layout.item_pic_edit_recycler,
                R.layout.item_scan_result_dirs, R.layout.item_video_clip_img, R.layout.item_edit_frame,
                R.layout.layout_edit_adapter, R.layout.layout_edit_stikcer_adapter, R.layout.item_edit_funcs_filter,
                R.layout.item_edit_funcs_text, R.layout.item_edit_funcs_font_type_sel,
                R.layout.item_edit_funcs_font_color_sel, R.layout.layout_classify_music, R.layout.activity_share,
                R.layout.layout_adapter_videodraft_item, R.layout.layout_pic_edit, R.layout.progress_havenum,
                R.layout.item_edit_text, R.layout.item_edit_funcs_music, R.layout.item_edit_funcs_scene,
                R.layout.item_edit_funcs_sticker, R.layout.item_recommend_music_details, R.layout.activity_video_clip,
                R.layout.layout_music_selection, R.layout.activity_video_edit, R.layout.item_video_grid, R.layout.activity_video_capture,
                com.lansoeditor.demo.R.layout.file_explore_item};
        // The inflater comes from the themed context, so every inflated view sees AppTheme.
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int layout : layouts) {
            // A FrameLayout parent with attachToRoot false lets the root's layout_ attributes be
            // applied without attaching the view. An unknown view class or a bad attribute throws
            // here.
            assertNotNull(inflater.inflate(layout, new FrameLayout(context), false));
        }
    }

    /** The transitions, the countdown, the list entry and the popups load their animations. */
    @Test
    public void everyAnimationLoads() throws IllegalAccessException {
        int count = 0;
        // Reflection over the generated R.anim fields finds the animations by name instead of
        // listing them.
        for (Field field : R.anim.class.getFields()) {
            // Only names starting with anim or popup_ are loaded and counted; other anim resources
            // are skipped.
            if (field.getName().startsWith("anim") || field.getName().startsWith("popup_")) {
                assertNotNull(AnimationUtils.loadAnimation(context, field.getInt(null)));
                count++;
            }
        }
        // Pins the count at 18, so adding or removing a matching animation means changing this
        // number. A deleted file would otherwise pass unnoticed.
        assertEquals(18, count);
    }

    /** The sticker box decodes its corner icons and the text sticker its background as bitmaps. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decodedArtIsBitmapsAndThePlayingMarkAnimates() {
        // NATIVE graphics mode makes BitmapFactory really decode the files, so a null here means
        // the image could not be decoded.
        Resources res = context.getResources();
        for (int id : new int[] {R.mipmap.icon_tool_box_change, R.mipmap.icon_tool_box_delete,
                R.mipmap.icon_tool_box_edit, R.drawable.testbg}) {
            assertNotNull(BitmapFactory.decodeResource(res, id));
        }
        // music_playing must inflate as an AnimationDrawable, meaning a frame animation list.
        assertTrue(res.getDrawable(R.drawable.music_playing, null) instanceof AnimationDrawable);
    }

    /** TasksProgressView and AutoscaleEditText read their attributes by these indexes. */
    @Test
    public void styleablesKeepTheOrderTheWidgetsRead() {
        // Each index is the attr's position in the generated declare-styleable array, which
        // follows the attrs' order in the XML.
        int[] progress = {R.styleable.TasksProgressView_tpvRadius, R.styleable.TasksProgressView_tpvStrokeWidth,
                R.styleable.TasksProgressView_tpvCircleColor, R.styleable.TasksProgressView_tpvRingColor,
                R.styleable.TasksProgressView_tpvTextColor, R.styleable.TasksProgressView_tpvTextSize,
                R.styleable.TasksProgressView_tpvShowText};
        int[] text = {R.styleable.AutoscaleEditText_aetLinesLimit, R.styleable.AutoscaleEditText_aetTextScale,
                R.styleable.AutoscaleEditText_aetAnimationDuration};
        // Each index must equal its place in these lists, so reordering the attrs in the XML fails
        // here.
        for (int i = 0; i < progress.length; i++) {
            assertEquals(i, progress[i]);
        }
        for (int i = 0; i < text.length; i++) {
            assertEquals(i, text[i]);
        }
    }
}
