/*
 * Drives the picture-to-video flow under Robolectric with native graphics. Generated JPEGs are
 * registered in a fake media store. The picker screen lists them by folder and selects them. The
 * editor screen turns, fits, pans and deletes pictures, then saves transition frames and a video.
 * Every test builds its pictures with pictures(), which writes under the per-test temporary folder
 * and adds each file to the TestMediaStore that installTheMediaStore put in place before the test.
 * Picker tests go through openPicker and tapPicture, while editor tests skip the picker with
 * openEditor. Background work is awaited with idleUntil conditions or bounded polling loops.
 */
package com.mivevik.videoediting.activity;

import static com.mivevik.videoediting.TestMediaStore.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.ShadowRenderEncoder;
import com.mivevik.videoediting.ShadowRenderMuxer;
import com.mivevik.videoediting.TestMedia;
import com.mivevik.videoediting.TestMediaStore;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.videocapturecore.transition.AngleTransition;
import com.mivevik.videoediting.videocapturecore.transition.ImageTransition;
import com.mivevik.videoediting.videocapturecore.transition.RotateTransition;
import com.mivevik.videoediting.videocapturecore.transition.ScaleTransition;
import com.mivevik.videoediting.videocapturecore.transition.TranslateTransition;
import com.mivevik.videoediting.videocapturecore.transition.TransitionImageView;
import com.mivevik.videoediting.widget.PicEditImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The home "gallery" job: pick the phone's pictures, edit them and animate them into a video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    /**
     * Gives each test a fresh root for its generated pictures; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before every test, so the store exists before any pictures() call adds to it.
     */
    @Before
    public void installTheMediaStore() {
        TestMediaStore.install();
    }

    /** count test pictures (JPEGs of the size) dir/p_01.jpg... in the media store, in that order. */
    private ArrayList<String> pictures(String dir, int count, String size) throws Exception {
        File parent = new File(folder.getRoot(), dir);
        parent.mkdirs();
        // testsrc at one frame per second for count seconds yields count frames, and the image2
        // pattern numbers them from 1. For example, count 4 writes p_01.jpg to p_04.jpg.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=1:duration=" + count,
                new File(parent, "p_%02d.jpg").getPath());
        ArrayList<String> paths = new ArrayList<String>();
        // Starts at 1 to match ffmpeg's numbering; paths.get(i - 1) is the path just added, so the
        // store receives them in file order.
        for (int i = 1; i <= count; i++) {
            paths.add(new File(parent, String.format("p_%02d.jpg", i)).getPath());
            TestMediaStore.add("images", paths.get(i - 1), 0);
        }
        return paths;
    }

    /**
     * Waits for both the adapter count and the laid-out child count to reach listed, because
     * tapPicture reaches cells through getChildAt and needs them laid out.
     */
    private static PicSelActivity openPicker(int listed) throws Exception {
        PicSelActivity screen = Robolectric.buildActivity(PicSelActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gd_all_pic);
        idleUntil(() -> grid.getAdapter().getCount() == listed && grid.getChildCount() == listed);
        return screen;
    }

    /**
     * i is a child index, so it equals the adapter position only while the grid is unscrolled.
     * Idling the main looper afterwards lets the selection's UI updates land before the next
     * assertion.
     */
    private static void tapPicture(PicSelActivity screen, int i) {
        GridView grid = screen.findViewById(R.id.gd_all_pic);
        grid.getChildAt(i).findViewById(R.id.iv_pic_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Next button's text carries the number of selected pictures, e.g. "4" after one of five
     * is removed.
     */
    private static CharSequence selectedCount(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_next)).getText();
    }

    @Test
    public void picksPicturesByFolderAndScalesTheChosenOnesForTheEditor() throws Exception {
        // The 8x8 picture is also filed under Camera, yet the expected counts are 6 in all and 4
        // in Camera, so the picker must leave it out.
        pictures("Camera", 4, "320x240");
        List<String> shots = pictures("Shots", 2, "320x240");
        TestMediaStore.add("images", TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=8x8", "-frames:v", "1",
                new File(folder.getRoot(), "Camera/tiny.jpg").getPath()), 0);
        PicSelActivity screen = openPicker(6);
        GridView grid = screen.findViewById(R.id.gd_all_pic);

        // folders() reports the listed folder names and counts in order, so pickFolder(2) chooses
        // the third entry, Shots.
        screen.findViewById(R.id.tv_camera_select_hint).performClick();
        assertEquals("All pictures 6;Camera 4;Shots 2;", TestMediaStore.folders());
        TestMediaStore.pickFolder(2);
        idleUntil(() -> grid.getChildCount() == 2);
        assertEquals(shots, Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
        // The dropdown reopens the list, and entry 0 returns to all six pictures.
        screen.findViewById(R.id.iv_camera_select_dropdown).performClick();
        TestMediaStore.pickFolder(0);
        idleUntil(() -> grid.getChildCount() == 6);

        for (int i = 0; i < 5; i++) {
            tapPicture(screen, i);
        }
        RecyclerView strip = screen.findViewById(R.id.rv_pic_item_edit);
        assertEquals(5, strip.getAdapter().getItemCount());
        idleUntil(() -> strip.getChildCount() == 5);
        // the strip's delete lets the first one go; the sixth takes its place
        strip.getChildAt(0).findViewById(R.id.iv_pic_del).performClick();
        assertEquals("4", selectedCount(screen));
        tapPicture(screen, 5);
        assertEquals("5", selectedCount(screen));
        List<Object> chosen = new ArrayList<Object>();
        for (int i = 1; i < 6; i++) {
            chosen.add(grid.getAdapter().getItem(i));
        }

        // Next shows a progress dialog while the chosen pictures are scaled, and only then starts
        // the editor for a result.
        screen.findViewById(R.id.tv_next).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(VideoUtil.requestCodeClip, editor.requestCode);
        assertEquals(PicEditActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(chosen, new ArrayList<Object>(editor.intent.getStringArrayListExtra(VideoUtil.picEditSrcKey)));
        // picSelFinishKey holds the scaled copies, named by position in the album folder: index 4
        // becomes temp_004.jpeg.
        ArrayList<String> scaled = editor.intent.getStringArrayListExtra(VideoUtil.picSelFinishKey);
        // A 320x240 picture whose short side becomes 320 is scaled by 320/240, so its long side
        // becomes 426.67, which rounds to 427.
        assertEquals(AppPaths.ALBUM_DIR + "/temp_004.jpeg", scaled.get(4));
        // the short side scaled to the screen's width
        assertEquals("427x320", TestMedia.size(scaled.get(4)));

        // the editor kept the last three
        Intent back = new Intent().putStringArrayListExtra("imgspath", new ArrayList<String>(
                editor.intent.getStringArrayListExtra(VideoUtil.picEditSrcKey).subList(2, 5)));
        // Even with RESULT_CANCELED, the "imgspath" list sent back replaces the picker's
        // selection. The three paths give a count of 3 and a strip of three.
        shadowOf(screen).receiveResult(editor.intent, Activity.RESULT_CANCELED, back);
        assertEquals("3", selectedCount(screen));
        assertEquals(3, strip.getAdapter().getItemCount());
    }

    @Test
    public void choosesFiveToFifteenPictures() throws Exception {
        // Sixteen pictures are listed so that one tap can go past the limit of fifteen.
        pictures("Camera", 16, "320x240");
        PicSelActivity screen = openPicker(16);

        for (int i = 0; i < 4; i++) {
            tapPicture(screen, i);
        }
        // With four chosen, Next is refused with the too-few toast.
        screen.findViewById(R.id.tv_next).performClick();
        assertEquals(screen.getString(R.string.less_pic_sel_hint), ShadowToast.getTextOfLatestToast());
        for (int i = 4; i < 16; i++) {
            tapPicture(screen, i);
        }
        // The sixteenth tap shows the limit toast and the count stays at 15. No activity has
        // started, because Next was refused.
        assertEquals(screen.getString(R.string.most_pic_sel_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("15", selectedCount(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The media store, its scan held after the first picture until go counts down. */
    public static class HeldStore extends TestMediaStore {
        /**
         * Static latches are shared by every HeldStore instance, and once counted down they stay
         * open. held tells the test that the scan has read its first row.
         */
        static final CountDownLatch held = new CountDownLatch(1);
        /**
         * Releases the held scan; the 20-second await bounds the wait if go is never counted down.
         */
        static final CountDownLatch go = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Wraps the store's cursor so that only a move off the first row blocks. Before the
            // first move the position is -1, so one picture is read and the scan then stops.
            return new CursorWrapper(super.query(uri, projection, selection, args, order)) {
                @Override
                public boolean moveToNext() {
                    if (getPosition() == 0) {
                        held.countDown();
                        try {
                            go.await(20, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag that catching InterruptedException
                            // cleared.
                            Thread.currentThread().interrupt();
                        }
                    }
                    return super.moveToNext();
                }
            };
        }
    }

    @Test
    public void theFoldersOfferOnlyAFinishedScan() throws Exception {
        pictures("Camera", 2, "320x240");
        pictures("Shots", 1, "320x240");
        // Registers HeldStore as the provider for the "media" authority, so the picker's query
        // goes through the blocking cursor.
        Robolectric.setupContentProvider(HeldStore.class, "media");
        PicSelActivity screen = Robolectric.buildActivity(PicSelActivity.class).setup().get();
        // Ensures the scan has really stopped mid-way before the folder list is tried.
        assertTrue(HeldStore.held.await(20, TimeUnit.SECONDS));
        // While the scan is held, the folder selector offers no folders and only shows a toast.
        screen.findViewById(R.id.tv_camera_select_hint).performClick();
        assertEquals("No Pic Datas", ShadowToast.getTextOfLatestToast());

        HeldStore.go.countDown();
        GridView grid = screen.findViewById(R.id.gd_all_pic);
        // After release, all three pictures appear and the folder list has its counts.
        idleUntil(() -> grid.getChildCount() == 3);
        screen.findViewById(R.id.tv_camera_select_hint).performClick();
        assertEquals("All pictures 3;Camera 2;Shots 1;", TestMediaStore.folders());
    }

    @Test
    public void picturesScaledAfterThePickerClosedOpenNoEditor() throws Exception {
        pictures("Camera", 5, "320x240");
        ActivityController<PicSelActivity> closed = Robolectric.buildActivity(PicSelActivity.class).setup();
        PicSelActivity screen = closed.get();
        GridView grid = screen.findViewById(R.id.gd_all_pic);
        idleUntil(() -> grid.getChildCount() == 5);
        for (int i = 0; i < 5; i++) {
            tapPicture(screen, i);
        }
        screen.findViewById(R.id.tv_next).performClick();
        // The private handler is read by reflection before the destroy, so it can still be watched
        // afterwards.
        Handler handler = ReflectionHelpers.getField(screen, "handler");
        closed.pause().stop().destroy();
        // Polls for up to 20 s until a message with what 20485 is queued on that handler. It then
        // drains the looper and checks that the destroyed screen started nothing.
        for (long end = System.currentTimeMillis() + 20000; !handler.hasMessages(20485); Thread.sleep(10)) {
            assertTrue("the pictures scaled", System.currentTimeMillis() < end);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void aTransitionStoppedBeforeItPlaysEndsItsThread() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        ImageView[] views = {new ImageView(screen), new ImageView(screen)};
        List<String> frames = Arrays.asList("frame_000.jpeg", "frame_001.jpeg");
        // Two transition types are given, one per frame name.
        ArrayList<Integer> types = new ArrayList<>(Arrays.asList(0, 1));
        ScaleTransition scale = new ScaleTransition(screen, views[0], frames, types);
        TranslateTransition translate = new TranslateTransition(screen, views, frames, types);
        RotateTransition rotate = new RotateTransition(screen, views, frames, types);
        AngleTransition angle = new AngleTransition(screen, views, frames, types);
        scale.start();
        translate.start();
        rotate.start();
        angle.start();
        for (ImageTransition transition : Arrays.asList(scale, translate, rotate, angle)) {
            // Each transition is stopped straight after start. The join has a 2-second limit, so a
            // play thread that never ends fails the assertion instead of hanging the test.
            transition.stop();
            transition.playThread.join(2000);
            assertFalse(transition.getClass().getSimpleName(), transition.playThread.isAlive());
        }
    }

    /**
     * Passes the same list under both keys, as if the picker had scaled nothing.
     */
    private static PicEditActivity openEditor(ArrayList<String> pictures) {
        // the picker has made the album folder
        new File(AppPaths.ALBUM_DIR).mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicEditActivity.class);
        intent.putStringArrayListExtra(VideoUtil.picSelFinishKey, new ArrayList<String>(pictures));
        intent.putStringArrayListExtra(VideoUtil.picEditSrcKey, new ArrayList<String>(pictures));
        return Robolectric.buildActivity(PicEditActivity.class, intent).setup().get();
    }

    /**
     * A RecyclerView binds only positions near the screen, so it scrolls first and waits until the
     * holder for i exists before clicking its image.
     */
    private static void tapInStrip(PicEditActivity screen, int i) throws Exception {
        RecyclerView strip = screen.findViewById(R.id.rv_pic_edit_small_show);
        strip.scrollToPosition(i);
        idleUntil(() -> strip.findViewHolderForAdapterPosition(i) != null);
        strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_pic_edit_recycler_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intrinsic width of the shown drawable distinguishes the original, turned and fitted
     * states.
     */
    private static int shownWidth(PicEditActivity screen) {
        return ((PicEditImageView) screen.findViewById(R.id.iv_pic_edit_show)).getDrawable().getIntrinsicWidth();
    }

    @Test
    @Config(shadows = {ShadowRenderMuxer.class, ShadowRenderEncoder.class})
    public void theFramesFollowATurnMadeWhileTheyAreSavedAndHoldPicturesSmallerThanTheScreen() throws Exception {
        // Five 1280x960 pictures plus one 240x180 one show that a picture smaller than the screen
        // still gives a full-size frame.
        ArrayList<String> pictures = pictures("Camera", 5, "1280x960");
        pictures.addAll(pictures("Small", 1, "240x180"));
        PicEditActivity screen = openEditor(pictures);
        // Choosing the translate transition starts saving frames, and the spinner hides when they
        // are ready.
        screen.findViewById(R.id.rb_trans_tran).performClick();
        View spinner = screen.findViewById(R.id.pb_transition_load);
        idleUntil(() -> spinner.getVisibility() == View.GONE);
        File first = new File(AppPaths.ALBUM_DIR + "/frame_000.jpeg");
        // Keeps frame_000 as first saved, to show that Next rewrites it after the turn.
        byte[] unturned = Files.readAllBytes(first.toPath());
        // the first picture turns while the later frames are still being saved
        screen.findViewById(R.id.iv_pic_edit_func_direction).performClick();
        File last = new File(AppPaths.ALBUM_DIR + "/frame_005.jpeg");
        // A non-empty file alone doesn't show that its write is finished, so a further half second
        // follows.
        idleUntil(() -> last.length() > 0);
        Thread.sleep(500);

        screen.findViewById(R.id.tv_next).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The turned first picture produced a different frame_000, and all six frames, including
        // the small picture's, are 480x480.
        assertFalse(Arrays.equals(unturned, Files.readAllBytes(first.toPath())));
        for (int i = 0; i < 6; i++) {
            assertEquals("480x480", TestMedia.size(AppPaths.ALBUM_DIR + "/frame_00" + i + ".jpeg"));
        }
    }

    @Test
    @Config(shadows = {ShadowRenderMuxer.class, ShadowRenderEncoder.class})
    public void aPanMadeBeforeATransitionIsInItsPreviewAsInTheVideo() throws Exception {
        PicEditActivity screen = openEditor(pictures("Camera", 6, "640x480"));
        PicEditImageView preview = screen.findViewById(R.id.iv_pic_edit_show);
        long now = SystemClock.uptimeMillis();
        // A press at (100,100) moved to (40,60) pans by (-60,-40) before any transition is chosen.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 60, 0));
        screen.findViewById(R.id.rb_trans_tran).performClick();
        View spinner = screen.findViewById(R.id.pb_transition_load);
        idleUntil(() -> spinner.getVisibility() == View.GONE);
        File first = new File(AppPaths.ALBUM_DIR + "/frame_000.jpeg");
        byte[] previewed = Files.readAllBytes(first.toPath());

        // shown again, the picture's frames are saved anew on Next
        tapInStrip(screen, 0);
        screen.findViewById(R.id.tv_next).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertArrayEquals(previewed, Files.readAllBytes(first.toPath()));
    }

    @Test
    @Config(shadows = {ShadowRenderMuxer.class, ShadowRenderEncoder.class})
    public void editsThePicturesAndAnimatesThemIntoTheEditorsVideo() throws Exception {
        ArrayList<String> pictures = pictures("Camera", 6, "640x480");
        PicEditActivity screen = openEditor(pictures);
        PicEditImageView preview = screen.findViewById(R.id.iv_pic_edit_show);

        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 60, 0));
        // (40,60) minus (100,100) gives x -60 and y -40.
        assertEquals(new Point(-60, -40), preview.getCurrentTranslate());
        // turned, the 640x480 picture stands 480 wide; fitted into the 320 square, 240
        screen.findViewById(R.id.iv_pic_edit_func_direction).performClick();
        assertEquals(480, shownWidth(screen));
        screen.findViewById(R.id.iv_pic_edit_func_scale).performClick();
        assertEquals(240, shownWidth(screen));
        // the second picture is shown, then deleted: five are left
        tapInStrip(screen, 1);
        // The second picture is neither turned nor fitted, so it shows at its full 640 width.
        assertEquals(640, shownWidth(screen));
        screen.findViewById(R.id.iv_pic_edit_func_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Six entries remain in the adapter: the five pictures and the last cell tapped at index 5
        // below.
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.rv_pic_edit_small_show)).getAdapter().getItemCount());

        screen.findViewById(R.id.rb_trans_tran).performClick();
        View spinner = screen.findViewById(R.id.pb_transition_load);
        idleUntil(() -> spinner.getVisibility() == View.GONE);
        // The preview holds a TranslateTransition once the translate option is chosen and loaded.
        assertTrue(((TransitionImageView) screen.findViewById(R.id.iv_trans_preview)).getTransition() instanceof TranslateTransition);

        screen.findViewById(R.id.tv_next).performClick();
        // the picture on screen, neither turned nor fitted, is not recycled
        assertFalse(((BitmapDrawable) preview.getDrawable()).getBitmap().isRecycled());
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Only frames 000 to 004 are checked, one per remaining picture.
        for (int i = 0; i < 5; i++) {
            assertEquals("480x480", TestMedia.size(AppPaths.ALBUM_DIR + "/frame_00" + i + ".jpeg"));
        }
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The video is written to PIC_ALBUM_FILE, and the intent flags it as made from pictures.
        assertEquals(AppPaths.PIC_ALBUM_FILE, editor.getStringExtra(VideoUtil.videoPath));
        assertTrue(editor.getBooleanExtra("isFromPic", false));
        assertEquals("480x480", TestMedia.size(AppPaths.PIC_ALBUM_FILE));

        // the strip's last cell goes back for more, with the pictures kept
        tapInStrip(screen, 5);
        // Tapping the last cell finishes the editor; its result lists the original paths without
        // the deleted index 1.
        assertTrue(screen.isFinishing());
        pictures.remove(1);
        assertEquals(pictures, shadowOf(screen).getResultIntent().getStringArrayListExtra("imgspath"));
    }

    @Test
    public void aSlowDragPansThePicture() throws Exception {
        PicEditActivity screen = openEditor(pictures("Camera", 5, "640x480"));
        PicEditImageView preview = screen.findViewById(R.id.iv_pic_edit_show);

        long now = SystemClock.uptimeMillis();
        // Starts at (100,100); each move goes 2 px further on both axes.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // steps of 2 px, each under the touch slop
        for (int i = 1; i <= 24; i++) {
            preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 - 2 * i, 100 - 2 * i, 0));
        }
        // Twenty-four steps of 2 px add up to 48, so the small moves accumulate rather than being
        // dropped.
        assertEquals(new Point(-48, -48), preview.getCurrentTranslate());
    }
}
