/*
 * Robolectric tests that drive XiActivity's first-launch consent dialog. Each test launches the
 * activity and, where a dialog should appear, finds the latest HhDialog and clicks one of its two
 * buttons by label. It then checks three results: the "isFirst" int in the "loginUser"
 * preferences, the next started activity, and whether the activity is finishing. Only the last
 * test writes the flag before launch, so it is the only one that expects no dialog.
 */
package com.mivevik.videoediting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.mivevik.videoediting.TestViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XiActivityTest {

    /**
     * The started intent's component class name is compared with this string, so the check holds
     * whether the intent names MainActivity by class or by string.
     */
    private static final String MAIN = "com.mivevik.videoediting.activity.MainActivity";

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE);
    }

    /**
     * Fails the test unless the most recent dialog is an HhDialog that is still showing, so
     * callers can search its window for buttons straight away.
     */
    private Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HhDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeingStoresTheFlagAndOpensMainByName() {
        XiActivity activity = Robolectric.buildActivity(XiActivity.class).setup().get();
        Dialog dialog = consentDialog();

        // The button is found by its visible label inside the dialog's decor view; a renamed label
        // breaks the lookup.
        TestViews.findByText(dialog.getWindow().getDecorView(), Button.class, "同意").performClick();

        assertFalse(dialog.isShowing());
        // The default of 0 makes a missing key fail, so this proves agreeing wrote exactly 1.
        assertEquals(1, prefs().getInt("isFirst", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MAIN, next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingClosesAndStoresNothing() {
        XiActivity activity = Robolectric.buildActivity(XiActivity.class).setup().get();

        TestViews.findByText(consentDialog().getWindow().getDecorView(), Button.class, "退出").performClick();

        assertTrue(activity.isFinishing());
        // Uses contains rather than getInt, so any write to the key fails the test, even a write
        // of 0.
        assertFalse(prefs().contains("isFirst"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterLaunchGoesStraightOn() {
        // commit writes synchronously, so the flag is stored before the activity's setup reads it.
        prefs().edit().putInt("isFirst", 1).commit();

        XiActivity activity = Robolectric.buildActivity(XiActivity.class).setup().get();

        // Null means no dialog was shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
