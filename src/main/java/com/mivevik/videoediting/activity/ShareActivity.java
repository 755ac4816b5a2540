/*
 * Shows a square, looping preview of the video whose path arrives in the launching intent, and
 * offers buttons that pass that path to share helpers, copy the file into the app's video folder,
 * or go back to the main screen. onCreate binds the views, sizes the preview cover to the screen
 * width, starts the player, routes every button to the single onClick, and then tints the status
 * bar. onPause records the position and pauses, onResume restarts from the start, and onStop stops
 * playback. Tapping the cover pauses playback and shows the play button; tapping that button
 * restarts from zero and hides it again.
 */
package com.mivevik.videoediting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.ActivityStack;
import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AnalyticsTracker;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.ShareUtils;
import com.mivevik.videoediting.util.VideoUtil;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener{
    @BindView(R.id.activity_rl_big_show)
     RelativeLayout videoCover;
    @BindView(R.id.activity_share_play_im)
     ImageView mPlay;
    @BindView(R.id.layout_share_iv_back)
     TextView back;
    @BindView(R.id.layout_share_iv_backs)
     TextView backs;

    @BindView(R.id.activity_layout_share_facebook)
     ImageView facebook;
    @BindView(R.id.activity_layout_share_instragm)
     ImageView instragm;
    @BindView(R.id.activity_layout_share_youtube)
     ImageView youtube;
    @BindView(R.id.activity_layout_share_whatsapp)
     ImageView whatsapp;
    @BindView(R.id.activity_layout_share_messager)
     ImageView messager;
    @BindView(R.id.activity_layout_share_mideo)
     ImageView mideo;
    @BindView(R.id.activity_layout_share_derive)
     ImageView derive;
    @BindView(R.id.activity_layout_share_more)
     ImageView more;


    @BindView(R.id.activity_video_preview)
     VideoView mPreview;

    /**
     * Read once from the intent extra keyed by VideoUtil.videoPath; it stays null if the extra is
     * absent. It is passed unchanged to every share helper and to the gallery copy.
     */
    public  String videoPath    ;
    /**
     * Set in onPause from the player's current position in milliseconds.
     */
    public int          playbackPosition;

    /**
     * On API 19 and later, makes the status bar translucent and adds a view of status-bar height
     * in the given colour to the decor view, so that colour shows through the bar. It then sets
     * fitsSystemWindows on the content root's first child so the layout is padded below the bar
     * rather than drawn under it. Below API 19 nothing changes. This must run after
     * setContentView, because getChildAt(0) needs the inflated layout.
     */
    public void setStatusBarColor(int id) {
        /* 设置状态栏底色颜色 */
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //获取状态栏高度的资源id
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = getResources().getDimensionPixelSize(resourceId);

            View statusBarView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result);
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(getResources().getColor(id));
            ((ViewGroup) getWindow().getDecorView()).addView(statusBarView);

            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Binding must come first, because every following step reads fields that ButterKnife
        // fills here.
        ButterKnife.bind(this);
        adjustCoverSize();
        initPlayer();
        bindClickListeners();
        setStatusBarColor(R.color.colorPrimaryDark);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Starting and then seeking to 0 means each return to the screen replays from the
        // beginning, including the first display after onCreate.
        mPreview.start();
        mPreview.seekTo(0);
    }
    @Override
    protected void onStop() {
        mPreview.stopPlayback();
        super.onStop();
    }
    @Override
    protected void onPause() {
        // The player is paused after its position is read, so the saved value matches the paused
        // frame.
        playbackPosition = mPreview.getCurrentPosition();
        mPreview.pause();
        super.onPause();
    }

    private void adjustCoverSize() {
        ViewGroup.LayoutParams params = videoCover.getLayoutParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Width and height both take the display width in pixels, which makes the cover square.
        // For example, a 1080-pixel-wide display gives a 1080×1080 cover.
        params.width = params.height = wm.getDefaultDisplay().getWidth();
        videoCover.setLayoutParams(params);
    }

    private void initPlayer() {
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra(VideoUtil.videoPath);
        }
        // The path is used as given. A null path from a missing extra reaches the VideoView
        // unchanged.
        mPreview.setVideoPath(videoPath);
        mPreview.requestFocus();
        mPreview.start();
        // Looping is turned on only once the media is prepared. From then on, the preview repeats
        // until it is paused or stopped.
        mPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
    }

    /**
     * All buttons share this activity as their listener, so adding a button needs both a line here
     * and a case in onClick keyed by its view id.
     */
    private void bindClickListeners() {
        videoCover.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        back.setOnClickListener(this);

        facebook.setOnClickListener(this);
        instragm.setOnClickListener(this);
        youtube.setOnClickListener(this);
        whatsapp.setOnClickListener(this);
        messager.setOnClickListener(this);
        mideo.setOnClickListener(this);
        derive.setOnClickListener(this);
        more.setOnClickListener(this);

        backs.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // After the cover is tapped, it is made unclickable so that further taps do nothing
            // until the play button restores it.
            case R.id.activity_rl_big_show:
                mPlay.setVisibility(View.VISIBLE);
                videoCover.setClickable(false);
                mPreview.pause();
                break;
            case R.id.activity_share_play_im:
                // Resumes and rewinds to 0, so a paused preview always restarts from the beginning
                // instead of continuing.
                mPreview.start();
                mPreview.seekTo(0);
                videoCover.setClickable(true);
                mPlay.setVisibility(View.GONE);
                break;
            case R.id.layout_share_iv_back:
                onBackPressed();
                break;
            case R.id.layout_share_iv_backs:
                // Closes every activity tracked by ActivityStack, then opens MainActivity.
                // finish() also ends this one.
                AnalyticsTracker.sendEvent("ShiPinFaBu","DiBu","ShouYeAnLiou");
                ActivityStack.getInstance().finishAll();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.activity_layout_share_facebook:
                ShareUtils.shareToFacebook(this,videoPath);
                AnalyticsTracker.sendEvent("ShiPinFaBu","DiBu","Facebook");
                break;
            case R.id.activity_layout_share_instragm:
                ShareUtils.shareToInstagram(this,videoPath);
                AnalyticsTracker.sendEvent("ShiPinFaBu","DiBu","Instagram");
                break;
            case R.id.activity_layout_share_youtube:
                ShareUtils.shareToYoutube(this,videoPath);
                AnalyticsTracker.sendEvent("ShiPinFaBu","DiBu","Youtube");
                break;
            case R.id.activity_layout_share_whatsapp:
                ShareUtils.shareToWhatsapp(this,videoPath);
                AnalyticsTracker.sendEvent("ShiPinFaBu","DiBu","Whatsapp");
                break;
            case R.id.activity_layout_share_messager:
                ShareUtils.shareToMessenger(this,videoPath);
                AnalyticsTracker.sendEvent("ShiPinFaBu","DiBu","Messager");
                break;
            case R.id.activity_layout_share_mideo:
                ShareUtils.shareToMideo(this,videoPath);
                AnalyticsTracker.sendEvent("ShiPinFaBu","DiBu","Mideo");
                break;
            case R.id.activity_layout_share_derive:
                // The copy runs synchronously on the UI thread, and the toast appears as soon as
                // the call returns.
                saveVideoToGallery(videoPath);
                AnalyticsTracker.sendEvent("ShiPinFaBu","DiBu","Save");
                AppUtils.showToast(getApplicationContext(),getResources().getString(R.string.video_export_hint));
                break;
            case R.id.activity_layout_share_more:
                ShareUtils.shareToMore(this,videoPath);
                AnalyticsTracker.sendEvent("ShiPinFaBu","DiBu","GengDuo");
                break;

        }
    }

    /**
     * Copies the file into AppPaths.VIDEO_DIR under a name made from the current time in
     * milliseconds plus ".mp4", for example VIDEO_DIR + "123456789.mp4". The name is built by
     * plain concatenation, so VIDEO_DIR must end with a separator. It then broadcasts a
     * media-scanner request so that other apps can list the new file.
     */
    private void saveVideoToGallery(String filePath) {
        File folder = new File(AppPaths.VIDEO_DIR);
        if (!folder.exists() || !folder.isDirectory()) {
            // mkdir creates only the last directory level, and its boolean result is not checked.
            folder.mkdir();
        }
        String fileDestination = AppPaths.VIDEO_DIR + System.currentTimeMillis() + ".mp4";
        VideoUtil.copyFile(filePath, fileDestination);

        Intent intent =
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        Uri contentUri = Uri.fromFile(new File(fileDestination));
        intent.setData(contentUri);
        getApplicationContext().sendBroadcast(intent);
    }
}
