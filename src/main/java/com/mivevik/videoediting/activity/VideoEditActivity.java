/*
 * Drives the video editing screen: one clip plays through a filter sprite in a MediaPool preview,
 * while a scene overlay video and a music track play in their own players and stickers and text
 * sit on top as timed materials. A horizontal strip of thumbnails taken from the clip serves as
 * the timeline. The seek bar shows a position inside a window of at most 10 s, and scrollX times
 * msPerPixel is that window's start, so clip time is bar progress plus that offset. Background
 * threads for frame extraction, playback tracking, cache and network loading, and export report
 * through handler messages that handleMessage applies on the UI thread. Export renders the clip at
 * 480x480 with the chosen filter, scene, material sprites and optional watermark, then fits and
 * mixes the audio and stores a draft row before the share screen opens.
 */
package com.mivevik.videoediting.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lansongeditordemo.GPUImageFilterTools;
import com.mivevik.videoediting.R;
import com.mivevik.videoediting.adapter.ColorAdapter;
import com.mivevik.videoediting.adapter.FilterAdapter;
import com.mivevik.videoediting.adapter.FontEditAdapter;
import com.mivevik.videoediting.adapter.FontTypeAdapter;
import com.mivevik.videoediting.adapter.GridSpacingItemDecoration;
import com.mivevik.videoediting.adapter.ImageAdapter;
import com.mivevik.videoediting.adapter.ItemSpaceDecoration;
import com.mivevik.videoediting.adapter.MusicEditAdapter;
import com.mivevik.videoediting.adapter.SceneEditAdapter;
import com.mivevik.videoediting.adapter.StickerAdapter;
import com.mivevik.videoediting.adapter.StrokeColorAdapter;
import com.mivevik.videoediting.adapter.ViewPagerAdapter;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.AssetLoader;
import com.mivevik.videoediting.util.ColorPalette;
import com.mivevik.videoediting.util.DataParser;
import com.mivevik.videoediting.util.FileUtils2;
import com.mivevik.videoediting.util.Preferences;
import com.mivevik.videoediting.util.SoftKeyboardFixer;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.entites.AddMaterialBmp;
import com.mivevik.videoediting.entites.FontTextBean;
import com.mivevik.videoediting.entites.SceneItemBean;
import com.mivevik.videoediting.entites.StickerItemBean;
import com.mivevik.videoediting.entites.StikcerClassifyBean;
import com.mivevik.videoediting.entites.VideoDraftBean;
import com.mivevik.videoediting.entites.VideoEditFilterBean;
import com.mivevik.videoediting.entites.VideoEditFontBean;
import com.mivevik.videoediting.entites.VideoEditMusicBean;
import com.mivevik.videoediting.entites.VideoEditSceneBean;
import com.mivevik.videoediting.entites.VideoEditStickerBean;
import com.mivevik.videoediting.provider.DraftContract;
import com.mivevik.videoediting.videocapturecore.EditTimerControlView;
import com.mivevik.videoediting.videocapturecore.NoClickSeekBar;
import com.mivevik.videoediting.videocapturecore.ScrollCanViewPager;
import com.mivevik.videoediting.videocapturecore.SlipButton;
import com.mivevik.videoediting.widget.AutoscaleEditText;
import com.mivevik.videoediting.widget.EditIframeRecycleView;
import com.mivevik.videoediting.widget.MyStickerView;
import com.mivevik.videoediting.widget.TasksProgressView;
import com.mivevik.videoediting.widget.WrapContentLinearLayoutManager;
import com.lansosdk.box.BitmapSprite;
import com.lansosdk.box.FilterSprite;
import com.lansosdk.box.MediaPool;
import com.lansosdk.box.MediaPoolUpdateMode;
import com.lansosdk.box.MediaPoolVideoFilterExecute;
import com.lansosdk.box.MediaPoolView;
import com.lansosdk.box.VideoSprite;
import com.lansosdk.box.ViewSprite;
import com.lansosdk.box.onMediaPoolCompletedListener;
import com.lansosdk.box.onMediaPoolProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKDir;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.utils.FileUtils;
import com.mivevik.videoediting.callback.ResultCallback;
import com.mivevik.videoediting.api.DataRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频编辑页面
 */
public class VideoEditActivity extends BaseActivity
        implements Handler.Callback, View.OnClickListener, View.OnLayoutChangeListener,
        RadioGroup.OnCheckedChangeListener, FilterAdapter.FilterSelectListener, ColorAdapter.ColorSelectListener,
        FontEditAdapter.FontEditListener, FontTypeAdapter.FontTypeListener, MusicEditAdapter.MusicEditListener,
        SceneEditAdapter.SceneSelectListener, StickerAdapter.StickerSelectListener, StrokeColorAdapter.ColorSelectListener {

    /**
     * Assigned by showKeyboard each time it runs; because the field is static, the last manager
     * obtained stays reachable from the class rather than from one activity instance.
     */
    public static InputMethodManager inputMethodManager;
    private static final String sceneDir = AppPaths.SCENE_DIR;  //场景存储路径
    private static final String stickerDir = AppPaths.STICKER_DIR; //贴纸存储路径
    /**
     * The trailing slash lets callers append a title directly, giving paths such as addMusicDir +
     * title + "/audio.aac" for downloaded music.
     */
    private static final String addMusicDir = AppPaths.ADD_MUSIC_DIR + "/";  //音乐存储路径

    @BindView(R.id.activity_layout_viewedit_rg)
    RadioGroup bottomBat;
    @BindView(R.id.fl_progress_bar_root)
    FrameLayout flProgressBarRoot;
    @BindView(R.id.head_video_right_text)
    TextView headRightText;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_keybroad)
    ImageView ivKeybroad;
    @BindView(R.id.iv_sel_font_stroke)
    ImageView ivSelFontStroke;
    @BindView(R.id.iv_text_color)
    ImageView ivTextColor;
    @BindView(R.id.iv_text_type)
    ImageView ivTextType;
    @BindView(R.id.iv_tool_play_state)
    ImageView ivToolPlayState;
    @BindView(R.id.ll_bottom_funcs)
    LinearLayout llBottomFuncs;
    @BindView(R.id.ll_root)
    RelativeLayout llRoot;
    @BindView(R.id.ll_soundtrack)
    LinearLayout llSoundtrack;
    @BindView(R.id.ll_sticker_list)
    LinearLayout llStickerList;
    @BindView(R.id.ll_text_edit_funcs)
    LinearLayout llTextEditFuncs;
    @BindView(R.id.pb_clip_line)
    NoClickSeekBar pbClipLine;
    @BindView(R.id.rl_font_edit_color_funs)
    LinearLayout rlFontEditColorFuns;
    @BindView(R.id.rl_font_edit_funs)
    RelativeLayout rlFontEditFuns;
    @BindView(R.id.rl_video_edit_show)
    RelativeLayout rlVideoEditShow;
    @BindView(R.id.rv_filter_list)
    RecyclerView rvFilterList;
    @BindView(R.id.rv_font_color_list)
    RecyclerView rvFontColorList;
    @BindView(R.id.rv_font_stroke_color_list)
    RecyclerView rvFontStrokeColorList;
    @BindView(R.id.rv_font_type_list)
    RecyclerView rvFontTypeList;
    @BindView(R.id.rv_frames)
    EditIframeRecycleView rvFrames;
    @BindView(R.id.rv_music_list)
    RecyclerView rvMusicList;
    @BindView(R.id.rv_scene_list)
    RecyclerView rvSceneList;
    @BindView(R.id.rv_text_list)
    RecyclerView rvTextList;
    @BindView(R.id.sb_sound_switch)
    SlipButton sbSoundSwitch;
    @BindView(R.id.tab_sticker_layout)
    TabLayout tabStickerLayout;
    @BindView(R.id.tv_camera_select_hint)
    TextView tvCameraSelectHint;
    @BindView(R.id.tv_next)
    LinearLayout tvNext;
    @BindView(R.id.tv_sound_name)
    TextView tvSoundName;
    @BindView(R.id.tv_text_finish)
    TextView tvTextFinish;
    @BindView(R.id.view_pager)
    ScrollCanViewPager viewPager;
    @BindView(R.id.vp_stikcer_select)
    ViewPager vpStikcerSelect;
    @BindView(R.id.vv_video_preview)
    MediaPoolView vvVideoPreview;

    public boolean isPlaying;
    /**
     * Read from preferences in onResume (default true); exportVideo adds the watermark sprite only
     * while it is set.
     */
    public boolean showWatermark;

    private Context context;
    /**
     * Display width in pixels, set by computeScreenSize. The preview is made square with this
     * side, so it also scales sticker positions to the 480-pixel export frame and sets how many
     * thumbnails fit on one screen.
     */
    public int screenWidth = 0;
    private int screenHeight = 0;

    private String videoPath = "";
    private MediaPlayer videoPlayer = null; //视频播放器，背景预览
    private MediaPlayer sceneVideoPlayer = null;   //场景视频播放器，前景预览
    private MediaPlayer musicPlayer = null;
    private VideoSprite sceneSprite = null;  //场景视频精灵，前景
    private FilterSprite filterSprite = null; //滤镜视频精灵，背景
    private ViewSprite viewSprite = null;
    /**
     * From the intent extra isFromPic: opens the scene tab, creates the scene adapter in mode 1
     * and applies scene index 1 once the clip is prepared.
     */
    private boolean isFromPic = false;

    private LayoutInflater inflater;
    private List<String> tabTitles = new ArrayList<>();
    private List<View> pages = new ArrayList<>();
    private View pageView1;
    private View pageView2;
    private View pageView3;
    private View pageView4;
    private View pageView5;

    private List<String> stickerTitles = new ArrayList<>();
    private List<View> stickerPages = new ArrayList<>();

    private FilterAdapter filterAdapter;
    private MusicEditAdapter musicAdapter;
    private SceneEditAdapter sceneAdapter;
    private FontEditAdapter fontAdapter;
    private FontTypeAdapter fontTypeAdapter;
    private ColorAdapter fontColorAdapter;
    private StrokeColorAdapter strokeColorAdapter;
    private ArrayList<VideoEditFilterBean> filterList;
    private ArrayList<VideoEditMusicBean> musicList;
    private ArrayList<VideoEditSceneBean> sceneList;
    private ArrayList<VideoEditFontBean> fontList;

    /**
     * Index into GPUImageFilterTools.FilterType values; it is reapplied when the preview view
     * comes back and, when above 0, becomes the export filter.
     */
    private int currentFilterIndex = 0;
    private int currentMusicIndex = -1;
    /**
     * Empty means no scene overlay; a non-empty path switches on the scene player in start, seek
     * and restart, and adds the scene sprite at export.
     */
    private String sceneVideoPath = "";
    /**
     * Empty means no music. The value can be an asset path (starting with Mideo/) or a file path;
     * mergeAudioIntoVideo replaces an asset path with a copied temp file before mixing.
     */
    private String musicPath = "";   //最终音频文件路径
    private String stickerPath = "";
    /**
     * Mirrors the original-sound switch: message 1000 turns it into player volume 0 or 1, and at
     * export it removes or keeps the clip's own audio track.
     */
    private boolean soundMuted = false;
    private Handler handler;

    /**
     * Height left for the text editor above the soft keyboard, computed in onLayoutChange; while
     * it is 0, enterFontEditMode sets the mode flag but changes no layout.
     */
    private int fontLayoutHeight = 0;
    private AutoscaleEditText fontEditText = null;
    private TextView closeView = null;
    /**
     * True from message 1001 until exitFontEditMode; colour and typeface callbacks, preview taps
     * and the back key all branch on it.
     */
    private boolean isFontEditMode = false;

    /**
     * Clip length in milliseconds from the prepared player; it stays 0 until onPrepared runs, so
     * timeline maths before that yields 0.
     */
    private long videoDuration = 0;
    private String[] tempPaths = new String[10];
    private VideoEditor videoEditor;
    private MediaInfo mediaInfo;
    /**
     * Captured in pausePlayback while music is playing; mergeAudioIntoVideo compares it with
     * videoDuration to decide between trimming and looping the music.
     */
    private long musicDuration = 0;
    private View editTextContainer = null;

    /**
     * Holds every sticker and text item added to the clip; onStickerPicked and onFontSelected
     * refuse new items once it holds 6.
     */
    private ArrayList<AddMaterialBmp> materials = new ArrayList<>(); //贴片控制对象链表
    private Bitmap[] spareBitmaps = new  Bitmap[3];

    private int tempIndex = 0;
    /**
     * Number of 36 dp thumbnails that fit across the screen, which is also the number of
     * thumbnails standing for one 10 s window.
     */
    public int picNumPerTen = 0;

    public boolean previewStarted = false;
    private LinearLayoutManager frameLayoutManager;
    private ArrayList<String> frameImagePaths;
    private ImageAdapter frameAdapter;
    private float timelinePerPixel = 0;
    /**
     * Milliseconds of clip between two thumbnails; initPlayers seeds it and extractFrames
     * overwrites it with the real spacing.
     */
    private float frameInterval;

    /**
     * Measured in pixels; it is turned into milliseconds with msPerPixel wherever window-relative
     * time must become clip time.
     */
    private int scrollX = 0;  //帧列表横向滚动的长度
    private int childIndex = 0;
    /**
     * Milliseconds of clip per pixel of strip, set in onPrepared from the lesser of the clip
     * length and 10 s divided by screenWidth.
     */
    private float msPerPixel = 0;
    /**
     * Seek-bar position in milliseconds, measured from the start of the visible window and not
     * from the start of the clip.
     */
    private long currentProgress = 0;
    private int spareIndex = 0;
    /**
     * The defaults are palette entries 0 (text) and 2 (stroke), the same entries onFontSelected
     * applies and tv_text_finish reselects in the colour adapters.
     */
    private int textColor = Color.parseColor(ColorPalette.colors[0]);
    private int strokeColor = Color.parseColor(ColorPalette.colors[2]);

    private Typeface fontTypeface = null;

    /**
     * Remote scenes, sticker classes and music come first from cache files and then from the
     * network, and are appended after the bundled entries in the lists.
     */
    private ArrayList<VideoEditSceneBean> remoteScenes = new ArrayList<>();
    private ArrayList<StikcerClassifyBean> stickerClassifies = new ArrayList<>();
    private ArrayList<VideoEditMusicBean> remoteMusics = new ArrayList<>();
    /**
     * Number of bundled scenes at the head of sceneList; message 2002 trims the list back to this
     * length before appending remote scenes.
     */
    private int localSceneCount = 0;
    private int spareCount = 0;
    private int localMusicCount = 0;
    private TasksProgressView progressView;
    /**
     * Created non-cancelable with the back key swallowed, so the export dialog can only close
     * through message 1002.
     */
    private AlertDialog progressDialog;

    public String topicId = null;
    public String topicTitle = null;

    /**
     * Set when export starts and reset to 0 in onResume.
     */
    public long exportStartTime = 0;
    /**
     * Set when export is requested and cleared by message 1002; while set, onResume does not start
     * playback and the preview-available callback pauses playback again.
     */
    private boolean isExporting = false;
    /**
     * Adapter position selected again when the music picker comes back without a choice; it starts
     * at 1 and onMusicSelected updates it.
     */
    private int lastMusicSelection = 1;
    /**
     * Set by the playback loop once it has asked the strip to scroll and cleared by
     * onItemScrolled; while it is set the loop only sleeps, so the bar is not updated against a
     * stale scrollX.
     */
    private boolean seekInProgress = false;
    private ViewPagerAdapter stickerPagerAdapter;
    /**
     * Shared by generateCoverFrames and the scene step of exportVideo so that frame regeneration
     * and scene concatenation never run at the same time.
     */
    private final Object lock = new Object();
    private int displayHeight = 0;
    /**
     * One third of the display height; onLayoutChange treats a root height change larger than this
     * as the keyboard opening or closing.
     */
    private int keyboardThreshold = 0;
    /**
     * Indexed by videoQualityIndex (preference vide_quality, default 0), so indices 0, 1 and 2
     * export at 1 000 000, 2 000 000 and 4 000 000.
     */
    public int[] qualityBitrates = {1000 * 1000, 2 * 1000 * 1000, 4 * 1000 * 1000};
    public int videoQualityIndex = 0;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {  //视图状态更改监听器
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {  //页面表头标签切换时调用
            viewPager.setCurrentItem(position);
            // Each page shows exactly one selection list and hides the rest; the selection
            // callbacks check their list's visibility, so this switch is what enables them.
            switch (position) {
                case 0:
                    rvFilterList.setVisibility(View.VISIBLE);
                    rvSceneList.setVisibility(View.GONE);
                    rvMusicList.setVisibility(View.GONE);
                    llSoundtrack.setVisibility(View.GONE);
                    llStickerList.setVisibility(View.GONE);
                    rvTextList.setVisibility(View.GONE);
                    // Removes a pending or shown sound-switch guide without recording it, so the
                    // guide can appear again when the music tab is opened later.
                    hideGuide(false);
                    break;
                case 1:
                    rvSceneList.setVisibility(View.VISIBLE);
                    rvFilterList.setVisibility(View.GONE);
                    rvMusicList.setVisibility(View.GONE);
                    llSoundtrack.setVisibility(View.GONE);
                    llStickerList.setVisibility(View.GONE);
                    rvTextList.setVisibility(View.GONE);
                    hideGuide(false);
                    break;
                case 2:
                    rvMusicList.setVisibility(View.VISIBLE);
                    llSoundtrack.setVisibility(View.VISIBLE);
                    rvSceneList.setVisibility(View.GONE);
                    rvFilterList.setVisibility(View.GONE);
                    llStickerList.setVisibility(View.GONE);
                    rvTextList.setVisibility(View.GONE);
                    // The switch listener is installed again on each visit to the music tab,
                    // replacing the previous one.
                    sbSoundSwitch.setOnStateChangeListener(new SlipButton.OnStateChangeListener() {
                        @Override
                        public void onStateChanged(boolean CheckState) {
                            Log.i("VideoEditActivity", "CheckState = " + CheckState);
                            // Recording here means the guide is not shown again once the user has
                            // used the switch.
                            hideGuide(true);
                            soundMuted = CheckState;
                            // Volume is applied on the UI thread by case 1000 of handleMessage.
                            handler.sendEmptyMessage(1000);
                        }
                    });

                    // Schedules guideRunnable 100 ms later; it shows nothing if the guide was
                    // dismissed before.
                    showSceneGuide();
                    break;
                case 3:
                    llStickerList.setVisibility(View.VISIBLE);
                    rvMusicList.setVisibility(View.GONE);
                    llSoundtrack.setVisibility(View.GONE);
                    rvSceneList.setVisibility(View.GONE);
                    rvFilterList.setVisibility(View.GONE);
                    rvTextList.setVisibility(View.GONE);
                    hideGuide(false);
                    break;
                case 4:
                    rvTextList.setVisibility(View.VISIBLE);
                    llStickerList.setVisibility(View.GONE);
                    rvMusicList.setVisibility(View.GONE);
                    llSoundtrack.setVisibility(View.GONE);
                    rvSceneList.setVisibility(View.GONE);
                    rvFilterList.setVisibility(View.GONE);
                    hideGuide(false);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Set by showFontEditor when an existing text item is reopened; tv_text_finish then replaces
     * that item's bitmap instead of adding a new item.
     */
    private boolean editingExisting = false;
    private AddMaterialBmp editingBmp = null;
    public boolean firstShow = true;
    /**
     * Guards the render step inside the export thread and is cleared in onCompleted, separately
     * from the UI-level isExporting flag.
     */
    private boolean exportRunning = false;
    private BitmapSprite watermarkSprite = null;


    /**
     * 定时获取视频播放器进度线程
     */
    private Runnable playbackRunnable = new Runnable() {

        // Runs on its own thread while the clip plays and turns player position into seek-bar
        // updates (1004) or strip-scroll requests (1005); start, restart and loop completion each
        // start a new thread running it.
        public void run() {
            // Starts with the flag clear so a new loop is not left idle by a scroll request from
            // an earlier one.
            seekInProgress = false;
            try {
                // Ends as soon as the player is paused or stopped; a later start call launches a
                // new loop.
                while (videoPlayer != null && videoPlayer.isPlaying()) {
                    int progress = videoPlayer.getCurrentPosition();
                    if (progress >= videoDuration) {
                        break;
                    }

                    // Waits in 20 ms steps while the strip scroll requested below has not yet been
                    // reported by onItemScrolled.
                    if (seekInProgress) {
                        Thread.sleep(20);
                    } else {
                        // Example: msPerPixel 9.26 and scrollX 0 put the window at 0-10000 ms; at
                        // position 10050 the playhead has left the window, so the strip must
                        // scroll.
                        if (progress - scrollX * msPerPixel > 10000f) {  //判断滚动后的视频时长左右是否超过10s

                            // Near the end of the clip (e.g. position 25000 of 30000, since 35000
                            // > 30000) the strip scrolls to its last thumbnail instead of one full
                            // screen ahead.
                            if (progress + 10000f > videoDuration) {  //右滑超过视频时长的情况
                                Message msg = handler.obtainMessage();
                                msg.what = 1005;
                                msg.arg1 = frameImagePaths.size() - 1;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = handler.obtainMessage();
                                msg.what = 1005;
                                // Otherwise it jumps one screen of thumbnails past the last fully
                                // visible one, moving the window forward by 10 s.
                                msg.arg1 = frameLayoutManager.findLastCompletelyVisibleItemPosition() + picNumPerTen;
                                handler.sendMessage(msg);
                            }
                            seekInProgress = true;
                        } else {
                            // Example: position 12000 with scrollX 1080 and msPerPixel 9.26 gives
                            // 12000 - 10000 = 2000 ms on the bar; the modulo keeps the value
                            // inside the 10 s bar range.
                            long prog = (int) ((progress - scrollX * msPerPixel) % 10000f);
                            currentProgress = prog;
                            Message msg = handler.obtainMessage();
                            msg.what = 1004;
                            msg.arg1 = (int) prog;
                            handler.sendMessage(msg);
                            try {
                                // Sleeping 100 ms limits bar updates to about ten per second.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 特效数据回调接口
     */
    private ResultCallback mvCallback = new ResultCallback() {

        @Override
        public void onError(int resourceId) {
            // Message 2001 has no case in handleMessage, so a failed request changes nothing on
            // screen.
            Log.i("VideoEditActivity", "onFailure()");
            handler.sendEmptyMessage(2001);
        }

        @Override
        public void onSuccess(String result) {
            Log.e("VideoEditActivity", "onResponse---" + Thread.currentThread());
            // A new Message has what 0, which handleMessage has no case for; when the parsed list
            // is empty, the message sent below therefore has no effect.
            Message msg = new Message();
            try {
                JSONObject object = new JSONObject(result);
                int resultCode = object.getInt("code");
                if (resultCode == 200) {
                    Log.i("VideoEditActivity", "net result = " + result);
                    // Only a non-empty list replaces remoteScenes, so an empty reply keeps the
                    // cached scenes.
                    ArrayList<VideoEditSceneBean> data = DataParser.parseSceneListFromData(result);
                    if (data.size() > 0) {
                        Log.i("VideoEditActivity", "data.size() = " + data.size());
                        remoteScenes.clear();
                        remoteScenes.addAll(data);
                        //write data to local cache file
                        DataParser.writeCacheFileAsync(result, "scene.dat");
                        // Case 2002 trims the scene list back to the bundled entries and appends
                        // the new remote ones on the UI thread.
                        msg.what = 2002;
                    }
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2001);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 音乐数据回调接口
     */
    private ResultCallback musicCallback = new ResultCallback() {

        @Override
        public void onError(int resourceId) {
            // Message 2200 has no case in handleMessage, so failures change nothing.
            Log.i("VideoEditActivity", "onFailure()");
            handler.sendEmptyMessage(2200);
        }

        @Override
        public void onSuccess(String result) {
            Log.e("VideoEditActivity", "onResponse---" + Thread.currentThread());
            Message msg = new Message();
            try {
                JSONObject object = new JSONObject(result);
                int resultCode = object.getInt("code");
                if (resultCode == 200) {
                    Log.i("VideoEditActivity", "net result = " + result);
                    // A non-empty list replaces remoteMusics and is cached as musicedit.dat; case
                    // 2201 then rebuilds the music list.
                    ArrayList<VideoEditMusicBean> data = DataParser.parseMusicListFromData(result);
                    if (data.size() > 0) {
                        Log.i("VideoEditActivity", "data.size() = " + data.size());

                        remoteMusics.clear();
                        remoteMusics.addAll(data);
                        //write data to local cache file
                        DataParser.writeCacheFileAsync(result, "musicedit.dat");

                        msg.what = 2201;
                    }
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 贴纸数据回调接口
     */
    private ResultCallback stickerCallback = new ResultCallback() {

        @Override
        public void onError(int resourceId) {
            Log.i("VideoEditActivity", "onFailure()");
            // Message 2100 has no case in handleMessage.
            handler.sendEmptyMessage(2100);
        }

        @Override
        public void onSuccess(String result) {
            Message msg = new Message();
            try {
                JSONObject object = new JSONObject(result);
                int resultCode = object.getInt("code");
                if (resultCode == 200) {
                    Log.i("VideoEditActivity", "net result = " + result);
                    ArrayList<StikcerClassifyBean> data = DataParser.parseStickerClassifyList(result);
                    if (data.size() > 0) {

                        Log.i("VideoEditActivity", "data.size() = " + data.size());
                        // The sticker tabs are rebuilt only when the new classes differ from the
                        // current ones by list equality; an unchanged reply sends no message.
                        if (!data.equals(stickerClassifies)) {
                            stickerClassifies.clear();
                            stickerClassifies.addAll(data);

                            Log.i("VideoEditActivity", "data changed");
                            //write data to local cache file
                            DataParser.writeCacheFileAsync(result, "sticker.dat");

                            // Case 2101 calls refreshStickerTabs on the UI thread.
                            msg.what = 2101;
                            handler.sendMessage(msg);
                        }
                    }

                } else {
                    handler.sendEmptyMessage(2100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is the Handler.Callback, so every message is routed to handleMessage on the
        // main thread.
        handler = new Handler(this);
        handler.post(emptyRunnable);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_video_edit);

        SoftKeyboardFixer.assist(this);
        // Views must be bound before bindViews, initPlayers and the list setup below touch them.
        ButterKnife.bind(this);

        Intent i = getIntent();
        if (i != null) {
            videoPath = i.getStringExtra(VideoUtil.videoPath);
            Log.i("VideoEditActivity", "mVideoPath = " + videoPath);
            topicId = i.getStringExtra("topic_id");
            topicTitle = i.getStringExtra("topic_title");
            isFromPic = i.getBooleanExtra("isFromPic", false);
        }

        inflater = LayoutInflater.from(this);
        context = this;

        // Order matters: bindViews sets screenWidth through computeScreenSize, and initPlayers
        // then divides screenWidth into thumbnail counts and rates, which would all be 0 without
        // it.
        bindViews();
        initPlayers();
        initViewPagerTabs();
        // Creates the selection lists and their adapters, which capture the handler created in
        // initPlayers.
        initFilterAndMusicLists();

        // Preparing the player 100 ms later on the main looper lets onCreate finish first; the
        // prepared callback then starts the preview and frame extraction.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preparePlayer();
            }
        }, 100);

        createWorkDirs();
        // Cached scene, sticker and music lists arrive through messages 2004, 2103 and 2203, and a
        // network refresh follows when a connection exists.
        loadCachedData();

        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Example: a 1920-pixel display gives a threshold of 640 pixels for detecting the
        // keyboard.
        keyboardThreshold = displayHeight / 3;
    }

    /**
     * Empties the cover and frame folders so thumbnails from an earlier clip do not mix into the
     * strip, then makes sure the sticker and music download folders exist; mkdir creates only the
     * last path level.
     */
    private void createWorkDirs() {
        //清空封面编辑目录
        VideoUtil.clearDir(AppPaths.COVER_EDIT_DIR);
        //清空封面桢目录
        VideoUtil.clearDir(AppPaths.EDIT_FRAMES_DIR);

        File sticketDirFile = new File(stickerDir);
        if (!sticketDirFile.exists()) {
            sticketDirFile.mkdir();
        }

        File musicDirFile = new File(addMusicDir);
        if (!musicDirFile.exists()) {
            musicDirFile.mkdir();
        }
    }

    /**
     * 生成封面编辑目录下的封面帧图片
     *
     * @param videoPath
     */
    public void generateCoverFrames(final String videoPath, final int durationMs) {
        // Fallback thumbnail generation after extractFrames fails (message 1006): it extracts
        // frames with VideoEditor into EDIT_FRAMES_DIR, rebuilds frameImagePaths from the folder,
        // and sends 1007 so the strip redraws.
        new Thread(new Runnable() {
            @Override
            public void run() {

                synchronized (lock) {
                    VideoUtil.clearDir(AppPaths.EDIT_FRAMES_DIR);
                    frameImagePaths.clear();

                    // Frames per second to extract, computed in integer arithmetic. Example: 10
                    // thumbnails per screen and a 6000 ms clip give 10000 / 6000 = 1, so 1.0; a
                    // clip of 10 s or more gives 10 / 10 = 1 as well.
                    float rate = durationMs < 10000 ? (float) (picNumPerTen * 1000 / durationMs) : picNumPerTen / 10;
                    videoEditor.executeGetSomeFrames(videoPath, AppPaths.EDIT_FRAMES_DIR, "cover", rate);
                    // The paths are read back from the folder, so the strip shows whatever files
                    // the extraction left there.
                    VideoUtil.collectFilePaths(AppPaths.EDIT_FRAMES_DIR, frameImagePaths);
                    if (frameImagePaths != null && frameImagePaths.size() > 0) {
                        Log.i("VideoEditActivity", "list.size = " + frameImagePaths.size());
                        handler.sendEmptyMessage(1007);
                    }
                }
            }
        }).start();

    }

    /**
     * 提取视频桢
     *
     * @param videoPath
     * @param durationMs
     */
    public void extractFrames(final String videoPath, final int durationMs) {
        // Thumbnails are decoded one at a time on a background thread, and each saved file reaches
        // the strip through message 1003, so the list grows on the UI thread as frames arrive.
        new Thread(new Runnable() {

            public void run() {
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    // A failed setDataSource is only logged; the loop below still calls
                    // getFrameAtTime on the retriever.
                    retriever.setDataSource(videoPath);
                } catch (IllegalArgumentException ex) {
                    Log.e("Err", "VideoEdietActivity" + ex.toString());
                }

                // Both the spacing and the loop limit are in milliseconds.
                int seconds = durationMs;
                Log.i("VideoEditActivity", "mPicNumPerTen = " + picNumPerTen);
                Log.i("VideoEditActivity", "second_Z = " + frameInterval);
                Log.i("VideoEditActivity", "seconds = " + seconds);
                // Thumbnail spacing in ms. Under 10 s the clip is split
                // into picNumPerTen + 1 gaps, using integer division: 6000 / 11 gives 545.
                // Otherwise one screen of thumbnails covers 10 s: 10000 / 10 gives 1000.
                if (seconds < 10000) {
                    frameInterval = seconds / (picNumPerTen + 1);
                } else {
                    frameInterval = 10000 / picNumPerTen;
                }

                int i = 0;
                float f = frameInterval;
                // Example: a 30000 ms clip with 1000 ms spacing takes frames at 1000, 2000, and so
                // on up to 30000, thirty in total.
                while (f <= seconds) {

                    Log.i("VideoEditActivity", "f = " + f * 1000);
                    // getFrameAtTime expects microseconds, hence f * 1000; OPTION_CLOSEST_SYNC
                    // returns the sync frame nearest that time.
                    Bitmap bitmap = retriever.getFrameAtTime((long) (f * 1000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    String framePath = AppPaths.EDIT_FRAMES_DIR + System.currentTimeMillis() + ".jpg";
                    if (bitmap != null) {
                        VideoUtil.saveBitmap(bitmap, framePath);
                        try {
                            FileOutputStream out = new FileOutputStream(framePath);
                            // The bitmap is written as a JPEG at quality 80 to framePath before
                            // the path is handed to the UI thread.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            out.close();
                            // The strip's list grows on the UI thread, with its notice (1003).
                            Message msg = handler.obtainMessage();
                            msg.what = 1003;
                            // arg1 is the insert position the adapter is told about, counting only
                            // frames that were saved.
                            msg.arg1 = i;
                            msg.obj = framePath;
                            handler.sendMessage(msg);
                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("VideoEditActivity", "MediaMetadataRetriever get bitmap failed change to ffmepg");
                        // The first frame that cannot be decoded stops the loop and switches to
                        // generateCoverFrames through case 1006.
                        handler.sendEmptyMessage(1006);
                        break;
                    }

                    bitmap.recycle();

                    // Advances by the spacing computed above; the loop ends once f passes the clip
                    // length.
                    f = f + frameInterval;
                }
            }
        }).start();
    }

    /**
     * Creates the three players and the export dialog, wires the thumbnail strip and seek bar to
     * seeking, and derives the thumbnail count from screenWidth, which must already be set.
     */
    private void initPlayers() {
        musicPlayer = new MediaPlayer();
        // Music shorter than the clip restarts from 0 when it ends, so it loops under the video.
        musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    musicPlayer.seekTo(0);
                    musicPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sceneVideoPlayer = new MediaPlayer();

        videoPlayer = new MediaPlayer();
        // When the main clip ends, everything restarts together: the clip from 0, the strip
        // scrolled back to the start with scrollX reset, and a new tracking thread, since the old
        // one left its loop when playback stopped.
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //循环播放视频
                if (videoPlayer != null) {
                    videoPlayer.seekTo(0);
                    videoPlayer.start();
                    rvFrames.scrollToPosition(0);
                    scrollX = 0;
                    new Thread(playbackRunnable).start();
                }

                // The scene video is reloaded from scratch rather than seeked, so its sprite is
                // recreated for the new pass.
                if (sceneVideoPlayer != null && sceneVideoPath != null && sceneVideoPath.length() > 0) {
                    reloadSceneVideo();
                }

                if (musicPlayer != null && musicPath != null && musicPath.length() > 0) {
                    //循环播放音频
                    musicPlayer.seekTo(0);
                    Log.i("VideoEditActivity", "seek music to 0");
                    musicPlayer.start();
                }
            }
        });
        videoPlayer.setOnErrorListener(null);

        // Replaces the handler created in onCreate; adapters built afterwards in
        // initFilterAndMusicLists receive this one.
        handler = new Handler(this);
        progressDialog = new ProgressDialog(this, R.style.dialog);
        progressDialog.setCancelable(false);
        // Returning true for the first back press stops the key from reaching the dialog while
        // export runs.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true; // 拦截KEYCODE_BACK,使Back键失效
                } else {
                    return false;
                }
            }
        });

        videoEditor = new VideoEditor();
        // The original clip's MediaInfo is kept for export, where its audio codec name decides how
        // music is mixed.
        mediaInfo = new MediaInfo(videoPath);
        mediaInfo.prepare();

        frameLayoutManager = new WrapContentLinearLayoutManager(this);
        frameLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvFrames.setLayoutManager(frameLayoutManager);

        // The adapter holds the same list object, so paths added by message 1003 or rebuilt in
        // generateCoverFrames show up without a new adapter.
        frameImagePaths = new ArrayList<>();
        frameAdapter = new ImageAdapter(frameImagePaths, context);
        rvFrames.setAdapter(frameAdapter);

        // Example: 1080 px width and 36 dp = 108 px at density 3 give 10 thumbnails per screen.
        picNumPerTen = screenWidth / AppUtils.dpToPx(this, 36);
        timelinePerPixel = 15000f / screenWidth;  //每像素点所含视频时长
        frameInterval = 15f / ((float) screenWidth / AppUtils.dpToPx(this, 36));  //每张图片所跨越的时长

        // Strip scrolling changes scrollX, which moves both the time window and the material time
        // bars.
        rvFrames.setOnItemScrollChangeListener(new EditIframeRecycleView.OnItemScrollChangeListener() {
            @Override
            public void onItemScrolled(View view, int position) {
                // Pixels scrolled: width of the thumbnails before the first visible one minus that
                // view's left offset. Example: 108 px thumbnails, position 3, left -40 gives 324 +
                // 40 = 364.
                scrollX = view.getWidth() * position - view.getLeft();  //view.getWidth()*position为父容器停留在position之前已经滑动过的距离
                Log.i("VideoEditActivity", "Scroll_lenth = " + scrollX);
                if (scrollX <= 0)
                    scrollX = 0;
                //如果视频没有播放，手动拖动rvFrames，才根据进度条的当前值更新视频位置
                if (!videoPlayer.isPlaying()) {
                    int prog = (int) (currentProgress + scrollX * msPerPixel);
                    Log.i("VideoEditActivity", "prog = " + prog);
                    seekPlayers(prog);
                }
                updateMaterialPositions();  //更新贴片的位置
                int progress = (int) (currentProgress + scrollX * msPerPixel);
                updateMaterialVisibilityAt(progress);

                // Clearing the flag lets the playback loop resume bar updates now that the scroll
                // it asked for has happened.
                seekInProgress = false;
            }

            @Override
            public void onScrollOffsetChanged(int scrollState, int stopPosition) {

                // childIndex keeps the item the strip settled on once scrolling stops.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    childIndex = stopPosition;
                }
                Log.i("VideoEditActivity", "child index = " + frameLayoutManager.findFirstVisibleItemPosition());

            }

            @Override
            public void onClickAt(float lenth) {
                if (videoPlayer.isPlaying()) {
                    pausePlayback();
                    Log.i("VideoEditActivity", "rvframe clicked");
                }

                // Tap position minus a 14 dp offset, in pixels, times msPerPixel gives time inside
                // the window. Example: tap at 554 px with 14 dp = 42 px gives 512 × 9.26 ≈ 4740
                // ms.
                int progress = (int) ((lenth - AppUtils.dpToPx(VideoEditActivity.this, 14)) * msPerPixel);
                currentProgress = progress;
                pbClipLine.bringToFront();
                pbClipLine.setProgress(progress);
                // Adding the window start converts window time into clip time for seeking and for
                // material visibility.
                progress = (int) (progress + scrollX * msPerPixel);
                Log.i("VideoEditActivity", "progress = " + progress);
                seekPlayers(progress);
                updateMaterialVisibilityAt(progress);
                updateMaterialPositions();  //更新贴片的位置
            }

            @Override
            public void onTouched() {
                if (videoPlayer.isPlaying()) {
                    pausePlayback();
                    Log.i("VideoEditActivity", "rvframe draging");
                }
            }
        });

        pbClipLine.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar arg0, int progress,
                                          boolean fromUser) {
                // Only user drags seek; the setProgress calls from message 1004 arrive with
                // fromUser false and are ignored here.
                if (fromUser) {
                    Log.i("VideoEditActivity", "progress = " + progress);
                    currentProgress = progress;
                    progress = (int) (progress + scrollX * msPerPixel);
                    Log.i("VideoEditActivity", "progress = " + progress);
                    seekPlayers(progress);
                    updateMaterialVisibilityAt(progress);
                    updateMaterialPositions();  //更新贴片信息
                    pbClipLine.bringToFront();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Touching the bar pauses everything first so the playback loop stops moving the
                // bar under the finger.
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

    }

    private void initFilterAndMusicLists() {  //加载滤镜和音乐列表
        filterList = new ArrayList<>();
        // List positions are used directly as GPUImageFilterTools.FilterType ordinals, so this
        // Normal entry at position 0 lines up with values()[0] and the loaded filters must follow
        // the enum order.
        filterList.add(new VideoEditFilterBean(R.mipmap.icon_tool_oruginal, 0, "Normal"));   //默认第一个缩略图为原始图，所以filter_thumb为Integer类型
        filterList.addAll(AssetLoader.loadFilters("Mideo/filter/filterjson", this));   //从目标文件夹读取后面的滤镜资源
        filterAdapter = new FilterAdapter(this, filterList);
        rvFilterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterSelectListener(this);

        rvFilterList.setHasFixedSize(true);   //适配器发生变化，RecyclerView不需要重新请求布局
        int spaceWidth = AppUtils.dpToPx(this, 8);
        rvFilterList.addItemDecoration(new ItemSpaceDecoration(spaceWidth));
        rvFilterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));  //设置水平滑动

        musicList = new ArrayList<>();
        // Position 0 is the no-music entry, which onMusicSelected handles by clearing musicPath.
        musicList.add(new VideoEditMusicBean(getResources().getString(R.string.tool_edit_nomusic), R.mipmap.icon_tool_oruginal));  //没有音乐的实现
        musicList.addAll(AssetLoader.loadMusics("Mideo/music/musicjson", this)); //读取音频资源
        // Bundled music count; case 2201 trims the list back to this length before appending
        // remote music.
        localMusicCount = musicList.size();
        musicAdapter = new MusicEditAdapter(this, musicList, handler);
        rvMusicList.setAdapter(musicAdapter);
        musicAdapter.setListener(this);
        rvMusicList.setHasFixedSize(true);
        int spaceWidthMusic = AppUtils.dpToPx(this, 8);
        rvMusicList.addItemDecoration(new ItemSpaceDecoration(spaceWidthMusic));
        WrapContentLinearLayoutManager musiclayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvMusicList.setLayoutManager(musiclayoutManager);

        musicAdapter.setRecyclerView(rvMusicList);
        musicAdapter.setLayoutManager(musiclayoutManager);

        sceneList = new ArrayList<>();
        sceneList.addAll(AssetLoader.loadScenes("Mideo/scene/scenejson", this));  //读取场景资源
        localSceneCount = sceneList.size();
        // The adapter's last argument is 1 when the clip came from pictures and 0 otherwise.
        if (isFromPic) {
            sceneAdapter = new SceneEditAdapter(this, sceneList, handler, 1);
        } else {
            sceneAdapter = new SceneEditAdapter(this, sceneList, handler, 0);
        }
        rvSceneList.setAdapter(sceneAdapter);
        sceneAdapter.setSceneSelectListener(this);
        rvSceneList.setHasFixedSize(true);
        int spaceWidthScene = AppUtils.dpToPx(this, 8);
        rvSceneList.addItemDecoration(new ItemSpaceDecoration(spaceWidthScene));
        WrapContentLinearLayoutManager scenelayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSceneList.setLayoutManager(scenelayoutManager);

        sceneAdapter.setRecyclerView(rvSceneList);
        sceneAdapter.setLayoutManager(scenelayoutManager);

        // Runs on a background thread, so scene details may still be missing when the clip is
        // prepared; preparePlayer checks for that before applying a scene.
        prepareSceneFiles(this);

        fontList = new ArrayList<>();
        fontList.addAll(AssetLoader.loadFonts("Mideo/font/fontjson", this));  //读取字体资源
        fontAdapter = new FontEditAdapter(this, fontList);
        rvTextList.setAdapter(fontAdapter);
        fontAdapter.setListener(this);
        rvTextList.setHasFixedSize(true);
        int spaceWidthText = AppUtils.dpToPx(this, 8);
        rvTextList.addItemDecoration(new ItemSpaceDecoration(spaceWidthText));
        rvTextList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // A second list from the same source feeds the typeface grid, so the two adapters do not
        // share one list object.
        fontList = new ArrayList<>();
        fontList.addAll(AssetLoader.loadFonts("Mideo/font/fontjson", this));
        fontTypeAdapter = new FontTypeAdapter(this, fontList);
        rvFontTypeList.setAdapter(fontTypeAdapter);
        fontTypeAdapter.setListener(this);
        rvFontTypeList.setHasFixedSize(true);
        rvFontTypeList.setLayoutManager(new GridLayoutManager(this, 3));
        // Gap between three 80 dp cells in the grid. Example: (1080 − 240 × 3) / 4 = 90 px at
        // density 3.
        int escape_width = (screenWidth - AppUtils.dpToPx(this, 80) * 3) / 4;
        rvFontTypeList.addItemDecoration(new GridSpacingItemDecoration(3, escape_width, true));

        fontColorAdapter = new ColorAdapter(this);
        rvFontColorList.setAdapter(fontColorAdapter);
        fontColorAdapter.setOnColorSelectListener(this);
        rvFontColorList.setHasFixedSize(true);
        WrapContentLinearLayoutManager fontcolorManger = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvFontColorList.setLayoutManager(fontcolorManger);

        strokeColorAdapter = new StrokeColorAdapter(this);
        rvFontStrokeColorList.setAdapter(strokeColorAdapter);
        strokeColorAdapter.setListener(this);
        rvFontStrokeColorList.setHasFixedSize(true);
        WrapContentLinearLayoutManager strokeColorManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvFontStrokeColorList.setLayoutManager(strokeColorManager);
    }


    /**
     * 准备场景文件
     *
     * @param context
     */
    private void prepareSceneFiles(final Context context) {
        // For each bundled scene, it copies the scene folder from assets into sceneDir when it
        // cannot yet be loaded from there, then attaches the loaded detail so a scene tap can find
        // its video and audio paths.
        new Thread(new Runnable() {
            @Override
            public void run() {

                File sceneDirFile = new File(sceneDir);
                if (!sceneDirFile.exists()) {
                    sceneDirFile.mkdir();
                }

                // Only the bundled scenes at the head of the list are handled; remote scenes get
                // their details in cases 2002 and 2004.
                for (int i = 0; i < localSceneCount; i++) {
                    Log.i("VideoEditActivity", "mSceneDatas.size() = " + sceneList.size());
                    SceneItemBean item = VideoUtil.loadSceneItem(sceneDir + sceneList.get(i).getTitle());
                    if (item == null) {
                        Log.i("VideoEditActivity", "mSceneDatas.size() = " + sceneList.toString());
                        VideoUtil.copyAssetDir(context, sceneList.get(i).getUrl(), sceneDir + sceneList.get(i).getTitle());
                        item = VideoUtil.loadSceneItem(sceneDir + sceneList.get(i).getTitle());
                    }

                    // A scene whose folder still fails to load keeps no detail, and selecting it
                    // offers no paths.
                    if (item != null) {
                        VideoEditSceneBean b = sceneList.get(i);
                        b.setItemDetail(item);
                    }
                }
            }
        }).start();

    }

    /**
     * The five pages are identical empty placeholders; visible content comes from the
     * RecyclerViews that pageChangeListener switches, and swiping is turned off, so pages change
     * only through the radio group.
     */
    private void initViewPagerTabs() {
        //初始化滤镜等视图标签
        tabTitles.add(getResources().getString(R.string.tool_edit_filter));
        tabTitles.add(getResources().getString(R.string.tool_edit_mv));
        tabTitles.add(getResources().getString(R.string.tool_edit_music));
        tabTitles.add(getResources().getString(R.string.tool_edit_sticker));
        tabTitles.add(getResources().getString(R.string.tool_edit_text));
        pageView1 = inflater.inflate(R.layout.layout_edit_adapter, null);
        pageView2 = inflater.inflate(R.layout.layout_edit_adapter, null);
        pageView3 = inflater.inflate(R.layout.layout_edit_adapter, null);
        pageView4 = inflater.inflate(R.layout.layout_edit_adapter, null);
        pageView5 = inflater.inflate(R.layout.layout_edit_adapter, null);
        pages.add(pageView1);
        pages.add(pageView2);
        pages.add(pageView3);
        pages.add(pageView4);
        pages.add(pageView5);
        ViewPagerAdapter adapter = new ViewPagerAdapter(pages, tabTitles);
        viewPager.setAdapter(adapter);
        viewPager.setCanScroll(false);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Clips made from pictures open on the scene tab, and its radio button is checked to
        // match.
        if (isFromPic) {
            viewPager.setCurrentItem(1);
            RadioButton group = (RadioButton) bottomBat.findViewById(R.id.activity_layout_viewedit_scenes_tabrb);
            group.setChecked(true);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Clears titles and pages in place, because the sticker pager adapter holds these same list
     * objects.
     */
    private void clearStickerTabs() {
        stickerTitles.clear();
        stickerPages.clear();
    }

    /**
     * 延迟初始化贴纸标签
     */
    private void refreshStickerTabs() {
        // Rebuilds the sticker pages with the bundled tab first and then one tab per remote class;
        // the pager adapter is created once and afterwards only told that its lists changed.
        clearStickerTabs();
        addLocalStickerTab();
        fillStickerTabs();
        if (stickerPagerAdapter == null) {
            stickerPagerAdapter = new ViewPagerAdapter(stickerPages, stickerTitles);
            vpStikcerSelect.setAdapter(stickerPagerAdapter);
            tabStickerLayout.setupWithViewPager(vpStikcerSelect);

            tabStickerLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {  //添加返回TabLayout选择结果
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    vpStikcerSelect.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        stickerPagerAdapter.notifyDataSetChanged();
    }

    /**
     * 填充贴纸列表(除本地贴纸外)
     */
    private void fillStickerTabs() {
        // Adds one page per remote sticker class, each starting with a download-all entry followed
        // by the class's stickers marked by whether they are already on disk.
        for (int i = 0; i < stickerClassifies.size(); i++) {
            StikcerClassifyBean classify = stickerClassifies.get(i);
            // The first class with a missing name or sticker list stops the loop, so later classes
            // get no tab.
            if (classify == null || classify.getCname() == null || classify.getStickerlist() == null) {
                break;
            }
            stickerTitles.add(classify.getCname());
            View stickerView = inflater.inflate(R.layout.layout_edit_stikcer_adapter, null);
            RecyclerView rvStickerList = (RecyclerView) stickerView.findViewById(R.id.rv_stikcer_list);
            ArrayList<VideoEditStickerBean> datas = new ArrayList<>();
            // The download-all entry carries the resource name of its icon as thumb and an empty
            // url.
            VideoEditStickerBean downLoad = new VideoEditStickerBean();
            downLoad.setThumb(getResources().getResourceName(R.mipmap.icon_tool_sticker_downloadall));
            downLoad.setUrl("");
            datas.add(downLoad);

            //判断贴纸是否已经下载
            for (int j = 0; j < classify.getStickerlist().size(); j++) {
                VideoEditStickerBean s = classify.getStickerlist().get(j);
                s.setOnload(true);
                StickerItemBean item = new StickerItemBean();
                item.setType("1");
                classify.getStickerlist().get(j).setItemDetail(item);
                String url = stickerDir + classify.getStickerlist().get(j).getTitle() + "/sticker.png";
                File file = new File(url);
                if (file.exists()) {
                    classify.getStickerlist().get(j).setLoaded(true);
                } else classify.getStickerlist().get(j).setLoaded(false);
            }
            datas.addAll(classify.getStickerlist());
            StickerAdapter stickerAdapter = new StickerAdapter(this, datas, handler);

            rvStickerList.setAdapter(stickerAdapter);
            stickerAdapter.setListener(this);
            rvStickerList.setHasFixedSize(true);
            int sapce = AppUtils.dpToPx(this, 8);
            rvStickerList.addItemDecoration(new ItemSpaceDecoration(sapce));
            WrapContentLinearLayoutManager stickerlayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            stickerAdapter.setRecyclerView(rvStickerList);
            stickerAdapter.setLayoutManager(stickerlayoutManager);
            rvStickerList.setLayoutManager(stickerlayoutManager);

            stickerPages.add(stickerView);
        }

    }

    /**
     * 添加本地贴纸资源
     */
    private void addLocalStickerTab() {
        // Builds the first sticker tab from stickers bundled in the assets.
        View stickerView = inflater.inflate(R.layout.layout_edit_stikcer_adapter, null);
        RecyclerView rvStickerList = (RecyclerView) stickerView.findViewById(R.id.rv_stikcer_list);
        ArrayList<VideoEditStickerBean> datas = new ArrayList<>();

        datas.addAll(AssetLoader.loadStickers("Mideo/sticker/stickerjson", this));
        StickerAdapter stickerAdapter = new StickerAdapter(this, datas, handler);

        rvStickerList.setAdapter(stickerAdapter);
        stickerAdapter.setListener(this);
        rvStickerList.setHasFixedSize(true);
        int sapce = AppUtils.dpToPx(this, 8);
        rvStickerList.addItemDecoration(new ItemSpaceDecoration(sapce));
        WrapContentLinearLayoutManager stickerlayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerAdapter.setRecyclerView(rvStickerList);
        stickerAdapter.setLayoutManager(stickerlayoutManager);
        rvStickerList.setLayoutManager(stickerlayoutManager);

        stickerTitles.add(getResources().getString(R.string.sticker_loacal));
        stickerPages.add(stickerView);
    }

    /**
     * Makes the preview area square, with its height set to the display width, and records both
     * display dimensions for later layout maths.
     */
    private void computeScreenSize() {
        ViewGroup.LayoutParams rlParams = rlVideoEditShow.getLayoutParams();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        rlParams.height = width;
        Log.i("VideoEditActivity", "rlPicEditBigShow width = " + width);
        Log.i("VideoEditActivity", "mVideoHeight = " + screenHeight);
        screenWidth = width;
        rlVideoEditShow.setLayoutParams(rlParams);
    }

    private void bindViews() {
        // computeScreenSize must run first because later setup divides by screenWidth.
        computeScreenSize();
        tvCameraSelectHint.setText(R.string.tool_video_edit_title);
        headRightText.setText(R.string.edit_save);

        ivBack.setOnClickListener(this);
        ivToolPlayState.setOnClickListener(this);
        vvVideoPreview.setOnClickListener(this);
        ivKeybroad.setOnClickListener(this);
        ivTextType.setOnClickListener(this);
        ivTextColor.setOnClickListener(this);
        tvTextFinish.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ivSelFontStroke.setOnClickListener(this);
        bottomBat.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        // Playback resumes on return unless an export is under way.
        if (!isExporting)
            startPlayback();

        exportStartTime = 0;

        super.onResume();

        llRoot.addOnLayoutChangeListener(this);

        // Preferences are re-read on each resume so changes made on another screen apply to the
        // next export.
        showWatermark = Preferences.getBooleanWithDefault(this, "vide_watermark", true); //是否显示水印；
        videoQualityIndex = Preferences.getIntWithDefault(MyApplication.getInstance(), "vide_quality", 0);   //视频质量
    }

    @Override
    protected void onPause() {
        // Pausing stops all three players when the screen is left, and records the music length
        // for export.
        pausePlayback();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
        }

        // The scene and music players are released only when a path is set.
        if (sceneVideoPlayer != null && sceneVideoPath.length() > 0) {
            sceneVideoPlayer.stop();
            sceneVideoPlayer.release();
        }

        if (musicPlayer != null && musicPath.length() > 0) {
            musicPlayer.stop();
            musicPlayer.release();
        }

        if (vvVideoPreview != null) {
            vvVideoPreview.stopMediaPool();
        }
    }

    /**
     * Loads the clip asynchronously. Once it is prepared, the duration fixes the timeline scale,
     * the preview starts, thumbnail extraction begins and, for picture clips, scene 1 is applied;
     * a null path closes the screen.
     */
    private void preparePlayer() {
        if (videoPath != null) {
            try {
                if (videoPlayer == null) {
                    videoPlayer = new MediaPlayer();
                }
                if (videoPlayer != null) {
                    videoPlayer.setDataSource(videoPath);
                }

            } catch (IOException e) {
                Log.e("Err", "VideoEdietActivity:1161" + e.toString());
                return;
            }

            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoDuration = mp.getDuration();
                    // Short clips fit the whole bar: a 6000 ms clip gives max 6000 and 6000 / 1080
                    // ≈ 5.56 ms per pixel. Longer clips use a 10 s window: 10000 / 1080 ≈ 9.26.
                    if (videoDuration < 10000) {
                        pbClipLine.setMax((int) videoDuration);
                        msPerPixel = videoDuration * 1.0f / screenWidth;
                    } else {
                        pbClipLine.setMax(10000);
                        msPerPixel = 10000f / screenWidth;
                    }
                    // The bar is given pixels per millisecond, the inverse of msPerPixel.
                    pbClipLine.setmPixPerProgress(1f / msPerPixel);
                    Log.i("VideoEditActivity", "mVideoDuration = " + videoDuration);

                    setupPreview(mp);

                    extractFrames(videoPath, (int) videoDuration);
                    // Picture clips start with scene index 1; the call does nothing if the scene
                    // list is not visible or the scene folder is not ready yet.
                    if (isFromPic && sceneList.get(1) != null) {
                        if (sceneList.get(1).getItemDetail() != null) {
                            onSceneSelected(sceneList.get(1).getItemDetail().getVideoname(), sceneList.get(1).getItemDetail().getAudioname());
                        }
                    }

                }
            });

            if (videoPlayer != null) {
                try {
                    videoPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    Log.e("err", "VideoEditActivity" + e);
                }
            }
        } else {
            Log.e("VideoEditActivity", "Null Data Source\n");
            finish();
        }
    }

    /**
     * Shows the play icon, which onClick also uses as the paused-state flag, and pauses every
     * player that is running.
     */
    public void pausePlayback() {
        ivToolPlayState.setVisibility(View.VISIBLE);
        //确保ivToolPlayState始终显示在播放框所有元素之上
        llBottomFuncs.bringToFront();
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }

        if (sceneVideoPlayer != null && sceneVideoPlayer.isPlaying()) {
            sceneVideoPlayer.pause();
        }

        if (musicPlayer != null && musicPlayer.isPlaying()) {
            // The music length is taken here because mergeAudioIntoVideo needs it; exporting calls
            // this method first.
            musicDuration = musicPlayer.getDuration();
            musicPlayer.pause();
        }

    }

    /**
     * Hides all materials before starting; while playing, message 1004 shows each one again only
     * inside its time range.
     */
    private void startPlayback() {
        ivToolPlayState.setVisibility(View.GONE);

        hideMaterials();
        updateMaterialPositions();

        if (videoPlayer != null) {
            if (!videoPlayer.isPlaying()) {
                videoPlayer.start();
            }
        }

        if (sceneVideoPlayer != null && sceneVideoPath != null && sceneVideoPath.length() > 0) {
            sceneVideoPlayer.start();
        }

        if (musicPlayer != null && musicPath != null && musicPath.length() > 0) {
            musicPlayer.start();
        }

        // A fresh tracking thread is needed because the previous one ended its loop when playback
        // paused.
        new Thread(playbackRunnable).start();
    }

    /**
     * 更新贴片坐标,即根据视频的进度同步更新贴片时间控制条的位置
     */
    private void updateMaterialPositions() {

        // Positions each material's time bar under the strip for the current window, or hides it
        // when its time range is outside the window.
        for (int i = 0; i < materials.size(); i++) {  //循环判断并设置贴片的状态
            AddMaterialBmp material = materials.get(i);
            // Window start in ms; the window spans screenWidth × msPerPixel ms, which is 10000 for
            // long clips.
            float time = scrollX * msPerPixel;
            // First case, a start inside the window. Example: start 12000, window start 10000,
            // 9.26 ms/px gives a left margin of 216 px.
            if (material.getStartTm() - time >= 0 && material.getStartTm()
                    - time < screenWidth * msPerPixel) {
                materials.get(i).getControlView().setShowState(false);
                materials.get(i).getControlView().setVisibility(View.VISIBLE);
                int left = (int) ((material.getStartTm() - time) / msPerPixel);
                materials.get(i).getControlView().setLeftMargin(left);

            } else if (material.getStartTm() < time
                    && material.getStartTm()
                    + material.getControlView().getDuration() > time) {
                // Second case: started before the window and still running. Example: start 8000,
                // duration 5000, window start 10000 gives a left margin of -216 px, so the bar is
                // clipped at the left edge.
                materials.get(i).getControlView().setShowState(false);
                materials.get(i).getControlView().setVisibility(View.VISIBLE);
                int left = (int) ((material.getStartTm() - time) / msPerPixel);
                materials.get(i).getControlView().setLeftMargin(left);
            } else {
                materials.get(i).getControlView().setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Shows each material whose range start to start plus duration contains the given clip time,
     * both ends included, with its edit controls off, and hides the rest.
     */
    private void updateMaterialVisibilityAt(int progress) {  //当某一贴纸的入场时间小于进度条的时间时，显示处于那个时间应该处于的贴纸，否则就隐藏
        for (int i = 0; i < materials.size(); i++) {
            AddMaterialBmp material = materials.get(i);
            if (progress >= material.getStartTm()
                    && progress <= (material.getStartTm() + material.getControlView().getDuration())) {
                materials.get(i).getMaterialView().setVisibility(View.VISIBLE);
                materials.get(i).getMaterialView().setShowControls(false);
            } else {
                materials.get(i).getMaterialView().setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * 将视频、场景视频和音乐跳转到指定进度
     *
     * @param progress
     */
    private void seekPlayers(int progress) {
        // Takes clip time in milliseconds; the main clip seeks there directly.
        if (videoPlayer != null) {
            Log.i("VideoEditActivity", "msec = " + progress);
            videoPlayer.seekTo(progress);
        }

        // The scene and music loop, so they seek to the position modulo their own length. Example:
        // 20000 ms music and clip time 45000 give 5000. The duration check avoids a modulo by zero
        // before they are prepared.
        if (sceneVideoPlayer != null && sceneVideoPath != null && sceneVideoPath.length() > 0
                && sceneVideoPlayer.getDuration() > 0) {
            sceneVideoPlayer.seekTo(progress % sceneVideoPlayer.getDuration());
        }

        if (musicPlayer != null && musicPath != null && musicPath.length() > 0
                && musicPlayer.getDuration() > 0) {
            musicPlayer.seekTo(progress % musicPlayer.getDuration());
        }
    }

    /**
     * Restarts the clip, scene and music from 0 together so they stay aligned after a new filter,
     * scene or music choice, and starts a new tracking thread.
     */
    private void restartPlayback() {
        ivToolPlayState.setVisibility(View.GONE);

        try {
            if (videoPlayer != null) {
                videoPlayer.seekTo(0);
                videoPlayer.start();
            }

            if (sceneVideoPlayer != null && sceneVideoPath.length() > 0) {
                if (sceneVideoPlayer.getDuration() > 0) {
                    sceneVideoPlayer.seekTo(0);
                    sceneVideoPlayer.start();
                }
            }

            if (musicPlayer != null && musicPath.length() > 0) {
                if (musicPlayer.getDuration() > 0) {
                    musicPlayer.seekTo(0);
                    musicPlayer.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread(playbackRunnable).start();

    }

    /**
     * 启动预览，并在预览视图重新可用时恢复滤镜、场景和音乐
     *
     * @param mp
     */
    private void setupPreview(MediaPlayer mp) {

        // Builds the preview on first prepare: a MediaPool view whose filter sprite's texture
        // becomes the clip player's surface, so decoded frames are drawn through the current
        // filter.
        previewStarted = true;

        vvVideoPreview.setUpdateMode(MediaPoolUpdateMode.ALL_VIDEO_READY, 25);
        vvVideoPreview.startMediaPool(null, null); /*start preview*/

        filterSprite = vvVideoPreview.obtainFilterSprite(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), new GPUImageFilter());
        if (filterSprite != null) {
            videoPlayer.setSurface(new Surface(filterSprite.getVideoTexture()));
        }
        videoPlayer.start();

        pbClipLine.setProgress(0);
        new Thread(playbackRunnable).start();

        // Runs when the preview view becomes available again: the pool is restarted, a new filter
        // sprite replaces the player surface, and the chosen filter, scene sprite and music are
        // restored.
        vvVideoPreview.setOnViewAvailable(new MediaPoolView.onViewAvailable() {
            @Override
            public void viewAvailable(MediaPoolView v) {
                if (ivToolPlayState.getVisibility() == View.VISIBLE) {
                    ivToolPlayState.setVisibility(View.GONE);
                }
                Log.i("VideoEditActivity", "come back to show");
                vvVideoPreview.setUpdateMode(MediaPoolUpdateMode.ALL_VIDEO_READY, 25);
                vvVideoPreview.startMediaPool(null, null); /*start preview*/
                Log.i("VideoEditActivity", "mCurFilterSel = " + currentFilterIndex);
                // The sprite is created with the first filter type and then switched to
                // currentFilterIndex below.
                GPUImageFilter filter = GPUImageFilterTools.createFilterForType(VideoEditActivity.this, GPUImageFilterTools.FilterType.values()[0]);
                filterSprite = vvVideoPreview.obtainFilterSprite(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), filter);
                vvVideoPreview.switchFilterTo(filterSprite, filter);   /*first filter as default*/

                if (filterSprite != null) {
                    videoPlayer.setSurface(new Surface(filterSprite.getVideoTexture())); /*set surface*/
                }
                videoPlayer.start();

                GPUImageFilter filter_sel = GPUImageFilterTools.createFilterForType(VideoEditActivity.this, GPUImageFilterTools.FilterType.values()[currentFilterIndex]);
                vvVideoPreview.switchFilterTo(filterSprite, filter_sel);

                if (sceneVideoPath != null && sceneVideoPath.length() > 0) {
                    // The scene overlay sprite is drawn over the filtered clip at a fixed alpha of
                    // 20.
                    sceneSprite = vvVideoPreview.obtainSubVideoSprite(480, 480);   //前景场景视频显示窗口
                    if (sceneSprite != null) {
                        sceneVideoPlayer.setSurface(new Surface(sceneSprite.getVideoTexture()));
                        sceneSprite.setAlpha(20);
                    }

                    sceneVideoPlayer.start();
                }

                if (musicPath != null && musicPath.length() > 0) {
                    musicPlayer.seekTo(0);
                    musicPlayer.start();
                }

                // Runs 500 ms later so an export started meanwhile leaves playback paused.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isExporting) {
                            pausePlayback();
                        }
                    }
                }, 500);

            }
        });
    }

    /**
     * Resets the scene player and removes its sprite, then prepares the same scene path again
     * asynchronously; a new sprite sized to the scene video is created and playback starts once it
     * is prepared.
     */
    public void reloadSceneVideo() {
        if (sceneVideoPath != null && sceneVideoPath.length() > 0 && sceneVideoPlayer != null) {
            sceneVideoPlayer.pause();
            sceneVideoPlayer.reset();

            if (vvVideoPreview != null)
                vvVideoPreview.removeSprite(sceneSprite);
            Log.i("VideoEditActivity", "remove scene sprite");
        }

        // With an empty scene path, setDataSource fails and the method returns after logging.
        try {
            sceneVideoPlayer.setDataSource(sceneVideoPath);
        } catch (Exception ex) {
            Log.e("VideoEditActivity", "ERR:" + ex.toString());
            Log.i("VideoEditActivity", "play videopath = " + sceneVideoPath + " failed");
            return;
        }

        sceneVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                sceneSprite = vvVideoPreview.obtainSubVideoSprite(mp.getVideoWidth(), mp.getVideoHeight());
                if (sceneSprite != null) {
                    sceneVideoPlayer.setSurface(new Surface(sceneSprite.getVideoTexture()));
                    sceneSprite.setAlpha(20);
                }
                sceneVideoPlayer.start();
            }
        });

        if (sceneVideoPlayer != null) {
            try {
                sceneVideoPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                Log.e("err", "VideoEditActivity" + e);
            }
        }
    }

    /**
     * Loads a scene's video and audio into the scene and music players; if either path is empty,
     * both players are left reset and nothing plays.
     */
    private void playSceneAndMusic(String videopath, String musicpath) {
        if (sceneVideoPlayer != null) {
            sceneVideoPlayer.reset();
        }

        if (musicPlayer != null) {
            musicPlayer.reset();
        }

        if (videopath.length() == 0 || musicpath.length() == 0) {
            return;
        }

        try {
            sceneVideoPlayer.setDataSource(videopath);
            musicPlayer.setDataSource(musicpath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("VideoEditActivity", "play videopath = " + videopath + ",musicpath = " + musicpath + " failed");
            return;
        }

        // The listener is set before the blocking prepare calls below so it is already in place
        // when the scene player becomes prepared.
        sceneVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                sceneSprite = vvVideoPreview.obtainSubVideoSprite(mp.getVideoWidth(), mp.getVideoHeight());
                if (sceneSprite != null) {
                    sceneVideoPlayer.setSurface(new Surface(sceneSprite.getVideoTexture()));
                    sceneSprite.setAlpha(20);
                }
                sceneVideoPlayer.start();
            }
        });

        try {
            sceneVideoPlayer.prepare();
            musicPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Music starts right away; the scene player starts from its prepared callback.
        musicPlayer.start();

        // When the scene video ends, reloadSceneVideo rebuilds it from the start so the overlay
        // loops.
        sceneVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reloadSceneVideo();
            }
        });
    }


    /**
     * 进入已有文字贴片的编辑模式
     */
    public void showFontEditor(AddMaterialBmp material) {
        // Taps on the preview are disabled while text is being edited so they do not toggle
        // playback.
        vvVideoPreview.setClickable(false);
        vvVideoPreview.setFocusableInTouchMode(false);
        pausePlayback();
        // A null material does nothing; otherwise the editor is filled from the material's stored
        // font settings.
        if (material != null) {
            editingExisting = true;
            editingBmp = material;

            // The editor views are inflated lazily; exitFontEditMode clears them, so each new
            // session inflates them again.
            if (fontEditText == null) {
                editTextContainer = LayoutInflater.from(this).inflate(R.layout.item_edit_text, null);
                fontEditText = (AutoscaleEditText) editTextContainer.findViewById(R.id.et_text);
                fontEditText.setOriginalViewWidth(screenWidth - AppUtils.dpToPx(this, 24) * 2);
                closeView = (TextView) editTextContainer.findViewById(R.id.tv_close);
                closeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("VideoEditActivity", "edit close clicked");
                        // Closing while an existing item is open removes that item altogether,
                        // both the sticker view and its time bar.
                        if (isFontEditMode) {
                            if (editingExisting && editingBmp != null) {
                                removeMaterial(editingBmp);
                                editingBmp.getMaterialView().updateBitmap(null);
                                editingExisting = false;
                                editingBmp = null;
                            }

                            exitFontEditMode();

                        }

                    }
                });

                initFontEditText();
            }

            fontEditText.setText(material.getmFont().getmText());

            Typeface font = material.getmFont().getmTypeface();
            if (font != null) {
                fontEditText.setTypeface(font);
            }

            fontEditText.setTextSize(material.getmFont().getmTextSize());
            int color = material.getmFont().getmColor();
            fontEditText.setTextColor(color);
            // The palette index of the stored colour is selected in the colour list.
            int index = ColorPalette.indexOfColor(color);
            fontColorAdapter.setSelectedPosition(index);

            // Stroke state is kept in the ivSelFontStroke tag: null or 0 means stroke on, 1 means
            // stroke off.
            if (material.getmFont().ismIsStroke()) {
                int strokeColor = material.getmFont().getmStrokeColor();
                fontEditText.setStrokeColor(strokeColor);
                index = ColorPalette.indexOfColor(strokeColor);
                strokeColorAdapter.setSelectedIndex(index);
            } else {
                ivSelFontStroke.setImageResource(R.mipmap.icon_radio_button_unchecked);
                ivSelFontStroke.setTag(1);
                if (fontEditText != null) {
                    fontEditText.hideStrokeView();
                }
                strokeColorAdapter.setEnabled(false);
            }

            ViewGroup.LayoutParams fontParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            editTextContainer.setLayoutParams(fontParam);
            // Adds the editor to the root only once, since it may already be attached.
            if (editTextContainer.getParent() == null) {
                llRoot.addView(editTextContainer);
            }
            fontEditText.requestFocus();
            fontEditText.requestFocusFromTouch();

            // Opening the keyboard triggers onLayoutChange, which computes the free height and
            // sends 1001 to enter edit mode.
            showKeyboard(fontEditText);

        }
    }

    /**
     * Removes the sticker view from the preview, its time bar from the timeline, and the entry
     * from the materials list.
     */
    public void removeMaterial(AddMaterialBmp material) {
        if (material != null) {
            rlVideoEditShow.removeView(material.getMaterialView());
            flProgressBarRoot.removeView(material.getControlView());
            materials.remove(material);
        }
    }

    private AddMaterialBmp createMaterial(Bitmap showBitmap, int type) {
        //增加贴片视图
        MyStickerView sticker = new MyStickerView(this, showBitmap, screenWidth, screenWidth, type);
        // The sticker view is the bitmap's size, centred in the square preview whose width and
        // height are screenWidth.
        RelativeLayout.LayoutParams stickerViewParams = new RelativeLayout.LayoutParams(showBitmap.getWidth(), showBitmap.getHeight());
        stickerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        sticker.setLayoutParams(stickerViewParams);  //视图居中显示
        rlVideoEditShow.addView(sticker, stickerViewParams);

        //增加贴片时间控制条
        EditTimerControlView coverTimer = new EditTimerControlView(this, msPerPixel, (int) (currentProgress / msPerPixel));
        // The time bar starts at the bar's pixel position, currentProgress / msPerPixel.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (screenWidth > 480) {
            layoutParam.topMargin = AppUtils.dpToPx(this, 0);
        }
        coverTimer.setLayoutParams(layoutParam);
        flProgressBarRoot.addView(coverTimer, layoutParam);

        //let control pannel on front of timer
        llBottomFuncs.bringToFront();

        // The sticker view and the time bar both keep a reference to the shared AddMaterialBmp
        // that ties them together.
        AddMaterialBmp material = new AddMaterialBmp(sticker, coverTimer);
        sticker.setMaterialBmp(material);
        coverTimer.setMaterialBmp(material);
        // The start time is stored in clip time, the window start plus the bar position; the
        // caller adds the result to materials.
        int prog = (int) (currentProgress + scrollX * msPerPixel);
        Log.i("VideoEditActivity", "starttm = " + prog);
        material.setStartTm(prog);
        return material;
    }

    /**
     * Hides every material and its time bar; startPlayback calls this so message 1004 can show
     * them again at the right times.
     */
    public void hideMaterials() {
        for (int i = 0; i < materials.size(); i++) {
            materials.get(i).getMaterialView().setVisibility(View.INVISIBLE);
            materials.get(i).getControlView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns off the edit state of every time bar and sticker controls; a material whose range
     * contains the current clip time keeps its visibility, any other is hidden.
     */
    public void updateMaterialVisibility() {
        for (int i = 0; i < materials.size(); i++) {
            AddMaterialBmp material = materials.get(i);
            material.getControlView().setShowState(false);
            int prog = (int) (currentProgress + scrollX * msPerPixel);
            if (material.getStartTm() <= prog && prog - material.getStartTm() <= material.getControlView().getDuration()) {
                material.getMaterialView().setShowControls(false);
            } else {
                material.getMaterialView().setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Clears the selection state on every material before export begins.
     */
    public void hideAllMaterialControls() {
        for (int i = 0; i < materials.size(); i++) {
            AddMaterialBmp material = materials.get(i);
            material.getControlView().setShowState(false);
            material.getMaterialView().setShowControls(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Index used for the shown title when the picked music is new and is inserted at position
        // 2.
        int muiscIndex = 2;
        // Only a result that comes back with RESULT_CANCELED and data is read as the picker's
        // answer; any other result restores the previous music selection.
        if (requestCode == VideoUtil.requestCodeAudio && resultCode == RESULT_CANCELED && data != null) {

            musicPlayer.stop();
            musicPlayer.reset();

            String musicdir = data.getStringExtra("muiscdir");
            Log.i("VideoEditActivity", "musicPath = " + musicdir);
            // An empty folder means the user chose no music, and position 1 is selected in the
            // list.
            if (musicdir.length() == 0) {
                musicPath = "";
                tvSoundName.setText("");
                musicAdapter.setSelectedPosition(1);
                musicAdapter.notifyItemChanged(1);
                Log.i("VideoEditActivity", "sel no music");
            } else {
                File f = new File(musicdir);  //返回文件的本来的名字
                Log.i("VideoEditActivity", "name = " + f.getName());
                VideoEditMusicBean temp = new VideoEditMusicBean<String>(f.getName(), musicdir);
                temp.setArtworkurl(data.getStringExtra("coverurl"));
                temp.setOnload(true);
                temp.setLoaded(true);
                // indexOf relies on the bean's equality; a match reuses that entry, and otherwise
                // the new entry is inserted at position 2.
                int index = musicList.indexOf(temp);
                Log.i("VideoEditActivity", "index = " + index);
                if (-1 == index) {
                    musicList.add(2, temp);
                    musicAdapter.setSelectedPosition(2);
                    musicAdapter.notifyItemChanged(2);
                } else {
                    muiscIndex = index;
                    musicAdapter.setSelectedPosition(index);
                }
                musicAdapter.notifyDataSetChanged();

                // Each music folder holds its track as audio.aac.
                musicPath = musicdir + "/audio.aac";

                tvSoundName.setText(musicList.get(muiscIndex).getTitle());
                playSdcardMusic(musicdir);
            }
        } else {
            // Puts the highlight back on the last music position chosen in the list.
            musicAdapter.setSelectedPosition(lastMusicSelection);
            musicAdapter.notifyItemChanged(lastMusicSelection);
        }
        musicAdapter.notifyItemChanged(0);

        // Restarting realigns the clip with whatever music is now loaded.
        restartPlayback();
    }

    @Override
    public void onFilterSelected(int position) {

        // Ignored unless the filter list is showing, because the adapter can report clicks while
        // another tab is active.
        if (rvFilterList.getVisibility() != View.VISIBLE) {
            Log.i("VideoEditActivity", "it is not filter sel list");
            return;
        }

        currentFilterIndex = position;
        Log.i("VideoEditActivity", "pos = " + position);
        //filter sprite change
        GPUImageFilter filter = GPUImageFilterTools.createFilterForType(this, GPUImageFilterTools.FilterType.values()[position]);
        // Only the preview's filter changes; export reads currentFilterIndex again.
        vvVideoPreview.switchFilterTo(filterSprite, filter);

        restartPlayback();

        if (position != 0) {
            new HashMap<String, String>().put("position", String.valueOf(position));
        }
    }

    @Override
    public void onMusicSelected(int position) {

        if (rvMusicList.getVisibility() != View.VISIBLE) {
            Log.i("VideoEditActivity", "it is not filter sel list");
            return;
        }

        currentMusicIndex = position;
        Log.i("VideoEditActivity", "pos = " + position);
        // Position 0 removes music: the player is reset and musicPath cleared, so start and seek
        // skip it.
        if (position == 0) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
                musicPlayer.reset();
                isPlaying = false;
            }

            tvSoundName.setText("");
            musicPath = "";
        } else {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
                isPlaying = false;
            }
            musicPlayer.reset();

            String url = (String) musicList.get(position).getUrl();
            tvSoundName.setText(musicList.get(position).getTitle());
            // Bundled tracks have an asset url containing Mideo/music and play through a file
            // descriptor; downloaded tracks come from addMusicDir/title/audio.aac.
            if (url.contains("Mideo/music")) {
                musicPath = url + "/audio.aac";
                Log.i("VideoEditActivity", "mCurSceneMusicPath = " + musicPath);
                playAssetMusic(url + "/audio.aac");
            } else {
                musicPath = addMusicDir + musicList.get(position).getTitle() + "/audio.aac";
                Log.i("VideoEditActivity", "mCurSceneMusicPath = " + musicPath);
                playSdcardMusic(addMusicDir + musicList.get(position).getTitle());
            }


            // restartPlayback also starts the music player because musicPath is now set.
            restartPlayback();

            new HashMap<String, String>().put("position", String.valueOf(position));
            isPlaying = true;
        }

        // Stored so a cancelled visit to the music picker can restore this selection.
        lastMusicSelection = currentMusicIndex;
    }

    @Override
    public void onSceneSelected(String videopath, String musicpath) {

        // Ignored unless the scene list is showing.
        if (rvSceneList.getVisibility() != View.VISIBLE) {
            Log.i("VideoEditActivity", "it is not rvSceneList sel list");
            isPlaying = false;
            return;
        }

        Log.i("VideoEditActivity", "videopath: " + videopath + "  musicpath: " + musicpath);
        // The previous scene sprite is removed before a new one is created, so overlays do not
        // stack.
        if (sceneVideoPath != null && sceneVideoPath.length() > 0
                && sceneVideoPlayer != null && sceneSprite != null) {
            sceneVideoPlayer.pause();
            sceneVideoPlayer.reset();
            isPlaying = false;
            if (vvVideoPreview != null)
                vvVideoPreview.removeSprite(sceneSprite);

            Log.i("VideoEditActivity", "remove scene sprite");
        }
        // A scene brings its own audio, so any selected music is stopped here.
        if (musicPlayer != null && musicPath != null && musicPath.length() > 0) {
            musicPlayer.pause();
            musicPlayer.reset();
            isPlaying = false;
        }

        // Only a .ts video with .aac audio counts as a scene; any other pair removes the scene and
        // its music and lets the clip play on.
        if (videopath.endsWith(".ts") && musicpath.endsWith(".aac")) {
            sceneVideoPath = videopath;
            musicPath = musicpath;
            playSceneAndMusic(videopath, musicpath);  //播放新场景
            restartPlayback();
        } else {
            sceneVideoPath = "";
            musicPath = "";
            Log.i("VideoEditActivity", "del scene");
            videoPlayer.start();
            isPlaying = true;

        }
    }

    @Override
    public void onStickerPicked(String path) {
        pausePlayback();
        // Stickers and text share a limit of 6 items.
        if (materials.size() >= 6) {
            AppUtils.showToastRes(this, R.string.most_edit_item_hint);
            return;
        } else if (path.endsWith(".png")) {
            stickerPath = path;
            Log.i("VideoEditActivity", "mCurStikerPath = " + stickerPath);

            // Updated before adding so items outside the current time are hidden while the new one
            // is placed.
            updateMaterialVisibility();  //在加入贴纸的时候，需要更新贴片状态
            Bitmap bitmap = null;
            // Bundled stickers are read from assets, and downloaded ones are decoded from a file.
            if (path.contains("Mideo/sticker")) {
                Log.i("VideoEditActivity", "4_null" + path);
                bitmap = AssetLoader.loadBitmap(path, this);
            } else {
                bitmap = BitmapFactory.decodeFile(path);
            }

            // A bitmap that fails to decode adds nothing, but the guide still shows.
            if (bitmap != null) {
                AddMaterialBmp sticker = createMaterial(bitmap, 1);
                materials.add(sticker);
            }

            showStickerGuide();
        }

    }

    @Override
    public void onFontSelected(int position) {

        if (rvTextList.getVisibility() != View.VISIBLE) {
            Log.i("VideoEditActivity", "it is not rvTextList sel list");
            return;
        }

        // A font tap while already editing is ignored, so the editor is not reset mid-edit.
        if (isFontEditMode)
            return;

        pausePlayback();

        if (materials.size() >= 6) {
            AppUtils.showToastRes(this, R.string.most_edit_item_hint);
            return;
        }

        vvVideoPreview.setClickable(false);
        vvVideoPreview.setFocusableInTouchMode(false);

        // Hides items outside the current time before the text editor appears.
        updateMaterialVisibility(); //在加入文字之前，需要先更新贴片状态

        Log.i("VideoEditActivity", "pos = " + position);
        if (editTextContainer != null && editTextContainer.getParent() != null) {
            llRoot.removeView(pageView5);
        }
        // A new editor is inflated only when none exists; its close button here only leaves edit
        // mode, since no existing item is open.
        if (fontEditText == null) {
            editTextContainer = LayoutInflater.from(this).inflate(R.layout.item_edit_text, null);
            fontEditText = (AutoscaleEditText) editTextContainer.findViewById(R.id.et_text);
            closeView = (TextView) editTextContainer.findViewById(R.id.tv_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("VideoEditActivity", "edit close clicked");
                    if (isFontEditMode) {
                        exitFontEditMode();
                    }
                }
            });

            fontEditText.setOriginalViewWidth(screenWidth - AppUtils.dpToPx(this, 24) * 2);
            initFontEditText();
        }
        // A new text item starts empty.
        fontEditText.setText("");
        ViewGroup.LayoutParams fontParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        editTextContainer.setLayoutParams(fontParam);
        if (editTextContainer.getParent() == null) {
            llRoot.addView(editTextContainer);
        }
        fontEditText.requestFocus();

        // Each font folder in the assets holds a font.ttf.
        fontTypeface = Typeface.createFromAsset(getAssets(), fontList.get(position).getPath() + "/font.ttf");
        fontEditText.setTypeface(fontTypeface);
        // Palette entries 2 and 0 match the default strokeColor and textColor fields.
        fontEditText.setStrokeColor(Color.parseColor(ColorPalette.colors[2]));
        fontEditText.setFontColor(Color.parseColor(ColorPalette.colors[0]));
        showKeyboard(fontEditText);

    }

    private void initFontEditText() {
    }

    @Override
    public void onFontColorSelected(int position) {
        // Colour changes only apply while the text editor is open.
        if (!isFontEditMode || fontEditText == null) {
            return;
        }
        Log.i("VideoEditActivity", "onFontColorSelClick here");
        textColor = Color.parseColor(ColorPalette.colors[position]);
        fontEditText.setTextColor(textColor);
    }

    @Override
    public void onFontTypeSelected(int position) {
        if (!isFontEditMode || fontEditText == null) {
            return;
        }

        Log.i("VideoEditActivity", "onFontTypeSelClick here");
        fontTypeface = Typeface.createFromAsset(getAssets(), fontList.get(position).getPath() + "/font.ttf");
        // The stroke layer gets the same typeface so the outline follows the glyphs.
        fontEditText.setStrokeTypeface(fontTypeface);
        fontEditText.setTypeface(fontTypeface);
    }

    @Override
    public void onColorSelected(int indexOf) {
        if (!isFontEditMode || fontEditText == null)
            return;

        Log.i("VideoEditActivity", "onStrokeColorSelClick here");
        strokeColor = Color.parseColor(ColorPalette.colors[indexOf]);
        fontEditText.setStrokeColor(strokeColor);
    }

    /**
     * 播放本地音频资源
     *
     * @param str
     */
    private void playAssetMusic(String str) {
        // openFd works only for assets stored uncompressed in the package; on failure the
        // exception is printed and no music plays.
        AssetFileDescriptor afd = null;
        try {

            afd = getResources().getAssets().openFd(str);
            musicPlayer.reset();
            musicPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放sdcard音频
     *
     * @param str
     */
    private void playSdcardMusic(String str) {
        // Prepares folder/audio.aac synchronously; callers then run restartPlayback, which starts
        // the music because musicPath is set.
        try {
            Log.i("VideoEditActivity", "play sdcard music path = " + str);
            musicPlayer.reset();
            musicPlayer.setDataSource(str + "/audio.aac");
            musicPlayer.prepare();

            musicPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            musicPlayer.start();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies on the UI thread what background threads, network callbacks and key listeners
     * report; codes without a case here are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {


            // arg1 is the window-relative time from the playback loop; adding the window start
            // gives the clip time used for material visibility.
            case 1004:  //更新进度条

                pbClipLine.bringToFront();
                pbClipLine.setProgress(msg.arg1);
                int progress = (int) (msg.arg1 + scrollX * msPerPixel);

                updateMaterialVisibilityAt(progress);

                break;

            // arg1 is the thumbnail index the playback loop asked for; onItemScrolled later
            // reports the new scrollX.
            case 1005:  //帧列表滚动到指定位置
                rvFrames.scrollToPosition(msg.arg1);
                Log.i("VideoEditActivity", "msg.arg1 = " + msg.arg1);

                break;

            // arg1 is the insert position counted by extractFrames.
            case 1003:  //新增一张帧图
                frameImagePaths.add((String) msg.obj);
                frameAdapter.notifyItemInserted(msg.arg1);

                break;

            // Clears the partly filled frame folder before the VideoEditor-based extraction
            // refills it.
            case 1006:  //帧提取失败，改用ffmpeg提取
                VideoUtil.clearDir(AppPaths.EDIT_FRAMES_DIR);
                generateCoverFrames(videoPath, (int) videoDuration);
                break;

            case 1007:  //刷新全部帧图
                frameAdapter.notifyDataSetChanged();
                frameAdapter.notifyItemInserted(frameImagePaths.size() - 1);
                break;

            // Sent after keyboard or edit-panel changes; it switches on edit mode and lays out the
            // text tools.
            case 1001:  //进入文字编辑模式
                enterFontEditMode();
                break;

            // 2101 follows a changed network reply and 2103 follows loading the cache; both
            // rebuild the sticker tabs.
            case 2101:
            case 2103:  //贴纸数据变化
                refreshStickerTabs();

                break;

            case 28672:
                sceneAdapter.notifyDataSetChanged();
                break;
            case 28674:
                musicAdapter.notifyDataSetChanged();
                break;

            // Mutes or restores only the original clip sound; music and scene audio keep playing.
            case 1000:  //原声开关状态变化
                if (soundMuted) {
                    videoPlayer.setVolume(0.f, 0.f);
                } else {
                    videoPlayer.setVolume(1.f, 1.f);
                }
                break;


            // Removes remote entries added earlier (by the cache or a previous reply) and then
            // appends the fresh list. Example: 5 bundled tracks and a list of 8 remove indices 7,
            // 6 and 5.
            case 2201:  //网络音乐数据
                for (int m = musicList.size() - 1; m > localMusicCount - 1; m--) {
                    musicList.remove(m);
                }
                musicAdapter.notifyDataSetChanged();
                for (int m = 0; m < remoteMusics.size(); m++) {
                    remoteMusics.get(m).setOnload(true);
                    // A remote track counts as downloaded when its audio.aac exists under
                    // addMusicDir.
                    String url = addMusicDir + remoteMusics.get(m).getTitle() + "/audio.aac";
                    File dir = new File(url);
                    if (dir.exists())
                        remoteMusics.get(m).setLoaded(true);
                    else remoteMusics.get(m).setLoaded(false);
                }
                musicList.addAll(remoteMusics);
                musicAdapter.notifyDataSetChanged();

                break;
            // The cache load appends without trimming, because at that point the list holds only
            // bundled entries.
            case 2203:  //缓存音乐数据
                for (int m = 0; m < remoteMusics.size(); m++) {
                    remoteMusics.get(m).setOnload(true);
                    String url = addMusicDir + remoteMusics.get(m).getTitle() + "/audio.aac";
                    File dir = new File(url);
                    if (dir.exists())
                        remoteMusics.get(m).setLoaded(true);
                    else remoteMusics.get(m).setLoaded(false);
                }
                musicList.addAll(remoteMusics);
                musicAdapter.notifyDataSetChanged();

                break;

            // The export thread sends this after the finished file passed its size check.
            case 1002:  //导出完成

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                isExporting = false;

                VideoDraftBean draft = VideoUtil.createVideoDraft(AppPaths.FINISH_FILE);
                // Stored in whole seconds: 30500 ms becomes 30.
                draft.duration = (int) (videoDuration / 1000);
                int draftID = saveDraft(draft);
                // The share screen opens only when the draft row was inserted.
                if (draftID > 0) {  //记录数据库成功

                    Toast.makeText(context, getResources().getString(R.string.video_save_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, ShareActivity.class);  //转Activity;
                    intent.putExtra(VideoUtil.videoPath, AppPaths.FINISH_FILE);
                    startActivity(intent);

                    new HashMap<String, String>().put("time", String.valueOf(exportStartTime - System.currentTimeMillis() / 1000));
                }

                break;

            // Remote scenes are marked loaded when their folder under sceneDir gives a detail
            // item; only loaded ones carry paths for playback.
            case 2004:  //缓存场景数据
                for (int m = 0; m < remoteScenes.size(); m++) {
                    remoteScenes.get(m).setOnload(true);
                    SceneItemBean item = VideoUtil.loadSceneItem(sceneDir + remoteScenes.get(m).getTitle());
                    if (item != null) {
                        remoteScenes.get(m).setItemDetail(item);
                        remoteScenes.get(m).setLoaded(true);
                    } else
                        remoteScenes.get(m).setLoaded(false);
                }
                sceneList.addAll(remoteScenes);
                sceneAdapter.notifyDataSetChanged();

                break;
            // Same trimming as 2201: the list is cut back to localSceneCount before the fresh
            // remote scenes are appended.
            case 2002:  //网络场景数据
                for (int m = sceneList.size() - 1; m > localSceneCount - 1; m--) {
                    sceneList.remove(m);
                }
                Log.i("VideoEditActivity", "before mSceneDatas.size = " + sceneList.size());
                sceneAdapter.notifyDataSetChanged();
                for (int m = 0; m < remoteScenes.size(); m++) {
                    remoteScenes.get(m).setOnload(true);
                    SceneItemBean item = VideoUtil.loadSceneItem(sceneDir + remoteScenes.get(m).getTitle());
                    if (item != null) {
                        remoteScenes.get(m).setItemDetail(item);
                        remoteScenes.get(m).setLoaded(true);
                    } else
                        remoteScenes.get(m).setLoaded(false);
                }
                sceneList.addAll(remoteScenes);
                Log.i("VideoEditActivity", "mSceneDatas.size = " + sceneList.size());
                sceneAdapter.notifyDataSetChanged();

                break;
            // Progress values above 100 are capped.
            case 3000:  //更新导出进度
                if (progressView != null) {
                    if (msg.arg1 > 100)
                        msg.arg1 = 100;
                    progressView.setProgress(msg.arg1);
                }

                break;


        }

        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * Inserts the draft's name, duration, creation time and path through the draft content
     * provider and returns the new row id taken from the last segment of the returned Uri (e.g.
     * .../17 gives 17), or 0 when no Uri or segment comes back.
     */
    private int saveDraft(VideoDraftBean draft) {

        ContentValues values = new ContentValues();
        values.put("name", draft.name);
        values.put("duration", draft.duration);
        values.put("createtime", draft.createtm);
        values.put("path", draft.path);
        Uri uri = getContentResolver().insert(DraftContract.Draft.contentUri, values);
        Log.i("VideoEditActivity", "insert uri=" + uri);
        String s = null;
        if (uri != null)
            s = uri.getLastPathSegment();

        if (TextUtils.isEmpty(s)) {
            Log.i("VideoEditActivity", "insert failure!");
        } else {
            Log.i("VideoEditActivity", "insert success! the id is " + s);
        }
        return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);


    }

    /**
     * Sets edit mode; once the free height above the keyboard is known, places the text tools just
     * below that height and shrinks the editor container to it.
     */
    private void enterFontEditMode() {
        isFontEditMode = true;
        if (fontLayoutHeight > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llTextEditFuncs.getLayoutParams();
            lp.topMargin = fontLayoutHeight;
            Log.i("VideoEditActivity", "topMargin = " + lp.topMargin);
            llTextEditFuncs.setLayoutParams(lp);
            llTextEditFuncs.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams fontParam = editTextContainer.getLayoutParams();
            fontParam.height = fontLayoutHeight;
            editTextContainer.setLayoutParams(fontParam);

        }
    }

    /**
     * Leaves text editing: the keyboard is hidden, preview taps are allowed again, the edit panels
     * are hidden and the editor views are detached and dropped, so the next edit inflates fresh
     * ones.
     */
    private void exitFontEditMode() {
        if (fontEditText != null)
            hideKeyboard(fontEditText);

        vvVideoPreview.setClickable(true);
        vvVideoPreview.setFocusableInTouchMode(true);

        Log.i("VideoEditActivity", "hideFontEditLayout enter mIsFontEditMode = " + isFontEditMode);
        isFontEditMode = false;
        Log.i("VideoEditActivity", "hideFontEditLayout enter222 mIsFontEditMode = " + isFontEditMode);
        resetEditIcons();
        ivKeybroad.setImageResource(R.mipmap.icon_keyboard_small_yes);
        rlFontEditFuns.setVisibility(View.GONE);
        llTextEditFuncs.setVisibility(View.GONE);
        if (llRoot != null && editTextContainer != null) {
            llRoot.removeView(editTextContainer);
        }
        if (editTextContainer != null)
            editTextContainer = null;

        if (fontEditText != null)
            fontEditText = null;

        if (closeView != null)
            closeView = null;
    }

    private void showKeyboard(View v) {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even without an explicit user request.
        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Puts the keyboard, font and colour icons back in their unselected state before one of them
     * is highlighted.
     */
    private void resetEditIcons() {
        ivKeybroad.setImageResource(R.mipmap.icon_keyboard_small);
        ivTextType.setImageResource(R.mipmap.icon_tool_fonts_no);
        ivTextColor.setImageResource(R.mipmap.icon_tool_colour_no);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();

                break;

            // The play icon's visibility acts as the paused flag: visible means paused, so a tap
            // resumes, otherwise it pauses. Taps are ignored while editing text.
            case R.id.vv_video_preview:
                if (!isFontEditMode) {
                    if (ivToolPlayState.getVisibility() == View.VISIBLE) {
                        startPlayback();
                        ivToolPlayState.setVisibility(View.GONE);
                    } else {  //如果当前播放
                        pausePlayback();
                    }
                }
                break;

            case R.id.iv_tool_play_state:
                if (ivToolPlayState.getVisibility() == View.VISIBLE) {
                    startPlayback();
                }
                break;

            case R.id.iv_keybroad:
                resetEditIcons();
                ivKeybroad.setImageResource(R.mipmap.icon_keyboard_small_yes);
                rlFontEditFuns.setVisibility(View.GONE);
                if (fontEditText != null) {
                    showKeyboard(fontEditText);
                }
                break;
            // The flag stops the keyboard closing below from being read by onLayoutChange as
            // leaving edit mode.
            case R.id.iv_text_type:
                suppressKeyboardExit = true;
                resetEditIcons();
                ivTextType.setImageResource(R.mipmap.icon_tool_fonts_yes);

                hideKeyboard(fontEditText);
                rlFontEditFuns.setVisibility(View.VISIBLE);
                rlFontEditColorFuns.setVisibility(View.GONE);
                rvFontTypeList.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1001);

                break;
            // Same as the font panel: suppress the exit, hide the keyboard and show the colour
            // lists instead of the typeface grid.
            case R.id.iv_text_color:
                suppressKeyboardExit = true;
                resetEditIcons();
                hideKeyboard(fontEditText);

                ivTextColor.setImageResource(R.mipmap.icon_tool_colour_yes);
                rlFontEditFuns.setVisibility(View.VISIBLE);
                rvFontTypeList.setVisibility(View.GONE);
                rlFontEditColorFuns.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1001);
                break;
            // Turns the typed text into a bitmap and either adds it as a new text item or replaces
            // an existing one, then resets the editor state.
            case R.id.tv_text_finish: {
                suppressKeyboardExit = true;

                // The editor is frozen and its background removed first so the captured bitmap
                // holds only the styled text.
                fontEditText.setCursorVisible(false);
                fontEditText.setFocusable(false);
                fontEditText.setEnabled(false);
                fontEditText.setFocusableInTouchMode(false);
                fontEditText.setBackgroundResource(0);
                // Size and text are read before exitFontEditMode drops the editor view.
                float textSize = fontEditText.getCurTextSize();
                String text = fontEditText.getText().toString();
                fontEditText.setSelectAllOnFocus(false);

                Bitmap bitmap = null;
                if (text.length() > 0) {
                    // The view must be captured before exitFontEditMode detaches it.
                    bitmap = VideoUtil.captureView(fontEditText);
                }

                if (isFontEditMode) {
                    exitFontEditMode();
                }

                if (text.length() > 0 && bitmap != null) {
                    // A new text item becomes a type 2 material starting at the current clip time.
                    if (!editingExisting) {  //增加文字图片
                        Log.i("VideoEditActivity", "gen text bitmap");
                        // A tag of null or 0 means the stroke is on.
                        Integer selTag = (Integer) ivSelFontStroke.getTag();
                        if (selTag == null) {
                            selTag = 0;
                        }
                        boolean idStrokeOn = (selTag == 0);

                        FontTextBean font = new FontTextBean(text, textColor, fontTypeface, textSize, idStrokeOn, strokeColor);
                        AddMaterialBmp material = createMaterial(bitmap, 2);
                        material.setmFont(font);
                        materials.add(material);
                    } else {  //修改文字图片
                        // An existing item keeps its place and time range; only its bitmap and
                        // stored font settings change.
                        if (editingBmp != null) {
                            Integer selTag = (Integer) ivSelFontStroke.getTag();
                            if (selTag == null) {
                                selTag = 0;
                            }
                            boolean idStrokeOn = (selTag == 0);

                            FontTextBean font = new FontTextBean(text, textColor, fontTypeface, textSize, idStrokeOn, strokeColor);
                            editingBmp.setmFont(font);
                            editingBmp.getMaterialView().updateBitmap(bitmap);
                        }
                    }

                    showStickerGuide();
                }

                // Finishing an existing item with empty text deletes that item.
                if (bitmap == null && editingExisting && editingBmp != null) {
                    removeMaterial(editingBmp);
                }

                editingExisting = false;
                editingBmp = null;

                // The colour lists go back to the default entries 0 and 2.
                fontColorAdapter.setSelectedPosition(0);
                strokeColorAdapter.setSelectedIndex(2);
                break;
            }


            case R.id.iv_sel_font_stroke: {
                Integer selTag = (Integer) ivSelFontStroke.getTag();
                if (selTag == null) {
                    selTag = 0;
                }
                // Toggles between tag 0 (stroke shown, stroke colours enabled) and tag 1 (stroke
                // hidden, stroke colours disabled).
                switch (selTag) {
                    case 0:  //设置为无边框
                        ivSelFontStroke.setImageResource(R.mipmap.icon_radio_button_unchecked);
                        ivSelFontStroke.setTag(1);
                        if (fontEditText != null) {
                            fontEditText.hideStrokeView();
                        }

                        strokeColorAdapter.setEnabled(false);
                        break;
                    case 1:   //设置文字边框
                        ivSelFontStroke.setImageResource(R.mipmap.ic_radio_button_checked_black_24dp);
                        ivSelFontStroke.setTag(0);

                        if (fontEditText != null) {
                            fontEditText.showStrokeView();
                            int strokeColor = fontEditText.getStrokeColor();
                            int index = ColorPalette.indexOfColor(strokeColor);
                            strokeColorAdapter.setSelectedIndex(index);
                        }

                        strokeColorAdapter.setEnabled(true);
                        break;
                }
                break;
            }
            case R.id.tv_next:
                // isExporting blocks a second export until message 1002 clears it.
                if (!isExporting) {
                    isExporting = true;
                    // Open text editing is abandoned before export; an existing item under edit
                    // has its bitmap cleared.
                    if (isFontEditMode) {
                        if (editingExisting && editingBmp != null) {
                            editingBmp.getMaterialView().updateBitmap(null);
                            editingExisting = false;
                            editingBmp = null;
                        }
                        exitFontEditMode();
                    }

                    pausePlayback();
                    // Selection outlines are cleared before export reads each material's bitmap.
                    hideAllMaterialControls();
                    progressDialog.show();
                    LinearLayout progressHaveNum = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.progress_havenum, null);
                    progressDialog.setContentView(progressHaveNum); //自定义布局应该在这里添加
                    Window dialogWindow = progressDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // With TOP|LEFT gravity, x and y are offsets from the window's top-left
                    // corner. Example: width 1080 at density 3 gives x = 540 − 120 = 420 and y =
                    // 144 + 540 = 684.
                    dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
                    lp.x = screenWidth / 2 - AppUtils.dpToPx(this, 40);
                    lp.y = AppUtils.dpToPx(this, 48) + (screenWidth / 2);
                    lp.alpha = 0.7f;
                    dialogWindow.setAttributes(lp);
                    progressView = (TasksProgressView) progressHaveNum.findViewById(R.id.tpv_deal_progress);
                    // exportVideo runs on its own thread; progress comes back as message 3000.
                    exportVideo();
                    exportStartTime = System.currentTimeMillis();  //导出起始时间
                }
                break;
        }
    }

    /**
     * While text is being edited, back leaves edit mode instead of closing the screen; an existing
     * item under edit has its bitmap cleared.
     */
    @Override
    public void onBackPressed() {
        Log.i("VideoEditActivity", "mIsFontEditMode = " + isFontEditMode);
        if (isFontEditMode) {
            if (editingExisting && editingBmp != null) {
                editingBmp.getMaterialView().updateBitmap(null);
                editingExisting = false;
                editingBmp = null;
            }
            exitFontEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 处理视频
     */
    private void exportVideo() {
        // Renders the finished clip on a background thread: it first builds a scene file long
        // enough for the clip, then re-encodes the clip at 480x480 with filter, scene, material
        // and watermark sprites, then adds and mixes audio into FINISH_FILE.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Scene path used for rendering; replaced by the joined file when the clip is
                // longer than 10 s.
                String curScenePath = sceneVideoPath;
                // Holding the lock keeps this step from running during thumbnail regeneration.
                synchronized (lock) {
                    if (sceneVideoPath != null && sceneVideoPath.length() > 0) {
                        //1 first cut out or cat scene video
                        File catFile = new File(AppPaths.EDIT_SCENE_CAT_FILE);
                        if (catFile.exists()) {
                            catFile.delete();
                        }
                        if (videoDuration > 10000) {
                            Log.i("VideoEditActivity", "scene cat");

                            // Copies of the scene to join. Example: 25000 ms gives 25000 / 10000 +
                            // 1 = 3 copies, converted with a length of 25 s.
                            int segNum = (int) (videoDuration / 10000) + 1;
                            String[] sceneSources = new String[segNum];
                            Log.i("VideoEditActivity", "scene cut out segNum = " + segNum);
                            for (int i = 0; i < segNum; i++) {
                                sceneSources[i] = sceneVideoPath;
                            }
                            videoEditor.executeConvertTsToMp4V1(sceneSources, AppPaths.EDIT_SCENE_CAT_FILE, videoDuration / 1000);
                            curScenePath = AppPaths.EDIT_SCENE_CAT_FILE;

                        }
                    }
                }


                // Reports 5 % once the scene step is done.
                Message msg = handler.obtainMessage();
                msg.what = 3000;
                msg.arg1 = 5;
                handler.sendMessage(msg);

                // exportRunning keeps a second render from starting before onCompleted clears it.
                if (!exportRunning) {


                    exportRunning = true;

                    // Output and temp files are recreated so results of an earlier export are not
                    // reused.
                    VideoUtil.recreateFile(AppPaths.EDIT_TEMP_FILE);
                    VideoUtil.recreateFile(AppPaths.FINISH_FILE);

                    int bitSystem =(int) (mediaInfo.vBitRate * 1.2);
                    MediaInfo info = new MediaInfo(videoPath);
                    info.prepare();
                    int vBitRate = info.vBitRate;
                    long fileSize;
                    File file = new File(videoPath);
                    try {
                        fileSize = FileUtils2.getFileSize(file);
                        if (fileSize > 30 * 1024 * 1024) {
                            vBitRate = 800 * 1000;
                        }
                        Log.i("VideoEditActivity", "videosize:" + fileSize + "vBitRate:" + vBitRate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i("VideoEditActivity", "vBitRate*1.2 = " + (int) ((vBitRate > 3 * 1000 * 1000 ? 1000 * 1000 : vBitRate) * 1.2));
                    // Output is 480x480 at the bitrate picked by the quality preference, written
                    // to EDIT_TEMP_FILE.
                    MediaPoolVideoFilterExecute videoExecute =
                            new MediaPoolVideoFilterExecute(context, videoPath, 480, 480, 25, qualityBitrates[videoQualityIndex], AppPaths.EDIT_TEMP_FILE, null);
                    videoExecute.setUseMainVideoPts(true);


                    // Called as frames are rendered: each material sprite is shown only while the
                    // frame time lies in its range, which matches what updateMaterialVisibilityAt
                    // does in the preview.
                    videoExecute.setMediaPoolProgressListener(new onMediaPoolProgressListener() {

                        @Override
                        public void onProgress(MediaPool mediaPool, long ptsUS) {
                            //动态显示/隐藏贴纸/文字图片
                            for (int i = 0; i < materials.size(); i++) {
                                AddMaterialBmp m = materials.get(i);
                                // ptsUS is in microseconds, so dividing by 1000 gives milliseconds
                                // to compare with the start times.
                                if (ptsUS / 1000 >= m.getStartTm() && ptsUS / 1000 <= (m.getStartTm() + m.getControlView().getDuration())) {
                                    m.getmSprite().setVisibility(View.VISIBLE);
                                    Log.i("VideoEditActivity", "here come to save sticker");
                                } else {
                                    m.getmSprite().setVisibility(View.INVISIBLE);
                                }
                            }

                            //update progress
                            Message msg = handler.obtainMessage();
                            msg.what = 3000;
                            // Rendering covers 5 % to 85 % of the dial. Example: 15 000 000 µs in
                            // a 30000 ms clip gives 15000 × 80 / 30000 + 5 = 45.
                            msg.arg1 = (int) (ptsUS / 1000f * 80 / videoDuration) + 5;
                            if (msg.arg1 < 5) {
                                msg.arg1 = 5;
                            } else if (msg.arg1 > 85) {
                                msg.arg1 = 85;
                            }

                            handler.sendMessage(msg);
                        }

                    });

                    // After rendering, the original audio is put back, music is fitted and mixed,
                    // and the result is checked before the UI is told.
                    videoExecute.setMediaPoolCompletedListener(new onMediaPoolCompletedListener() {
                        @Override
                        public void onCompleted(MediaPool mediaPool) {

                            exportRunning = false;
                            Log.i("VideoEditActivity", "deal finish one");

                            if (FileUtils.fileExist(AppPaths.EDIT_TEMP_FILE)) {
                                File tempVideoFile = new File(AppPaths.EDIT_TEMP_FILE);
                                // Puts the source clip's audio onto the rendered video, writing
                                // FINISH_FILE.
                                Log.i("VideoEditActivity", "bRet = " + VideoEditor.encoderAddAudio(videoPath, AppPaths.EDIT_TEMP_FILE, SDKDir.TMP_DIR, AppPaths.FINISH_FILE));


                                // Music and the mute setting are then applied to FINISH_FILE.
                                mergeAudioIntoVideo();

                                Message msg = handler.obtainMessage();
                                msg.what = 3000;
                                msg.arg1 = 90;
                                handler.sendMessage(msg);

                                File file = new File(AppPaths.FINISH_FILE);
                                try {
                                    long fileSize= FileUtils2.getFileSize(file);
                                    // A finished file under 1000 bytes counts as a failed export:
                                    // an error is shown and the screen closes without a draft.
                                    if (fileSize<1000){
                                        AppUtils.showToastRes(getApplicationContext(),R.string.video_clip_error);
                                        finish();
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.i("VideoEditActivity", "deal finish two");
                                handler.sendEmptyMessage(1002);

                            }

                        }
                    });

                    // The pool is paused right after starting so every sprite is added before any
                    // frame is rendered, then resumed below.
                    videoExecute.start();
                    videoExecute.pauseUpdateMediaPool();

                    // Index 0 is the unfiltered entry, so no filter sprite is added for it.
                    if (currentFilterIndex > 0) {
                        GPUImageFilter videoFilter = GPUImageFilterTools.createFilterForType(context, GPUImageFilterTools.FilterType.values()[currentFilterIndex]);
                        videoExecute.obtainFilterSprite(videoPath, 480, 480, videoFilter);
                    }


                    if (sceneVideoPath != null && sceneVideoPath.length() > 0) {
                        Log.i("VideoEditActivity", "mCurSceneVideoPath = " + curScenePath);
                        VideoSprite sprite = videoExecute.obtainVideoSprite(curScenePath, 480, 480);
                        sprite.setAlpha(20);
                        // 240,240 is the centre of the 480x480 frame, so the scene overlay covers
                        // the whole output.
                        sprite.setPosition(240, 240);
                    }


                    for (int i = 0; i < materials.size(); i++) {
                        MyStickerView m = materials.get(i).getMaterialView();
                        BitmapSprite sprite = videoExecute.obtainBitmapSprite(m.getShowBitmap());
                        materials.get(i).setmSprite(sprite);
                        // Sticker centres are scaled from the screenWidth-sized preview to 480.
                        // Example: centre (540, 300) on 1080 gives (240, 133).
                        sprite.setPosition(m.getShowBitmapCenterPt().x * 480 / screenWidth, m.getShowBitmapCenterPt().y * 480 / screenWidth);
                        // Starts hidden; the progress listener shows it inside its time range.
                        sprite.setVisibility(View.INVISIBLE);
                    }


                    if (showWatermark) {
                        //添加水印
                        watermarkSprite = videoExecute.obtainBitmapSprite(AssetLoader.loadBitmap("Mideo/watermark/mideoshowwater.png", context));
                        watermarkSprite.setPosition(360, 372);
                    }
                    // Frames start rendering only now, with all sprites in place.
                    videoExecute.resumeUpdateMediaPool();

                }

            }
        }).start();
    }

    /**
     * 将音频合并到视频里面
     */
    private void mergeAudioIntoVideo() {
        // Fits the chosen music to the clip length and mixes it with, or puts it in place of, the
        // clip's own audio in FINISH_FILE, using EDIT_VIDEO_FILE and the music and mix files as
        // intermediates.
        Log.i("VideoEditActivity", "mCurSceneMusicPath = " + musicPath);
        // Muted sound with no music strips all audio from the result.
        if ((musicPath == null || musicPath.length() == 0) && soundMuted) {  //若无配乐且原声静音，则先移除视频中的音频
            videoEditor.executeDeleteAudio(AppPaths.FINISH_FILE, AppPaths.EDIT_VIDEO_FILE);
            VideoUtil.copyFile(AppPaths.EDIT_VIDEO_FILE, AppPaths.FINISH_FILE);
        }
        // Without music there is nothing to fit or mix: FINISH_FILE keeps the clip's own sound,
        // or none when muted.
        if (musicPath == null || musicPath.length() == 0) {
            return;
        }

        // Asset music cannot be handed to the editor by asset path, so it is copied to a file
        // first and musicPath is pointed at the copy.
        if (musicPath.startsWith("Mideo/")) {
            Log.i("VideoEditActivity", "here copy asset to sdcart");
            VideoUtil.copyAsset(this, musicPath, AppPaths.EDIT_ASSET_TEMP_FILE);
            musicPath = AppPaths.EDIT_ASSET_TEMP_FILE;
        }

        String addMusic = musicPath;
        // Music longer than the clip is cut to the clip length in seconds. Example: a 30000 ms
        // clip keeps the first 30 s.
        if (videoDuration < musicDuration) {
            videoEditor.executeAudioCutOut(addMusic, AppPaths.EDIT_MUSIC_CAT_FILE, 0, videoDuration / 1000f);
            addMusic = AppPaths.EDIT_MUSIC_CAT_FILE;
        } else if (musicDuration > 0) {
            // Shorter music is joined video/music + 1 times and then cut. Example: 30000 / 12000 =
            // 2, so 3 copies make 36 s, trimmed to 30 s. If musicDuration is 0 the music is used
            // as it is.
            videoEditor.executeConcatAudio(musicPath, (int) (videoDuration / musicDuration + 1), AppPaths.EDIT_MUSIC_CAT_TMP_FILE);
            videoEditor.executeAudioCutOut(AppPaths.EDIT_MUSIC_CAT_TMP_FILE, AppPaths.EDIT_MUSIC_CAT_FILE, 0, videoDuration / 1000f);
            addMusic = AppPaths.EDIT_MUSIC_CAT_FILE;
        }
        // A source clip with no audio stream simply gets the music as its audio.
        if (mediaInfo.aCodecName == null) {
            Log.i("VideoEditActivity", "addMusic = " + addMusic);
            videoEditor.executeVideoMergeAudio(AppPaths.FINISH_FILE, addMusic, AppPaths.EDIT_VIDEO_FILE); //如果当前视频没有音频数据流，则添加音频，
            VideoUtil.copyFile(AppPaths.EDIT_VIDEO_FILE, AppPaths.FINISH_FILE);
        } else {
            // The clip's own audio is extracted to a file whose name ends in the codec name, and
            // the video is stripped of audio.
            String videoAudioFile = AppPaths.EDIT_AUDIO_PREFIX + mediaInfo.aCodecName;
            Log.i("VideoEditActivity", "audioEdit = " + videoAudioFile);
            videoEditor.executeDeleteVideo(AppPaths.FINISH_FILE, videoAudioFile);   //从当前视频中抽取音频
            videoEditor.executeDeleteAudio(AppPaths.FINISH_FILE, AppPaths.EDIT_VIDEO_FILE); //删除当前视频的音频部分

            Log.i("VideoEditActivity", "mCurSceneMusicPath = " + addMusic);   //从场景获取的音频文件地址。
            Log.i("VideoEditActivity", "mIsSoundMute = " + soundMuted);
            // Unmuted clips mix their own audio and the music at 50 and 50; muted ones take the
            // music alone.
            if (!soundMuted) {   //判断音频轨道是否为静音
                Log.i("VideoEditActivity", "here to mix audio");
                videoEditor.executeAudioMix(videoAudioFile, addMusic, 50, 50, AppPaths.MIX_AUDIO_FILE);
                videoEditor.executeVideoMergeAudio(AppPaths.EDIT_VIDEO_FILE, AppPaths.MIX_AUDIO_FILE, AppPaths.FINISH_FILE);
            } else {
                videoEditor.executeVideoMergeAudio(AppPaths.EDIT_VIDEO_FILE, addMusic, AppPaths.FINISH_FILE);
            }
        }
    }

    /**
     * 加载场景、贴纸和音乐的缓存数据，并从网络获取更新
     */
    private void loadCachedData() {
        // Reads the scene, sticker and music cache files on a background thread and replaces the
        // remote lists with any non-empty parse result, then sends 2004, 2103 and 2203 so the UI
        // appends them; with a network connection it then asks for fresh scenes and sticker
        // classes.
        new Thread() {

            @Override
            public void run() {
                super.run();
                Log.i("VideoEditActivity", "loadDataFromLocal enter");


                //load scene cache data
                String result = DataParser.readCacheFile("scene.dat");
                if (!TextUtils.isEmpty(result)) {
                    remoteScenes = DataParser.parseSceneListFromData(result);
                    if (remoteScenes != null && remoteScenes.size() != 0) {
                        Log.i("VideoEditActivity", "load scene cache data success");
                    }
                }

                // Sent whether or not the cache had data, so the handler appends whatever
                // remoteScenes holds.
                handler.sendEmptyMessage(2004);

                //load sticker cache data
                result = DataParser.readCacheFile("sticker.dat");
                if (!TextUtils.isEmpty(result)) {
                    stickerClassifies = DataParser.parseStickerClassifyList(result);
                    if (stickerClassifies != null && stickerClassifies.size() != 0) {
                        Log.i("VideoEditActivity", "load scene cache data success");
                    }
                }

                handler.sendEmptyMessage(2103);

                //load music cache data
                result = DataParser.readCacheFile("musicedit.dat");
                if (!TextUtils.isEmpty(result)) {
                    remoteMusics = DataParser.parseMusicListFromData(result);
                    if (remoteMusics != null && remoteMusics.size() != 0) {
                        Log.i("VideoEditActivity", "load scene cache data success");
                    }
                }

                handler.sendEmptyMessage(2203);


                //acquire update from server
                if (AppUtils.isNetworkConnected(VideoEditActivity.this)) {
                    fetchOnlineMvs();
                    fetchOnlineStickers();
                } else {
                    Log.i("VideoEditActivity", "can not get online musics");
                }


            }
        }.start();
    }

    /**
     * Requests scene data for the device's country code; the result arrives in mvCallback.
     */
    private void fetchOnlineMvs() {

        String country = AppUtils.getCountryCode(getApplicationContext());
        Log.i("VideoEditActivity", "country = " + country);
        DataRequester.fetchMvs(country, mvCallback);

    }

    /**
     * Requests sticker classes for the device's country code; the result arrives in
     * stickerCallback.
     */
    private void fetchOnlineStickers() {

        String country = AppUtils.getCountryCode(getApplicationContext());
        Log.i("VideoEditActivity", "country = " + country);
        DataRequester.fetchStickerCategories(country, stickerCallback);
    }

    Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Takes clip time in ms and derives the bar position by removing the window start. Example:
     * 12000 with scrollX 1080 and 9.26 ms/px gives 2000.
     */
    public void seekToProgress(int progress) {

        currentProgress = (int) (progress - scrollX * msPerPixel);
        pbClipLine.setProgress((int) currentProgress);
        seekPlayers(progress);
    }

    /**
     * The 100 ms delay lets the music tab lay out before the guide is added; hideGuide cancels it
     * if the tab changes first.
     */
    private void showSceneGuide() {
        rlVideoEditShow.postDelayed(guideRunnable, 100);
    }

    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            long lastScene = Preferences.getLongWithDefault(getApplicationContext(), "key_video_del_sound_time", 0);
            // Shows the sound-switch guide once: a stored time other than 0 means it was dismissed
            // before, and an existing guide view prevents a duplicate.
            if (rlVideoEditShow == null || lastScene != 0 || captureGuideView != null) {
                return;
            }

            Log.i("VideoEditActivity", "show capture video guide");

            captureGuideView = (TextView) getLayoutInflater().inflate(R.layout.layout_guide_right, null);
            captureGuideView.setText(R.string.guide_del_orginal_sound);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = AppUtils.dpToPx(context, 12);
            params.bottomMargin = AppUtils.dpToPx(context, 36);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Added at child index 0 and then brought to front so it sits above the preview.
            rlVideoEditShow.addView(captureGuideView, 0, params);

            captureGuideView.bringToFront();
            // Moves the guide up and down by 20 px each second, reversing without end until it is
            // removed.
            ObjectAnimator animator = ObjectAnimator.ofFloat(captureGuideView, View.TRANSLATION_Y, 0, 20);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1000);
            animator.start();

        }
    };

    private TextView captureGuideView = null;

    /**
     * Cancels a pending guide and removes a shown one; only needRecord true stores the time that
     * stops it from showing again.
     */
    private void hideGuide(boolean needRecord) {
        rlVideoEditShow.removeCallbacks(guideRunnable);

        if (captureGuideView != null && captureGuideView.isShown()) {
            rlVideoEditShow.removeView(captureGuideView);
            if (needRecord) {
                Preferences.put(getApplicationContext(), "key_video_del_sound_time", System.currentTimeMillis());
            }
            captureGuideView = null;
        }
    }

    /**
     * Shows the full-screen sticker guide once; a tap on it dismisses it and stores the time so it
     * is not shown again.
     */
    private void showStickerGuide() {
        long lastTime = Preferences.getLongWithDefault(getApplicationContext(), "key_edit_sticker_time", 0);
        if (lastTime != 0)
            return;

        LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.guide_edit_sticker, null);

        // Setting a background drawable and focus lets touches outside dismiss the popup.
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);   /*点击外部关闭。*/


        popup.showAtLocation(llRoot, Gravity.CENTER, 0, 0);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Preferences.put(getApplicationContext(), "key_edit_sticker_time", System.currentTimeMillis());
            }
        });
    }

    /**
     * Raises the bottom controls above the preview content; on screens 480 px wide or less the
     * timeline frame is raised too.
     */
    public void bringControlsToFront() {
        llBottomFuncs.bringToFront();
        if (screenWidth <= 480)
            flProgressBarRoot.bringToFront();
    }

    /**
     * Detects the soft keyboard from changes in the root view's bottom edge and drives text edit
     * mode from it.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Bottom moving up by more than the threshold means the keyboard opened. Example: 1920 to
        // 1100 is 820 > 640.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardThreshold) {  //弹出软键盘
            // Highlights the keyboard icon and hides the font and colour panels as if that icon
            // were tapped.
            ivKeybroad.callOnClick();

            // Free height for the editor. Example: 1920 − 820 − 144 (48 dp at density 3) = 956 px.
            fontLayoutHeight = screenHeight - (oldBottom - bottom) - AppUtils.dpToPx(this, 48);
            Log.i("VideoEditActivity", "mVideoHeight = " + screenHeight);
            Log.i("VideoEditActivity", "mFontLayoutHeight = " + fontLayoutHeight);
            Log.i("VideoEditActivity", "softKeybardHeight = " + (bottom - oldBottom));

            handler.sendEmptyMessage(1001);

        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardThreshold) {
            // A close caused by the font, colour or finish buttons consumes the flag and keeps
            // edit mode.
            if (suppressKeyboardExit) {
                suppressKeyboardExit = false;
            } else {  //收起软键盘
                Log.i("VideoEditActivity", "mIsFontEditMode = " + isFontEditMode);
                // Any other keyboard close ends text editing; an existing item under edit has its
                // bitmap cleared.
                if (isFontEditMode) {
                    if (editingExisting) {
                        editingBmp.getMaterialView().updateBitmap(null);
                        editingExisting = false;
                        editingBmp = null;
                    }
                    exitFontEditMode();
                    vvVideoPreview.setClickable(true);
                    vvVideoPreview.setFocusableInTouchMode(true);
                    handler.post(emptyRunnable);
                }
            }
        }
    }

    /**
     * Set by the font, colour and finish buttons and cleared by the next keyboard close seen in
     * onLayoutChange, so exactly one close is ignored.
     */
    private boolean suppressKeyboardExit;

    /**
     * Maps the five bottom radio buttons to pager pages 0 to 4; the page listener then shows the
     * matching list.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.activity_layout_viewedit_fiter_tabrb:
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.activity_layout_viewedit_scenes_tabrb:
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.activity_layout_viewedit_music_tabrb:
                if (viewPager != null) {
                    viewPager.setCurrentItem(2);
                }
                break;

            case R.id.activity_layout_viewedit_sticker_tabrb:
                if (viewPager != null) {
                    viewPager.setCurrentItem(3);
                }
                break;

            case R.id.activity_layout_viewedit_writing_tabrb:
                if (viewPager != null) {
                    viewPager.setCurrentItem(4);
                }
                break;
        }
    }
}
