/*
 * Records a square video in segments from the camera, with optional looping background music, then
 * merges the segments and swaps their sound for the music before opening the edit screen. onCreate
 * checks permissions, and only when all are granted do initViews and initRecorder build the
 * recorder, music player and progress dialog. Recorder callbacks and the countdown thread post
 * messages to handler, so handleMessage does the UI and recorder work on the thread that made the
 * handler. Finishing runs showMergeDialog, then recorder.saveVideo, then mergeAudioAndVideo on a
 * worker thread, and ends in MSG_FINISHRECORD. The flags recording, atFirstSegment and musicPath
 * are shared across these steps, and countDownRunning and countDownSeconds are also shared with
 * the countdown thread.
 */
package com.mivevik.videoediting.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AnalyticsTracker;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.FileUtils2;
import com.mivevik.videoediting.util.Preferences;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.videocapturecore.CaptureRecorder;
import com.mivevik.videoediting.videocapturecore.VideoFocusView;
import com.mivevik.videoediting.videocapturecore.VideoPreviewView;
import com.mivevik.videoediting.videocapturecore.VideoProgressView;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler.Callback makes handleMessage the single place where posted messages are handled. The two
 * recorder listener interfaces deliver progress, segment, delete-state and camera-ready events.
 */
public class VideoActivity extends BaseActivity implements Handler.Callback, CaptureRecorder.CaptureStateListener,
        CaptureRecorder.ProgressListener {

    private CaptureRecorder recorder;
    private VideoEditor videoEditor;
    private PowerManager.WakeLock wakeLock;
    /**
     * Gate for drawing a focus box: a focus, automatic or by touch, happens only while this is
     * true and sets it back to false. It starts false, so the MSG_AUTOFOCUS after the camera is
     * ready draws nothing. The MSG_CLEAR_FOCUS_VIEW it schedules one second later is what first
     * allows a focus.
     */
    private boolean focusPending = false;
    private boolean initialized = false;
    /**
     * True while a segment is being recorded, or about to be. It is set by touch handling and
     * MSG_TRIGGER_RECORD and cleared by every pause path, and it decides whether taps start or
     * stop, and whether delete and finish may act.
     */
    private boolean recording = false;
    private boolean focusSuspended = false;
    /**
     * Shared with the countdown thread, hence volatile. The main thread lowers it by one per tick,
     * and it goes back to 5 on trigger, on cancel and when the thread ends.
     */
    private volatile int countDownSeconds = 5; //倒计时秒数,默认5秒
    /**
     * Loop condition of the countdown thread. Clearing it from the main thread stops the countdown
     * before it can trigger recording.
     */
    private volatile boolean countDownRunning = false; //是否正在倒计时
    /**
     * Most recently started countdown thread; cancelCountDown interrupts it so its sleep ends at
     * once.
     */
    private Thread countDownThread;
    /**
     * Set when the screen pauses during a countdown, which then starts again on resume.
     */
    private boolean countDownOnResume = false;
    private Handler handler;
    private Animation countDownAnimation;
    /**
     * True until the first MSG_STARTRECORD, and true again once the segment count drops below 1.
     * While true, the back tool leaves at once without a confirmation.
     */
    private boolean atFirstSegment = true;
    /**
     * An empty string means no music; every music step checks length() > 0 first.
     */
    private String musicPath = "";
    private MediaPlayer musicPlayer = null;
    private int musicSeekPos = 0;
    /**
     * Track length in ms, 0 until the player reports it or mergeAudioAndVideo reads it. The seek
     * in MSG_SEGMENTCHANGED skips the modulo while it is 0.
     */
    private int musicDuration = 0;
    /**
     * Screen width in pixels. It is used as the preview height and to place the progress dialog.
     */
    private int previewSize;
    private MediaInfo musicInfo;
    private int progressOffset = 0;
    /**
     * Time of the last ACTION_DOWN on the preview. The ACTION_UP handler compares it with 500 ms
     * to tell a tap from a hold.
     */
    private long captureStartTime;
    private int segmentCount = 0;
    private boolean flashSupported = false;
    /**
     * Set when progress reaches 60000 ms. Preview touches are ignored while it is set, and the
     * next progress update below the limit clears it.
     */
    private boolean maxDurationReached = false;
    /**
     * True from a touch-down on the preview until the next segment change. The delete tool does
     * nothing while it is set.
     */
    private boolean touchCapturing = false;
    /**
     * False between a touch-down and its touch-up. A second down arriving while it is false marks
     * recording so that no second start is sent.
     */
    private boolean touchIdle = true;

    /**
     * Message codes for handleMessage; they only need to be distinct from each other.
     */
    private static final int MSG_UPDATEPROGRESS = 0;
    //切换分段时，更新分段时间
    private static final int MSG_SEGMENTCHANGED = 1;
    private static final int MSG_CAMERAREADY = 2;
    private static final int MSG_STARTRECORD = 3;
    private static final int MSG_PAUSERECORD = 4;
    private static final int MSG_AUTOFOCUS = 9;
    private static final int MSG_CLEAR_FOCUS_VIEW = 10;
    private static final int MSG_UPDATE_COUNTDOWN = 11;
    /**
     * Sent by the countdown thread when its loop ends without being cancelled.
     */
    private static final int MSG_TRIGGER_RECORD = 12;
    private static final int MSG_TOGGLEFLASHLIGHT = 66;
    private static final int MSG_TOGGLECAMERA = 8;
    /**
     * Sent by the merge worker thread once its audio steps are done.
     */
    private static final int MSG_FINISHRECORD = 13;

    /**
     * These views are bound by ButterKnife.bind in onCreate and are null before it runs.
     */
    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.recorder_handl_area)
    FrameLayout recorderHandlArea;
    @BindView(R.id.tv_add_music_name)
    TextView tvAddMusicName;
    @BindView(R.id.rl_tool_music_sel)
    LinearLayout rlToolMusicSel;
    @BindView(R.id.rl_add_music)
    RelativeLayout rlAddMusic;
    @BindView(R.id.iv_camera_select_back)
    ImageView ivCameraSelectBack;
    @BindView(R.id.tv_camera_select_hint)
    TextView tvCameraSelectHint;
    @BindView(R.id.rl_head_select_path)
    RelativeLayout rlHeadSelectPath;
    @BindView(R.id.fl_capture_video)
    FrameLayout flCaptureVideo;
    @BindView(R.id.video_focus_view)
    VideoFocusView videoFocusView;
    @BindView(R.id.activity_video_shade)
    View shadeView;
    @BindView(R.id.iv_start_capture)
    ImageView ivStartCapture;
    @BindView(R.id.tv_count_down)
    TextView tvCountDown;
    @BindView(R.id.rl_captrue_funcs)
    RelativeLayout rlCaptrueFuncs;
    @BindView(R.id.iv_tool_flash)
    ImageView ivToolFlash;
    @BindView(R.id.iv_tool_rotation)
    ImageView ivToolRotation;
    @BindView(R.id.iv_tool_countdown)
    ImageView ivToolCountdown;
    @BindView(R.id.iv_tool_music_sel)
    ImageView ivToolMusicSel;
    @BindView(R.id.iv_tool_delvideo)
    ImageView ivToolDelvideo;
    @BindView(R.id.iv_capture_finish)
    ImageView ivCaptureFinish;
    @BindView(R.id.iv_recording_hint)
    ImageView ivRecordingHint;
    @BindView(R.id.vpv_capture_video)
    VideoPreviewView vpvCaptureVideo;
    @BindView(R.id.vpv_capture_progress)
    VideoProgressView vpvCaptureProgress;
    @BindView(R.id.tv_capture_time)
    TextView tvCaptureTime;

    /**
     * Created by musicGuideRunnable and dropped by removeMusicGuide. A non-null value means the
     * music hint was added.
     */
    private TextView musicGuideView;
    /**
     * Created by captureGuideRunnable and dropped by removeCaptureGuide. MSG_STARTRECORD schedules
     * the guide only while this is null.
     */
    private TextView continueGuideView;
    /**
     * A non-cancelable ProgressDialog built in initRecorder. It stays up from showMergeDialog
     * until the save fails or MSG_FINISHRECORD runs.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        long time = System.currentTimeMillis();
        // Created first because onPause posts MSG_PAUSERECORD to it even while the permission
        // request is still open and initViews has not run.
        handler = new Handler(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_capture);
        ButterKnife.bind(this);

        // Below API 23, permissions are granted at install, so the camera is tested by opening it.
        // A camera that cannot be opened ends the screen with a hint.
        if (Build.VERSION.SDK_INT < 23 && !isCameraAvailable()) {
            AppUtils.showToastRes(getApplicationContext(), R.string.hint_permission);
            finish();
        } else {
            // Each permission that is not granted is added to the request list and counted in
            // requestedPermissionCount. onRequestPermissionsResult compares that count with the
            // grants.
            cameraPermission = ContextCompat.checkSelfPermission(VideoActivity.this, android.Manifest.permission.CAMERA);
            audioPermission = ContextCompat.checkSelfPermission(VideoActivity.this, android.Manifest.permission.RECORD_AUDIO);
            writeStoragePermission = ContextCompat.checkSelfPermission(VideoActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            readStoragePermission = ContextCompat.checkSelfPermission(VideoActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> needRequestPermission = new ArrayList<>();
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission.add(android.Manifest.permission.CAMERA);
                requestedPermissionCount++;
            }
            if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission.add(android.Manifest.permission.RECORD_AUDIO);
                requestedPermissionCount++;
            }
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestedPermissionCount++;
            }
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                requestedPermissionCount++;
            }
            if (needRequestPermission.size() > 0) {
                //去授权
                if (Build.VERSION.SDK_INT >= 23) {
                    Log.i("CaptureVideoFragment", "request camera permission");
                    requestPermissions(needRequestPermission.toArray(new String[needRequestPermission.size()]),
                            1066);
                }
            } else {
                // Everything is already granted, so the screen is built at once.
                Log.i("CaptureVideoFragment", "already have permission");
                initViews();
                initRecorder();
            }
        }
    }

    //异步授权回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int count = 0;
        switch (requestCode) {
            case 1066: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        count += 1;
                        Log.i("CaptureVideoFragment", "GRANTED permissions = " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.i("CaptureVideoFragment", "PERMISSION_DENIED permissions = " + permissions[i]);
                    }
                }
                if (count == requestedPermissionCount) {
                    Log.i("CaptureVideoFragment", "permission ok");
                    initViews();
                    initRecorder();
                    // In this path the camera is started explicitly once the recorder exists.
                    recorder.initCamera();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.hint_permission));
                    finish();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the default camera and writes its parameters back. canUse becomes true only when a
     * camera was opened and then released without an exception.
     */
    public boolean isCameraAvailable() {
        Camera cm = null;
        boolean canUse = false;
        try {
            cm = Camera.open();
            Camera.Parameters mParameters = cm.getParameters();
            cm.setParameters(mParameters);
        } catch (Exception e) {
            // only a camera that was opened counts as available
        }
        if (cm != null) {
            try {
                cm.release(); //释放资源
                canUse = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canUse;
    }

    /**
     * Sizes the preview, shows the rotation tool only on devices with a front camera, loads the
     * countdown animation and wires the music picker.
     */
    private void initViews() {
        adjustPreviewSize();
        PackageManager pm = getPackageManager();
        //如果系统有前置相机
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            ivToolRotation.setVisibility(View.VISIBLE);
        }
        // This replaces the handler from onCreate. Messages already queued on the old one still
        // reach handleMessage, because both use this callback.
        handler = new Handler(this);
        //加载动画
        countDownAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_count_down);
        // The music tool opens the picker, whose choice comes back in onActivityResult.
        rlToolMusicSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(VideoActivity.this, MusicSelectActivity.class), VideoUtil.requestCodeMusic);
            }
        });
    }

    /**
     * 预览界面调整
     */
    private void adjustPreviewSize() {
        // Makes the preview frame square by setting its height to the screen width. For example, a
        // display 1080 px wide gives a 1080 × 1080 frame and previewSize 1080.
        ViewGroup.LayoutParams flCaptureVideoParams = flCaptureVideo.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        flCaptureVideoParams.height = metrics.widthPixels;
        previewSize = metrics.widthPixels;
        flCaptureVideo.setLayoutParams(flCaptureVideoParams);
    }

    /**
     * The recorder draws into the preview view and reports to the progress view, and this class
     * receives both its state and progress callbacks.
     */
    protected void initRecorder() {
        recorder = new CaptureRecorder(this, vpvCaptureVideo, vpvCaptureProgress);
        recorder.setCaptureStateListener(this);
        recorder.setProgressListener(this);
        musicPlayer = new MediaPlayer();
        videoEditor = new VideoEditor();
        progressDialog = new ProgressDialog(this, R.style.dialog);
        progressDialog.setCancelable(false); //点手机返回键无效
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //返回true，使系统不再处理响应动作
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        //创建需要的文件夹
        createDirs();
    }

    /**
     * Does the folder work on a new thread so the main thread does not wait on storage. An
     * IOException from any createNewFile skips the steps after it. SEG_DIR is emptied on every
     * start, so segments from an earlier run are not merged.
     */
    private void createDirs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File newPath = new File(AppPaths.VIDEOTOOL_DIR);
                    if (!newPath.exists() || !newPath.isDirectory()) {
                        newPath.mkdirs();
                    }
                    //文件夹内新建.nomedia文件，不会被gallery扫描到
                    File nomediaFile = new File(AppPaths.VIDEOTOOL_DIR + ".nomedia");
                    if (!nomediaFile.exists()) {
                        nomediaFile.createNewFile();
                    }
                    //段信息存储目录
                    VideoUtil.clearDir(AppPaths.SEG_DIR);
                    File segNomediaFile = new File(AppPaths.SEG_DIR + "/.nomedia");
                    if (!segNomediaFile.exists()) {
                        segNomediaFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A countdown must not start recording while the screen is away: it starts again on resume.
        countDownOnResume = countDownRunning;
        // Stops any countdown and the current segment. The posted pause runs after onPause
        // returns, but recording is cleared at once so touches and buttons see the paused state.
        cancelCountDown();
        handler.sendEmptyMessage(MSG_PAUSERECORD);
        recording = false;
        // The wake lock is released here and taken again in onResume, so it is held only while the
        // screen is in front.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released only when a track was chosen; otherwise it was never
        // given a data source.
        if (recorder != null) {
            recorder.release();
        }
        if (musicPath != null && musicPath.length() > 0 && musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Takes a bright-screen wake lock once per resume; onPause releases it.
        if (wakeLock == null) {
            PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CaptureVideoFragment");
            wakeLock.acquire();
        }
        // Restarts the countdown interrupted by onPause from a fresh 5, through the same path as
        // the countdown tool.
        if (countDownOnResume) {
            countDownOnResume = false;
            onCountDownBtnClick(ivToolCountdown);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("CaptureVideoFragment", "requestCode = " + requestCode);
        Log.i("CaptureVideoFragment", "resultCode = " + resultCode);

        // Only results with RESULT_CANCELED for the music request code are processed, and a null
        // Intent changes nothing.
        if (resultCode == RESULT_CANCELED && requestCode == VideoUtil.requestCodeMusic) {
            //音乐选择回调
            if (data == null) {
                return;
            }
            // A player that already holds a track must be reset before setDataSource accepts
            // another one.
            if (musicPath.length() > 0) {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPath = "";
            }
            // The extra is read under the key "muiscdir" exactly as written.
            String musicDir = data.getStringExtra("muiscdir");
            Log.i("CaptureVideoFragment", "dir = " + musicDir);
            // A missing or empty folder clears the music choice and hides the track name.
            if (musicDir == null || musicDir.length() == 0) {
                Log.i("CaptureVideoFragment", "music sel error");
                tvAddMusicName.setText("");
                tvAddMusicName.setVisibility(View.GONE);
                musicPath = "";
            } else {
                // The picker returns a directory, and the track is always audio.aac inside it. The
                // directory's last path part becomes the displayed name, shown if the player opens it.
                musicPath = musicDir + "/audio.aac";
                musicInfo = new MediaInfo(musicPath);
                musicInfo.prepare();
                Log.i("CaptureVideoFragment", "musicPath = " + musicPath);
                prepareMusic();
                tvAddMusicName.setVisibility(musicPath.length() > 0 ? View.VISIBLE : View.GONE);
                tvAddMusicName.setText(musicDir.substring(musicDir.lastIndexOf("/") + 1));
            }
        }
    }

    /**
     * Gives the player the track and prepares it asynchronously. The listener stores the duration
     * once it is ready. Looping keeps the music going over long segments.
     */
    private void prepareMusic() {
        try {
            Log.i("CaptureVideoFragment", "playing music");
            musicPlayer.setDataSource(musicPath);
            musicPlayer.prepareAsync();
            musicPlayer.setLooping(true);
            musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    musicDuration = mediaPlayer.getDuration();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A track the player cannot open is not used: recording and merging go on without it.
            musicPath = "";
        }
    }

    /**
     * Runs every posted message on the handler's thread. Returning false is the Callback return
     * value.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // arg1 carries the recorded time in ms. Below 2000 ms the finish tool is hidden; from
            // 2000 up to 60000 it is shown; at 60000 or more recording pauses and the merge
            // begins. The shown time is capped at 60000 and printed in seconds with one decimal,
            // so 12345 shows 12.3 and 61000 shows 60.0.
            case MSG_UPDATEPROGRESS:
                int progress = msg.arg1;
                if (progress > 0) {
                    tvCaptureTime.setVisibility(View.VISIBLE);
                }
                maxDurationReached = false;
                if (progress < 2000.0f) {
                    ivCaptureFinish.setVisibility(View.INVISIBLE);
                } else if (progress >= 2000.0f && progress < 60000.0f) {
                    ivCaptureFinish.setVisibility(View.VISIBLE);
                } else if (progress >= 60000.0f) {
                    handler.sendEmptyMessage(MSG_PAUSERECORD);
                    recording = false;
                    maxDurationReached = true;

                    // The 200 ms delay lets the pause queued just above run first. showMergeDialog
                    // ignores repeat calls while a merge is running, so further updates at the
                    // limit do not start a second save.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMergeDialog();
                        }
                    }, 200);
                }
                if (progress > 60000.0f) {
                    progress = 60000;
                }
                tvCaptureTime.setText(String.format("%.1f", progress / 1000.0f));
                break;
            // arg1 is the current segment count. The music seeks to the total recorded time modulo
            // the track length, so the next segment picks up where the last one stopped. For
            // example, 45000 ms recorded with a 30000 ms track seeks to 15000.
            case MSG_SEGMENTCHANGED:
                int seg = msg.arg1;
                if (musicPath != null && musicPath.length() > 0 && musicDuration > 0) {
                    int playTime = vpvCaptureProgress.getSumTime();
                    Log.i("CaptureVideoFragment", "sumtime = " + playTime);
                    musicPlayer.seekTo(playTime % musicDuration);
                }
                // No segments are left, so the screen returns to its first-segment state: delete
                // is hidden, the time is hidden and the music hint comes back.
                if (seg < 1) {
                    Log.i("CaptureVideoFragment", "seg = " + seg);
                    ivToolDelvideo.setVisibility(View.INVISIBLE);
                    if (musicGuideView != null && !musicGuideView.isShown()) {
                        musicGuideView.setVisibility(View.VISIBLE);
                    }
                    tvCaptureTime.setVisibility(View.INVISIBLE);
                    atFirstSegment = true;
                    removeCaptureGuide();
                } else {
                    ivToolDelvideo.setVisibility(View.VISIBLE);
                }
                segmentCount = seg;
                // Clearing this lets the delete tool act again.
                touchCapturing = false;
                break;
            case MSG_CAMERAREADY:
                // Flash and focus support are known only once the camera is ready. Auto focus
                // follows 300 ms later.
                updateFlashState();
                handler.sendEmptyMessageDelayed(MSG_AUTOFOCUS, 300);
                break;
            case MSG_STARTRECORD:
                // The progress bar and the delete tool appear with the first segment.
                if (atFirstSegment) {
                    vpvCaptureProgress.setVisibility(View.VISIBLE);
                    ivToolDelvideo.setVisibility(View.VISIBLE);
                }
                if (musicPath != null && musicPath.length() > 0) {
                    Log.i("CaptureVideoFragment", "musicPath = " + musicPath);
                    musicPlayer.start();
                }
                if (musicGuideView != null && musicGuideView.isShown()) {
                    musicGuideView.setVisibility(View.INVISIBLE);
                }
                // The continue guide is scheduled only when the first segment starts and no guide
                // exists yet; any other start removes it.
                if (atFirstSegment && continueGuideView == null) {
                    showCaptureGuide();
                } else {
                    Log.i("CaptureVideoFragment", "here remove guide");
                    removeCaptureGuide();
                }
                atFirstSegment = false;
                ivStartCapture.setImageResource(R.mipmap.icon_capture_stop);
                ivToolDelvideo.setImageResource(R.mipmap.icon_tool_capyure_delete_not);
                ivCaptureFinish.setImageResource(R.mipmap.icon_tool_capyure_sure_not);
                shadeView.setVisibility(View.VISIBLE);
                // The recorder is started before its recording flag is set. The blinking dot marks
                // an active segment until MSG_PAUSERECORD.
                recorder.startRecord();
                recorder.setRecording(true);
                ivRecordingHint.setVisibility(View.VISIBLE);
                startBlink(ivRecordingHint);

                AnalyticsTracker.sendEvent("ShiPinPaiShe", "DiBu", "PaiShe");
                break;
            case MSG_PAUSERECORD:
                ivStartCapture.setImageResource(R.mipmap.icon_capture_star);
                shadeView.setVisibility(View.GONE);
                ivToolDelvideo.setImageResource(R.mipmap.icon_tool_capyure_delete);
                ivCaptureFinish.setImageResource(R.mipmap.icon_tool_capyure_sure);
                // The music is paused only when it is playing. A later segment change seeks it to
                // the recorded total, so it does not drift.
                if (musicPath != null && musicPath.length() > 0 && musicPlayer.isPlaying()) {
                    Log.i("CaptureVideoFragment", "MSG_PAUSERECORD mplayer stop");
                    musicPlayer.pause();
                }
                if (segmentCount == 0 && continueGuideView != null && continueGuideView.isShown()) {
                    continueGuideView.setText(R.string.guide_start_capture);
                }
                // recorder is null when onPause posts this before the permissions are granted.
                if (recorder != null) {
                    recorder.pauseRecord();
                }
                stopBlink(ivRecordingHint);
                ivRecordingHint.setVisibility(View.INVISIBLE);
                break;
            case MSG_TOGGLECAMERA:
                // The old focus box is hidden before switching, and the new camera gets an auto
                // focus 300 ms later.
                videoFocusView.hideFocus();
                recorder.switchCamera();
                handler.sendEmptyMessageDelayed(MSG_AUTOFOCUS, 300);
                AnalyticsTracker.sendEvent("ShiPinPaiShe", "ZhongBu", "QianHouSheXiang");
                break;
            case MSG_AUTOFOCUS:
                // Draws the center focus box, and one second later clears it, which allows the
                // next focus.
                triggerAutoFocus();
                handler.sendEmptyMessageDelayed(MSG_CLEAR_FOCUS_VIEW, 1000);
                break;
            case MSG_CLEAR_FOCUS_VIEW:
                if (videoFocusView != null) {
                    // An empty rect removes the focus marker, and focusPending is set so the next
                    // focus is allowed.
                    videoFocusView.setHaveTouch(false, new Rect(0, 0, 0, 0));
                    focusPending = true;
                }
                break;
            case MSG_UPDATE_COUNTDOWN:
                // Each tick shows the current value and lowers it by one. Starting from 5, the
                // ticks show 5 down to 0, and the thread's loop ends once the value drops below 0.
                tvCountDown.setVisibility(View.VISIBLE);
                tvCountDown.setText(countDownSeconds + "");
                countDownSeconds = countDownSeconds - 1;
                //开启倒计时动画
                startCountDownAnim();
                break;
            case MSG_TRIGGER_RECORD:
                tvCountDown.setVisibility(View.INVISIBLE);
                // Marks recording before the start message so that taps during the start are
                // treated as stops.
                recording = true;
                handler.sendEmptyMessage(MSG_STARTRECORD);
                if (videoFocusView.isFocusing()) {
                    videoFocusView.hideFocus();
                }
                countDownSeconds = 5;
                ivToolCountdown.setImageResource(R.mipmap.icon_tool_countdown);
                break;
            case MSG_TOGGLEFLASHLIGHT:
                if (flashSupported) {
                    // toggleFlash returns the new state, and the icon follows it. A device without
                    // flash ignores the tool.
                    boolean lightOpened = recorder.getCameraHelper().toggleFlash();
                    if (lightOpened) {
                        ivToolFlash.setImageResource(R.mipmap.icon_tool_flash_open);
                        AnalyticsTracker.sendEvent("ShiPinPaiShe", "DingBu", "ShanGuang");
                    } else {
                        ivToolFlash.setImageResource(R.mipmap.icon_tool_flash);
                    }
                }
                break;
            case MSG_FINISHRECORD:
                // The merge has ended, so the dialog closes and mergeInProgress is cleared,
                // letting another finish run.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mergeInProgress = false;
                removeCaptureGuide();
                File f = new File(AppPaths.SEG_DIR + "/merge.mp4");
                // A merge.mp4 under 1000 bytes, or one whose size cannot be read, counts as failed
                // and shows a toast. Otherwise its path is passed to the edit screen.
                boolean fileSizeok = true;
                try {
                    if (FileUtils2.getFileSize(f) < 1000) {
                        fileSizeok = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fileSizeok = false;
                }

                if (fileSizeok) {
                    Intent intent = new Intent(this, VideoEditActivity.class);
                    intent.putExtra(VideoUtil.videoPath, AppPaths.SEG_DIR + "/merge.mp4");
                    String topicId = null;
                    String topicTag = null;
                    if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTag)) {
                        intent.putExtra("topic_id", topicId);
                        intent.putExtra("topic_title", topicTag);
                    }
                    startActivity(intent);
                } else {
                    AppUtils.showToastRes(this, R.string.tool_edit_merge_video_failed);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Guards showMergeDialog against a second save while one is running. It is cleared on a save
     * failure and in MSG_FINISHRECORD.
     */
    private boolean mergeInProgress = false;

    private void showMergeDialog() {
        if (!mergeInProgress) {
            mergeInProgress = true;
            // The dialog is shown before its content is replaced, because an AlertDialog such as
            // ProgressDialog builds its own layout during its first show.
            progressDialog.show();
            LinearLayout mainView = (LinearLayout) getLayoutInflater().inflate(R.layout.progress_nonum, null);
            progressDialog.setContentView(mainView);
            Window mWindow = progressDialog.getWindow();
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            mWindow.setGravity(Gravity.CENTER | Gravity.TOP);
            // Places the dialog near the middle of the square preview. With a 1080 px screen at
            // density 3 this gives 144 + 540 − 150 = 534 px from the top.
            lp.y = AppUtils.dpToPx(this, 48) + previewSize / 2 - AppUtils.dpToPx(this, 50);
            lp.alpha = 0.7f; // 透明度
            mWindow.setAttributes(lp);
            // The save result is handled on the UI thread. A code of 0 or more moves on to the
            // audio merge, −1 means nothing was recorded, and any other code is a failure. Both
            // failure cases clear the guard and close the dialog.
            recorder.saveVideo(new CaptureRecorder.SaveCallback() {
                @Override
                public void onSaveResult(final int resultCode, final String resultOrError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resultCode >= 0) {
                                Log.i("CaptureVideoFragment", "file = " + resultOrError);
                                mergeAudioAndVideo();
                            } else if (resultCode == -1) {
                                AppUtils.showToastRes(VideoActivity.this, R.string.tool_edit_no_video_generated);
                                mergeInProgress = false;
                                progressDialog.dismiss();
                            } else {
                                AppUtils.showToastRes(VideoActivity.this, R.string.tool_edit_merge_video_failed);
                                mergeInProgress = false;
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * On a worker thread, reads the merged video length in ms. If music was chosen, it loops the
     * track when needed, strips the recorded sound into TEMP1 and lays the track over it into
     * MERGE_FILE. It then posts MSG_FINISHRECORD in both cases.
     */
    private void mergeAudioAndVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("CaptureVideoFragment", "here merge music");
                //获取视频长度
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(AppPaths.MERGE_FILE);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.i("CaptureVideoFragment", "duration = " + duration);
                long d = Long.parseLong(duration);
                // Without music, the merged file keeps the recorded sound.
                if (musicPath.length() > 0) {
                    // A track not yet prepared has no duration from the player: it is read here.
                    if (musicDuration == 0) {
                        retriever.setDataSource(musicPath);
                        musicDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    }
                    // Only tracks shorter than the video by more than 500 ms are repeated. The
                    // copy count is sumTime / musicDuration + 1, so 45000 / 30000 + 1 gives 2
                    // copies. The chosen track stays the source of every finish.
                    String audioPath = musicPath;
                    if (musicDuration < d - 500) {
                        Log.i("CaptureVideoFragment", "for test aac merge");
                        videoEditor.executeConcatAudio(musicPath, (vpvCaptureProgress.getSumTime() / musicDuration) + 1,
                                AppPaths.SELECTED_MUSIC_FILE);
                        audioPath = AppPaths.SELECTED_MUSIC_FILE;
                    }
                    //拿走了原来的声音，加入BGM
                    videoEditor.executeDeleteAudio(AppPaths.MERGE_FILE, AppPaths.TEMP1_FILE);
                    // Passes 0.0 and the video length in seconds, for example 45.0 for d = 45000,
                    // along with the silent video and the chosen or looped track.
                    videoEditor.executeVideoMergeAudio(AppPaths.TEMP1_FILE, audioPath, AppPaths.MERGE_FILE, 0.0f, d / 1000.0f);
                }
                handler.sendEmptyMessage(MSG_FINISHRECORD);
                Map<String, String> info = new HashMap<String, String>();
                info.put("time", String.valueOf(d / 1000L));

            }
        }).start();

    }

    @Override
    public void onProgressUpdate(long progress) {
        // The long progress is narrowed to an int in arg1 and handled on the handler's thread.
        handler.obtainMessage(MSG_UPDATEPROGRESS, (int) progress, 0).sendToTarget();
    }

    @Override
    public void onSegmentChanged(int segment) {
        handler.obtainMessage(MSG_SEGMENTCHANGED, segment, 0).sendToTarget();
    }

    /**
     * Code 1 shows the confirm-delete icon and 2 restores the normal one; any other code is
     * ignored.
     */
    @Override
    public void onDeleteStateChanged(int state) {
        switch (state) {
            case 1:
                ivToolDelvideo.setImageResource(R.mipmap.icon_tool_capyure_delete_sure);
                break;
            case 2:
                ivToolDelvideo.setImageResource(R.mipmap.icon_tool_capyure_delete);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraReady() {
        handler.obtainMessage(MSG_CAMERAREADY).sendToTarget();
    }

    /**
     * Fades the view from opaque to clear over 500 ms and back, repeating without end, so each
     * blink lasts one second until stopBlink clears it.
     */
    private void startBlink(View mView) {
        if (mView != null) {
            Animation mBlinkAnimation = new AlphaAnimation(1.0f, 0.0f);
            mBlinkAnimation.setDuration(500);
            mBlinkAnimation.setInterpolator(new LinearInterpolator());
            mBlinkAnimation.setRepeatCount(Animation.INFINITE);
            mBlinkAnimation.setRepeatMode(Animation.REVERSE);
            mView.startAnimation(mBlinkAnimation);
        }
    }

    private void stopBlink(View mView) {
        if (mView != null) {
            mView.clearAnimation();
        }
    }

    private void updateFlashState() {
        // When there is no flash the tool is hidden and flashSupported stays false, so
        // MSG_TOGGLEFLASHLIGHT does nothing.
        flashSupported = recorder.getCameraHelper().supportsFlash();
        if (flashSupported) {
            ivToolFlash.setVisibility(View.VISIBLE);
            ivToolFlash.setImageResource(R.mipmap.icon_tool_flash);
        } else {
            ivToolFlash.setVisibility(View.GONE);
        }

        if (!recorder.getCameraHelper().isFocusSupported()) {
            videoFocusView.hideFocus();
        }
    }

    /**
     * Focuses on the center of the focus view, but only with auto focus and focus-area support, an
     * allowed focus and a laid-out view. For a 1080 px wide view the point is (540, 540). Integer
     * division happens before the float assignment.
     */
    private void triggerAutoFocus() {
        boolean focusSupported = recorder.getCameraHelper().isAutoFocusSupported()
                && recorder.getCameraHelper().isFocusAreaSupported();

        if (focusSupported && focusPending && videoFocusView != null && videoFocusView.getWidth() > 0) {
            focusPending = false;
            int viewSize = videoFocusView.getWidth();
            float x = viewSize / 2;
            float y = viewSize / 2;

            //Android相机屏幕的点击事件，点击点是预览屏幕的左上角为原点的
            Rect focusRect = calcFocusRect((int) x, (int) y);
            if (focusRect != null) {
                videoFocusView.setHaveTouch(true, focusRect);
            }
        }
    }

    /**
     * Builds a 120 px box around the point, clamped to the preview, and maps it to the camera's
     * −1000 to 1000 area space. On a 1080 × 1080 preview, (540, 540) gives the box 480..600, which
     * maps to (−112, −112, 111, 111). An x of 30 clamps left to 0.
     */
    private Rect calcFocusRect(float x, float y) {
        Rect focusRect = null;
        int areaSize = 120; // 对焦框的大小

        int vvWidth = vpvCaptureVideo.getWidth();
        int vvHeight = vpvCaptureVideo.getHeight();

        int left = 0;
        if (x - areaSize / 2 <= 0) {
            left = 0;
        } else if (x + areaSize / 2 >= vvWidth) {
            left = vvWidth - areaSize;
        } else {
            left = (int) (x - areaSize / 2);
        }

        int top = 0;
        if (y - areaSize / 2 <= 0) {
            top = 0;
        } else if (y + areaSize / 2 >= vvWidth) {
            top = vvWidth - areaSize;
        } else {
            top = (int) (y - areaSize / 2);
        }

        int right = left + areaSize;
        int bottom = top + areaSize;

        focusRect = new Rect(left, top, right, bottom);
        Rect meteringRect = new Rect(focusRect.left * 2000 / vvWidth - 1000, focusRect.top * 2000 / vvHeight - 1000,
                focusRect.right * 2000 / vvWidth - 1000, focusRect.bottom * 2000 / vvHeight - 1000); // 将对焦区域的的Rect转换成对应与相机的Rect;

        try {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            // The weight 1000 gives the single area full weight.
            Camera.Area area = new Camera.Area(meteringRect, 1000);
            meteringAreas.add(area);
            recorder.getCameraHelper().setFocusAreas(meteringAreas);
        } catch (Exception e) {
            e.printStackTrace();
            // If the camera rejects the area, null is returned and no box is drawn.
            focusRect = null;
        }
        return focusRect;
    }

    public void startCountDownAnim() {
        // Resetting lets the same animation replay on every tick.
        countDownAnimation.reset();
        tvCountDown.startAnimation(countDownAnimation);

    }

    @OnTouch(R.id.vpv_capture_video)
    public boolean onRecorderVideoTouch(View v, MotionEvent event) {
        // Any touch on the preview cancels a running countdown first.
        cancelCountDown();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!maxDurationReached) {
                    // A new down before the up of the last one marks recording, so no second
                    // MSG_STARTRECORD is sent.
                    if (!touchIdle) {
                        //设置正在录像的标示
                        recording = true;
                    }
                    Log.i("CaptureVideoFragment", "capture begining");
                    //设置在录制中
                    touchCapturing = true;
                    touchIdle = false;
                    captureStartTime = System.currentTimeMillis();
                    // The start is sent only when idle. Whether the segment keeps going is decided
                    // at touch-up.
                    if (!recording) {
                        handler.sendEmptyMessage(MSG_STARTRECORD);
                        if (videoFocusView.isFocusing()) {
                            videoFocusView.hideFocus();
                        }
                    }
                }
                break;
            // A tap of 500 ms or less from idle keeps the segment recording, and a second quick
            // tap pauses it. A hold longer than 500 ms pauses on release. For example, holding for
            // 2 s records 2 s, while tapping starts a segment that runs until the next tap.
            case MotionEvent.ACTION_UP:
                if (!maxDurationReached) {
                    if (!recording && System.currentTimeMillis() - captureStartTime <= 500) {
                        recording = true;
                    } else if (recording && System.currentTimeMillis() - captureStartTime <= 500) {
                        //就是用户点击了一次，停止录制
                        handler.sendEmptyMessage(MSG_PAUSERECORD);
                        recording = false;
                    } else if (System.currentTimeMillis() - captureStartTime > 500) {
                        handler.sendEmptyMessage(MSG_PAUSERECORD);
                        recording = false;
                    }
                    touchIdle = true;
                }
                break;
        }
        // Returning true consumes the stream so that ACTION_UP is delivered here.
        return true;
    }

    /**
     * Acts only while a countdown runs: it hides the number, stops the thread and restores the
     * tool icon.
     */
    private void cancelCountDown() {
        if (countDownRunning) {
            tvCountDown.clearAnimation();
            tvCountDown.setVisibility(View.INVISIBLE);
            countDownRunning = false;
            // Stops the tick loop, which checks countDownRunning and ends when its sleep is
            // interrupted, and resets the countdown for the next run.
            countDownThread.interrupt();
            countDownSeconds = 5;
            ivToolCountdown.setImageResource(R.mipmap.icon_tool_countdown);
            if (atFirstSegment) {

            }
        }
    }

    /**
     * Number of permissions asked for in onCreate, compared with the grant count in
     * onRequestPermissionsResult.
     */
    private int requestedPermissionCount = 0;

    /**
     * Hold checkSelfPermission results and stay −1 until onCreate checks them.
     */
    private int cameraPermission = -1;
    private int audioPermission = -1;
    private int writeStoragePermission = -1;
    private int readStoragePermission = -1;

    @OnTouch(R.id.video_focus_view)
    public boolean onSquareFocusViewTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The focus view is told the touch-down y before any focus check.
                videoFocusView.setDownY(event.getY());
                boolean focusSupported = recorder.getCameraHelper().isAutoFocusSupported()
                        && recorder.getCameraHelper().isFocusAreaSupported();

                if (focusSupported && focusPending) {
                    focusPending = false;

                    //Android相机屏幕的点击事件，点击点是预览屏幕的左上角为原点的
                    Rect focusRect = calcFocusRect(event.getX(), event.getY());
                    if (focusRect != null) {
                        videoFocusView.setHaveTouch(true, focusRect);
                    }
                    handler.sendEmptyMessageDelayed(MSG_CLEAR_FOCUS_VIEW, 1000);
                }
                break;
        }
        return true;
    }

    @OnClick(R.id.activity_video_shade)
    public void onTobShade(View v) {

    }

    @OnClick(R.id.iv_tool_delvideo)
    public void onRecorderCancelBtnClick(View v) {
        Log.i("CaptureVideoFragment", "iv_tool_delvideo clicked");
        if (touchCapturing) {
            Log.i("CaptureVideoFragment", "is capture touch");
        } else {
            cancelCountDown();
            if (!recording) {
                recorder.deleteSegment();
            }
        }
    }

    @OnClick(R.id.iv_tool_rotation)
    public void onSwitchCameraBtnClick(View v) {
        handler.sendEmptyMessage(MSG_TOGGLECAMERA);
    }

    @OnClick(R.id.iv_capture_finish)
    public void onRecorderOKBtnClick(View v) {
        cancelCountDown();
        videoFocusView.stopFocus();
        if (!recording) {
            showMergeDialog();
        }
    }

    @OnClick(R.id.iv_camera_select_back)
    public void onCaptureBackBtnClick(View v) {
        cancelCountDown();
        if (atFirstSegment) {
            backPressed();
        } else {
            if (recording) {
                handler.sendEmptyMessage(MSG_PAUSERECORD);
            }
            if (recording) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCloseDialog();
                    }
                }, 500);
                recording = false;
            } else {
                showCloseDialog();
            }
        }
    }

    /**
     * Goes straight to the superclass back handling, which closes the screen.
     */
    public void backPressed() {
        super.onBackPressed();
    }

    private void showCloseDialog() {
        // A focusable popup centered on the root view. The background drawable lets it close on
        // Back or on an outside touch. Giving up asks the recorder to discard the recording;
        // continuing just closes the popup.
        final View popView = getLayoutInflater().inflate(R.layout.pop_close_capture_new, null);
        final PopupWindow popWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        View giveUp = popView.findViewById(R.id.tv_giveup_yes);
        giveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
                recorder.discardRecording();
            }
        });
        View continueCapture = popView.findViewById(R.id.tv_giveup_no);
        continueCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
    }

    @OnClick(R.id.iv_tool_flash)
    public void onRecorderFlashlightBtnClick(View v) {
        handler.sendEmptyMessage(MSG_TOGGLEFLASHLIGHT);
    }

    @OnClick(R.id.iv_tool_countdown)
    public void onCountDownBtnClick(View view) {
        if (countDownRunning) {
            cancelCountDown();
        } else {
            ivToolCountdown.setImageResource(R.mipmap.icon_tool_countdowning);
            countDownRunning = true;
            if (countDownSeconds >= 0) {
                tvCountDown.setText(countDownSeconds + "");
            }
            tvCountDown.setVisibility(View.VISIBLE);
            countDownThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop stops when cancelled or when the main thread has lowered the count
                    // below 0.
                    while (countDownRunning && countDownSeconds >= 0) {
                        handler.sendEmptyMessage(MSG_UPDATE_COUNTDOWN);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // cancelled: a countdown started since then runs alone
                            return;
                        }
                    }
                    // Recording is triggered only if no cancel cleared the flag while the loop
                    // ran.
                    if (countDownRunning) {
                        handler.sendEmptyMessage(MSG_TRIGGER_RECORD);
                    }
                    // The thread's state is reset after it ends, so the next countdown starts from
                    // 5.
                    countDownRunning = false;
                    countDownSeconds = 5;
                }
            });
            countDownThread.start();
            AnalyticsTracker.sendEvent("ShiPinPaiShe", "DingBu", "DingShi");
        }
    }

    /**
     * Shows the add-music hint only while its preference is still 0. removeMusicGuide stores the
     * current time, so the hint appears at most until it is first removed. It bobs 30 px left and
     * back, one second per direction, without end.
     */
    private Runnable musicGuideRunnable = new Runnable() {
        @Override
        public void run() {
            long time = Preferences.getLongWithDefault(getApplicationContext(), "key_capture_add_music_time",
                    0L);
            if (rlCaptrueFuncs != null && time == 0) {
                Log.i("CaptureVideoFragment", "show capture add music guide");
                musicGuideView = (TextView) getLayoutInflater().inflate(R.layout.layout_guide_left_music, null);
                musicGuideView.setText(R.string.guide_capture_add_music);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = AppUtils.dpToPx(VideoActivity.this, 48);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                rlCaptrueFuncs.addView(musicGuideView, 0, params);
                musicGuideView.bringToFront();

                ObjectAnimator oas = ObjectAnimator.ofFloat(musicGuideView, View.TRANSLATION_X, new float[] { 0, -30 });
                oas.setRepeatMode(ValueAnimator.REVERSE);
                oas.setRepeatCount(ValueAnimator.INFINITE);
                oas.setDuration(1000);
                oas.start();
            }
        }
    };

    /**
     * Same pattern as the music hint for the continue-recording guide, which sits at the bottom
     * center of the preview and bobs 30 px up and back. It is shown until removeCaptureGuide
     * records a time.
     */
    private Runnable captureGuideRunnable = new Runnable() {
        @Override
        public void run() {
            long time = Preferences.getLongWithDefault(getApplicationContext(),
                    "key_video_continue_capture_time", 0L);
            if (flCaptureVideo != null && time == 0) {
                Log.i("CaptureVideoFragment", "show capture video guide");
                continueGuideView = (TextView) getLayoutInflater().inflate(R.layout.layout_guide, null);
                continueGuideView.setText(R.string.guide_continue_capture_video);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                flCaptureVideo.addView(continueGuideView, 0, params);
                continueGuideView.bringToFront();

                ObjectAnimator oas = ObjectAnimator.ofFloat(continueGuideView, View.TRANSLATION_Y, new float[] { 0, -30 });
                oas.setRepeatMode(ValueAnimator.REVERSE);
                oas.setRepeatCount(ValueAnimator.INFINITE);
                oas.setDuration(1000);
                oas.start();
            }
        }
    };

    private Runnable removeMusicGuideRunnable = new Runnable() {
        @Override
        public void run() {
            removeMusicGuide();
        }
    };

    private Runnable removeCaptureGuideRunnable = new Runnable() {
        @Override
        public void run() {
            removeCaptureGuide();
        }
    };

    /**
     * Cancels any pending show or remove posts. The view is removed and the time saved only when
     * it is on screen, so a hint that never appeared can still show later.
     */
    private void removeMusicGuide() {
        rlCaptrueFuncs.removeCallbacks(removeMusicGuideRunnable);
        rlCaptrueFuncs.removeCallbacks(musicGuideRunnable);
        if (musicGuideView != null && musicGuideView.isShown()) {
            rlCaptrueFuncs.removeView(musicGuideView);
            musicGuideView = null;
            Preferences.put(getApplicationContext(), "key_capture_add_music_time",
                    System.currentTimeMillis());
        }
    }

    private void showCaptureGuide() {
        // The 100 ms delay lets the recording state settle before the guide is added.
        flCaptureVideo.postDelayed(captureGuideRunnable, 100);
    }

    /**
     * Same cancel-then-remove rule as removeMusicGuide. Saving the time keeps the continue guide
     * from appearing on later runs.
     */
    private void removeCaptureGuide() {
        flCaptureVideo.removeCallbacks(removeCaptureGuideRunnable);
        flCaptureVideo.removeCallbacks(captureGuideRunnable);
        if (continueGuideView != null && continueGuideView.isShown()) {
            flCaptureVideo.removeView(continueGuideView);
            continueGuideView = null;
            Preferences.put(getApplicationContext(), "key_video_continue_capture_time",
                    System.currentTimeMillis());
        }
    }
}
