/*
 * Tests picking a stored video and cutting it. TestMediaStore supplies videos to the select
 * screen, whose grid and folder drop-down are checked; the clip screen's handles, rotation and fit
 * modes are driven by touch and clicks; and the cut's output is inspected with ffprobe and a small
 * ffmpeg crop. Scans and cuts run on worker threads, so each step waits through idleUntil for a
 * visible result. SlowStore holds the scan partway through to check the drop-down before the scan
 * ends.
 */
package com.mivevik.videoediting.activity;

import static com.mivevik.videoediting.TestMediaStore.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.TestMedia;
import com.mivevik.videoediting.TestMediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The home "upload" job: pick a video of the phone's, cut a span of it into a square and edit it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void installTheMediaStore() {
        // Clears rows left by earlier tests and registers a fresh store.
        TestMediaStore.install();
    }

    /** A noisy (so over 100 KiB) clip dir/name in the media store, with a frame for its thumbnail. */
    private String storedClip(String dir, String name, int seconds) throws Exception {
        File parent = new File(folder.getRoot(), dir);
        parent.mkdirs();
        // testsrc and noise form one lavfi graph, so a single input gives a moving, noisy picture.
        String path = TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds
                + ",noise=alls=40:allf=t", "-pix_fmt", "yuv420p", new File(parent, name).getPath());
        // The stored length comes from ffprobe, so 3.0 s gives 3000.
        TestMediaStore.add("video", path, (long) (TestMedia.duration(path) * 1000));
        // Registers a 32x32 frame at time 1 for the path, which the shadow retriever returns for
        // this file.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        return path;
    }

    @Test
    public void listsTheLongEnoughVideosByFolderAndOpensTheChosenOneToClip() throws Exception {
        storedClip("Camera", "a.mp4", 3);
        String movie = storedClip("Movies", "b.mp4", 3);
        storedClip("Camera", "short.mp4", 1);
        VideoSelectActivity screen = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        final GridView grid = screen.findViewById(R.id.gd_all_video);

        // the 1 s video is left out; each cell gets its video's frame
        idleUntil(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.iv_video_item)).getDrawable() != null);
        assertEquals(2, grid.getAdapter().getCount());

        screen.findViewById(R.id.tv_camera_select_hint).performClick();
        // Entry 0 is all videos, so Movies is entry 2.
        assertEquals("All videos 2;Camera 1;Movies 1;", TestMediaStore.folders());
        TestMediaStore.pickFolder(2);
        idleUntil(() -> grid.getChildCount() == 1);
        assertEquals("Movies", ((TextView) screen.findViewById(R.id.tv_camera_select_hint)).getText());

        // Cell 0 of the filtered grid holds only b.mp4.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent clip = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(movie, clip.getStringExtra(VideoUtil.videoPath));
    }

    /** The store, its scan held after the first video until let go: a phone with many videos. */
    public static class SlowStore extends TestMediaStore {
        /**
         * Static, so the test can reach the instance Robolectric creates; both latches are set
         * before the provider is registered.
         */
        static CountDownLatch firstDone;
        static CountDownLatch letGo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new CursorWrapper(super.query(uri, projection, selection, args, order)) {
                @Override
                public boolean moveToNext() {
                    // Each call signals firstDone and blocks on letGo; once letGo reaches zero,
                    // both calls return at once, so only the calls made before the release wait.
                    firstDone.countDown();
                    try {
                        letGo.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    return super.moveToNext();
                }
            };
        }
    }

    @Test
    public void theFoldersShowOnceTheScanIsDone() throws Exception {
        storedClip("Camera", "a.mp4", 3);
        storedClip("Movies", "b.mp4", 3);
        SlowStore.firstDone = new CountDownLatch(1);
        SlowStore.letGo = new CountDownLatch(1);
        // Registering again under "media" puts the slow store in place of the one @Before set up,
        // over the same static rows.
        Robolectric.setupContentProvider(SlowStore.class, "media");
        VideoSelectActivity screen = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        // Waits up to 60 s for the scan to reach the cursor; the result of await is not checked.
        SlowStore.firstDone.await(60, TimeUnit.SECONDS);

        // during the scan the drop-down gives no half list
        screen.findViewById(R.id.tv_camera_select_hint).performClick();
        // Released only after the tap, so the tap sees the unfinished scan.
        SlowStore.letGo.countDown();
        assertEquals(screen.getString(R.string.no_video_datas), ShadowToast.getTextOfLatestToast());
        final GridView grid = screen.findViewById(R.id.gd_all_video);
        idleUntil(() -> grid.getChildCount() == 2);
        screen.findViewById(R.id.tv_camera_select_hint).performClick();
        assertEquals("All videos 2;Camera 1;Movies 1;", TestMediaStore.folders());
    }

    /** Opens the clip screen on the clip and lets its player prepare. */
    private static ActivityController<VideoClipActivity> openClipScreen(String clip) throws Exception {
        TestMedia.describeToPlayers(clip);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipActivity.class);
        intent.putExtra(VideoUtil.videoPath, clip);
        ActivityController<VideoClipActivity> controller = Robolectric.buildActivity(VideoClipActivity.class, intent).setup();
        // 200 ms of looper time lets the shadow player prepare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    /** Taps "next" and gives the screen the editor opens with, once the cut is made. */
    private static Intent next(VideoClipActivity screen) throws Exception {
        screen.findViewById(R.id.tv_next).performClick();
        // The editor intent appears once the worker's cut is done; peek leaves it in place for
        // getNextStartedActivity.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void drag(View handle, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down, one move and up, all at y 10 and at the same time; the handle moves by toX -
        // fromX, so 10 to 70 is 60 px to the right.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void cutsTheSpanBetweenTheHandlesIntoASquareForTheEditor() throws Exception {
        String clip = TestMedia.clip(folder.getRoot(), "clip.mp4", 320, 240, 6, true);
        ActivityController<VideoClipActivity> controller = openClipScreen(clip);
        VideoClipActivity screen = controller.get();
        assertEquals("6s", ((TextView) screen.findViewById(R.id.tv_clip_end)).getText());

        // 6000 ms over the 280 px track: 21.4 ms a pixel; the left handle 60 px in starts the span
        // at 1.29 s, the right one 60 px in ends it at 4.71 s
        drag(screen.findViewById(R.id.video_new_cut_txt_left), 10, 70);
        drag(screen.findViewById(R.id.video_new_cut_txt_right), 70, 10);
        // The texts show whole seconds: a 1.29 s start, a span of 4.71 - 1.29 = 3.43 s and a 4.71
        // s end read as 1s, 3s and 4s.
        assertEquals("1s 3s 4s", ((TextView) screen.findViewById(R.id.tv_clip_start)).getText() + " "
                + ((TextView) screen.findViewById(R.id.tv_clip_duration)).getText() + " "
                + ((TextView) screen.findViewById(R.id.tv_clip_end)).getText());
        // Rotation is set before the cut and checked again after the return from the editor.
        screen.findViewById(R.id.iv_clip_rotate).performClick();

        Intent editor = next(screen);
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(AppPaths.CLIP_FILE, editor.getStringExtra(VideoUtil.videoPath));
        // The cut is always a 480x480 square, whatever the 320x240 source.
        assertEquals("480x480", TestMedia.size(AppPaths.CLIP_FILE));
        // The 3.43 s span within 0.1 s.
        assertEquals(3.43, TestMedia.duration(AppPaths.CLIP_FILE), 0.1);

        // back from the editor the preview is still turned, and so is the cut: fitted with padding
        // (two taps), the turned 360x480 picture leaves the right edge black (unturned, it is white)
        controller.pause().resume();
        screen.findViewById(R.id.iv_clip_adjust).performClick();
        screen.findViewById(R.id.iv_clip_adjust).performClick();
        next(screen);
        // x 470 lies near the right edge at mid height.
        assertEquals("black", grey(AppPaths.CLIP_FILE, 470, 240));
        controller.pause();
    }

    @Test
    public void aShortVideosSpanTakesItsShareOfTheTrack() throws Exception {
        String clip = TestMedia.clip(folder.getRoot(), "clip.mp4", 320, 240, 3, true);
        int ms = TestMedia.describeToPlayers(clip);
        VideoClipActivity screen = openClipScreen(clip).get();

        // the left handle 60 px in leaves 220 of the 280 px track: that share of the clip
        drag(screen.findViewById(R.id.video_new_cut_txt_left), 10, 70);
        next(screen);
        // With ms at 3000, 220 * 3000 / 280 is 2357 in integer maths, which gives 2.357 s;
        // multiplying first keeps the division from rounding the share down to zero.
        assertEquals(220 * ms / 280 / 1000.0, TestMedia.duration(AppPaths.CLIP_FILE), 0.05);
    }

    @Test
    public void aVideoUnderASecondShowsItsOneFrameOnTheTrack() throws Exception {
        String clip = TestMedia.clip(folder.getRoot(), "clip.mp4", 320, 240, 0.5, true);
        // A frame at time 0, where the half-second clip's only frames start.
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ActivityController<VideoClipActivity> controller = openClipScreen(clip);
        ViewGroup track = controller.get().findViewById(R.id.ll_video_clip_img);
        // taken once, not again and again until memory runs out
        for (int i = 0; i < 50 && track.getChildCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
        // Exactly one child: the single frame.
        assertEquals(1, track.getChildCount());
    }

    /** The grey level at x, y of the video's first frame: "black" or "picture". */
    private String grey(String video, int x, int y) throws Exception {
        // A fresh empty file in the temporary folder, which ffmpeg overwrites because of -y.
        File pixel = folder.newFile();
        // Crops a 2x2 block at x, y from the first frame as raw 8-bit grey, so byte 0 is the level
        // of the block's top-left pixel.
        TestMedia.ffmpeg("-i", video, "-vf", "crop=2:2:" + x + ":" + y, "-frames:v", "1", "-f", "rawvideo",
                "-pix_fmt", "gray", pixel.getPath());
        // Levels above 30 out of 255 count as picture; anything at or below counts as black.
        return (Files.readAllBytes(pixel.toPath())[0] & 0xff) > 30 ? "picture" : "black";
    }

    @Test
    public void blurAndPaddingModesGiveSquaresAndAFailedCutSaysSo() throws Exception {
        String clip = TestMedia.clip(folder.getRoot(), "clip.mp4", 320, 240, 3, true);
        ActivityController<VideoClipActivity> controller = openClipScreen(clip);
        VideoClipActivity screen = controller.get();
        View adjust = screen.findViewById(R.id.iv_clip_adjust);

        // blurred background (one tap), then fit with padding (two: a cut puts the mode back to 0):
        // above the fitted 480x360 picture the one is blurred picture, the other black
        for (int taps = 1; taps <= 2; taps++) {
            for (int i = 0; i < taps; i++) {
                adjust.performClick();
            }
            // Deleted first, so the checks read this round's output and not the previous one.
            new File(AppPaths.CLIP_FILE).delete();
            next(screen);
            assertEquals("480x480", TestMedia.size(AppPaths.CLIP_FILE));
            // y 10 lies in the band above the fitted 480x360 picture, which spans y 60 to 420.
            assertEquals(taps == 1 ? "picture" : "black", grey(AppPaths.CLIP_FILE, 240, 10));
        }

        // the video is gone by the time of the cut
        new File(clip).delete();
        screen.findViewById(R.id.tv_next).performClick();
        // Waits for any toast, since no editor opens when the cut fails.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.video_clip_error), ShadowToast.getTextOfLatestToast());
        // No screen is started after the failed cut.
        assertNull(shadowOf(screen).getNextStartedActivity());
        controller.pause();
    }
}
