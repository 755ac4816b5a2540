/*
 * Opens each screen the way the app reaches it, either from the main screen's tiles or from an
 * intent carrying a video path. Each time it checks that a view from the screen's layout exists
 * and that the screen did not finish. Setup grants camera, audio and storage permissions and
 * registers one back-facing camera, which the capture screen needs in order to open. tap() clicks
 * and returns the intent it started, and open() checks that intent's target class before building
 * the screen through setup.
 */
package com.mivevik.videoediting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.GridView;
import android.widget.SeekBar;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.TestMedia;
import com.mivevik.videoediting.adapter.VideoGridAdapter;
import com.mivevik.videoediting.util.VideoUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/**
 * Each screen opens from its real entry with its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Holds the generated clip.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void grantAndAddACamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A single camera at index 0, facing back.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Opens the screen the intent names, checks it is the expected one and still open. */
    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Drains posted work so that a screen finishing itself from a callback is caught by the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static Intent tap(Activity from, int id) {
        from.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each tap yields its own intent.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void eachTileOpensItsScreen() {
        // Every tile is tapped on this one main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(open(tap(main, R.id.activity_main_frame_0), SttingActivity.class).findViewById(R.id.activity_stting_us));
        assertNotNull(open(tap(main, R.id.activity_main_relativelayout_drafts), VideoDraftActivity.class)
                .findViewById(R.id.swipe_refresh_layout));
        assertNotNull(open(tap(main, R.id.activity_main_relativelayout_gallery), PicSelActivity.class)
                .findViewById(R.id.gd_all_pic));
        GridView videos = open(tap(main, R.id.activity_main_relativelayout_upload), VideoSelectActivity.class)
                .findViewById(R.id.gd_all_video);
        // The video picker's grid uses VideoGridAdapter.
        assertTrue(videos.getAdapter() instanceof VideoGridAdapter);
        VideoActivity capture = open(tap(main, R.id.activity_main_relativelayout_video), VideoActivity.class);
        assertNotNull(capture.findViewById(R.id.vpv_capture_video));
    }

    @Test
    public void theEditorOpensOnAClipAndShareOnAFile() throws Exception {
        String clip = TestMedia.clip(folder.getRoot(), "clip.mp4", 320, 240, 2, true);
        // The clip's duration in ms is what the timeline's maximum must equal.
        int ms = TestMedia.describeToPlayers(clip);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
        intent.putExtra(VideoUtil.videoPath, clip);

        // The editor sets its player's source 100 ms after it is made; it resumes after that.
        ActivityController<VideoEditActivity> editor = Robolectric.buildActivity(VideoEditActivity.class, intent)
                .create().start().postCreate(null);
        // Advances the main looper the 100 ms before resume, so the source is set when the screen
        // resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        editor.resume().visible();
        assertFalse(editor.get().isFinishing());
        assertNotNull(editor.get().findViewById(R.id.vv_video_preview));
        // the clip is prepared: the timeline spans it
        assertEquals(ms, ((SeekBar) editor.get().findViewById(R.id.pb_clip_line)).getMax());
        // The editor is torn down before the share screen opens on the same clip.
        editor.pause().stop().destroy();

        intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra(VideoUtil.videoPath, clip);
        ShareActivity share = open(intent, ShareActivity.class);
        // The share screen keeps the path it was given in videoPath.
        assertEquals(clip, share.videoPath);
    }
}
