/*
 * Runs VideoEditActivity under Robolectric through the editor's jobs: preview and scrubbing,
 * filters, MVs, music, stickers, text and export. makeClip empties the app's folders, makes the
 * clip each test opens, and tells ShadowMediaPlayer the durations its players will see. Tests open
 * the editor with open(), or with openServed() when lists must come from the server, then act
 * through views and read private fields by name with field(), so names such as "sceneList" and
 * "materials" must stay as the activity has them. idle moves only looper time, while await also
 * sleeps in real time for work on the app's own threads.
 */
package com.mivevik.videoediting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.lansongeditordemo.GPUImageFilterTools;
import com.lansosdk.box.FilterSprite;
import com.mivevik.videoediting.R;
import com.mivevik.videoediting.ShadowRenderEncoder;
import com.mivevik.videoediting.ShadowRenderMuxer;
import com.mivevik.videoediting.TestMedia;
import com.mivevik.videoediting.TestServer;
import com.mivevik.videoediting.entites.AddMaterialBmp;
import com.mivevik.videoediting.entites.VideoEditMusicBean;
import com.mivevik.videoediting.entites.VideoEditSceneBean;
import com.mivevik.videoediting.provider.DraftContract;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.ColorPalette;
import com.mivevik.videoediting.util.HttpClients;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.videocapturecore.EditTimerControlView;
import com.mivevik.videoediting.widget.MyStickerView;
import com.squareup.okhttp.Interceptor;


import org.junit.After;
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import okio.Buffer;

/**
 * The editor's jobs as a user runs them, on a 3 s clip made by ffmpeg where the clip screen leaves
 * it; downloads come from the content server's stand-in through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    /**
     * A fresh folder per test, used to serve an empty folder so that downloads fail.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * serve(dir) picks the folder the server answers from; the test that goes offline also clears
     * the http.proxyHost property, which is how requests reach the server.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * A test may replace clip and clipMs before calling open(), as the long-clip test does.
     */
    private String clip;
    private int clipMs;
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @Before
    public void makeClip() throws Exception {
        // the app's folders stay the same for the whole run: each test starts with them empty
        if (new File(AppPaths.ROOT_DIR).exists()) {
            try (Stream<Path> files = Files.walk(Paths.get(AppPaths.ROOT_DIR))) {
                // The walk sorted in reverse lists a folder's files before the folder itself,
                // because File.delete removes only an empty folder.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        new File(AppPaths.VIDEOTOOL_DIR).mkdirs();
        // A 3 s, 320x240 clip, written where the clip screen leaves its files; describeToPlayers
        // returns its length in ms.
        clip = TestMedia.clip(new File(AppPaths.VIDEOTOOL_DIR), "clip.mp4", 320, 240, 3, true);
        clipMs = TestMedia.describeToPlayers(clip);
        // the player takes a while to prepare, so the screen is laid out when the preview starts
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(clipMs, 50));
        // music and MV tracks, bundled or served, are 2 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void close() {
        // controller stays null when a test fails before open(); tearing the editor down ends it
        // before the next test empties the folders.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the editor with the server up and waits for its MV and sticker lists. */
    private void openServed() throws Exception {
        server.serve(new File("stubs/server/data"));
        open();
        // Waits on the editor's own list object, which is filled in place.
        List<VideoEditSceneBean> mvs = field("sceneList");
        TabLayout stickerTabs = editor.findViewById(R.id.tab_sticker_layout);
        // the bundled Pattern and Bars, then the server's Night and Sunrise; the local stickers,
        // then the server's Shapes and Signs
        await(() -> mvs.size() == 4 && stickerTabs.getTabCount() == 3);
    }

    /** Opens the editor on the clip, as ScreensTest does, and lets the player prepare. */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class);
        intent.putExtra(VideoUtil.videoPath, clip);
        // Created, started and post-created, then given 100 ms of looper time before resume, so
        // work posted while creating has run first.
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).create().start().postCreate(null);
        idle(100);
        // visible() attaches the window so views are measured and laid out; the square preview and
        // the frame strip depend on that.
        controller.resume().visible();
        idle(50);
        editor = controller.get();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, for the app's own threads to work (30 s at most). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any wait, so one that is already true returns at once;
        // each pass sleeps 20 ms of real time and then runs only the looper tasks already due,
        // without moving its clock.
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); ) {
            // Fails with "timed out" once 30 s of wall time have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The type is taken from the caller, so a field of another type fails with a
     * ClassCastException where the value is assigned.
     */
    private <T> T field(String name) {
        return ReflectionHelpers.getField(editor, name);
    }

    private MediaPlayer player(String name) {
        return field(name);
    }

    private List<AddMaterialBmp> overlays() {
        return field("materials");
    }

    private void tab(int radio) {
        // Selects an editing tool by clicking its radio button.
        editor.findViewById(radio).performClick();
        idle(0);
    }

    /** Taps the picture of a list's row. */
    private View tap(RecyclerView list, int row) {
        // Idles first so the list has laid out its rows; a row that is not laid out has no view
        // holder, and the call then throws.
        idle(0);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // The tap goes to the row's picture, iv_func_pic, and not to the row itself.
        item.findViewById(R.id.iv_func_pic).performClick();
        idle(0);
        return item;
    }

    private static void touch(View view, int action, Point at) {
        // Coordinates are relative to the view; the event time is the current uptime, while the
        // down time stays 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.x, at.y, 0));
    }

    /** The window shrinks as the soft keyboard opens. */
    private void keyboardOpens() {
        // Reports a layout change whose new bottom is 250 px above the old one, the way a window
        // shrinks under the keyboard; the width stays 320 px.
        int bottom = editor.findViewById(R.id.ll_root).getBottom();
        editor.onLayoutChange(null, 0, 0, 320, bottom - 250, 0, 0, 320, bottom);
        idle(0);
    }

    private RecyclerView stickerPage(int index) {
        ((TabLayout) editor.findViewById(R.id.tab_sticker_layout)).getTabAt(index).select();
        idle(0);
        // The page view comes from the private "stickerPages" list, and its list view is
        // rv_stikcer_list, named as it stands.
        return ((List<View>) field("stickerPages")).get(index).findViewById(R.id.rv_stikcer_list);
    }

    /** Exports, the engine finding a track in the clip so its render runs to the end. */
    private void export() throws Exception {
        // Registers a 320x240 avc track with 4096 bytes of sample data for the clip, since the
        // extractor finds no track in a file that is not registered.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), MediaFormat.createVideoFormat("video/avc", 320, 240),
                new byte[512 * 8]);
        // tv_next starts the export.
        editor.findViewById(R.id.tv_next).performClick();
        Dialog progress = field("progressDialog");
        // Waits until the progress dialog closes or the editor finishes, and fails in the second
        // case.
        await(() -> !progress.isShowing() || editor.isFinishing());
        assertFalse(editor.isFinishing());
    }

    /** The sound's mean level in dB around the pitch: ffmpeg's band-pass and volume meter. */
    private static double level(String path, int hertz) throws Exception {
        // The band-pass is 30 Hz wide around the pitch, so the mean level mostly reflects that one
        // tone; volumedetect writes its result to stderr, which is merged into the output stream.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-hide_banner", "-i", path, "-af", "bandpass=f=" + hertz
                + ":width_type=h:w=30,volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        // All output is read before waitFor, so ffmpeg never blocks on a full pipe.
        String out = new String(ffmpeg.getInputStream().readAllBytes(), "UTF-8");
        ffmpeg.waitFor();
        Matcher mean = Pattern.compile("mean_volume: (\\S+) dB").matcher(out);
        // When no mean_volume line is found, the whole ffmpeg output becomes the failure message.
        assertTrue(out, mean.find());
        return Double.parseDouble(mean.group(1));
    }

    @Test
    public void previewPlaysLoopsPausesAndScrubs() throws Exception {
        open();
        // filterSprite already exists before any filter is chosen.
        assertNotNull(field("filterSprite"));
        assertTrue(player("videoPlayer").isPlaying());
        View preview = editor.findViewById(R.id.rl_video_edit_show);
        // The preview area is square.
        assertEquals(preview.getWidth(), preview.getHeight());
        // the frame strip fills with the clip's frames
        RecyclerView frames = editor.findViewById(R.id.rv_frames);
        await(() -> frames.getAdapter().getItemCount() > 0);
        // One strip item for each frame file written to EDIT_FRAMES_DIR.
        assertEquals(new File(AppPaths.EDIT_FRAMES_DIR).list().length, frames.getAdapter().getItemCount());

        // Looper time runs past the clip's end; the player loops, so it is still playing and near
        // the start.
        idle(clipMs + 100);
        assertTrue(player("videoPlayer").isPlaying());
        assertTrue(player("videoPlayer").getCurrentPosition() < 500);

        editor.findViewById(R.id.vv_video_preview).performClick();
        assertFalse(player("videoPlayer").isPlaying());
        View play = editor.findViewById(R.id.iv_tool_play_state);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(player("videoPlayer").isPlaying());

        // a tap on the strip, 100 px right of its 14 dp inset, seeks a 320 px share of the clip
        touch(frames, MotionEvent.ACTION_DOWN, new Point(114, 10));
        touch(frames, MotionEvent.ACTION_UP, new Point(114, 10));
        idle(0);
        // At the default density 14 dp is 14 px, so x = 114 is 100 px into the strip; for clipMs
        // of 3000 that seeks 100 * 3000 / 320 = 937 ms after integer division.
        assertEquals(100 * clipMs / 320, player("videoPlayer").getCurrentPosition());

        SeekBar line = editor.findViewById(R.id.pb_clip_line);
        // Starting a drag pauses the player, and a user-made change to 1500 seeks it there.
        shadowOf(line).getOnSeekBarChangeListener().onStartTrackingTouch(line);
        shadowOf(line).getOnSeekBarChangeListener().onProgressChanged(line, 1500, true);
        idle(0);
        assertFalse(player("videoPlayer").isPlaying());
        assertEquals(1500, player("videoPlayer").getCurrentPosition());
    }

    @Test
    public void aLongClipsFrameStripKeepsUpWithThePlayhead() throws Exception {
        // A 45 s clip that prepares in 50 ms, as in makeClip.
        clip = TestMedia.clip(new File(AppPaths.VIDEOTOOL_DIR), "long.mp4", 320, 240, 45, false);
        clipMs = TestMedia.describeToPlayers(clip);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(clipMs, 50));
        // the phone gives the strip a frame at any quarter second
        for (long us = 250000; us <= clipMs * 1000L; us += 250000) {
            // The retriever returns only registered frames, so each quarter second up to the
            // clip's end gets an 8x8 bitmap.
            ShadowMediaMetadataRetriever.addFrame(clip, us, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        open();
        RecyclerView frames = editor.findViewById(R.id.rv_frames);
        await(() -> frames.getAdapter().getItemCount() == 36);

        // playing on near the end, the strip's window never starts after the playhead, and it
        // comes to the last frame
        MediaPlayer video = player("videoPlayer");
        float msPerPixel = field("msPerPixel");
        // Each pass sleeps 10 ms in real time and moves the looper 100 ms, until 3 s before the
        // end.
        while (video.getCurrentPosition() < clipMs - 3000) {
            Thread.sleep(10);
            idle(100);
            // scrollX times msPerPixel is the time at the strip's left edge, and it must never
            // pass the player's position.
            assertTrue("window after the playhead", (int) field("scrollX") * msPerPixel <= video.getCurrentPosition());
        }
        // 35 is the last of the 36 items, so the strip has scrolled to its end.
        assertEquals(35, ((LinearLayoutManager) frames.getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void aFilterSwitchesThePreview() throws Exception {
        open();
        RecyclerView filters = editor.findViewById(R.id.rv_filter_list);
        // Five filters, with Sepia in row 2.
        assertEquals(5, filters.getAdapter().getItemCount());
        assertEquals("Sepia", ((TextView) tap(filters, 2).findViewById(R.id.tv_funs_title)).getText().toString());

        String sepia = GPUImageFilterTools.createFilterForType(editor, GPUImageFilterTools.FilterType.SEPIA).getFragmentShader();
        FilterSprite sprite = field("filterSprite");
        // The filter objects differ, so the check compares the text of the sepia fragment shader
        // with that of the filter held in filterSprite's private mGPUImageFilter.
        await(() -> sepia.equals(((GPUImageFilter) ReflectionHelpers.getField(sprite, "mGPUImageFilter")).getFragmentShader()));
        assertEquals(2, (int) field("currentFilterIndex"));
    }

    @Test
    public void anMvOverlaysItsVideoAndItsMusic_serverMvsDownloadAndAreCached() throws Exception {
        openServed();
        tab(R.id.activity_layout_viewedit_scenes_tabrb);
        RecyclerView mvs = editor.findViewById(R.id.rv_scene_list);
        List<VideoEditSceneBean> list = field("sceneList");
        // scene.dat appears under ROOT_DIR once the MV list has been cached.
        await(() -> new File(AppPaths.ROOT_DIR + "scene.dat").exists());

        // Row 1 is the bundled Bars: its video and audio come from SCENE_DIR/Bars, and both
        // players start.
        tap(mvs, 1);
        assertEquals(AppPaths.SCENE_DIR + "Bars/video.ts", field("sceneVideoPath"));
        assertEquals(AppPaths.SCENE_DIR + "Bars/audio.aac", field("musicPath"));
        assertNotNull(field("sceneSprite"));
        assertTrue(player("sceneVideoPlayer").isPlaying());
        assertTrue(player("musicPlayer").isPlaying());

        View night = mvs.findViewHolderForAdapterPosition(2).itemView;
        // The served Night shows its cover until it is downloaded; the first tap downloads it and
        // the second selects it.
        assertEquals(View.VISIBLE, night.findViewById(R.id.iv_unload_cover).getVisibility());
        tap(mvs, 2);
        await(() -> list.get(2).isLoaded());
        idle(0);
        assertNotEquals(View.VISIBLE, night.findViewById(R.id.iv_unload_cover).getVisibility());
        tap(mvs, 2);
        assertEquals(AppPaths.SCENE_DIR + "Night/video.ts", field("sceneVideoPath"));
        assertEquals(AppPaths.SCENE_DIR + "Night/audio.aac", field("musicPath"));

        // offline, the list shows from its cache, the download kept
        controller.pause().stop().destroy();
        // With the server stopped and the proxy cleared nothing can be fetched, so the reopened
        // list comes from scene.dat.
        server.stop();
        System.clearProperty("http.proxyHost");
        open();
        List<VideoEditSceneBean> cached = field("sceneList");
        await(() -> cached.size() == 4);
        // Night, downloaded before, stays loaded, and Sunrise, never tapped, does not.
        assertTrue(cached.get(2).isLoaded());
        assertFalse(cached.get(3).isLoaded());
    }

    @Test
    @Config(shadows = {ShadowRenderMuxer.class, ShadowRenderEncoder.class})
    public void musicPlaysWithThePreview_theSwitchMutesTheClipAndDropsItsSound() throws Exception {
        open();
        tab(R.id.activity_layout_viewedit_music_tabrb);
        RecyclerView music = editor.findViewById(R.id.rv_music_list);
        // Three rows: row 1 is Gentle, and row 0 clears the choice.
        assertEquals(3, music.getAdapter().getItemCount());
        tap(music, 1);
        assertTrue(player("musicPlayer").isPlaying());
        assertEquals("Gentle", ((TextView) editor.findViewById(R.id.tv_sound_name)).getText().toString());

        // The sound switch silences the clip's player.
        editor.findViewById(R.id.sb_sound_switch).performClick();
        idle(0);
        assertEquals(0f, shadowOf(player("videoPlayer")).getLeftVolume(), 0f);

        tap(music, 0);
        assertFalse(player("musicPlayer").isPlaying());
        // With no track chosen, musicPath is the empty string.
        assertEquals("", field("musicPath"));
        export();
        // The clip's sound was switched off and no track is chosen, so the export has no audio
        // stream.
        assertEquals("video", TestMedia.streams(AppPaths.FINISH_FILE));
    }

    @Test
    @Config(shadows = {ShadowRenderMuxer.class, ShadowRenderEncoder.class})
    public void exportRendersTheEditsAndMixesTheMusicIntoTheFinishedVideo() throws Exception {
        open();
        // Filter 1, the first local sticker and track 2 are chosen before the export.
        tap(editor.findViewById(R.id.rv_filter_list), 1);
        tab(R.id.activity_layout_viewedit_sticker_tabrb);
        tap(stickerPage(0), 0);
        tab(R.id.activity_layout_viewedit_music_tabrb);
        tap(editor.findViewById(R.id.rv_music_list), 2);

        export();
        // The export gives the sticker overlay a sprite and adds a watermark sprite.
        assertNotNull(overlays().get(0).getmSprite());
        assertNotNull(field("watermarkSprite"));
        assertEquals("video,audio", TestMedia.streams(AppPaths.FINISH_FILE));
        // the finished video becomes a draft of the clip's whole seconds and goes to share
        try (Cursor row = editor.getContentResolver().query(DraftContract.Draft.contentUri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(clipMs / 1000, row.getInt(row.getColumnIndex(DraftContract.Draft.DURATION)));
        }
        assertEquals(AppPaths.FINISH_FILE, shadowOf(editor).getNextStartedActivity().getStringExtra(VideoUtil.videoPath));
        // the 2 s track is repeated and cut to the clip, and mixed with the clip's 440 Hz
        assertEquals(3.0, TestMedia.duration(AppPaths.EDIT_MUSIC_CAT_FILE), 0.2);
        assertTrue(level(AppPaths.FINISH_FILE, 440) > -30);
        // 660 Hz is checked next to 440 Hz, so neither source is lost in the mix.
        assertTrue(level(AppPaths.FINISH_FILE, 660) > -30);
    }

    @Test
    @Config(shadows = {ShadowRenderMuxer.class, ShadowRenderEncoder.class})
    public void exportWithoutMusicKeepsTheOriginalSound() throws Exception {
        open();
        export();
        assertEquals("video,audio", TestMedia.streams(AppPaths.FINISH_FILE));
        // Within 1 dB of the clip's own 440 Hz level, so the sound keeps its level through the
        // export.
        assertEquals(level(clip, 440), level(AppPaths.FINISH_FILE, 440), 1.0);
    }

    @Test
    public void theMvListIsAskedForInTheUsersCountry() throws Exception {
        // Copy-on-write, because OkHttp may run interceptors on its own threads while the test
        // reads the list.
        List<String> asked = new CopyOnWriteArrayList<>();
        Interceptor note = chain -> {
            Buffer form = new Buffer();
            // The form body is copied into a buffer and read as UTF-8, so each entry reads as
            // path?field=value&...
            chain.request().body().writeTo(form);
            asked.add(chain.request().httpUrl().encodedPath() + "?" + form.readUtf8());
            return chain.proceed(chain.request());
        };
        // The client is shared, so the interceptor is removed in finally; otherwise it would keep
        // recording in later tests.
        HttpClients.getClient().interceptors().add(note);
        try {
            openServed();
        } finally {
            HttpClients.getClient().interceptors().remove(note);
        }
        // The trailing & makes the country the whole first field, as the locale reports it.
        String country = "country=" + editor.getResources().getConfiguration().locale.getCountry() + "&";
        // Only the MV list request to /api.php/tool/mvs has to carry it.
        assertTrue(asked.stream().anyMatch(call -> call.startsWith("/api.php/tool/mvs?" + country)));
    }

    @Test
    public void stickersComeOverThePreviewToMoveScaleAndGo_atMostSix_serverOnesDownload() throws Exception {
        openServed();
        tab(R.id.activity_layout_viewedit_sticker_tabrb);
        // sticker.dat appears once the sticker list has been cached.
        await(() -> new File(AppPaths.ROOT_DIR + "sticker.dat").exists());
        // Page 1 is the server's Shapes, with three rows.
        RecyclerView shapes = stickerPage(1);
        assertEquals(3, shapes.getAdapter().getItemCount());
        View circle = tap(shapes, 1);
        await(() -> new File(AppPaths.STICKER_DIR + "Circle/sticker.png").exists());
        // row 0 downloads the rest
        tap(shapes, 0);
        // Waits until Diamond is on disk and no call is running, so every download has ended.
        await(() -> new File(AppPaths.STICKER_DIR + "Diamond/sticker.png").exists()
                && HttpClients.getClient().getDispatcher().getRunningCallCount() == 0);
        idle(0);
        // The Circle row's cover has gone.
        assertNotEquals(View.VISIBLE, circle.findViewById(R.id.iv_unload_cover).getVisibility());

        // Tapping the downloaded Circle adds it as the first overlay, with its view on the preview
        // and its time window on the progress bar.
        tap(shapes, 1);
        MyStickerView sticker = overlays().get(0).getMaterialView();
        assertEquals(editor.findViewById(R.id.rl_video_edit_show), sticker.getParent());
        EditTimerControlView window = overlays().get(0).getControlView();
        assertEquals(editor.findViewById(R.id.fl_progress_bar_root), window.getParent());
        // Copied because the sticker updates centerPoint itself.
        Point centre = new Point(sticker.centerPoint);
        touch(sticker, MotionEvent.ACTION_DOWN, new Point(sticker.getWidth() / 2, sticker.getHeight() / 2));
        touch(sticker, MotionEvent.ACTION_MOVE, new Point(sticker.getWidth() / 2 + 20, sticker.getHeight() / 2 + 10));
        touch(sticker, MotionEvent.ACTION_UP, new Point(0, 0));
        // The centre moves with the drag, 20 px right and 10 px down.
        assertEquals(new Point(centre.x + 20, centre.y + 10), sticker.centerPoint);
        Point corner = ReflectionHelpers.getField(sticker, "scalePoint");
        touch(sticker, MotionEvent.ACTION_DOWN, corner);
        // Dragging the scale corner outward grows the sticker and turns it.
        touch(sticker, MotionEvent.ACTION_MOVE, new Point(corner.x + 30, corner.y + 5));
        touch(sticker, MotionEvent.ACTION_UP, new Point(0, 0));
        assertTrue(sticker.scale > 1f);
        assertNotEquals(0f, sticker.rotation, 0f);
        // A down on the delete point removes the overlay and detaches both its view and its
        // window.
        touch(sticker, MotionEvent.ACTION_DOWN, ReflectionHelpers.getField(sticker, "deletePoint"));
        assertEquals(0, overlays().size());
        assertNull(sticker.getParent());
        assertNull(window.getParent());

        RecyclerView local = stickerPage(0);
        assertEquals(3, local.getAdapter().getItemCount());
        // Seven taps over the three local rows: the seventh is refused with a hint, which leaves
        // six overlays.
        for (int i = 0; i < 7; i++) {
            tap(local, i % 3);
        }
        assertEquals(6, overlays().size());
        assertEquals(editor.getString(R.string.most_edit_item_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStickersStartMovesAsFarAsItsLeftEdgeWent() throws Exception {
        open();
        tab(R.id.activity_layout_viewedit_sticker_tabrb);
        tap(stickerPage(0), 0);
        AddMaterialBmp overlay = overlays().get(0);
        MyStickerView sticker = overlay.getMaterialView();
        // A tap on the sticker selects it, so its time window can be dragged.
        touch(sticker, MotionEvent.ACTION_DOWN, new Point(sticker.getWidth() / 2, sticker.getHeight() / 2));
        touch(sticker, MotionEvent.ACTION_UP, new Point(sticker.getWidth() / 2, sticker.getHeight() / 2));
        View span = overlay.getControlView().findViewById(R.id.video_new_cut_relative1);
        View left = span.findViewById(R.id.video_new_cut_txt_left);
        // The span's left margin and width in px, and the overlay's start time, are taken before
        // the drag.
        int margin = ((ViewGroup.MarginLayoutParams) span.getLayoutParams()).leftMargin;
        int width = span.getLayoutParams().width;
        float start = overlay.getStartTm();

        // a quarter of the span in, then on past its one-second least width
        touch(left, MotionEvent.ACTION_DOWN, new Point(0, 0));
        touch(left, MotionEvent.ACTION_MOVE, new Point(width / 4, 0));
        // The second move, to the full width, would leave less than one second, so it has no
        // effect and the margin ends width / 4 further on; with a width of 200 that is 50 px.
        touch(left, MotionEvent.ACTION_MOVE, new Point(width, 0));
        touch(left, MotionEvent.ACTION_UP, new Point(width, 0));
        assertEquals(margin + width / 4, ((ViewGroup.MarginLayoutParams) span.getLayoutParams()).leftMargin);
        // The start moves by the same pixels times msPerPixel, with width / 4 as integer division.
        assertEquals(start + width / 4 * (float) field("msPerPixel"), overlay.getStartTm(), 0.01f);
    }

    @Test
    public void aStickerScaledThroughItsCentreKeepsItsTurn() throws Exception {
        open();
        tab(R.id.activity_layout_viewedit_sticker_tabrb);
        tap(stickerPage(0), 0);
        MyStickerView sticker = overlays().get(0).getMaterialView();
        // scalePoint, layoutLeft and layoutTop are private fields read by name.
        Point corner = ReflectionHelpers.getField(sticker, "scalePoint");
        int left = ReflectionHelpers.getField(sticker, "layoutLeft");
        int top = ReflectionHelpers.getField(sticker, "layoutTop");
        touch(sticker, MotionEvent.ACTION_DOWN, corner);
        // over the centre, where the sticker shrinks and moves its frame, and back to the corner
        touch(sticker, MotionEvent.ACTION_MOVE, new Point(sticker.centerPoint.x - left, sticker.centerPoint.y - top));
        // The frame moved while the sticker shrank, so the corner is shifted by how far layoutLeft
        // and layoutTop changed; the view-relative event then lands on the same screen spot.
        corner.offset(left - (int) ReflectionHelpers.getField(sticker, "layoutLeft"),
                top - (int) ReflectionHelpers.getField(sticker, "layoutTop"));
        touch(sticker, MotionEvent.ACTION_MOVE, corner);
        touch(sticker, MotionEvent.ACTION_UP, new Point(0, 0));
        // Back at the corner, no turn is left and the size is 1 within 0.05.
        assertEquals(0f, sticker.rotation, 0f);
        assertEquals(1f, sticker.scale, 0.05f);
    }

    @Test
    public void aFailedDownloadLeavesTheItemNotLoaded() throws Exception {
        openServed();
        tab(R.id.activity_layout_viewedit_sticker_tabrb);
        // the server now answers "not found"
        File empty = temp.newFolder();
        // Only server.properties is copied, so the server is still configured but has no files to
        // answer with.
        Files.copy(new File("stubs/server/data/server.properties").toPath(), new File(empty, "server.properties").toPath());
        server.serve(empty);

        // Circle and Night are tapped while nothing can be downloaded.
        View circle = tap(stickerPage(1), 1);
        tab(R.id.activity_layout_viewedit_scenes_tabrb);
        tap(editor.findViewById(R.id.rv_scene_list), 2);
        await(() -> HttpClients.getClient().getDispatcher().getRunningCallCount() == 0);
        idle(0);
        // Night stays not loaded, and Circle keeps its cover.
        assertFalse(((List<VideoEditSceneBean>) field("sceneList")).get(2).isLoaded());
        assertEquals(View.VISIBLE, circle.findViewById(R.id.iv_unload_cover).getVisibility());
        tab(R.id.activity_layout_viewedit_sticker_tabrb);
        // Tapping Circle again adds no overlay.
        tap(stickerPage(1), 1);
        assertEquals(0, overlays().size());
    }

    @Test
    public void aDownloadTheServerRefusesIsTriedAgainOnTheNextTap() throws Exception {
        // a served track, listed from the editor's cache
        Files.write(Paths.get(AppPaths.ROOT_DIR + "musicedit.dat"), ("{\"code\":200,\"data\":[{\"title\":\"Rain\","
                + "\"url\":\"\",\"bakurl\":\"http://www.videotool.example/files/music/Calm/Breeze/audio.aac\"}]}")
                .getBytes("UTF-8"));
        // The cached list adds the served Rain, with an empty url and a bakurl on the server, to
        // the three bundled tracks, four in all.
        openServed();
        List<VideoEditMusicBean> tracks = field("musicList");
        List<VideoEditSceneBean> mvs = field("sceneList");
        await(() -> tracks.size() == 4);
        File empty = temp.newFolder();
        Files.copy(new File("stubs/server/data/server.properties").toPath(), new File(empty, "server.properties").toPath());
        server.serve(empty);

        // All three downloads fail against the empty folder and leave their covers in place.
        View[] rows = tapRainNightAndCircle();
        assertFalse(tracks.get(3).isLoaded());
        assertFalse(mvs.get(2).isLoaded());
        for (View row : rows) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unload_cover).getVisibility());
        }

        // With the files served again, the same taps download all three.
        server.serve(new File("stubs/server/data"));
        tapRainNightAndCircle();
        assertTrue(tracks.get(3).isLoaded());
        assertTrue(new File(AppPaths.ADD_MUSIC_DIR + "/Rain/audio.aac").length() > 0);
        assertTrue(mvs.get(2).isLoaded());
        assertTrue(new File(AppPaths.STICKER_DIR + "Circle/sticker.png").exists());
    }

    /** Taps the served track, MV and sticker and waits for their downloads; returns their rows. */
    private View[] tapRainNightAndCircle() throws Exception {
        tab(R.id.activity_layout_viewedit_music_tabrb);
        // Row 3 is Rain, after the three bundled tracks.
        View rain = tap(editor.findViewById(R.id.rv_music_list), 3);
        tab(R.id.activity_layout_viewedit_scenes_tabrb);
        View night = tap(editor.findViewById(R.id.rv_scene_list), 2);
        tab(R.id.activity_layout_viewedit_sticker_tabrb);
        View circle = tap(stickerPage(1), 1);
        // Waits until no call is running, then idles so the results reach the rows.
        await(() -> HttpClients.getClient().getDispatcher().getRunningCallCount() == 0);
        idle(0);
        return new View[] {rain, night, circle};
    }

    @Test
    public void aTextBecomesAnOverlayThatEditsAgain_backLeavesTheTextEditorFirst() throws Exception {
        open();
        tab(R.id.activity_layout_viewedit_writing_tabrb);
        RecyclerView fonts = editor.findViewById(R.id.rv_text_list);
        // Font row 0 opens the text editor.
        tap(fonts, 0);
        keyboardOpens();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_text_edit_funcs).getVisibility());
        // Back closes the text editor first, removing et_text, and keeps the editor open.
        editor.onBackPressed();
        assertNull(editor.findViewById(R.id.et_text));
        assertFalse(editor.isFinishing());

        tap(fonts, 0);
        keyboardOpens();
        ((TextView) editor.findViewById(R.id.et_text)).setText("Hello");
        // The colour lists are picked by palette index: fill 3 and stroke 4, which the overlay's
        // colours are checked against.
        editor.findViewById(R.id.iv_text_color).performClick();
        tap(editor.findViewById(R.id.rv_font_color_list), 3);
        tap(editor.findViewById(R.id.rv_font_stroke_color_list), 4);
        editor.findViewById(R.id.iv_text_type).performClick();
        tap(editor.findViewById(R.id.rv_font_type_list), 1);
        // Finishing turns the text into an overlay on the preview.
        editor.findViewById(R.id.tv_text_finish).performClick();
        idle(0);
        assertNull(editor.findViewById(R.id.et_text));
        AddMaterialBmp text = overlays().get(0);
        assertEquals("Hello", text.getmFont().getmText());
        assertEquals(Color.parseColor(ColorPalette.colors[3]), text.getmFont().getmColor());
        assertEquals(Color.parseColor(ColorPalette.colors[4]), text.getmFont().getmStrokeColor());
        assertEquals(editor.findViewById(R.id.rl_video_edit_show), text.getMaterialView().getParent());

        // A down on the overlay's editPoint reopens the text editor with its text.
        touch(text.getMaterialView(), MotionEvent.ACTION_DOWN, ReflectionHelpers.getField(text.getMaterialView(), "editPoint"));
        TextView again = editor.findViewById(R.id.et_text);
        assertEquals("Hello", again.getText().toString());
        keyboardOpens();
        again.setText("Hi");
        editor.findViewById(R.id.tv_text_finish).performClick();
        idle(0);
        // Editing again updates the same overlay instead of adding a new one.
        assertEquals(1, overlays().size());
        assertEquals("Hi", text.getmFont().getmText());

        // With no text editor open, back closes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
