/*
 * Exercises the settings screen through the "settings" shared preferences. The watermark switch
 * toggles "vide_watermark". The quality entry stays locked until a share through the share dialog
 * stores "vide_quality" as 0; after that, a popup picker stores the chosen level and relabels the
 * entry. Rating stores "is_praise" as false and opens the app's store page, and about-us loads a
 * privacy page with a back button. tapOpen clicks a view, checks the started intent's class, and
 * builds and shows that screen, so flows through several dialog activities are driven one step at
 * a time.
 */
package com.mivevik.videoediting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.TestApps;
import com.mivevik.videoediting.dialog.Stting_dialgo_quality;
import com.mivevik.videoediting.dialog.Stting_dialog_Praise;
import com.mivevik.videoediting.dialog.Stting_dialog_share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen: watermark, the quality lock and its unlock by sharing, rating, about us.
 */
@RunWith(RobolectricTestRunner.class)
public class SttingActivityTest {

    /**
     * The preference file the settings screen and its dialogs write to.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Taps the view and gives the screen that the tap opened, made and shown. */
    private static <T extends Activity> T tapOpen(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        // The intent is consumed here, so a later tap on the same screen returns only its own
        // intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /**
     * The label shows the quality level, e.g. "Low" while locked and "High" after the higher
     * option is picked.
     */
    private static String quality(Activity settings) {
        return ((TextView) settings.findViewById(R.id.avtivity_stting_text_need)).getText().toString();
    }

    @Test
    public void theWatermarkSwitchStoresItsState() {
        SttingActivity settings = Robolectric.buildActivity(SttingActivity.class).setup().get();

        // Each default passed to getBoolean is the opposite of the expected value, so the
        // assertions prove a value was written: the first click stores false, the second stores
        // true.
        settings.findViewById(R.id.activity_stting_switch1).performClick();
        assertFalse(prefs().getBoolean("vide_watermark", true));
        settings.findViewById(R.id.activity_stting_switch1).performClick();
        assertTrue(prefs().getBoolean("vide_watermark", false));
    }

    @Test
    public void sharingUnlocksTheQualityWhichThenPicksAndLabels() throws Exception {
        // Two send targets for plain text, so the share grid has two cells.
        ComponentName mail = TestApps.install("com.example.mail", Intent.ACTION_SEND, "text/plain");
        ComponentName chat = TestApps.install("com.example.chat", Intent.ACTION_SEND, "text/plain");
        // The controller is kept so the screen can be paused and resumed after the unlock.
        ActivityController<SttingActivity> controller = Robolectric.buildActivity(SttingActivity.class).setup();
        SttingActivity settings = controller.get();
        assertEquals("Low", quality(settings));
        // The share entry opens the same share dialog; it is closed at once without sharing, and
        // the quality stays locked.
        tapOpen(settings, R.id.activity_stting_share, Stting_dialog_share.class).finish();

        // locked: the entry offers to unlock by sharing, and OK opens the share grid
        Stting_dialgo_quality unlock = tapOpen(settings, R.id.activity_stting_vide, Stting_dialgo_quality.class);
        // OK on the unlock offer finishes it and opens the share grid.
        Stting_dialog_share share = tapOpen(unlock, R.id.dialoag_share_ok, Stting_dialog_share.class);
        assertTrue(unlock.isFinishing());
        RecyclerView grid = share.findViewById(R.id.main_rv);
        assertEquals(2, grid.getChildCount());
        // The test does not fix the order of the targets, so the chat app's cell is looked up by
        // package.
        int chatAt = share.shareTargets.get(0).activityInfo.packageName.equals(chat.getPackageName()) ? 0 : 1;
        grid.getChildAt(chatAt).performClick();

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send is addressed to the chat app's own component, and the dialog finishes.
        assertEquals(chat, sent.getComponent());
        assertEquals("Make videos with this free video editor: https://app.example/share",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
        // The completed share stores quality level 0.
        assertEquals(0, prefs().getInt("vide_quality", -1));

        // unlocked: the entry opens the picker, whose choice is stored and labels the entry
        controller.pause().resume();
        settings.findViewById(R.id.activity_stting_vide).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ((RadioButton) picker.getContentView().findViewById(R.id.activity_stting_higher)).performClick();
        assertFalse(picker.isShowing());
        assertEquals(2, prefs().getInt("vide_quality", -1));
        assertEquals("High", quality(settings));
    }

    @Test
    public void ratingStoresItAndOpensThisAppsStorePage() throws Exception {
        TestApps.store();
        SttingActivity settings = Robolectric.buildActivity(SttingActivity.class).setup().get();
        Stting_dialog_Praise rate = tapOpen(settings, R.id.activity_stting_evaluation, Stting_dialog_Praise.class);

        // Tapping the rating image stores false under "is_praise", opens the store page for this
        // package and finishes the dialog.
        rate.findViewById(R.id.dialoag_praise_imageView).performClick();

        assertFalse(prefs().getBoolean("is_praise", true));
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + settings.getPackageName()), store.getData());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void aboutUsShowsThePrivacyPageAndGoesBack() {
        SttingActivity settings = Robolectric.buildActivity(SttingActivity.class).setup().get();
        PrivacytermsActivity privacy = tapOpen(settings, R.id.activity_stting_us, PrivacytermsActivity.class);

        // The about-us screen's web view loads the privacy page, and its back button finishes the
        // screen.
        WebView page = privacy.findViewById(R.id.privacyterms_wv);
        assertEquals("http://www.videoapp.example/static/privacy_policies.html", shadowOf(page).getLastLoadedUrl());
        privacy.findViewById(R.id.layout_privacyterms_iv_back).performClick();
        assertTrue(privacy.isFinishing());
    }
}
