/*
 * Covers the share screen opened on an exported clip. It checks the square looping preview, the
 * share buttons that send the video to an installed app or open a store page, saving a copy to the
 * video folder, and the home button. openOnAClip gives each test a fresh one-second 320x240 clip,
 * described to the players, and a share screen set up on it. tap() clicks a view and returns the
 * intent that the click started, or null if none started.
 */
package com.mivevik.videoediting.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.TestApps;
import com.mivevik.videoediting.TestMedia;
import com.mivevik.videoediting.dialog.Share_dialog_download;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.VideoUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The share screen that the editor's export opens on its video.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String clip;
    private ShareActivity share;

    @Before
    public void openOnAClip() throws Exception {
        // Shared by the tests that compare against the clip's path or bytes.
        clip = TestMedia.clip(folder.getRoot(), "export.mp4", 320, 240, 1, true);
        TestMedia.describeToPlayers(clip);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra(VideoUtil.videoPath, clip);
        share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private Intent tap(int id) {
        share.findViewById(id).performClick();
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void theVideoPreviewsInALoopingSquare() {
        View cover = share.findViewById(R.id.activity_rl_big_show);
        int width = share.getResources().getDisplayMetrics().widthPixels;
        // Both sides of the cover equal the display width, which makes it square.
        assertEquals(width, cover.getLayoutParams().width);
        assertEquals(width, cover.getLayoutParams().height);

        VideoView preview = share.findViewById(R.id.activity_video_preview);
        assertEquals(clip, shadowOf(preview).getVideoPath());
        MediaPlayer player = new MediaPlayer();
        // Calls the preview's prepared listener with a new player, so that the looping flag can
        // only have come from the screen.
        shadowOf(preview).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
    }

    @Test
    public void eachShareButtonHandsTheVideoToItsAppOrItsStorePage() throws Exception {
        // Registers an app that accepts video sends; the later buttons' apps are not installed.
        TestApps.install("com.facebook.katana", Intent.ACTION_SEND, "video/*");
        TestApps.store();

        // An installed target gets an ACTION_SEND limited to its package, with the clip as a file
        // Uri in EXTRA_STREAM.
        Intent sent = tap(R.id.activity_layout_share_facebook);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals(Uri.fromFile(new File(clip)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // A button whose app is missing opens that app's store page instead.
        assertEquals(Uri.parse("market://details?id=com.instagram.android"),
                tap(R.id.activity_layout_share_instragm).getData());

        // Mideo missing: its download dialog, whose "go" opens its store page
        Intent offer = tap(R.id.activity_layout_share_mideo);
        assertEquals(Share_dialog_download.class.getName(), offer.getComponent().getClassName());
        Share_dialog_download download = Robolectric.buildActivity(Share_dialog_download.class, offer).setup().get();
        download.findViewById(R.id.dialoag_download_go).performClick();
        assertEquals(Uri.parse("market://details?id=com.mideo"), shadowOf(download).getNextStartedActivity().getData());
    }

    @Test
    public void saveCopiesTheVideoToTheVideoFolderAndAnnouncesIt() throws Exception {
        // Saving writes into folders under ROOT_DIR, which must exist beforehand.
        new File(AppPaths.ROOT_DIR).mkdirs();
        long before = System.currentTimeMillis();

        tap(R.id.activity_layout_share_derive);

        File saved = null;
        // The copy is named VIDEO_DIR plus the current millis plus .mp4. Every millisecond from
        // before onward is tried, and the assertion fails once the search passes the present
        // without finding the file.
        for (long ms = before; saved == null || !saved.exists(); ms++) {
            assertTrue(ms <= System.currentTimeMillis());
            saved = new File(AppPaths.VIDEO_DIR + ms + ".mp4");
        }
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(saved.toPath()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast asks the media scanner to scan the saved copy's Uri.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void homeClosesEveryScreenAndOpensHome() {
        // A screen opened earlier, so the test can see that home closes more than the share
        // screen.
        SttingActivity earlier = Robolectric.buildActivity(SttingActivity.class).setup().get();

        Intent home = tap(R.id.layout_share_iv_backs);

        // Home starts MainActivity and finishes both screens.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(earlier.isFinishing());
        assertTrue(share.isFinishing());
    }
}
