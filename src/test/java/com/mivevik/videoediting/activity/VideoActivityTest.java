/*
 * Runs VideoActivity under Robolectric through what a user does on the capture screen: granting
 * permissions, recording and deleting segments, switching flash, focus and camera, counting down,
 * picking music and finishing into the editor. open() sets the shared controller and capture
 * fields that every helper then acts on. Each helper idles the main looper after acting, so work
 * the screen posted has run before any assertion. The camera shadows on the class check flash
 * modes, one test adds a slow open, and ShadowClipRecorder does the recording. Finishing needs the
 * merged file's duration registered before the tap, and awaitEditor then polls in real time.
 */
package com.mivevik.videoediting.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.ShadowClipRecorder;
import com.mivevik.videoediting.TestMedia;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.videocapturecore.CameraController;
import com.mivevik.videoediting.videocapturecore.CaptureRecorder;
import com.mivevik.videoediting.videocapturecore.VideoFocusView;
import com.mivevik.videoediting.videocapturecore.VideoPreviewView;
import com.mivevik.videoediting.videocapturecore.VideoProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.Arrays;

/**
 * The capture jobs as a user runs them. The device has a back and a front camera with
 * Robolectric's parameters (preview sizes 320x240 and 640x480, "auto" focus with one focus area,
 * flash modes auto, on and off), a flash, and ShadowClipRecorder in place of the recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowClipRecorder.class, VideoActivityTest.ShadowDeviceCamera.class})
public class VideoActivityTest {

    /**
     * As a device's camera does, refuses a flash mode that the camera does not list.
     */
    @Implements(Camera.class)
    public static class ShadowDeviceCamera extends ShadowCamera {
        /**
         * Replaces Camera.setParameters for every test in this class, so a flash mode the
         * parameters do not list fails, as on hardware, instead of being stored.
         */
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters params) {
            // A null flash mode skips the check, so parameters that never set one are stored as
            // they are.
            if (params.getFlashMode() != null && !params.getSupportedFlashModes().contains(params.getFlashMode())) {
                // Thrown before super.setParameters runs, so the shadow keeps the parameters it
                // already held.
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(params);
        }
    }

    /**
     * A camera that takes a moment to open, as a device's may.
     */
    @Implements(Camera.class)
    public static class ShadowSlowCamera extends ShadowDeviceCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            try {
                // Sleeps the calling thread in real time, so idling the looper does not shorten
                // the open.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt during the wait comes out of open as a RuntimeException rather than
                // as a camera returned early.
                throw new RuntimeException(e);
            }
            // Hands back whatever ShadowCamera.open gives for the id, so the infos added in
            // addCamera still apply.
            return ShadowCamera.open(cameraId);
        }
    }

    // The order is checked against the screen's request and lines up with the result arrays the
    // tests pass: index 1 is RECORD_AUDIO, the one refusingAPermissionClosesTheScreen denies.
    private static final String[] PERMISSIONS = {CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    // Set only by open(); tests that build the activity themselves leave it null and drive their
    // own controller.
    private ActivityController<VideoActivity> controller;
    private VideoActivity capture;

    // Runs before each test, so every test starts with the same two cameras and the same package
    // features.
    @Before
    public void twoCamerasAndAFlash() {
        // animations off: the guides' animators would move the clock while a test idles
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        // Id 0 faces back and id 1 faces front; the tests expect 0 to be opened first and 1 after
        // the rotation tool.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Declares a front camera and a flash, which the screen can query when it decides which
        // tools to show; asksForThePermissionsThenPreviewsTheBackCameraInASquare expects the
        // rotation tool to be visible.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    // Registers the info under the id with ShadowCamera, and Camera.getCameraInfo then reports it
    // for that id.
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Opens the screen with the permissions granted; its preview surface comes. */
    private void open() {
        // Granted before the activity is built, so setup finds every permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // setup() runs create, start, postCreate, resume and visible in that order.
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        capture = controller.get();
        // Robolectric never creates the preview surface itself, so open() fires its callbacks by
        // hand.
        surfaceCreated();
    }

    private void surfaceCreated() {
        // Calls surfaceCreated on every callback the preview registered with its holder, then
        // idles so that what they post has run.
        VideoPreviewView preview = capture.findViewById(R.id.vpv_capture_video);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        idle(0);
    }

    // idleFor moves the looper's clock on by ms and runs every task that falls due; with 0 it runs
    // only the tasks already due.
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(int id) {
        capture.findViewById(id).performClick();
        idle(0);
    }

    /** A quick touch, down then up. */
    private void touch(int id) {
        // Uses touch events rather than performClick because the capture button and the focus view
        // are tested through touches; both events sit at (100, 100) with time 0.
        View view = capture.findViewById(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(0);
    }

    /** Taps the capture button, records for ms and taps it again. */
    private void record(int ms) {
        // The start is read before the first touch because idling after that touch can already
        // advance the clock; waiting for start + ms - now keeps the whole take at ms. For
        // record(1200) with 300 ms passed during the touch, the idle is 900 and the timer reads
        // 1.2.
        long start = SystemClock.uptimeMillis();
        touch(R.id.iv_start_capture);
        // the recording blinks: its frames have moved the clock on
        idle(start + ms - SystemClock.uptimeMillis());
        touch(R.id.iv_start_capture);
    }

    // Reads the private field "recorder" by name and asks its camera helper for the camera; the
    // teardown test expects null here once the screen is destroyed.
    private Camera camera() {
        return ((CaptureRecorder) ReflectionHelpers.getField(capture, "recorder")).getCameraHelper().getCamera();
    }

    private String text(int id) {
        return ((TextView) capture.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return capture.findViewById(id).getVisibility();
    }

    /** Taps finish on a merged video of ms, and waits for the editor. */
    private void finish(String ms) throws InterruptedException {
        // Robolectric's metadata retriever answers only for registered paths, so the merged file's
        // duration must be set before the tap that merges it.
        ShadowMediaMetadataRetriever.addMetadata(AppPaths.MERGE_FILE, METADATA_KEY_DURATION, ms);
        tap(R.id.iv_capture_finish);
        awaitEditor();
    }

    /** The editor opens on the merged file once the threads that make it are done. */
    private void awaitEditor() throws InterruptedException {
        // Polls up to 300 times with 100 ms of real sleep each, about 30 s, and idles the looper
        // on every pass so anything posted back to the main thread runs; getNextStartedActivity
        // removes the intent it returns.
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(100);
            idle(0);
            next = shadowOf(capture).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppPaths.MERGE_FILE, next.getStringExtra(VideoUtil.videoPath));
    }

    /** The music tool opens the picker, which returns a track downloaded as it keeps them. */
    private String chooseTrack(int prepareMs) throws Exception {
        // Tapping the music tool starts the picker, and its intent is kept so the test can answer
        // it.
        tap(R.id.rl_tool_music_sel);
        Intent picker = shadowOf(capture).getNextStartedActivity();
        File dir = new File(AppPaths.ADD_MUSIC_DIR, "Sine");
        // The track goes into a folder named Sine under ADD_MUSIC_DIR, and the screen shows that
        // folder name as the track's title.
        dir.mkdirs();
        // ffmpeg makes a real 1 s sine track at 22050 Hz, a rate the later checks can tell apart
        // from the recording's 44100 Hz.
        String track = TestMedia.ffmpeg("-f", "lavfi", "-i", "sine=frequency=1000:sample_rate=22050:duration=1",
                new File(dir, "audio.aac").getPath());
        // The player is told the track's length in ms and how long preparing takes;
        // ShadowMediaPlayer treats -1 as a preparation that never completes, which
        // aTrackNotYetPreparedIsRepeatedToo uses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track),
                new ShadowMediaPlayer.MediaInfo((int) (TestMedia.duration(track) * 1000), prepareMs));
        // The folder comes back under the key "muiscdir" with RESULT_CANCELED, and the assertions
        // after chooseTrack show that the screen takes the track from this result.
        shadowOf(capture).receiveResult(picker, Activity.RESULT_CANCELED, new Intent().putExtra("muiscdir", dir.getPath()));
        idle(0);
        return track;
    }

    @Test
    public void asksForThePermissionsThenPreviewsTheBackCameraInASquare() {
        // Built without granting, so setup leaves a permission request that the test answers by
        // hand.
        capture = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        // Every permission is granted in the order asked, and the surface is then created as
        // open() would create it.
        capture.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        surfaceCreated();

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        // The preview frame is laid out square and is not empty.
        View square = capture.findViewById(R.id.fl_capture_video);
        assertTrue(square.getWidth() > 0);
        assertEquals(square.getWidth(), square.getHeight());
        // With two cameras the rotation tool is shown.
        assertEquals(View.VISIBLE, visibility(R.id.iv_tool_rotation));
    }

    @Test
    public void theBackCameraIsGivenAFocusModeItLists() {
        // Robolectric's camera lists "auto" alone
        open();
        // The focus mode the screen chose has to be one the camera lists, or a device would refuse
        // it.
        Camera.Parameters params = camera().getParameters();
        assertTrue(params.getSupportedFocusModes().contains(params.getFocusMode()));
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    @Config(shadows = ShadowSlowCamera.class)
    public void aCameraStillOpeningPreviewsWhenAskedAndIsLetGoWhenTheScreenCloses() {
        // With ShadowSlowCamera each open takes half a second, and a preview asked for right after
        // openCamera must still be running.
        CameraController opening = new CameraController(Robolectric.buildActivity(Activity.class).get());
        opening.openCamera();
        opening.startPreview();
        assertTrue(opening.isPreviewing());
        opening.releaseCamera();

        // closed while the granted camera opens
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class).setup();
        capture = screen.get();
        // The screen is destroyed right after the grant, with no looper idling in between, and the
        // recorder must then hold no camera.
        capture.onRequestPermissionsResult(shadowOf(capture).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        screen.pause().stop().destroy();
        assertNull(camera());
    }

    @Test
    public void refusingAPermissionClosesTheScreen() {
        capture = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // Only RECORD_AUDIO, index 1, is denied, and one refusal is enough to show the hint and
        // close the screen.
        capture.onRequestPermissionsResult(shadowOf(capture).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});

        assertEquals(capture.getString(R.string.hint_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
    }

    @Test
    public void recordsInSegmentsAndFinishesByItselfAt60Seconds() throws Exception {
        open();
        // After a total of 1.2 s the finish button stays hidden, and after 2.2 s it shows, so its
        // threshold lies between those two totals.
        record(1200);
        assertEquals("1.2", text(R.id.tv_capture_time));
        assertEquals(View.INVISIBLE, visibility(R.id.iv_capture_finish));
        record(1000);
        assertEquals("2.2", text(R.id.tv_capture_time));
        assertEquals(View.VISIBLE, visibility(R.id.iv_capture_finish));

        // Registered before the last take because the screen finishes and merges by itself.
        ShadowMediaMetadataRetriever.addMetadata(AppPaths.MERGE_FILE, METADATA_KEY_DURATION, "60000");
        touch(R.id.iv_start_capture);
        // 61 s of looper time is more than the 57.8 s left, so the screen stops at its 60 s cap on
        // its own; the timer reads 60.0 rather than the 63.2 the idle would reach.
        idle(61000);

        assertEquals("60.0", text(R.id.tv_capture_time));
        assertEquals(View.INVISIBLE, visibility(R.id.iv_recording_hint));
        // The editor opens without any finish tap, and the merged file really lasts 60 s within
        // 0.3 s.
        awaitEditor();
        assertEquals(60, TestMedia.duration(AppPaths.MERGE_FILE), 0.3);
    }

    @Test
    public void deletesTheLastSegmentOnTheSecondTap() {
        open();
        record(1000);
        record(800);
        ImageView delete = capture.findViewById(R.id.iv_tool_delvideo);
        // Segments are named from seg0 in recording order, so seg1 is the second take.
        String second = AppPaths.SEG_DIR + "/seg1.mp4";

        // The first tap only arms the delete: its icon switches to the confirming one and the file
        // stays.
        tap(R.id.iv_tool_delvideo);
        assertEquals(R.mipmap.icon_tool_capyure_delete_sure, shadowOf(delete.getDrawable()).getCreatedFromResId());
        assertTrue(new File(second).exists());
        // The second tap deletes the last segment and takes its 800 ms off the progress total,
        // leaving 1000.
        tap(R.id.iv_tool_delvideo);
        assertFalse(new File(second).exists());
        assertEquals(1000, ((VideoProgressView) capture.findViewById(R.id.vpv_capture_progress)).getSumTime());
        assertEquals("1.0", text(R.id.tv_capture_time));

        // the one left
        tap(R.id.iv_tool_delvideo);
        // Deleting the only segment hides the delete tool and the timer.
        tap(R.id.iv_tool_delvideo);
        assertFalse(new File(AppPaths.SEG_DIR + "/seg0.mp4").exists());
        assertEquals(View.INVISIBLE, visibility(R.id.iv_tool_delvideo));
        assertEquals(View.INVISIBLE, visibility(R.id.tv_capture_time));

        // finishing with nothing recorded
        tap(R.id.iv_capture_finish);
        // Finishing with no segments shows a hint instead of opening the editor.
        assertEquals(capture.getString(R.string.tool_edit_no_video_generated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashFocusAndSwitchCamera() {
        open();
        // The parameters list off and torch, so the flash tool switches between those two modes.
        shadowOf(camera().getParameters()).setSupportedFlashModes("off", "torch");
        tap(R.id.iv_tool_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        tap(R.id.iv_tool_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        // With only off listed, turning the flash on shows a toast saying it is not supported.
        shadowOf(camera().getParameters()).setSupportedFlashModes("off");
        tap(R.id.iv_tool_flash);
        assertEquals(capture.getString(R.string.flashon_not_supprot), ShadowToast.getTextOfLatestToast());

        // tap to focus, once the first focus is cleared
        VideoFocusView focus = capture.findViewById(R.id.video_focus_view);
        idle(1300);
        touch(R.id.video_focus_view);
        // The tap focuses on one area, and the ring clears within 1000 ms of looper time.
        assertTrue(focus.isFocusing());
        assertEquals(1, camera().getParameters().getFocusAreas().size());
        idle(1000);
        assertFalse(focus.isFocusing());

        // The rotation tool opens camera 1, previews it, and hides the flash tool for the front
        // camera.
        tap(R.id.iv_tool_rotation);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(View.GONE, visibility(R.id.iv_tool_flash));
        // a camera without focus areas shows no ring
        shadowOf(camera().getParameters()).setMaxNumFocusAreas(0);
        idle(1300);
        touch(R.id.video_focus_view);
        assertFalse(focus.isFocusing());
    }

    /** Taps the countdown and waits for its first tick, as one sees it start. */
    private void startCountDown() throws InterruptedException {
        tap(R.id.iv_tool_countdown);
        // Polls up to 100 times at 20 ms of real time, about 2 s, until the countdown text carries
        // an animation, which marks the first tick.
        for (int i = 0; i < 100 && capture.findViewById(R.id.tv_count_down).getAnimation() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    /** Taps the countdown, or resumes the screen, and waits for the recording it starts. */
    private void countDownToRecording(Runnable start) throws Exception {
        // The countdown is paced in real time, so the start is read from the wall clock and at
        // least 5000 ms of it must pass before the recording begins.
        long started = System.currentTimeMillis();
        start.run();
        idle(0);
        assertEquals("5", text(R.id.tv_count_down));
        // Polls up to 100 times at 100 ms of real time, about 10 s, until the recording hint
        // shows.
        for (int i = 0; i < 100 && visibility(R.id.iv_recording_hint) != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertTrue(System.currentTimeMillis() - started >= 5000);
        // The count ends on 0 and is then hidden.
        assertEquals("0", text(R.id.tv_count_down));
        assertEquals(View.INVISIBLE, visibility(R.id.tv_count_down));
        assertEquals(View.VISIBLE, visibility(R.id.iv_recording_hint));
    }

    @Test
    public void countsDownFiveSecondsThenRecords() throws Exception {
        open();
        // cancelled and started again at once: one countdown runs
        startCountDown();
        // The second tap cancels the running countdown; if that countdown kept running, recording
        // would begin less than 5 s after the third tap and the elapsed-time check would fail.
        tap(R.id.iv_tool_countdown);
        countDownToRecording(() -> tap(R.id.iv_tool_countdown));
    }

    @Test
    public void aCountdownLeftRecordsNothingAndCountsAgainOnReturn() throws Exception {
        open();
        startCountDown();
        // Pausing mid-count and then waiting 8 s of real time, longer than the five-second count,
        // must not start a recording.
        controller.pause();
        for (int i = 0; i < 80; i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertEquals(View.INVISIBLE, visibility(R.id.iv_recording_hint));
        // Resuming counts from 5 again instead of going on from where the count stopped.
        countDownToRecording(() -> controller.resume());
    }

    @Test
    public void recordsToTheChosenTrackWhichReplacesTheSound() throws Exception {
        open();
        // A preparation delay of 0 lets the track play as soon as recording starts.
        String track = chooseTrack(0);
        assertEquals("Sine", text(R.id.tv_add_music_name));
        assertEquals(View.VISIBLE, visibility(R.id.tv_add_music_name));

        touch(R.id.iv_start_capture);
        // The private field "musicPlayer" is read by name, and it plays only while a take is
        // recording.
        MediaPlayer player = ReflectionHelpers.getField(capture, "musicPlayer");
        assertTrue(player.isPlaying());
        idle(2500);
        touch(R.id.iv_start_capture);
        assertFalse(player.isPlaying());

        finish("2500");
        // the 1 s track three times (2500 / 1000 + 1), in place of the recorded 44100 Hz sound
        assertEquals(3 * TestMedia.duration(track), TestMedia.duration(AppPaths.SELECTED_MUSIC_FILE), 0.1);
        // The merged sound has the track's 22050 Hz rate, so the track took the place of the
        // recorded sound.
        assertEquals("22050", TestMedia.probe(AppPaths.MERGE_FILE, "stream=sample_rate").trim());

        // back from the editor, 1.5 s more: the chosen track, not the last repeat, is repeated 4000 / 1000 + 1 times
        record(1500);
        finish("4000");
        assertEquals(5 * TestMedia.duration(track), TestMedia.duration(AppPaths.SELECTED_MUSIC_FILE), 0.1);
    }

    @Test
    public void aTrackNotYetPreparedIsRepeatedToo() throws Exception {
        open();
        // With -1 the player never finishes preparing, so the repeat count can only come from the
        // 1000 ms given to the metadata retriever: 2500 / 1000 + 1 = 3.
        String track = chooseTrack(-1);
        ShadowMediaMetadataRetriever.addMetadata(track, METADATA_KEY_DURATION, "1000");
        record(2500);

        finish("2500");
        assertEquals(3 * TestMedia.duration(track), TestMedia.duration(AppPaths.SELECTED_MUSIC_FILE), 0.1);
    }

    @Test
    public void aTrackThePlayerCannotOpenIsNotUsed() throws Exception {
        open();
        tap(R.id.rl_tool_music_sel);
        Intent picker = shadowOf(capture).getNextStartedActivity();
        // A folder for a track that is never created.
        File dir = new File(AppPaths.ADD_MUSIC_DIR, "Gone");
        dir.mkdirs();
        String track = new File(dir, "audio.aac").getPath();
        // as on a device, the player cannot open a file that is not there
        ShadowMediaPlayer.addException(DataSource.toDataSource(track), new FileNotFoundException(track));
        shadowOf(capture).receiveResult(picker, Activity.RESULT_CANCELED, new Intent().putExtra("muiscdir", dir.getPath()));
        idle(0);
        // The name stays hidden because the track could not be opened.
        assertEquals(View.GONE, visibility(R.id.tv_add_music_name));

        record(2500);
        finish("2500");
        // the recorded sound stays
        assertEquals("44100", TestMedia.probe(AppPaths.MERGE_FILE, "stream=sample_rate").trim());
    }

    @Test
    public void backWhileRecordingAsksAndGivingUpDiscards_thenBackCloses() {
        open();
        // The first take becomes seg0, and the next touch starts seg1 and leaves it recording.
        record(1000);
        touch(R.id.iv_start_capture);
        idle(500);
        // Back while recording brings up a confirmation popup instead of leaving.
        tap(R.id.iv_camera_select_back);
        idle(500);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(new File(AppPaths.SEG_DIR + "/seg1.mp4").exists());
        // Giving up deletes every segment, the one being recorded included, and the screen stays
        // open.
        popup.getContentView().findViewById(R.id.tv_giveup_yes).performClick();
        assertFalse(new File(AppPaths.SEG_DIR + "/seg0.mp4").exists());
        assertFalse(new File(AppPaths.SEG_DIR + "/seg1.mp4").exists());
        idle(0);
        assertFalse(capture.isFinishing());
        // nothing is recorded now: back leaves without asking
        tap(R.id.iv_camera_select_back);
        assertTrue(capture.isFinishing());
    }
}
