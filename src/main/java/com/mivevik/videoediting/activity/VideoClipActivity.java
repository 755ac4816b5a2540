/*
 * Lets the user pick part of an .mp4 video, at most 300 s, preview it in a square view with a
 * framing mode and rotation, export that range through VideoEditor to AppPaths.CLIP_FILE, and then
 * open VideoEditActivity with the result. onCreate reads the path, sizes the preview, counts
 * thumbnails, builds the editor and wires the listeners. When the player is prepared it computes
 * milliseconds per pixel and the selection limits, then posts 8193, which lays out the cut window,
 * starts progress polling and extracts thumbnails. Dragging the handles updates leftClipTime,
 * clipDuration and totalDuration, which playback and export then read. Worker threads talk to the
 * UI only through handler messages, which handleMessage dispatches by their what code; export and
 * frame extraction through VideoEditor both lock on the same object.
 */
package com.mivevik.videoediting.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.CrashHandler;
import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.FileUtils2;
import com.mivevik.videoediting.util.Preferences;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.videocapturecore.FixedTextureVideoView;
import com.mivevik.videoediting.videocapturecore.ImageBlur;
import com.mivevik.videoediting.videocapturecore.NoDragSeekBar;
import com.mivevik.videoediting.widget.TasksProgressView;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * 
 * 视频裁切界面
 */
public class VideoClipActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Injected by ButterKnife.bind in onCreate, so these views are null until that call has run.
     */
    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.head_video_right_text) TextView headRightText;
    @BindView(R.id.tv_next) LinearLayout tvNext;
    @BindView(R.id.rl_video_clip_show) RelativeLayout rlVideoClipShow;
    @BindView(R.id.vv_video_preview) FixedTextureVideoView vvVideoPreview;
    @BindView(R.id.iv_video_gaosi_bg) ImageView ivVideoGaosiBg;
    @BindView(R.id.iv_video_stop_flag) ImageView ivVideoStopFlag;
    @BindView(R.id.guide_tv_prev) TextView guideTvPrev;
    @BindView(R.id.tv_camera_select_hint) TextView tvCameraSelectHint;

    /**
     * The progress bar inside the export dialog, set each time Next is tapped; message 2000 skips
     * its update while this is still null.
     */
    private TasksProgressView progressView;

    @BindView(R.id.tv_clip_start) TextView tvClipStart;
    @BindView(R.id.tv_clip_end) TextView tvClipEnd;

    @BindView(R.id.rl_video_funcs) RelativeLayout rlVideoFuncs;
    @BindView(R.id.iv_clip_adjust) ImageView ivClipAdjust;
    @BindView(R.id.iv_clip_rotate) ImageView ivClipRotate;
    @BindView(R.id.tv_clip_duration) TextView tvClipDuration;

    @BindView(R.id.hs_video_clip_img_show) HorizontalScrollView hsVideoClipImgShow;
    @BindView(R.id.ll_video_clip_img) LinearLayout llVideoClipImg;

    // 显示裁剪区域时长的进度条
    @BindView(R.id.pb_clip_line) NoDragSeekBar pbClipLine;

    @BindView(R.id.rl_pos_guide) RelativeLayout rlPosGuide;

    // 切边界
    @BindView(R.id.video_new_cut_img_left) ImageView videoNewCutImgLeft;
    @BindView(R.id.video_new_cut_relative1) RelativeLayout videoNewCutRelative1;
    @BindView(R.id.video_new_cut_txt_left) Button videoNewCutTxtLeft;
    @BindView(R.id.video_new_cut_txt_right) Button videoNewCutTxtRight;
    @BindView(R.id.video_new_cut_img_right) ImageView videoNewCutImgRight;

    /**
     * Layout params of the preview container, whose height adjustPreviewHeight sets to the display
     * width.
     */
    private ViewGroup.LayoutParams vParams;
    /**
     * Path taken from the intent; it is replaced by tempPath when the copy step in onCreate runs.
     */
    private String videoPath = "";
    private String tempPath = "";
    /**
     * Filled by the thumbnail threads, read on the UI thread by message 8195 and by the blur in
     * clip mode 1, and recycled in onDestroy.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private boolean flag = false;
    private int counter = 0;

    private int prevPosition = 0;
    /**
     * Whole seconds of the source, truncated from the player's milliseconds; for example 65432 ms
     * gives 65.
     */
    private long durationSeconds = 0;
    private long lastTime = 0;

    // 当前进度条播放的时间
    private long currentClipPosition = 0;
    private boolean stopped = false;
    /**
     * Set in onDestroy; the MediaMetadataRetriever loop checks it before each frame and stops once
     * it is set.
     */
    private boolean destroyed = false;

    // 屏幕宽度
    private int screenWidth = 0;
    // 播放预览视频的宽度
    private int clipWidth = 0;
    // 旋转角度
    private int rotateAngle = 0;
    // 图片与边界的内边距
    private int edgePadding = 0;
    // 缩略图的数量
    private int imgNum;

    /**
     * Source frame size in pixels, read in onPrepared; export passes it on and uses it to pick the
     * output size string.
     */
    private int videoSrcWidth = 0;
    private int videoSrcHeight = 0;

    private TextView rateGuideView;

    public VideoClipActivity() {
    }

    /**
     * Passed on to VideoEditActivity after export, but only when both values are non-null.
     */
    public String topicId = null;
    public String topicTitle = null;
    /**
     * Order matters here: adjustPreviewHeight sets screenWidth and initThumbnailCount sets
     * edgePadding, and both are read by the delayed player setup that setupListeners posts;
     * initEditor must create the editor and the dialog before any click can reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clip);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra(VideoUtil.videoPath);
            Log.i("VideoClipActivity", "mVideoPath = " + videoPath);
            // A path that does not end in lower-case .mp4 closes the activity before any view is
            // set up.
            if(!videoPath.endsWith(".mp4")){
                finish();
                return;
            }

            topicId = intent.getStringExtra("topic_id");
            topicTitle = intent.getStringExtra("topic_title");
            // A path containing any of : ? * < > is copied to a path with each such character
            // replaced by an underscore, and the copy is used from then on; for example /a/b:c.mp4
            // becomes /a/b_c.mp4. The ? and * are escaped because replaceAll takes a regular
            // expression.
            if (videoPath.contains(":") || videoPath.contains("?") || videoPath.contains("*") || videoPath.contains("<") || videoPath.contains(">")) {
                tempPath = videoPath.replaceAll(":", "_").replaceAll("\\?", "_").replaceAll("\\*", "_").replaceAll("<", "_").replaceAll(">", "_");
                VideoUtil.copyFile(videoPath, tempPath);
                videoPath = tempPath;
            }
        }

        adjustPreviewHeight();
        initThumbnailCount();
        initEditor();
        setupListeners();
        setupCutTouchListeners();
    }

    /**
     * End of the selection in milliseconds: the capped full duration after prepare, then the right
     * handle's position once moveRightHandle runs.
     */
    private int totalDuration = 0;
    /**
     * On each resume the player seeks back to the selection start and restarts through 8198 if it
     * is not playing. Any clip file left by an earlier export is then deleted on the UI thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("VideoClipActivity", "mLeftClipTime = " + leftClipTime);
        vvVideoPreview.seekTo(leftClipTime);
        if (!vvVideoPreview.isPlaying()) {
            handler.sendEmptyMessage(8198);
        }
        File file = new File(AppPaths.CLIP_FILE);
        if (file.exists()) {
            file.delete();
        }
    }

    // 设置播放预览界面的宽度和高度
    private void adjustPreviewHeight() {
        // Makes the preview container a square whose side is the display width; clipWidth starts
        // at the same width and is the full track width later used by layoutCutWindow.
        vParams = rlVideoClipShow.getLayoutParams();
        // 计算界面宽度
        WindowManager wManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int w = wManager.getDefaultDisplay().getWidth();
        vParams.height = w;
        Log.i("VideoClipActivity", "rlPicEditBigShow width = " + w);
        // 设置播放预览界面的宽度,默认为正方形的，所以高度和宽度相等
        screenWidth = w;
        clipWidth = screenWidth;
        rlVideoClipShow.setLayoutParams(vParams);
    }

    private void initThumbnailCount() {
        // 获取屏幕的宽度
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // imgNum is how many 48dp thumbnails fit across the screen, truncated; for example 1080 px
        // at a density where 48dp is 144 px gives 7.
        int width = metrics.widthPixels;
        edgePadding = AppUtils.dpToPx(this, 20.0f);
        imgNum = width / AppUtils.dpToPx(this, 48.0f);
        Log.i("VideoClipActivity", "mImgNum = " + imgNum);
        thumbnails.clear();
    }

    // 可取消的对话框做限制处理
    private AlertDialog progressDialog;
    private VideoEditor videoEditor;

    private boolean editorBusy;
    private Semaphore editSemaphore;
    private String outputPath;

    /**
     * The semaphore, busy flag and output path set here are not read by the other methods shown.
     */
    private void initEditor() {
        editSemaphore = new Semaphore(1);
        editorBusy = false;
        videoEditor = new VideoEditor();

        // The dialog cannot be cancelled. The key listener returns true, consuming the first back
        // press (repeat count 0); every other key and each repeat returns false and goes to
        // default handling.
        progressDialog = new ProgressDialog(this, R.style.dialog);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        outputPath = AppPaths.CLIP_FILE;
        // The selection starts at the beginning of the video until the left handle is moved.
        leftClipTime = 0;

        // Clears any stale output, and makes its folder, off the UI thread before the first export.
        deleteOutputFileAsync();
    }

    // 如果文件存在，则先删除再进行处理
    private void deleteOutputFileAsync() {
        // Deletes any previous clip file and creates its parent folder on a worker thread; an
        // exception, such as one from a null parent, is printed and ignored.
        Thread deleteFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(AppPaths.CLIP_FILE);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.getParentFile().mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        deleteFileThread.start();
    }

    /**
     * Update text views for duration.
     */
    void updateDurationText() {
        // Shows the duration capped at 300 s in both the end and duration labels; for example a
        // 412 s video shows 300s.
        if (durationSeconds > 300) {
            tvClipEnd.setText(300 + "s");

            tvClipDuration.setText(300 + "s");
        } else {
            tvClipEnd.setText(durationSeconds + "s");

            tvClipDuration.setText(durationSeconds + "s");
        }
    }

    private void setupListeners() {
        headRightText.setText(R.string.tool_next);
        ivVideoStopFlag.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivClipAdjust.setOnClickListener(this);
        ivClipRotate.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        rlPosGuide.setOnClickListener(this);

        // Returns true for every touch, so the thumbnail strip never scrolls; the handle pixel
        // offsets then map straight onto times in the video.
        hsVideoClipImgShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The player is set up 100 ms after this call, with a fixed square size of screenWidth on
        // each side.
        vvVideoPreview.postDelayed(new Runnable() {
            @Override
            public void run() {

                vvVideoPreview.setFixedSize(screenWidth, screenWidth);
                vvVideoPreview.invalidate();
                vvVideoPreview.setVideoPath(videoPath);
                vvVideoPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        durationSeconds = mp.getDuration() / 1000;

                        Log.i("VideoClipActivity", "mp.getDuration() = " + mp.getDuration());
                        // Milliseconds of video per pixel of the thumbnail track, which is the
                        // screen width minus a 20dp pad on each side. For example, 60000 ms over
                        // 1080 - 2*60 = 960 px gives 62.5.
                        secPerPixel = mp.getDuration() / (float) (screenWidth - edgePadding * 2);
                        Log.i("VideoClipActivity", "mSecPerPix = " + secPerPixel);
                        // Player duration in milliseconds, used to choose between the capped and
                        // uncapped limits.
                        int duration = mp.getDuration();
                        videoSrcWidth = mp.getVideoWidth();
                        videoSrcHeight = mp.getVideoHeight();
                        Log.i("VideoClipActivity", "mVideoSrcWidth = " + videoSrcWidth);
                        Log.i("VideoClipActivity", "mVideoSrcHeight = " + videoSrcHeight);
                        // 规定了进度条的最大值为300s,以后用用到的地方直接使用它
                        if (duration > 300000) {
                            pbClipLine.setMax(300000);
                            totalDuration = 300000;
                            clipDuration = 300000;
                            // Width in pixels of a window covering 300 s plus both pads; for
                            // example 600000 ms over 960 px is 625 ms per pixel, so 300000 / 625 =
                            // 480, and 480 + 120 = 600. In the else branch maxCutWidth stays 0.
                            maxCutWidth = (int) (300000.0f / secPerPixel) + edgePadding * 2;
                        } else {
                            clipDuration = duration;
                            pbClipLine.setMax(clipDuration);
                            pbClipLine.setProgress(0);
                            totalDuration = duration;
                        }

                        // Posted only after clipDuration, totalDuration and maxCutWidth are set,
                        // because layoutCutWindow and the thumbnail code read them. The prepared
                        // listener is then removed, so this setup runs once.
                        handler.sendEmptyMessage(8193);
                        mp.start();
                        vvVideoPreview.setOnPreparedListener(null);
                        // The rate and position guides appear only when the source frame is not
                        // square.
                        if (mp.getVideoHeight() != mp.getVideoWidth()) {
                            showRateGuide();
                            showMovePosGuide();
                        }
                    }
                });

            }
        }, 100);
        // Errors are only logged; returning false leaves the rest of the handling to the view and
        // the player.
        vvVideoPreview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("VideoClipActivity", "something error");
                return false;
            }
        });

    }

    // 标记是否正在执行导出操作
    private boolean exporting = false;

    /**
     * Tapping Next blocks a second export through the exporting flag, which 8194 or 8202 clears.
     * It seeks to the selection start, pauses, shows the dialog and then starts the background
     * export.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                if (!exporting) {
                    exporting = true;
                } else {
                    break;
                }
                vvVideoPreview.seekTo(leftClipTime);
                vvVideoPreview.pause();

                // 弹出对话框处理
                progressDialog.show();
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                LinearLayout progressView = (LinearLayout) layoutInflater.inflate(R.layout.progress_havenum, null);
                progressDialog.setContentView(progressView);
                // 设置对话框的位置
                Window window = progressDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(Gravity.LEFT | Gravity.TOP);
                // With LEFT|TOP gravity these values are offsets from the top-left corner; for
                // example 1080 px at density 3 gives x = 540 - 120 = 420 and y = 540 + 24 = 564.
                lp.x = screenWidth / 2 - AppUtils.dpToPx(this, 40.0f);
                lp.y = screenWidth / 2 + AppUtils.dpToPx(this, 8.0f);
                lp.alpha = 0.7f;
                window.setAttributes(lp);

                // The local progressView is the inflated layout; the TasksProgressView found
                // inside it goes into the field of the same name.
                VideoClipActivity.this.progressView = (TasksProgressView) progressView.findViewById(R.id.tpv_deal_progress);

                // Returns at once; the result arrives later as message 8194 on success or 8202 on
                // failure.
                startExport();
                HashMap<String, String> map = new HashMap<>();
                map.put("time", String.valueOf(clipDuration / 1000));
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_video_stop_flag:
                // Tapping the stop flag resumes playback through 8198 only while the player is
                // paused.
                if (!vvVideoPreview.isPlaying()) {
                    handler.sendEmptyMessage(8198);
                }
                break;
            case R.id.iv_clip_rotate:
                // The angle grows by 90 with no wrap, and every use takes it modulo 360; for
                // example five taps give 450, which is used as 90.
                rotateAngle = rotateAngle + 90;
                vvVideoPreview.setAngle();
                break;
            case R.id.iv_clip_adjust:
                // Cycles the view's current mode 0, 1, 2, 0. Mode 1 shows the first thumbnail
                // blurred at the current rotation behind the video. Each mode sets the adjust icon
                // for the next tap, and using the control dismisses the rate guide.
                int clipMode = vvVideoPreview.getCurClipMode();
                clipMode = (clipMode + 1) % 3;

                if (clipMode == 0) {
                    ivVideoGaosiBg.setVisibility(View.GONE);
                    ivClipAdjust.setImageResource(R.mipmap.icon_tool_pic_change_2);
                } else if (1 == clipMode) {
                    ivVideoGaosiBg.setVisibility(View.VISIBLE);
                    if (thumbnails.size() > 0) {
                        ivVideoGaosiBg.setImageBitmap(ImageBlur.blur(this, thumbnails.get(0), rotateAngle % 360));
                    }
                    ivClipAdjust.setImageResource(R.mipmap.icon_tool_pic_change_3);
                } else if (2 == clipMode) {
                    ivVideoGaosiBg.setVisibility(View.GONE);
                    ivClipAdjust.setImageResource(R.mipmap.icon_tool_pic_change_1);
                }

                vvVideoPreview.setClipMode(clipMode);
                hideRateGuide();
                break;
            case R.id.rl_pos_guide:
                // Hiding the guide also stores a time, so showMovePosGuide will not show it again.
                if (rlPosGuide.isShown()) {
                    hideMovePosGuide();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the export thread and extractThumbnails, so the two never run VideoEditor calls at
     * the same time.
     */
    private final Object lock = new Object();

    /**
     * Runs the export on a new thread. Progress percentages are posted as 2000, clamped to 100.
     * Modes 1 and 2 pass the start in seconds and clipDuration less 200 ms in seconds; for example
     * leftClipTime 5000 and clipDuration 10000 pass 5.0 and 9.8. Crop mode passes the full
     * clipDuration. A negative return posts 8202, and an exception restarts the app through
     * CrashHandler.
     */
    private void startExport() {

        Thread exportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // 进度条百分比变换回调
                    videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {
                        @Override
                        public void onProgress(VideoEditor v, int percent) {
                            Log.i("VideoClipActivity", "percent = " + percent);
                            Message msg = new Message();
                            msg.what = 2000;
                            msg.arg1 = percent;
                            if (msg.arg1 > 100) {
                                msg.arg1 = 100;
                            }
                            handler.sendMessage(msg);
                        }
                    });

                    if (vvVideoPreview.getCurClipMode() == 1) {
                        try {
                            int ret = videoEditor.executeVideoGaosi(videoPath, AppPaths.CLIP_FILE, "", 0, rotateAngle % 360, leftClipTime / 1000f, (clipDuration - 200) / 1000f, videoSrcWidth, videoSrcHeight);
                            if (ret < 0) {
                                handler.sendEmptyMessage(8202);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashHandler.getInstance().restartApp();
                            return;
                        }
                    } else if (vvVideoPreview.getCurClipMode() == 2) {
                        try {
                            int ret = videoEditor.executeVideoSalceAndPadding(videoPath, AppPaths.CLIP_FILE, "", 0, rotateAngle % 360, leftClipTime / 1000f, (clipDuration - 200) / 1000f, videoSrcWidth, videoSrcHeight);
                            if (ret < 0) {
                                handler.sendEmptyMessage(8202);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashHandler.getInstance().restartApp();
                            return;
                        }
                    } else {
                        // 正常截图模式
                        Point pt = vvVideoPreview.getCurrentTranslate();
                        Log.i("VideoClipActivity", "pt.x = " + pt.x + ",pt.y = " + pt.y + ",mRotateAngle = " + rotateAngle);
                        Log.i("VideoClipActivity", "mLeftClipTime = " + leftClipTime + ",mClipDuration = " + clipDuration);

                        // Crop mode takes the magnitude of the preview's translation in pixels and
                        // scales it by 480 / screenWidth into a 480-pixel frame; for example a
                        // 1080 px screen and pt.x of -270 give 270 * 0.444, which is 120.
                        int xcoord = Math.abs(pt.x);
                        int ycoord = Math.abs(pt.y);
                        // 进行裁剪
                        // 获取视频宽度的比率
                        float scale = 480f / screenWidth;
                        Log.i("VideoClipActivity", "scale = " + scale);

                        xcoord = xcoord > 0 ? (int) (scale * xcoord) : xcoord;
                        ycoord = ycoord > 0 ? (int) (scale * ycoord) : ycoord;
                        Log.i("VideoClipActivity", "xPos = " + xcoord + ",yPos = " + ycoord);

                        // A landscape source gets "-1:480" and any other source, square ones
                        // included, gets "480:-1".
                        String outSize = videoSrcWidth > videoSrcHeight ? "-1:480" : "480:-1";

                        // 开始视频编码
                        try {
                            int ret = videoEditor.executeVideoSalceAndCrop(videoPath, AppPaths.CLIP_FILE, xcoord, ycoord, rotateAngle % 360, leftClipTime / 1000f, clipDuration / 1000f, outSize);
                            if (ret < 0) {
                                handler.sendEmptyMessage(8202);
                                return;
                            }
                        } catch (Exception e) {
                            Log.i("VideoClipActivity", "重启应用3");
                            e.printStackTrace();
                            CrashHandler.getInstance().restartApp();
                            return;
                        }
                    }
                    // The progress listener is removed once the edit call has returned.
                    videoEditor.setOnProgessListener(null);

                    File file = new File(AppPaths.CLIP_FILE);
                    try {
                        // An output under 1000 bytes, or an error while reading its size, counts
                        // as a failed export and posts 8202.
                        long length = FileUtils2.getFileSize(file);
                        if (length < 1000) {
                            Log.i("VideoClipActivity", "2>>>>>>>>>>>>>>>>>>>>>>>>");
                            handler.sendEmptyMessage(8202);
                            return;
                        }
                    } catch (Exception e) {
                        Log.i("VideoClipActivity", "重启应用4");
                        e.printStackTrace();
                        handler.sendEmptyMessage(8202);
                        return;
                    }

                    handler.sendEmptyMessage(8194);
                }
            }
        });
        exportThread.start();

    }

    /**
     * Created with the activity, so it uses the looper of the thread that constructs the activity,
     * which is the main thread.
     */
    public ActivityHandler handler = new ActivityHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
     * once the activity is collected, messages are dropped.
     */
    private static class ActivityHandler extends Handler {

        WeakReference<VideoClipActivity> activityRef;

        public ActivityHandler(VideoClipActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoClipActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Selection start in milliseconds, the left image width times ms per pixel. clipDuration below
     * is the selection length in milliseconds, at most 300000.
     */
    private int leftClipTime = 0;
    // 裁剪的时长
    private int clipDuration = 0;

    /**
     * 2000 updates export progress. 8193 follows prepare: it sets the labels and cut window,
     * starts polling and extracts thumbnails. 8195 adds the thumbnail views. 8198 plays. 8194 and
     * 8202 end an export. 8197 pauses. 8199 rewinds at the selection end. 8200 moves the seek bar.
     * 8201 is the frame-extraction fallback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2000:
                if (progressView != null) {
                    progressView.setProgress(msg.arg1);
                }
                break;
            case 8193:
                updateDurationText();
                layoutCutWindow();
                Thread playbackThread = new Thread(playbackRunnable);
                playbackThread.start();

                // 视频截取缩略图
                if (AppPaths.SDK_VERSION < 18) {
                    extractThumbnails(videoPath, (int) durationSeconds);
                } else {
                    retrieveFramesByRetriever(videoPath, (int) durationSeconds);
                }
                break;
            case 8195:
                addThumbnailViews();
                break;
            case 8198:
                // Starts the player and a new polling thread. If an export is under way, the
                // player is paused again after 500 ms, so playback does not continue behind the
                // dialog.
                pbClipLine.setMax(clipDuration);
                ivVideoStopFlag.setVisibility(View.GONE);
                vvVideoPreview.start();
                Log.i("VideoClipActivity", "vvVideoPreview.isAdjust() = " + vvVideoPreview.isAdjust());
                Thread pbThread = new Thread(playbackRunnable);
                pbThread.start();
                if (exporting) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vvVideoPreview.pause();
                        }
                    }, 500);
                }
                break;
            case 8194:
                exporting = false;
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // After a successful export the mode goes back to 0, with the icon that mode 0
                // uses in onClick; the editor opens only on API 18 and above.
                ivClipAdjust.setImageResource(R.mipmap.icon_tool_pic_change_2);
                vvVideoPreview.setClipMode(0);

                if (Build.VERSION.SDK_INT >= 18) {
                    Intent intent = new Intent(this, VideoEditActivity.class);
                    intent.putExtra(VideoUtil.videoPath, AppPaths.CLIP_FILE);
                    if(topicId != null && topicTitle != null){
                        intent.putExtra("topic_id", topicId);
                        intent.putExtra("topic_title", topicTitle);
                    }
                    startActivity(intent);
                }
                break;
            case 8202:
                exporting = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AppUtils.showToastRes(this, R.string.video_clip_error);
                break;
            case 8197:
                vvVideoPreview.pause();
                pbClipLine.setMax(clipDuration);
                ivVideoStopFlag.setVisibility(View.VISIBLE);
                break;
            case 8199:
                // Sent by the polling thread when playback reaches the selection end or stops: the
                // bar is reset and the player is paused back at leftClipTime.
                pbClipLine.setMax(clipDuration);
                pbClipLine.setProgress(0);
                ivVideoStopFlag.setVisibility(View.VISIBLE);
                vvVideoPreview.pause();
                vvVideoPreview.seekTo(leftClipTime);
                break;
            case 8200:
                // arg1 is the playback position in milliseconds relative to leftClipTime, against
                // a seek bar whose maximum is clipDuration.
                pbClipLine.setProgress(msg.arg1);
                break;
            case 8201:
                extractThumbnails(videoPath, (int) durationSeconds);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Pauses through 8197 only if the video is playing, which also shows the stop flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (vvVideoPreview.isPlaying()) {
            handler.sendEmptyMessage(8197);
        }
    }

    /**
     * Recycles the stored thumbnails and sets destroyed, which stops the retriever loop at its
     * next frame.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thumbnails.size() > 0) {
            for (Bitmap bmp : thumbnails) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
        destroyed = true;
    }

    /**
     * Polls the player every 20 ms while it plays, posting the position relative to the selection
     * start as 8200. It leaves the loop once that position reaches clipDuration, and posts 8199
     * only if it saw playback, so a thread started before the player runs exits without a message.
     * Both 8193 and 8198 start a new thread with this runnable.
     */
    Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isPlaying = false;
            while (vvVideoPreview.isPlaying()) {
                isPlaying = true;
                currentClipPosition = vvVideoPreview.getCurrentPosition() - leftClipTime;
                if (currentClipPosition >= clipDuration) {
                    break;
                }
                Message message = handler.obtainMessage();
                message.what = 8200;
                message.arg1 = (int) currentClipPosition;
                handler.sendMessage(message);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (isPlaying) {
                handler.sendEmptyMessage(8199);
            }

        }
    };

    /**
     * Asks VideoEditor for frames at imgNum / duration frames per second, for example 7 over 70 s
     * gives 0.1, into a directory cleared first. It then decodes clip_001.jpeg up to the imgNum-th
     * file, named with three-digit numbers. decodeFile yields null for a missing file, and that
     * null is stored as it is.
     */
    public void extractThumbnails(final String videoPath, final int duration) {
        Thread thumbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    float rate = imgNum / (float) duration;
                    VideoUtil.clearDir(AppPaths.CLIP_DIR);

                    String clipDir = AppPaths.CLIP_DIR;
                    videoEditor.executeGetSomeFrames(videoPath, clipDir, "clip", rate);
                    for (int i = 0; i < imgNum; i++) {

                        Bitmap bitmap = BitmapFactory.decodeFile(clipDir + "clip_" + String.format("%03d", i + 1) + ".jpeg");
                        thumbnails.add(bitmap);
                    }
                    handler.sendEmptyMessage(8195);
                    Log.i("VideoClipActivity", "get thumb finished");
                }
            }
        });
        thumbThread.start();
    }

    /**
     * 利用系统的媒体库获取视频的缩略图
     */
    public void retrieveFramesByRetriever(final String path, final int duration) {
        // Runs on its own thread without the lock. The step is duration / (imgNum + 2) seconds,
        // and frames are taken from one step up to the duration, so there are up to imgNum + 2
        // frames; for example 60 s with 7 thumbnails steps 6.67 s. Times are converted to
        // microseconds and the nearest sync frame is used. A null frame ends the loop without
        // posting 8195, so no views are added.
        Thread retrieveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                } catch (Exception e) {
                    Log.i("VideoClipActivity", "1231231");
                    e.printStackTrace();
                    handler.sendEmptyMessage(8201);
                    return;
                }
                float frameTime = 1.0f * duration / (imgNum + 2);
                for (float i = frameTime; i <= duration; i += frameTime) {
                    if (destroyed) {
                        return;
                    }
                    Bitmap bitmap = retriever.getFrameAtTime((long) (i * 1000 * 1000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bitmap == null) {
                        Log.i("VideoClipActivity", "here get frame failed");
                        return;
                    }
                    thumbnails.add(bitmap);
                    // Under one second the step is zero, so the frame at 0 s is the only one.
                    if (frameTime == 0) {
                        break;
                    }
                }
                handler.sendEmptyMessage(8195);
            }

        });
        retrieveThread.start();
    }

    // 向图片截取View中添加View
    private void addThumbnailViews() {
        // Inflates one item view per stored bitmap into the strip; it stops at the first inflate
        // result that is null.
        if (thumbnails.size() > 0) {
            for (int i = 0; i < thumbnails.size(); i++) {
                LayoutInflater inflater = LayoutInflater.from(VideoClipActivity.this);
                final View convertView = inflater.inflate(R.layout.item_video_clip_img, llVideoClipImg, false);
                if (null == convertView || null == llVideoClipImg) {
                    return;
                }
                ImageView ivVideoClipItem = (ImageView) convertView.findViewById(R.id.iv_video_clip_item);
                ivVideoClipItem.setImageBitmap(thumbnails.get(i));
                llVideoClipImg.addView(convertView);
            }
        }
    }

    // 初始化界面的边距信息
    private void layoutCutWindow() {
        // Over 300 s the window is narrowed to maxCutWidth, and the right image fills the rest;
        // rightOffset becomes the negative lower limit for the right margin. For example a
        // clipWidth of 1080 and maxCutWidth of 600 give a right image of 480 and rightOffset of
        // -480. Otherwise the window spans the full width and rightOffset is 0.
        cutWindowParams = (RelativeLayout.LayoutParams) videoNewCutRelative1.getLayoutParams();
        if (durationSeconds > 300) {
            cutWindowParams.width = maxCutWidth;
            cutImageParams = (RelativeLayout.LayoutParams) videoNewCutImgRight.getLayoutParams();
            cutImageParams.width = clipWidth - maxCutWidth;
            rightOffset = maxCutWidth - clipWidth;
            videoNewCutRelative1.setLayoutParams(cutWindowParams);
            videoNewCutImgRight.setLayoutParams(cutImageParams);
        } else {
            cutWindowParams.width = clipWidth;
            rightOffset = 0;
            videoNewCutRelative1.setLayoutParams(cutWindowParams);
        }
    }

    /**
     * Set up touch listeners for select buttons.
     */
    private void setupCutTouchListeners() {
        // On down, each handle pauses the player and records the raw x, its params and the
        // starting width, margin and image width. On move the left handle uses current - start and
        // the right handle uses start - current, so a positive delta always narrows the window. On
        // up the params are cleared, so later moves are ignored, and the bar is reset.
        videoNewCutTxtLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.sendEmptyMessage(8197);
                        touchStartX = event.getRawX();
                        cutWindowParams = (RelativeLayout.LayoutParams) videoNewCutRelative1.getLayoutParams();
                        cutImageParams = (RelativeLayout.LayoutParams) videoNewCutImgLeft.getLayoutParams();
                        startCutWidth = cutWindowParams.width;
                        startMargin = cutWindowParams.leftMargin;
                        startImgWidth = cutImageParams.width;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveLeftHandle(event.getRawX() - touchStartX, event.getRawX());
                        break;
                    case MotionEvent.ACTION_UP:
                        cutWindowParams = null;
                        cutImageParams = null;
                        pbClipLine.setProgress(0);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        videoNewCutTxtRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.sendEmptyMessage(8197);
                        touchStartX = event.getRawX();
                        cutWindowParams = (RelativeLayout.LayoutParams) videoNewCutRelative1.getLayoutParams();
                        cutImageParams = (RelativeLayout.LayoutParams) videoNewCutImgRight.getLayoutParams();
                        startCutWidth = cutWindowParams.width;
                        startMargin = cutWindowParams.rightMargin;
                        startImgWidth = cutImageParams.width;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveRightHandle(touchStartX - event.getRawX());
                        break;
                    case MotionEvent.ACTION_UP:
                        cutWindowParams = null;
                        cutImageParams = null;
                        pbClipLine.setProgress(0);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * These three values are snapshots taken at ACTION_DOWN; each move applies its delta to them
     * rather than to the live params.
     */
    private int startCutWidth = 0;
    private int startMargin = 0;
    private int startImgWidth = 0;
    /**
     * Limits on the selection length in seconds, checked in pixels before a move and in seconds
     * after.
     */
    private int minClipSeconds = 2;
    private int maxSeconds = 300;
    /**
     * Milliseconds of video per pixel of the track, despite the name.
     */
    private float secPerPixel = 0;
    private float touchStartX;
    private RelativeLayout.LayoutParams cutWindowParams;
    private RelativeLayout.LayoutParams cutImageParams;

    // 向左边移动时的处理
    private void moveLeftHandle(float moveX, float currentViewOffsetX) {
        // 为防止区域重复，设定一个最小的边界值
        if (cutWindowParams == null || cutImageParams == null) {
            return;
        }
        // Moves the left handle by moveX pixels. The left margin must stay positive, and the new
        // width must lie strictly between the pixel widths of 2 s and 300 s plus both pads; for
        // example at 62.5 ms/px and a 60 px pad, that is 152 and 4920 px.
        if (startMargin + (int) moveX <= 0) {
            return;
        }
        if (startCutWidth - (int) moveX <= minClipSeconds * 1000 / secPerPixel + edgePadding * 2 || startCutWidth - (int) moveX >= maxSeconds * 1000 / secPerPixel + edgePadding * 2) {
            return;
        }

        cutWindowParams.width = startCutWidth - (int) moveX;
        cutWindowParams.leftMargin = startMargin + (int) moveX;
        cutImageParams.width = startImgWidth + (int) moveX;

        // Whole seconds in the new window; outside 2 to 300 the method returns before
        // setLayoutParams and the time updates.
        int templength = (int) ((cutWindowParams.width - edgePadding * 2) * secPerPixel) / 1000;
        if (templength < minClipSeconds || templength > maxSeconds) {
            return;
        }

        videoNewCutRelative1.setLayoutParams(cutWindowParams);
        videoNewCutImgLeft.setLayoutParams(cutImageParams);

        // For example a left image of 160 px at 62.5 ms/px gives 10000 ms. The duration label is
        // end seconds minus start seconds. The seek uses whole seconds, so 10937 ms seeks to
        // 10000.
        leftClipTime = (int) (cutImageParams.width * secPerPixel);
        int leftTm = leftClipTime / 1000;
        int duration = totalDuration / 1000 - leftClipTime / 1000;
        tvClipStart.setText(leftTm + "s");
        tvClipDuration.setText(duration + "s");
        clipDuration = (int) ((cutWindowParams.width - edgePadding * 2) * secPerPixel);
        Log.i("VideoClipActivity", "leftTm = " + leftTm);
        vvVideoPreview.seekTo(leftTm * 1000);
        lastImgWidth = cutImageParams.width;
    }

    private int lastImgWidth = 0;
    private int rightOffset = 0;
    private int maxCutWidth = 0;
    // 向右边移动时的处理
    private void moveRightHandle(float moveX) {
        // Moves the right handle by moveX pixels, measured leftward. The right margin must stay
        // above rightOffset, and the width has the same 2 s to 300 s limits as the left handle.
        // Unlike the left handle, it does not seek.
        if (cutWindowParams == null || cutImageParams == null) {
            return;
        }

        Log.i("VideoClipActivity", "Margin_progress = " + startMargin);
        Log.i("VideoClipActivity", "MoveX = " + moveX);
        if (startMargin + (int) moveX <= rightOffset) {
            return;
        }

        if (startCutWidth - (int) moveX <= minClipSeconds * 1000 / secPerPixel + edgePadding * 2 || startCutWidth - (int) moveX >= maxSeconds * 1000 / secPerPixel + edgePadding * 2) {
            return;
        }
        cutWindowParams.width = startCutWidth - (int) moveX;
        cutWindowParams.rightMargin = startMargin + (int) moveX;
        cutImageParams.width = startImgWidth + (int) moveX;

        int templength = (int) ((cutWindowParams.width - edgePadding * 2) * secPerPixel) / 1000;
        if (templength < minClipSeconds || templength > maxSeconds) {
            return;
        }
        // End time is the track width left of the right image times ms per pixel; for example
        // (1080 - 120 - 200) * 62.5 gives 47500, shown as 47s.
        totalDuration = (int) ((screenWidth - edgePadding * 2 - cutImageParams.width) * secPerPixel);
        int rightTm = totalDuration / 1000;
        int duration = totalDuration / 1000 - leftClipTime / 1000;
        tvClipEnd.setText(rightTm + "s");
        tvClipDuration.setText(duration + "s");
        clipDuration = (int) ((cutWindowParams.width - edgePadding * 2) * secPerPixel);

        videoNewCutRelative1.setLayoutParams(cutWindowParams);
        videoNewCutImgRight.setLayoutParams(cutImageParams);
    }

    /**
     * 显示位置调整的引导动画
     */
    private void showMovePosGuide() {
        // The stored time stays 0 until the guide has been dismissed, so the guide is shown only
        // before the first dismissal.
        long i = Preferences.getLongWithDefault(VideoClipActivity.this.getApplicationContext(), "key_video_move_pos_time", 0L);
        if (i == 0L) {
            rlPosGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏位置调整的引导动画
     */
    private void hideMovePosGuide() {
        // Hides the guide only while it is visible, and stores the current time so that it stays
        // hidden on later visits.
        if (rlPosGuide != null && rlPosGuide.isShown()) {
            rlPosGuide.setVisibility(View.GONE);
            Preferences.put(VideoClipActivity.this.getApplicationContext(), "key_video_move_pos_time", System.currentTimeMillis());
        }
    }

    /**
     * 显示调整播放速率的引导动画
     */
    private void showRateGuide() {
        // Shows the guide after a 100 ms delay, so hideRateGuide can still cancel it before it
        // appears.
        rlVideoFuncs.postDelayed(rateGuideRunnable, 100);
    }
    /**
     * Only while no dismissal time is stored, adds a text guide at index 0, 46dp from the right
     * and centered vertically, and brings it to the front. It then slides the guide 30 px left and
     * back once a second, repeating without end.
     */
    private Runnable rateGuideRunnable = new Runnable() {

        @Override
        public void run() {
            long i = Preferences.getLongWithDefault(VideoClipActivity.this.getApplicationContext()
                    , "key_video_rate_change_time", 0L);
            if (rlVideoFuncs != null && i == 0L) {
                Log.i("VideoClipActivity", "show capture video guide");
                // 显示视频编辑界面调整视频播放速率
                rateGuideView = (TextView) getLayoutInflater().inflate(R.layout.layout_guide_left_anim, null);
                rateGuideView.setText(R.string.guide_change_video_rate);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = AppUtils.dpToPx(VideoClipActivity.this, 46.0f);
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                rlVideoFuncs.addView(rateGuideView, 0, params);
                rateGuideView.bringToFront();

                ObjectAnimator moveToLeftAnim = ObjectAnimator.ofFloat(rateGuideView, View.TRANSLATION_X, 0f, -30f);
                moveToLeftAnim.setRepeatMode(ValueAnimator.REVERSE);
                moveToLeftAnim.setRepeatCount(ValueAnimator.INFINITE);
                moveToLeftAnim.setDuration(1000);
                moveToLeftAnim.start();
            }
        }
    };

    private Runnable hideGuideRunnable = new Runnable() {

        @Override
        public void run() {
            hideRateGuide();
        }
    };

    /**
     * Cancels a pending show and removes the guide if it is visible. The dismissal time is stored
     * only when a visible guide is removed, so a cancel before the guide appears leaves it free to
     * show next time.
     */
    private void hideRateGuide() {
        rlVideoFuncs.removeCallbacks(hideGuideRunnable);
        rlVideoFuncs.removeCallbacks(rateGuideRunnable);
        if (rateGuideView != null && rateGuideView.isShown()) {
            rlVideoFuncs.removeView(rateGuideView);
            Preferences.put(VideoClipActivity.this.getApplicationContext(), "key_video_rate_change_time", System.currentTimeMillis());
        }
    }
}
