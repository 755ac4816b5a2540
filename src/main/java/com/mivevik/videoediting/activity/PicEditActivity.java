/*
 * Lets the user review a list of pictures before they become a slideshow video. One picture at a
 * time is shown in a square preview, where it can be rotated, switched between fitting the square
 * and free panning, or deleted; a strip of thumbnails picks which picture is shown. Per-picture
 * settings live in picBeans, and saveFrame turns each into a 480-pixel square JPEG named frame_NNN
 * in the album directory. With noTransition those frames go to the video editor's picture-to-video
 * call; otherwise a media pool draws each frame as a sprite effect whose kind follows the chosen
 * transition button, and the raw stream is then wrapped into the album file. Worker threads reach
 * the UI only through MessageHandler, whose what codes drive redraws, progress, the preview and
 * the hand-off to VideoEditActivity. allFramesReady and frameEdits let frames rendered for the
 * transition preview be reused by the encode unless an edit came in between.
 */
package com.mivevik.videoediting.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.adapter.PicEditAdapter;
import com.mivevik.videoediting.adapter.SpaceItemDecoration;
import com.mivevik.videoediting.util.AnalyticsTracker;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.FileUtils2;
import com.mivevik.videoediting.util.Preferences;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.entites.PicEditBean;
import com.mivevik.videoediting.videocapturecore.effect.RotateScaleEffect;
import com.mivevik.videoediting.videocapturecore.effect.ScaleEffect;
import com.mivevik.videoediting.videocapturecore.effect.ScaleMoveEffect;
import com.mivevik.videoediting.videocapturecore.effect.SpriteEffect;
import com.mivevik.videoediting.videocapturecore.effect.TranslateEffect;
import com.mivevik.videoediting.videocapturecore.transition.AngleTransition;
import com.mivevik.videoediting.videocapturecore.transition.RotateTransition;
import com.mivevik.videoediting.videocapturecore.transition.ScaleTransition;
import com.mivevik.videoediting.videocapturecore.transition.TranslateTransition;
import com.mivevik.videoediting.videocapturecore.transition.TransitionImageView;
import com.mivevik.videoediting.widget.MyRadioGroup;
import com.mivevik.videoediting.widget.PicEditImageView;
import com.mivevik.videoediting.widget.TasksProgressView;
import com.lansosdk.box.BitmapSprite;
import com.lansosdk.box.MediaPool;
import com.lansosdk.box.MediaPoolPictureExecute;
import com.lansosdk.box.onMediaPoolCompletedListener;
import com.lansosdk.box.onMediaPoolProgressListener;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the thumbnail strip's selection callback, so onPositionSelected runs when a thumbnail is
 * tapped, and has one onClick that tells the edit buttons apart by view id.
 */
public class PicEditActivity extends BaseActivity implements View.OnClickListener, PicEditAdapter.OnPositionSelectedListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rl_pic_opt)
    RelativeLayout rlPicOpt;
    @BindView(R.id.tv_next)
    LinearLayout tvNext;
    @BindView(R.id.rl_single_img)
    RelativeLayout rlSingleImg;
    @BindView(R.id.rl_pic_edit_big_show)
    RelativeLayout rlPicEditBigShow;
    @BindView(R.id.rv_pic_edit_small_show)
    RecyclerView rvPicEditSmallShow;
    @BindView(R.id.rl_pic_funcs)
    RelativeLayout rlPicFuncs;
    @BindView(R.id.iv_pic_edit_func_direction)
    ImageView ivPicEditFuncDirection;
    @BindView(R.id.iv_pic_edit_func_scale)
    ImageView ivPicEditFuncScale;
    @BindView(R.id.iv_pic_edit_func_delete)
    ImageView ivPicEditFuncDelete;
    @BindView(R.id.guide_tv_prev)
    TextView guideTvPrev;
    @BindView(R.id.rl_pos_guide)
    RelativeLayout rlPosGuide;

    @BindView(R.id.tv_camera_select_hint)
    TextView tvCameraSelectHint;
    @BindView(R.id.iv_pic_edit_show)
    PicEditImageView ivPicEditShow;

    private BaseActivity activity;
    /**
     * Used only on the noTransition path; its progress listener is set in initViews.
     */
    private VideoEditor videoEditor;
    /**
     * Holds a ProgressDialog whose content is replaced by the numbered progress layout when
     * encoding starts; message 20484 and onDestroy dismiss it.
     */
    private AlertDialog progressDialog;

    private PicEditAdapter thumbAdapter;

    private TextView guideView;
    private TextView transitionGuideView;
    private TextView changeGuideView;

    /**
     * Set only when the next button starts an encode; message 2000 does nothing while it is null.
     */
    private TasksProgressView progressView;
    /**
     * One settings entry per picPaths entry at creation: rotation angle, fit flag, pan point and
     * fit scale. Deletion removes the same index here as in the thumbnail strip.
     */
    private ArrayList<PicEditBean> picBeans;

    /**
     * Paths of the pictures being edited, shared with the thumbnail adapter; frames are made for
     * every entry except the last.
     */
    private ArrayList<String> picPaths = new ArrayList<>();
    /**
     * Returned to the caller on back under "imgspath"; deletion removes the same index here, so
     * the caller gets the remaining list.
     */
    private ArrayList<String> originalPaths = new ArrayList<>();
    private String currentPicPath = "";
    private String tempPath = "";
    private int mode = 0;

    private boolean pending = false;

    private int screenWidth = 0;
    /**
     * Index of the picture in the big preview, or -1 when none is shown; message 20483 hides the
     * preview in that case.
     */
    private int curSelected = -1;
    /**
     * Set by computeNextSelection during deletion, then copied into curSelected.
     */
    private int nextSelected = -1;
    /**
     * bigBitmap is the scaled and rotated bitmap on screen, built from showBitmap, the full-size
     * decode; the two may be the same object.
     */
    private Bitmap bigBitmap = null;
    private Bitmap showBitmap = null;
    private BitmapSprite bitmapSprite = null;
    private MediaPoolPictureExecute mediaPoolExecute = null;
    private boolean isProcessing = false;
    public String topicId = null;
    public String topicTitle = null;

    /**
     * Sprite effects driven by the media pool; a clip's position in this list is the index it
     * receives in update, so the insertion order in addClip matters.
     */
    private ArrayList<SpriteEffect> clips;

    /**
     * True once every frame file matches the current edits, letting an encode skip
     * saveAdjustedFrames; only preprocessFramesAsync's posted check sets it to true, on the UI
     * thread.
     */
    private boolean allFramesReady = false;
    /**
     * Counts rotates, fits, deletes and selections, so frames saved while one came are not taken
     * as ready.
     */
    private int frameEdits = 0;

    // 转场动画
    @BindView(R.id.iv_trans_preview)
    TransitionImageView ivTransPreview;
    @BindView(R.id.iv_trans_preview_sec)
    TransitionImageView ivTransPreviewSec;
    @BindView(R.id.rg_transition)
    MyRadioGroup rgTransition;
    @BindView(R.id.rl_transition_effect)
    RelativeLayout rlTransitionEffect;
    @BindView(R.id.pb_transition_load)
    ProgressBar pbTransitionLoad;
    @BindView(R.id.rb_trans_scale)
    RadioButton rbTransScale;
    @BindView(R.id.rb_trans_tran)
    RadioButton rbTransTran;
    @BindView(R.id.rb_trans_gradient)
    RadioButton rbTransGradient;
    @BindView(R.id.rb_trans_angle)
    RadioButton rbTransAngle;

    /**
     * The two preview views, handed together to the two-view transitions; filled in initViews.
     */
    private TransitionImageView[] transitionViews = new TransitionImageView[2];
    /**
     * One value in 0..3 per frame, drawn by randomizeTransitions; passed to the preview
     * transitions and used as the angle argument of each clip.
     */
    private ArrayList<Integer> transitionTypes = new ArrayList<>();
    /**
     * The transition button last applied: 0 scale, 1 translate, 2 gradient, 3 angle; addClip picks
     * its effect class from it.
     */
    private int transitionIndex = 0;
    /**
     * When true, the transition controls are hidden and the next button encodes with the video
     * editor instead of the media pool.
     */
    private boolean noTransition = AppUtils.isOldSdk();

    /**
     * One permit: a transition click takes it, waiting up to 2000 ms, and onTransitionSelected
     * gives it back, so preview switches run one at a time.
     */
    private Semaphore transitionLock = new Semaphore(1);
    /**
     * Created with the activity on the UI thread, so every message it carries is handled there;
     * worker threads report through it.
     */
    public MessageHandler messageHandler = new MessageHandler(this);

    /**
     * The transition controls are hidden before initData, so the old path never shows them.
     * initData must run first: initViews builds the adapter from picPaths, and initListeners
     * decodes the first picture using screenWidth and picBeans set in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pic_edit);
        ButterKnife.bind(this);
        if (noTransition) {
            rgTransition.setVisibility(View.GONE);
            rlTransitionEffect.setVisibility(View.GONE);
        }
        initData();
        initViews();
        initListeners();
    }

    /**
     * Reads the picture lists and topic from the intent, builds one default bean per picture,
     * selects the first picture if there is one, and makes the big preview a square as wide as the
     * screen. With an empty list, curSelected stays -1.
     */
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            picPaths = intent.getStringArrayListExtra(VideoUtil.picSelFinishKey);
            originalPaths = intent.getStringArrayListExtra(VideoUtil.picEditSrcKey);
            topicId = intent.getStringExtra("topic_id");
            topicTitle = intent.getStringExtra("topic_title");
        }
        initPicBeans();
        Log.i("PicEditFragment", "listPicsToEdit size = " + picPaths.size());
        if (picPaths.size() > 0) {
            curSelected = 0;
            currentPicPath = picPaths.get(0);
        }
        // Width and height both take the screen width; saveFrame later maps this square onto 480
        // pixels using the same screenWidth.
        ViewGroup.LayoutParams layoutParams = rlPicEditBigShow.getLayoutParams();
        screenWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        layoutParams.height = screenWidth;
        layoutParams.width = screenWidth;
        Log.i("PicEditFragment", "rlPicEditBigShow width = " + screenWidth);
        rlPicEditBigShow.setLayoutParams(layoutParams);
        showPicGuide();
        showPosGuide();
        if (!noTransition) {
            showTransitionGuide();
        }
    }

    private void initViews() {
        transitionViews[0] = ivTransPreview;
        transitionViews[1] = ivTransPreviewSec;

        // The dialog cannot be cancelled, and the key listener also consumes the first back press,
        // so back does not close it while encoding.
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
        activity = this;
        videoEditor = new com.lansosdk.videoeditor.VideoEditor();
        videoEditor.setOnProgessListener(new com.lansosdk.videoeditor.onVideoEditorProgressListener() {

            @Override
            public void onProgress(com.lansosdk.videoeditor.VideoEditor v, int percent) {

                // Maps the editor's percent onto 30..100, because frame saving reports the range
                // below 30: 50 percent gives 30 + 35 = 65, and the cap keeps anything above 100 at
                // 100.
                Message message = new Message();
                message.what = 2000;
                message.arg1 = (int) (30 + percent * 0.7f);
                if (message.arg1 > 100) {
                    message.arg1 = 100;
                }
                messageHandler.sendMessage(message);
            }
        });
        // The media pool writes into this temp file, which starts fresh for each visit.
        VideoUtil.recreateFile(AppPaths.PIC_ALBUM_TEMP_FILE);
        clips = new ArrayList<>();

        thumbAdapter = new PicEditAdapter(activity, this, picPaths);
        rvPicEditSmallShow.setAdapter(thumbAdapter);
        rvPicEditSmallShow.setHasFixedSize(true);
        // Thumbnails are spaced 4 dp apart, converted to pixels for this screen.
        int spacInPixels = AppUtils.dpToPx(this, 4);
        rvPicEditSmallShow.addItemDecoration(new SpaceItemDecoration(spacInPixels));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvPicEditSmallShow.setLayoutManager(layoutManager);

        thumbAdapter.setOnPositionSelectedListener(this);

        // All four transition buttons share one listener, which reads the view id to tell them
        // apart.
        rbTransScale.setOnClickListener(transitionClickListener);
        rbTransTran.setOnClickListener(transitionClickListener);
        rbTransGradient.setOnClickListener(transitionClickListener);
        rbTransAngle.setOnClickListener(transitionClickListener);
    }

    /**
     * Every picture starts unrotated, in pan mode at point (0,0), with scale 1.
     */
    private void initPicBeans() {
        picBeans = new ArrayList<>();
        for (int i = 0; i < picPaths.size(); i++) {
            Point point = new Point(0, 0);
            PicEditBean tempBean = new PicEditBean(false, 0, point, 1.0f);
            picBeans.add(tempBean);
        }
    }

    /**
     * Decodes the selected file at full size into showBitmap, recycling the previous one. It then
     * builds bigBitmap, rotated by the bean's angle and, in fit mode, scaled so the longer side
     * fills the screen width. Example: 4000×3000 on a 1080 screen gives min(0.27, 0.36) = 0.27, so
     * 1080×810 before rotation. The scale is written back to the bean because saveFrame reuses it.
     * Returns null when decoding fails or gives no size.
     */
    private Bitmap decodeCurrentBitmap() {
        if (showBitmap != null && !showBitmap.isRecycled()) {
            showBitmap.recycle();
            showBitmap = null;
        }
        Bitmap displayBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        Matrix matrix = new Matrix();
        options.inJustDecodeBounds = false;
        showBitmap = BitmapFactory.decodeFile(picPaths.get(curSelected), options);

        int width = options.outWidth;
        int height = options.outHeight;
        if (showBitmap != null && width > 0 && height > 0) {
            Log.i("PicEditFragment", "options.outHeight = " + options.outHeight);
            Log.i("PicEditFragment", "options.outWidth = " + options.outWidth);
            float scale = 1.0f;
            // In pan mode the picture keeps its own size (scale 1), and the user moves it inside
            // the square.
            if (picBeans.get(curSelected).isAdjust()) {
                scale = (float) Math.min(screenWidth * 1.0 / width, screenWidth * 1.0 / height);
            }
            matrix.postScale(scale, scale);
            Log.i("PicEditFragment", "scale = " + scale);
            picBeans.get(curSelected).setScale(scale);
            int angle = picBeans.get(curSelected).getRoateAngle();
            matrix.postRotate(angle);
            Log.i("PicEditFragment", "angle = " + angle);
            // With scale 1 and angle 0, createBitmap can return showBitmap itself, which is why
            // recycleBigBitmap checks that the two differ.
            bigBitmap = Bitmap.createBitmap(showBitmap, 0, 0, width, height, matrix, true);

            displayBitmap = bigBitmap;
        }
        return displayBitmap;
    }

    /**
     * Shows the first picture before wiring the buttons, but only when initData selected one.
     */
    private void initListeners() {
        if (curSelected >= 0) {
            Log.i("PicEditFragment", "mCurShowSingleImg = " + currentPicPath);
            ivPicEditShow.setImageBitmap(decodeCurrentBitmap());
        }
        ivPicEditFuncDelete.setOnClickListener(this);
        ivPicEditFuncDirection.setOnClickListener(this);
        ivPicEditFuncScale.setOnClickListener(this);
        rlPosGuide.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * Runs on the UI thread for every message sent to messageHandler; MessageHandler ignores the
     * return value.
     */
    public boolean onMessage(Message msg) {
        Log.i("PicEditFragment", "msg.what = " + msg.what);
        switch (msg.what) {
            // Progress from 0 to 100, sent by frame saving and by both encoders.
            case 2000:
                if (progressView != null) {
                    progressView.setProgress(msg.arg1);
                }
                break;
            // Redraws the big preview for curSelected: fit mode recentres it, and pan mode
            // restores the stored pan point. Sent after deletion and selection, and from onResume.
            case 20483: {
                if (curSelected < 0) {
                    Log.i("PicEditFragment", "show nothing");
                    ivPicEditShow.setVisibility(View.INVISIBLE);
                } else {
                    Log.i("PicEditFragment", "mCurSelected = " + curSelected);
                    PicEditBean tempBean = picBeans.get(curSelected);
                    ivPicEditShow.setImageBitmap(decodeCurrentBitmap());
                    if (picBeans.get(curSelected).isAdjust()) {
                        ivPicEditShow.setAdjustTranslate();
                    } else {
                        ivPicEditShow.setAdjustTranslate(tempBean.getPoint());
                    }
                }
            }
            break;
            // Encoding has finished: the dialog closes and the album video opens in
            // VideoEditActivity, with the topic passed only when both its id and title arrived.
            // Below JELLY_BEAN_MR2 the screen stays as it is.
            case 20484: {
                progressDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // To VideoEditActivity
                    Intent intent = new Intent(PicEditActivity.this, VideoEditActivity.class);
                    intent.putExtra(VideoUtil.videoPath, AppPaths.PIC_ALBUM_FILE);
                    intent.putExtra("isFromPic", true);
                    if (topicId != null && topicTitle != null) {
                        intent.putExtra("topic_id", topicId);
                        intent.putExtra("topic_title", topicTitle);
                    }
                    startActivity(intent);
                }
            }
            break;
            // Calls the no-argument setAdjustTranslate, as fit mode does elsewhere.
            case 20486:
                ivPicEditShow.setAdjustTranslate();
                break;
            // Sent by playTransitionPreview with the clicked button's view id once the old preview
            // has stopped; a negative value is ignored.
            case 3000: {
                if (msg.arg1 >= 0) {
                    onTransitionSelected(msg.arg1);
                }
            }
            break;
            // Hides the loading spinner once the preview has its first frame.
            case 4000:
                pbTransitionLoad.setVisibility(View.GONE);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Needs 6 to 16 entries in picPaths, both bounds included; outside that range a hint
            // shows and nothing is encoded.
            case R.id.tv_next: {
                recycleBigBitmap();
                if (picPaths.size() < 6) {
                    AppUtils.showToastRes(PicEditActivity.this, R.string.less_pic_sel_hint);
                } else {
                    if (picPaths.size() > 16) {
                        AppUtils.showToastRes(PicEditActivity.this, R.string.most_pic_sel_hint);
                    } else {
                        // The current pan point must be stored before the frames are rendered from
                        // the beans.
                        saveCurrentPoint();
                        progressDialog.show();
                        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(PicEditActivity.this).inflate(R.layout.progress_havenum, null);
                        progressDialog.setContentView(linearLayout);
                        Window dialogWindow = progressDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        // Puts the dialog's top-left corner at the middle of the square preview,
                        // 40 dp further left. On a 1080-pixel screen at 3 pixels per dp, that is x
                        // = 540 − 120 = 420 and y = 540.
                        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
                        lp.x = screenWidth / 2 - AppUtils.dpToPx(PicEditActivity.this, 40);    //设置x坐标
                        lp.y = screenWidth / 2;   //设置y坐标
                        lp.alpha = 0.7f;
                        dialogWindow.setAttributes(lp);
                        // progressView is set before the encode thread starts, so the thread's
                        // progress messages find it.
                        progressView = (TasksProgressView) linearLayout.findViewById(R.id.tpv_deal_progress);
                        // Both paths run on their own thread and end by sending 20484, unless the
                        // media pool's wrapped file comes out too small.
                        if (noTransition) {
                            convertPicsWithEditor();
                        } else {
                            convertPicsToVideo();
                        }
                    }
                }
                break;
            }
            // With a single entry the rotation is skipped, but the ready flag and the counter
            // still change.
            case R.id.iv_pic_edit_func_direction:
                allFramesReady = false;
                frameEdits++;
                if (picPaths.size() == 1) {
                    break;
                } else {
                    // Turns a further 90 degrees, wrapping 270 to 0.
                    int angle = (picBeans.get(curSelected).getRoateAngle() + 90) % 360;
                    picBeans.get(curSelected).setRoateAngle(angle);
                    ivPicEditShow.setImageBitmap(decodeCurrentBitmap());
                    if (picBeans.get(curSelected).isAdjust()) {
                        ivPicEditShow.setAdjustTranslate();
                    }
                }
                break;
            case R.id.iv_pic_edit_func_delete:
                allFramesReady = false;
                frameEdits++;
                Log.i("PicEditFragment", "del current mCurSelected = " + curSelected);
                Log.i("PicEditFragment", "listPicsToEdit size = " + picPaths.size());
                // With a single entry nothing is removed, and a hint shows instead.
                if (picPaths.size() == 1) {
                    AppUtils.showToastRes(PicEditActivity.this, R.string.less_pic_sel_hint);
                    break;
                }
                // The next index is worked out first, while curSelected still names the picture
                // being deleted. The bean and original path at that index are removed next, then
                // the adapter drops the item and moves its selection.
                computeNextSelection();
                picBeans.remove(curSelected);
                originalPaths.remove(curSelected);
                Log.i("PicEditFragment", "next show index = " + nextSelected);
                thumbAdapter.removeItemAt(curSelected, nextSelected);
                curSelected = nextSelected;
                Log.i("PicEditFragment", "listPicsToEdit size = " + picPaths.size());
                Log.i("PicEditFragment", "mCurSelected = " + curSelected);
                // The redraw goes through the handler, which hides the preview when nextSelected
                // was -1.
                messageHandler.sendEmptyMessage(20483);
                break;
            case R.id.iv_pic_edit_func_scale:
                allFramesReady = false;
                frameEdits++;
                if (picPaths.size() == 1) {
                    break;
                } else {
                    // Toggles between fit and pan; only turning fit on calls setAdjustTranslate to
                    // recentre.
                    boolean isAdjust = !picBeans.get(curSelected).isAdjust();
                    picBeans.get(curSelected).setAdjust(isAdjust);
                    ivPicEditShow.setImageBitmap(decodeCurrentBitmap());
                    if (isAdjust) {
                        ivPicEditShow.setAdjustTranslate();
                    }
                }
                // Reached only after a real toggle, because the single-entry case leaves the
                // switch first; hiding the guide also records that it was seen.
                hidePicGuide();
                break;
            case R.id.iv_back:
                activity.onBackPressed();
                break;
            case R.id.rl_pos_guide:
                if (rlPosGuide.isShown()) {
                    hidePosGuide();
                }
                break;
        }
    }

    /**
     * Lists the frame file names that saveFrame writes, one per picPaths entry except the last,
     * numbered from 000. With 6 entries that is frame_000.jpeg to frame_004.jpeg in the album
     * directory. Its size also tells playTransitionPreview whether there is anything to preview.
     */
    private List<String> buildFramePaths() {
        List<String> tempPaths = new ArrayList<>();
        for (int i = 0; i < picPaths.size() - 1; i++) {
            tempPaths.add(AppPaths.ALBUM_DIR + "/frame_" + String.format("%03d", i) + ".jpeg");
        }
        return tempPaths;
    }

    /**
     * Frees the full-size decode before encoding, but keeps it when it is the same object as the
     * bitmap on screen.
     */
    private void recycleBigBitmap() {
        if (showBitmap != null && showBitmap != bigBitmap && !showBitmap.isRecycled()) {
            showBitmap.recycle();
            showBitmap = null;
        }
    }

    /**
     * Copies the view's current pan into the selected bean, only in pan mode, since fit mode
     * recentres. curSelected must be a valid index.
     */
    private void saveCurrentPoint() {
        PicEditBean tempBean = picBeans.get(curSelected);
        if (!tempBean.isAdjust()) {
            tempBean.setPoint(ivPicEditShow.getCurrentTranslate());
        }
    }

    /**
     * On a worker thread: clears the output file, renders the frames unless the preview already
     * did so with no edit since, and makes sure every frame has a transition type, since the clip
     * loops read one per frame. It then starts the media pool encode, which finishes through its
     * completion listener.
     */
    private void convertPicsToVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoUtil.recreateFile(AppPaths.PIC_ALBUM_FILE);
                if (!allFramesReady) {
                    saveAdjustedFrames();
                }
                if (transitionTypes.size() == 0) {
                    randomizeTransitions();
                }
                startMediaPoolEncode();

                Log.i("PicEditFragment", "end executeConvertPictureToVideo");
            }
        }).start();
    }

    /**
     * Used when noTransition is set. Frames are rendered if needed, then the editor's
     * picture-to-video call reads the frame files from the album directory; the "frame" prefix
     * matches the names saveFrame writes. Progress arrives through the listener set in initViews,
     * and 20484 follows when the call returns.
     */
    private void convertPicsWithEditor() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoUtil.recreateFile(AppPaths.PIC_ALBUM_FILE);
                if (!allFramesReady) {
                    saveAdjustedFrames();
                }
                Log.i("PicEditFragment", "before executeConvertPictureToVideo");
                videoEditor.executeConvertPictureToVideo(AppPaths.ALBUM_DIR + "/", "frame", 1.0f, AppPaths.PIC_ALBUM_FILE, 1000 * 1000);
                Log.i("PicEditFragment", "end executeConvertPictureToVideo");
                messageHandler.sendEmptyMessage(20484);
            }
        }).start();
    }

    /**
     * Decodes one frame file and wraps it as a sprite effect for the media pool, choosing the
     * class by transitionIndex; the 25 matches the value given to the pool. A file that fails to
     * decode adds no clip. Each clip is inserted at the front of clips, so the order of the
     * addClip calls decides each clip's index.
     */
    private void addClip(String picPath, long startTimeMs, long endTimeMs, int angle) {
        Bitmap texture = BitmapFactory.decodeFile(picPath);

        if (texture != null) {
            if (startTimeMs < 0) {
                startTimeMs = 0;
            }
            BitmapSprite sprite = mediaPoolExecute.obtainBitmapSprite(texture);
            SpriteEffect spriteEffect = null;
            switch (transitionIndex) {
                case 0:
                    spriteEffect = new ScaleEffect(sprite, 25, startTimeMs, endTimeMs, true, angle);
                    break;
                case 1:
                    spriteEffect = new TranslateEffect(sprite, 25, startTimeMs, endTimeMs, true, angle);
                    break;
                case 2:
                    spriteEffect = new RotateScaleEffect(sprite, 25, startTimeMs, endTimeMs, true, angle);
                    break;
                case 3:
                    spriteEffect = new ScaleMoveEffect(sprite, 25, startTimeMs, endTimeMs, true, angle);
                    break;
            }
            clips.add(0, spriteEffect);
        }
    }

    /**
     * Builds a 480×480 media pool, matching the frame size, set to last 2000 ms per frame less
     * 100: 5 frames give 9900 ms. Progress drives every clip's update and reports 30..100. On
     * completion the temp stream is wrapped into the album file, unless the result is under 1000
     * bytes, in which case an error toast shows and the activity finishes.
     */
    private void startMediaPoolEncode() {
        int totalDuration = (picPaths.size() - 1) * 2000 - 100;
        mediaPoolExecute = new MediaPoolPictureExecute(PicEditActivity.this, 480, 480,
                (picPaths.size() - 1) * 2000 - 100, 25, 1500000, AppPaths.PIC_ALBUM_TEMP_FILE);
        mediaPoolExecute.setMediaPoolProgressListener(new onMediaPoolProgressListener() {
            @Override
            public void onProgress(MediaPool mediaPool, long extract) {
                // Nothing is updated below 500. Each clip gets extract divided by 1000, on the
                // same scale as the clip start and end times, together with its index in clips.
                if (extract >= 500) {
                    for (int i = 0; i < clips.size(); i++) {
                        SpriteEffect spriteEffect = clips.get(i);
                        if (spriteEffect != null) {
                            spriteEffect.update(extract / 1000, i);
                        }
                    }
                    Message message = messageHandler.obtainMessage();
                    message.what = 2000;
                    // With 5 frames, an extract of 4,950,000 gives 4950 of 9900, so 70 × 0.5 + 30
                    // = 65.
                    message.arg1 = (int) (70.0f * (extract / 1000.0f) / totalDuration) + 30;
                    messageHandler.sendMessage(message);
                }
            }
        });
        mediaPoolExecute.setMediaPoolCompletedListener(new onMediaPoolCompletedListener() {
            @Override
            public void onCompleted(MediaPool m) {
                // With no temp file there is nothing to wrap, but 20484 is still sent.
                boolean fileExist = FileUtils.fileExist(AppPaths.PIC_ALBUM_TEMP_FILE);
                if (fileExist) {
                    VideoEditor.executeH264WrapperMp4(AppPaths.PIC_ALBUM_TEMP_FILE, AppPaths.PIC_ALBUM_FILE);
                    File tempFile = new File(AppPaths.PIC_ALBUM_FILE);
                    try {
                        if (FileUtils2.getFileSize(tempFile) < 1000) {
                            AppUtils.showToastRes(getApplicationContext(), R.string.pic_merge_error);
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                messageHandler.sendEmptyMessage(20484);
            }
        });
        // addClip obtains its sprites from the started pool; updates stay paused until every clip
        // has been added.
        mediaPoolExecute.start();
        mediaPoolExecute.pauseUpdateMediaPool();
        // Scale transition: frames are added last to first, each inserted at the front, so clips
        // ends up in frame order. Each frame plays for 2000 ms, back to back (frame 1 runs 2000 to
        // 4000), with the transition type at its own index.
        if (transitionIndex == 0) {
            for (int i = picPaths.size() - 2; i >= 0; i--) {
                addClip(AppPaths.ALBUM_DIR + "/frame_" + String.format("%03d", i) + ".jpeg",
                        i * 2000, (i + 1) * 2000, transitionTypes.get(i));
            }
        } else {
            // Other transitions: frames are added first to last, so clips ends up in reverse frame
            // order, and each frame after the first starts 1000 ms before the previous one ends.
            // With 3 frames: 0–2000 with angle -1, then 1000–4000, then 3000–6000.
            for (int i = 0; i < picPaths.size() - 1; i++) {
                addClip(AppPaths.ALBUM_DIR + "/frame_" + String.format("%03d", i) + ".jpeg",
                        i * 2000 - (i == 0 ? 0 : 1000), (i + 1) * 2000, i == 0 ? -1 : transitionTypes.get(i));
            }
        }

        mediaPoolExecute.resumeUpdateMediaPool();
    }

    /**
     * Renders every frame on the calling thread and reports progress below 30, leaving 30..100 to
     * the encoder. With 6 entries, the last of the 5 frames reports 30 × 5 / 6 − 1 = 24.
     */
    private void saveAdjustedFrames() {
        Log.i("PicEditFragment", "111 listPicsToEdit.size() = " + picPaths.size());
        for (int i = 0; i < picPaths.size() - 1; i++) {
            String filePath = AppPaths.ALBUM_DIR + "/frame_" + String.format("%03d", i) + ".jpeg";
            Log.i("PicEditFragment", filePath);
            saveFrame(i, filePath);
            if (!allFramesReady) {
                Message message = messageHandler.obtainMessage();
                message.what = 2000;
                message.arg1 = (int) (30.0f * (i + 1) / picPaths.size() - 1);
                messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * Renders the frames in the background for the transition preview. edits captures frameEdits
     * on the UI thread before the thread starts, for the check at the end. As soon as frame 0 is
     * written, the first preview's transition resumes and the spinner hides.
     */
    private void preprocessFramesAsync() {
        final int edits = frameEdits;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < picPaths.size() - 1; i++) {
                    String filePath = AppPaths.ALBUM_DIR + "/frame_" + String.format("%03d", i) + ".jpeg";
                    saveFrame(i, filePath);
                    if (i == 0 && ivTransPreview.getTransition() != null) {
                        ivTransPreview.getTransition().resume();
                        Message message = messageHandler.obtainMessage();
                        message.what = 4000;
                        messageHandler.sendMessage(message);
                    }
                }
                // Lets the encode skip re-rendering, unless a rotate, fit, delete or selection came
                // while the frames were saved. Each of them sets it back to false, on the UI
                // thread, where this is decided too.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (edits == frameEdits) {
                            allFramesReady = true;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Renders picture i, with its bean's rotation and mode, into a 480×480 JPEG at nextFile,
     * matching what the square preview shows. bigger maps screen pixels to frame pixels: 480 /
     * 1080 ≈ 0.444 on a 1080 screen. A missing source file writes nothing, and any exception is
     * only logged.
     */
    public void saveFrame(int i, String nextFile) {
        try {
            Bitmap bitmapMerge;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[100 * 1024];
            String srcImgPath = picPaths.get(i);
            Log.i("PicEditFragment", "srcImgPath " + srcImgPath);
            PicEditBean tempBean = picBeans.get(i);

            boolean fileExist = new File(srcImgPath).exists();
            if (!fileExist) {
                return ;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(srcImgPath, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            Log.i("PicEditFragment", "options.outHeight = " + options.outHeight);
            Log.i("PicEditFragment", "options.outWidth = " + options.outWidth);
            Log.i("PicEditFragment", "bean.getScale() = " + tempBean.getScale());
            Log.i("PicEditFragment", "bean.getRoateAngle() = " + tempBean.getRoateAngle());

            int targetSize = 480;
            float bigger = (float) targetSize / (float) screenWidth;
            Matrix imageMatrix = new Matrix();
            imageMatrix.postRotate(tempBean.getRoateAngle());
            // Fit mode: the picture is rotated, scaled by the bean's fit scale times bigger, and
            // centred. A 4000×3000 picture on a 1080 screen gives 0.27 × 0.444 ≈ 0.12, about
            // 480×360, drawn at (0, 60).
            if (tempBean.isAdjust()) {
                imageMatrix.postScale(tempBean.getScale() * bigger, tempBean.getScale() * bigger);
                Bitmap rotateScaleBit = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, imageMatrix, true);
                bitmapMerge = Bitmap.createBitmap(targetSize, targetSize, rotateScaleBit.getConfig());
                Canvas canvas = new Canvas(bitmapMerge);

                Paint bgPaint = new Paint();
                bgPaint.setColor(0x343434);
                canvas.drawRect(0, 0, targetSize, targetSize, bgPaint);

                canvas.drawBitmap(rotateScaleBit, Math.abs((targetSize - rotateScaleBit.getWidth()) / 2),
                        Math.abs((targetSize - rotateScaleBit.getHeight()) / 2), null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                if (rotateScaleBit != null && !rotateScaleBit.isRecycled()) {
                    rotateScaleBit.recycle();
                }
            } else {
                // Rotated at full size first; the same matrix is then reset and reused for the
                // screen-to-frame scale.
                Bitmap rotateBit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), imageMatrix, true);
                imageMatrix.reset();
                imageMatrix.postScale(bigger, bigger);
                int transX = tempBean.getPoint().x;
                int transY = tempBean.getPoint().y;
                // the translate is an offset into the rotated bitmap, so only non-positive values are used
                if (transX > 0) {
                    transX = 0;
                }
                if (transY > 0) {
                    transY = 0;
                }
                // Pan mode: draws the screenWidth square starting at the negated pan offset,
                // scaled to 480. Example: screen 1080, point (−200,−50) → square from (200,50),
                // 1080×1080 → 480×480. Where the picture is narrower or shorter than the screen,
                // the rest of the square stays dark, as in the preview.
                bitmapMerge = Bitmap.createBitmap(targetSize, targetSize, rotateBit.getConfig());
                imageMatrix.preTranslate(transX, transY);
                new Canvas(bitmapMerge).drawBitmap(rotateBit, imageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                if (rotateBit != null && !rotateBit.isRecycled()) {
                    rotateBit.recycle();
                }
            }
            File frameFile = new File(nextFile);
            try {
                FileOutputStream out = new FileOutputStream(frameFile);
                if (bitmapMerge.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush();
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both the decoded source and the merged frame are freed after writing, as one frame
            // is rendered per picture in a loop.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (bitmapMerge != null && !bitmapMerge.isRecycled()) {
                bitmapMerge.recycle();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * picPaths.size() is still the count before deletion, and the strip's add-more entry is its
     * last item. Example: 5 pictures (size 6), index 4 deleted → 3 is shown. Deleting the only
     * picture leaves -1, which hides the big image.
     */
    private void computeNextSelection() {
        if (picPaths.size() == 1) {
            Log.i("PicEditFragment", "no pics left");
        } else if (curSelected == picPaths.size() - 2 && curSelected > 0) {
            nextSelected = curSelected - 1;
        } else if (curSelected == 0 && picPaths.size() == 2) {
            nextSelected = -1;
        } else {
            nextSelected = curSelected;
        }
    }

    /**
     * Closes the dialog, frees both preview bitmaps and releases every clip; after this, clips is
     * null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (bigBitmap != null && !bigBitmap.isRecycled()) {
            bigBitmap.recycle();
            bigBitmap = null;
        }
        if (showBitmap != null && !showBitmap.isRecycled()) {
            showBitmap.recycle();
            showBitmap = null;
        }

        if (clips != null) {
            for (SpriteEffect e : clips) {
                e.release();
            }
            clips.clear();
            clips = null;
        }
    }

    /**
     * Leaves the transition preview for single-picture editing. The outgoing picture's pan is
     * stored before curSelected changes, or it would be written to the new index.
     * playTransitionPreview(-1) stops the running previews and gives transitionLock back without
     * building a new preview.
     */
    @Override
    public void onPositionSelected(int position) {
        Log.i("PicEditFragment", "click pic pos = " + position);
        allFramesReady = false;
        frameEdits++;
        rlTransitionEffect.setVisibility(View.GONE);
        rlSingleImg.setVisibility(View.VISIBLE);
        saveCurrentPoint();
        curSelected = position;
        messageHandler.sendEmptyMessage(20483);
        playTransitionPreview(-1);
        ivTransPreview.clearAnimation();
        ivTransPreviewSec.clearAnimation();
        hideChangeGuide();
    }

    /**
     * Redraws the preview each time the screen returns, through the same message a selection uses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        messageHandler.sendEmptyMessage(20483);
        AnalyticsTracker.sendScreenView("ZhaoPianBJ");
    }

    /**
     * Always answers RESULT_CANCELED, carrying originalPaths, from which any deletions made here
     * have been removed.
     */
    @Override
    public void onBackPressed() {
        Log.i("PicEditFragment", "list.size = " + originalPaths.size());
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imgspath", originalPaths);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Each guide shows until it is dismissed once: a stored time of 0 means never dismissed, and
     * hiding the guide stores the current time.
     */
    private void showPosGuide() {
        long temp = Preferences.getLongWithDefault(getApplicationContext(), "key_video_move_pos_time", 0);
        if (temp == 0) {
            rlPosGuide.setVisibility(View.VISIBLE);
        }
    }

    private void hidePosGuide() {
        if (rlPosGuide != null && rlPosGuide.isShown()) {
            rlPosGuide.setVisibility(View.GONE);
            Preferences.put(getApplicationContext(), "key_video_move_pos_time", System.currentTimeMillis());
        }
    }

    /**
     * Adds a hint beside the edit buttons that bounces 30 pixels left and back each second without
     * end, unless it was dismissed before.
     */
    private Runnable picGuideRunnable = new Runnable() {

        @Override
        public void run() {
            long temp = Preferences.getLongWithDefault(getApplicationContext(), "key_video_pic_edit_time", 0);
            if (rlPicFuncs != null && temp == 0) {
                Log.i("PicEditFragment", "show capture video guide");
                guideView = (TextView) getLayoutInflater().inflate(R.layout.layout_guide_left_anim, null);
                guideView.setText(R.string.guide_change_video_rate);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = AppUtils.dpToPx(PicEditActivity.this, 46);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rlPicFuncs.addView(guideView, 0, layoutParams);
                guideView.bringToFront();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(guideView, View.TRANSLATION_X, 0.0F, -30.0f);
                objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                objectAnimator.setDuration(1000);
                objectAnimator.start();
            }
        }
    };

    /**
     * Places its hint under the first transition button. rbTransScale's width is 0 until layout,
     * and the 100 ms post gives layout a chance to run first.
     */
    private Runnable transitionGuideRunnable = new Runnable() {

        @Override
        public void run() {
            long temp = Preferences.getLongWithDefault(getApplicationContext(), "key_pic_transition_time", 0);
            if (rlPicFuncs != null && temp == 0) {
                Log.i("PicEditFragment", "show capture video guide");
                transitionGuideView = (TextView) getLayoutInflater().inflate(R.layout.layout_guide_transition_change, null);
                transitionGuideView.setText(R.string.pic_transition_change);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = rbTransScale.getWidth() / 2 + AppUtils.dpToPx(PicEditActivity.this, 5);
                layoutParams.topMargin = AppUtils.dpToPx(PicEditActivity.this, 56);
                rlPicOpt.addView(transitionGuideView, 2, layoutParams);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(transitionGuideView, View.TRANSLATION_Y, 0.0F, -30.0f);
                objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                objectAnimator.setDuration(1000);
                objectAnimator.start();
            }
        }
    };

    /**
     * Places its hint 16 dp below the top of the thumbnail strip, reading the strip's position
     * after the 100 ms post; it is shown only once the transition hint is dismissed.
     */
    private Runnable changeGuideRunnable = new Runnable() {

        @Override
        public void run() {
            long temp = Preferences.getLongWithDefault(getApplicationContext(), "key_pic_change_time", 0);
            if (rlPicFuncs != null && temp == 0) {
                changeGuideView = (TextView) getLayoutInflater().inflate(R.layout.layout_capture_video_notice, null);
                changeGuideView.setText(R.string.pic_single_edit);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = rvPicEditSmallShow.getTop() + AppUtils.dpToPx(PicEditActivity.this, 16);
                rlPicOpt.addView(changeGuideView, 2, layoutParams);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(changeGuideView, View.TRANSLATION_Y, 0.0F, -30.0f);
                objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                objectAnimator.setDuration(1000);
                objectAnimator.start();
            }
        }
    };

    private void showPicGuide() {
        rlPicFuncs.postDelayed(picGuideRunnable, 100);
    }

    private void hidePicGuide() {
        rlPicFuncs.removeCallbacks(picGuideRunnable);
        if (guideView != null && guideView.isShown()) {
            rlPicFuncs.removeView(guideView);
            Preferences.put(getApplicationContext(), "key_video_pic_edit_time", System.currentTimeMillis());
        }
    }

    private void showTransitionGuide() {
        rlPicFuncs.postDelayed(transitionGuideRunnable, 100);
    }

    /**
     * Dismissing the transition hint records it and then posts the change hint, so the guides
     * appear one after another.
     */
    private void hideTransitionGuide() {
        rlPicOpt.removeCallbacks(transitionGuideRunnable);
        if (transitionGuideView != null && transitionGuideView.isShown()) {
            rlPicOpt.removeView(transitionGuideView);
            Preferences.put(getApplicationContext(), "key_pic_transition_time", System.currentTimeMillis());
            showChangeGuide();
        }
    }

    private void showChangeGuide() {
        rlPicFuncs.postDelayed(changeGuideRunnable, 100);
    }

    private void hideChangeGuide() {
        rlPicOpt.removeCallbacks(changeGuideRunnable);
        if (changeGuideView != null && changeGuideView.isShown()) {
            rlPicOpt.removeView(changeGuideView);
            Preferences.put(getApplicationContext(), "key_pic_change_time", System.currentTimeMillis());
        }
    }

    /**
     * On a worker thread, stops the current preview transitions, then either asks the UI thread to
     * build the preview for view id index (message 3000) or, for -1, just releases transitionLock.
     * Nothing is done when buildFramePaths is empty. The second view is stopped only while
     * visible, since only the two-view transitions use it.
     */
    private void playTransitionPreview(final int index) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (buildFramePaths().size() > 0) {
                    if (!activity.isDestroyed() && ivTransPreview.getTransition() != null) {
                        ivTransPreview.getTransition().stop();
                    }
                    if (!activity.isDestroyed() && ivTransPreviewSec.getVisibility() == View.VISIBLE &&
                            ivTransPreviewSec.getTransition() != null) {
                        ivTransPreviewSec.getTransition().stop();
                    }
                    if (index >= 0) {
                        Message message = messageHandler.obtainMessage();
                        message.what = 3000;
                        message.arg1 = index;
                        messageHandler.sendMessage(message);
                    } else {
                        transitionLock.release();
                    }
                }
            }
        }).start();
    }

    /**
     * Takes transitionLock, waiting up to 2000 ms on the UI thread, and gives up on timeout or
     * interrupt; onTransitionSelected returns the permit once the new preview is set up. Every
     * click draws a fresh random transition type for each frame.
     */
    private View.OnClickListener transitionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            synchronized (PicEditActivity.this) {
                try {
                    boolean bRet = transitionLock.tryAcquire(1, 2000, TimeUnit.MILLISECONDS);
                    Log.i("test", "mSem.acquire() success bRet = " + bRet);
                    if (!bRet) {
                        Log.i("test", "mSem.acquire() timeout");
                        return;
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Log.i("test", "mSem.acquire() failed");
                    return;
                }
            }
            pbTransitionLoad.setVisibility(View.VISIBLE);
            hideTransitionGuide();
            // The pan of the shown picture is stored first, because the preview saves its frames
            // from the beans. With every picture deleted, none is shown.
            if (curSelected >= 0) {
                saveCurrentPoint();
            }
            rlTransitionEffect.setVisibility(View.VISIBLE);
            rlSingleImg.setVisibility(View.GONE);
            ivTransPreview.setVisibility(View.VISIBLE);
            randomizeTransitions();
            playTransitionPreview(v.getId());
        }
    };

    /**
     * Builds the preview for the clicked button from the frame paths and transitionTypes; the
     * scale preview uses only the first view, the others use both. The transitionIndex set here
     * later picks the effect class in addClip. Out-of-date frames are rendered in the background,
     * and the preview resumes after frame 0; otherwise the spinner hides and the previews resume
     * at once.
     */
    private void onTransitionSelected(int resId) {
        ivTransPreview.clearAnimation();
        ivTransPreviewSec.clearAnimation();
        switch (resId) {
            case R.id.rb_trans_scale: {
                ivTransPreviewSec.setVisibility(View.GONE);
                ScaleTransition transition = new ScaleTransition(activity, ivTransPreview, buildFramePaths(), transitionTypes);
                transition.start();
                ivTransPreview.setTransition(transition);
                transitionIndex = 0;
                break;
            }
            case R.id.rb_trans_tran: {
                ivTransPreviewSec.setVisibility(View.VISIBLE);
                TranslateTransition transition = new TranslateTransition(activity, transitionViews, buildFramePaths(), transitionTypes);
                transition.start();
                ivTransPreview.setTransition(transition);
                ivTransPreviewSec.setTransition(transition);
                transitionIndex = 1;
                break;
            }
            case R.id.rb_trans_gradient: {
                ivTransPreviewSec.setVisibility(View.VISIBLE);
                RotateTransition transition = new RotateTransition(activity, transitionViews, buildFramePaths(), transitionTypes);
                transition.start();
                ivTransPreview.setTransition(transition);
                ivTransPreviewSec.setTransition(transition);
                transitionIndex = 2;
                break;
            }
            case R.id.rb_trans_angle: {
                ivTransPreviewSec.setVisibility(View.VISIBLE);
                AngleTransition transition = new AngleTransition(activity, transitionViews, buildFramePaths(), transitionTypes);
                transition.start();
                ivTransPreview.setTransition(transition);
                ivTransPreviewSec.setTransition(transition);
                transitionIndex = 3;
                break;
            }
        }

        if (!allFramesReady) {
            preprocessFramesAsync();
        } else {
            Message message = messageHandler.obtainMessage();
            message.what = 4000;
            messageHandler.sendMessage(message);
            if (ivTransPreview.getTransition() != null) {
                ivTransPreview.getTransition().resume();
            }
            if (ivTransPreviewSec.getVisibility() == View.VISIBLE && ivTransPreviewSec.getTransition() != null) {
                ivTransPreviewSec.getTransition().resume();
            }
        }
        // Returns the permit taken in transitionClickListener.
        transitionLock.release();
        Log.i("test", "mSem.acquire() release");
    }


    /**
     * Holds the activity weakly, so pending messages do not keep it alive; a message arriving
     * after the activity is collected is dropped.
     */
    private static class MessageHandler extends Handler {
        WeakReference<PicEditActivity> activityRef;

        public MessageHandler(PicEditActivity activity) {
            activityRef = new WeakReference<PicEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PicEditActivity activity = activityRef.get();
            if (activity != null) {
                activity.onMessage(msg);
            }
        }
    }

    /**
     * Draws one type per frame: a random value in [0, 10), taken modulo 4 and truncated, gives
     * 0..3. Example: 7.3 → 3.3 → 3.
     */
    private void randomizeTransitions() {
        transitionTypes.clear();
        for (int i = 0; i < picPaths.size() - 1; i++) {
            transitionTypes.add((int) ((Math.random() * 10) % 4));
        }
    }
}
