/*
 * Tests the drafts feature in Robolectric: the editor's finishing message writes a draft row and
 * file, the draft list reads them back through DraftContract's provider, and swipe or edit-mode
 * taps delete both. draft inserts rows the way the export does, so the list tests need no render.
 * idleUntil and drag pump the main looper because Glide loads, queries and deletes finish on other
 * threads and touch handling posts its work. Draft files live under AppPaths' folders, not the
 * temporary folder, which holds only the clip the export test edits.
 */
package com.mivevik.videoediting.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.TestMedia;
import com.mivevik.videoediting.provider.DraftContract;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.VideoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The drafts jobs: a finished export becomes a draft, the draft list, deleting drafts.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    /**
     * The four permissions the draft screen asks for; the denial test depends on exactly four.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Inserts a draft as the export does: its file in the draft folder, then its row. */
    private String draft(int createTime, int seconds) throws Exception {
        // The folder must exist before ffmpeg writes into it.
        new File(AppPaths.DRAFT_DIR).mkdirs();
        // The name is the ms timestamp of createTime seconds, so 1700000000 gives
        // 1700000000000.mp4.
        String name = createTime + "000.mp4";
        // The file is always a 64x48, 1 s clip; the list shows the row's duration, not the file's.
        String path = TestMedia.clip(new File(AppPaths.DRAFT_DIR), name, 64, 48, 1, false);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("duration", seconds);
        values.put("createtime", createTime);
        values.put("path", path);
        app.getContentResolver().insert(DraftContract.Draft.contentUri, values);
        return path;
    }

    /** Runs the main looper until done holds (Glide loads on its own threads), then lets the list settle. */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // A 5 s budget, after which assertTrue fails the test; once done holds, 500 ms more of
        // idling lets animations and posted updates settle.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the drafts from the home tile, with the four permissions granted. */
    private VideoDraftActivity openDrafts() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_relativelayout_drafts).performClick();
        // The tile only starts an intent; building the activity from it is what opens the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoDraftActivity drafts = Robolectric.buildActivity(VideoDraftActivity.class, intent).setup().get();
        // The list loads on open with its refresh spinner showing; once that stops, the first
        // query has arrived.
        idleUntil(() -> !drafts.mSwipeRefreshLayout.isRefreshing());
        return drafts;
    }

    /** A finger's drag across the view, in four moves. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All events share down time t; the moves come 20 ms apart at quarter points, so from y 10
        // to 400 they land at 107.5, 205, 302.5 and 400, and the up follows at 100 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(VideoDraftActivity drafts, int position) {
        // Returns null for rows not laid out, so callers only ask for positions on screen.
        return drafts.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The durations shown, top row first. */
    private static String rows(VideoDraftActivity drafts) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < drafts.mRecyclerView.getAdapter().getItemCount(); i++) {
            // Joins the rows' duration texts, giving for example "5s 3s".
            shown.append(((TextView) row(drafts, i).findViewById(R.id.tv_duration)).getText()).append(' ');
        }
        return shown.toString().trim();
    }

    private int draftRows() {
        // Counts rows straight from the provider, regardless of what the list shows.
        try (Cursor cursor = app.getContentResolver().query(DraftContract.Draft.contentUri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aFinishedExportBecomesADraftAndOpensShare() throws Exception {
        String clip = TestMedia.clip(folder.getRoot(), "clip.mp4", 320, 240, 2, true);
        TestMedia.describeToPlayers(clip);
        Intent intent = new Intent(app, VideoEditActivity.class);
        intent.putExtra(VideoUtil.videoPath, clip);
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent)
                .create().start().postCreate(null);
        // 100 ms of looper time lets the player prepare before the activity resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        VideoEditActivity editor = controller.resume().visible().get();
        // the render gives no pixels here: the finished file is put where the export leaves it
        new File(AppPaths.FINISH_FILE).getParentFile().mkdirs();
        // The copy sits at FINISH_FILE, where the share screen and draft copy read it.
        Files.copy(new File(clip).toPath(), new File(AppPaths.FINISH_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Taken before the message, so the draft's timestamped name must fall between this and the
        // check.
        long before = System.currentTimeMillis();

        ((Handler) ReflectionHelpers.getField(editor, "handler")).sendEmptyMessage(1002);
        // Idling runs message 1002 sent to the editor's private handler, which must start Share,
        // show the saved toast and write exactly one draft row.
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(AppPaths.FINISH_FILE, share.getStringExtra(VideoUtil.videoPath));
        assertEquals(app.getString(R.string.video_save_success), ShadowToast.getTextOfLatestToast());
        try (Cursor row = app.getContentResolver().query(DraftContract.Draft.contentUri, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            String name = row.getString(row.getColumnIndex("name"));
            // The name without .mp4 is a ms timestamp, and createtime must be the same moment in
            // whole seconds: 1700000000123.mp4 gives 1700000000.
            long ms = Long.parseLong(name.replace(".mp4", ""));
            assertTrue(ms >= before && ms <= System.currentTimeMillis());
            // 2 is the clip's length in seconds.
            assertEquals(2, row.getInt(row.getColumnIndex("duration")));
            assertEquals(ms / 1000, row.getLong(row.getColumnIndex("createtime")));
            File draft = new File(row.getString(row.getColumnIndex("path")));
            assertEquals(new File(AppPaths.DRAFT_DIR, name), draft);
            // Equal bytes show the draft is a full copy of the finished file.
            assertArrayEquals(Files.readAllBytes(new File(AppPaths.FINISH_FILE).toPath()), Files.readAllBytes(draft.toPath()));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void theListShowsDraftsNewestFirstRefreshesAndOpensOne() throws Exception {
        VideoDraftActivity drafts = openDrafts();
        // An empty provider at open shows the hint layout.
        assertEquals(View.VISIBLE, drafts.mNoDataLayout.getVisibility());
        assertEquals(app.getString(R.string.edited_videos_save_here), drafts.mNoDataTv.getText().toString());

        // Inserted after the list opened, so only the pull-down refresh can bring them in.
        draft(1600000000, 3);
        String newest = draft(1700000000, 5);
        // A 390 px downward drag starting near the top sets off the refresh.
        drag(drafts.mSwipeRefreshLayout, 100, 10, 100, 400);
        assertTrue(drafts.mSwipeRefreshLayout.isRefreshing());
        // the host draws no frames: the spinner's settling animation is ended by hand
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(drafts.mSwipeRefreshLayout, "mCircleView"),
                "onAnimationEnd");
        idleUntil(() -> !drafts.mSwipeRefreshLayout.isRefreshing());
        ImageView thumb = (ImageView) row(drafts, 0).findViewById(R.id.iv_video_thumb);
        // the thumbnail fades in once loaded from the draft's file
        idleUntil(() -> thumb.getDrawable() instanceof TransitionDrawable);

        assertEquals(View.GONE, drafts.mNoDataLayout.getVisibility());
        assertEquals("5s 3s", rows(drafts));
        // Row 0's date is createtime 1700000000 s read as ms and formatted in the default locale.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.getDefault()).format(new Date(1700000000000L)),
                ((TextView) row(drafts, 0).findViewById(R.id.tv_video_time)).getText().toString());

        // each query's cursor is closed, which lets go of its watch on the drafts
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(DraftContract.Draft.contentUri).isEmpty());

        // Tapping the newest row must open the editor on that draft's file.
        row(drafts, 0).findViewById(R.id.iv_video_ll).performClick();
        Intent edit = shadowOf(drafts).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newest, edit.getStringExtra(VideoUtil.videoPath));
    }

    @Test
    public void withoutPermissionsTheListCloses() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        VideoDraftActivity drafts = Robolectric.buildActivity(VideoDraftActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(drafts).getLastRequestedPermission();
        // The screen asks for all four at once.
        assertEquals(4, request.requestedPermissions.length);

        int[] denied = new int[4];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result is delivered by hand with all four denied.
        drafts.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        assertEquals(app.getString(R.string.hint_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(drafts.isFinishing());
    }

    @Test
    public void deletingBySwipeOrInEditModeRemovesFileAndRow() throws Exception {
        // Durations 1, 2 and 3 s with rising createtimes; newest first gives "3s 2s 1s", so the
        // draft returned as first is row 0.
        draft(100, 1);
        String second = draft(200, 2);
        String first = draft(300, 3);
        VideoDraftActivity drafts = openDrafts();
        assertEquals("3s 2s 1s", rows(drafts));
        List<String> changed = new ArrayList<>();
        // Records each range-changed notice as "start+count".
        drafts.mRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changed.add(start + "+" + count);
            }
        });

        // A 200 px leftward drag on the top row opens its swipe menu, which hides the enter arrow.
        drag(row(drafts, 0), 250, 40, 50, 40);
        assertEquals(View.GONE, row(drafts, 0).findViewById(R.id.iv_enter).getVisibility());
        row(drafts, 0).findViewById(R.id.adapter_btn_deletes).performClick();
        // The delete finishes off the main thread, so the wait polls the provider's count.
        idleUntil(() -> draftRows() == 2);

        assertFalse(new File(first).exists());
        assertEquals("2s 1s", rows(drafts));
        // the rows below the first, by list position, not by draft id
        assertEquals(Arrays.asList("0+2"), changed);

        // a draft whose file is gone already goes as well
        new File(second).delete();
        // radioButton switches edit mode on, showing the other delete button on every row.
        drafts.radioButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, row(drafts, i).findViewById(R.id.adapter_btn_deletess).getVisibility());
            assertEquals(View.GONE, row(drafts, i).findViewById(R.id.adapter_btn_deletes).getVisibility());
        }
        // The lower row goes first, so the upper one is still at position 0 when it is tapped.
        row(drafts, 1).findViewById(R.id.adapter_btn_deletess).performClick();
        row(drafts, 0).findViewById(R.id.adapter_btn_deletess).performClick();
        idleUntil(() -> draftRows() == 0);

        assertEquals(View.VISIBLE, drafts.mNoDataLayout.getVisibility());
        // Emptying the list turns edit mode off again.
        assertFalse(drafts.radioButton.isChecked());
    }
}
