/*
 * Robolectric tests that launch MainActivity and check what it does by itself: it starts the
 * rating prompt on every fourth launch, handles the stored language and the sticker list, and
 * shows a hint on the first Back press. Each launch builds a fresh activity through setup, which
 * runs create, start and resume. The test then reads from the activity's shadow the intent it
 * started, if any. The "settings" preferences last across launches within one test, so the launch
 * count builds up and the tests read the keys back afterwards.
 */
package com.mivevik.videoediting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.dialog.Stting_dialog_Praise;
import com.mivevik.videoediting.util.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The home screen's own jobs on launch and Back (its tiles: ScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the same preferences file the activity reads, so a value committed here is seen by
     * the next launch in the same test.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Launches the home screen; gives the screen it started, or null. */
    private static Intent launch() {
        // setup() drives the activity through create, start and resume, so whatever it starts on
        // launch is already recorded when the shadow is asked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * An empty file is enough, because the tests only check whether it still exists after a
     * launch; the parent folders are made first so createNewFile has somewhere to write.
     */
    private static File stickerList() throws Exception {
        File file = new File(AppPaths.STICKER_FILE);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void theRatingPromptOpensOnEveryFourthLaunchWhileNotRated() {
        // Launches one to three start nothing.
        for (int i = 1; i < 4; i++) {
            assertNull(launch());
        }
        // The fourth launch starts the rating prompt.
        assertEquals(Stting_dialog_Praise.class.getName(), launch().getComponent().getClassName());
        // Launches five to seven start nothing again.
        for (int i = 5; i < 8; i++) {
            assertNull(launch());
        }
        // With is_praise stored as false, the eighth launch starts nothing, and the stored counter
        // then reads 9.
        prefs().edit().putBoolean("is_praise", false).commit();
        assertNull(launch());
        assertEquals(9, prefs().getInt("no_praise_number", 0));
    }

    @Test
    public void aNewListedLanguageDropsTheStickerListAndIsStored() throws Exception {
        // On a first launch the activity stores the device language, "en" under Robolectric's
        // default locale.
        launch();
        assertEquals("en", prefs().getString("language", ""));
        // Storing "zh" makes the next launch see a language change; that launch deletes the
        // sticker list and stores "en" again.
        prefs().edit().putString("language", "zh").commit();
        File stickers = stickerList();

        launch();

        assertFalse(stickers.exists());
        assertEquals("en", prefs().getString("language", ""));
    }

    @Test
    @Config(qualifiers = "fr")
    public void aNewUnlistedLanguageChangesNothing() throws Exception {
        // Under the "fr" qualifier a stored "zh" is a change too, yet the sticker list survives
        // and "zh" stays, so "fr" is not one of the languages the activity acts on.
        prefs().edit().putString("language", "zh").commit();
        File stickers = stickerList();

        launch();

        assertTrue(stickers.exists());
        assertEquals("zh", prefs().getString("language", ""));
    }

    @Test
    public void theFirstBackShowsTheExitHint() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // One Back press only shows the exit hint; the activity must not be finishing after it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(main.getString(R.string.the_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
