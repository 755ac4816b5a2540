/*
 * Lists saved video drafts in a pull-to-refresh list and lets the user open one for editing or
 * delete it. onCreate first checks the camera, audio and storage permissions and asks for any that
 * are missing. The list, listeners and status bar are set up only once all are held, either at
 * once or from onRequestPermissionsResult. Loading and deleting go through DraftQueryHandler, an
 * AsyncQueryHandler that runs provider calls on a worker thread and hands results to
 * handleQueryResult and handleDeleteResult, told apart by token: 1 for the query, 2 and 3 for
 * deletes.
 */
package com.mivevik.videoediting.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.adapter.VideoDraftAdapter;
import com.mivevik.videoediting.adapter.decoration.GridDividerDecoration;
import com.mivevik.videoediting.entites.LocalVideo;
import com.mivevik.videoediting.provider.DraftContract;
import com.mivevik.videoediting.util.AnalyticsTracker;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.Preferences;
import com.mivevik.videoediting.util.VideoUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the adapter's listener, so row taps and delete requests come back through
 * onItemClick and onItemDelete.
 */
public class VideoDraftActivity extends BaseActivity implements VideoDraftAdapter.VideoDraftListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tv_no_data)
    TextView mNoDataTv;
    @BindView(R.id.root_view)
    View mRootView;
    /**
     * Edit-mode toggle; its checked state follows the adapter's multi-select mode, and its
     * background alpha is set to 50 when there are no drafts and to 100 when there are.
     */
    @BindView(R.id.activity_drafts_switch1)
    ToggleButton radioButton;
    @BindView(R.id.layout_no_data)
    View mNoDataLayout;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Created in onCreate on the main thread, so its completion callbacks are delivered on that
     * thread too.
     */
    private DraftQueryHandler queryHandler;
    /**
     * Created on the first delete and reused for later ones.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until initRecyclerView runs, which happens only after every requested permission
     * is held.
     */
    private VideoDraftAdapter adapter;

    /**
     * Hold checkSelfPermission results filled in onCreate; they start as denied and are read only
     * there to build the request list.
     */
    private int cameraPermission = PackageManager.PERMISSION_DENIED;
    private int recordAudioPermission = PackageManager.PERMISSION_DENIED;
    private int writeStoragePermission = PackageManager.PERMISSION_DENIED;
    private int readStoragePermission = PackageManager.PERMISSION_DENIED;

    /**
     * Number of permissions put into the request. onRequestPermissionsResult goes on only if
     * exactly this many come back granted. For example, if camera and audio are missing this is 2,
     * and two grants give grantedCount == 2.
     */
    private int pendingPermissionCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_draft);
        ButterKnife.bind(this);
        // The handler exists before any setup path runs, so the first query started from
        // initRecyclerView always has it.
        queryHandler = new DraftQueryHandler(getContentResolver(), this);

        // From API 23 on, permissions are checked at run time; below that the screen goes on only
        // if the default camera can actually be opened, and otherwise shows a hint and finishes.
        if (Build.VERSION.SDK_INT >= 23 || checkCameraAvailable()) {
            cameraPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            recordAudioPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            writeStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            readStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Collects only the permissions not yet held, counting each one in
            // pendingPermissionCount for the comparison in onRequestPermissionsResult.
            List<String> pendingRequestPermissions = new ArrayList<>();
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                pendingRequestPermissions.add(Manifest.permission.CAMERA);
                pendingPermissionCount += 1;
            }
            if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                pendingRequestPermissions.add(Manifest.permission.RECORD_AUDIO);
                pendingPermissionCount += 1;
            }
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                pendingRequestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                pendingPermissionCount += 1;
            }
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                pendingRequestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                pendingPermissionCount += 1;
            }

            if (pendingRequestPermissions.size() > 0) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Log.i("VideoDraftActivity", "request camera permission");
                    // 1066 is the request code matched in onRequestPermissionsResult; the screen
                    // stays without a list or listeners until that callback runs.
                    requestPermissions(pendingRequestPermissions.toArray(new String[pendingRequestPermissions.size()]), 1066);
                }
            } else {
                Log.i("VideoDraftActivity", "already have permission");
                // Nothing is missing, so setup runs immediately without a round trip through the
                // permission dialog.
                initRecyclerView();
                setListeners();
                setStatusBarColor(R.color.colorPrimaryDark);

            }
        } else {
            AppUtils.showToastRes(getApplicationContext(), R.string.hint_permission);
            finish();
        }


    }

    /**
     * Needs adapter to exist already, because the toggle listener writes adapter.menuOpen.
     */
    private void setListeners() {
        radioButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                //两种状态.
                if (isChecked == true) {
                    // Checking turns on multi-select and sends an analytics event; unchecking
                    // turns it off. setDraftMode then calls setChecked with the same value, which
                    // does not fire this listener again because the state is unchanged.
                    adapter.menuOpen = true;
                    setDraftMode(true);
                    AnalyticsTracker.sendEvent("CaoGaoXiang", "DingBu", "BianJiMoShi");

                } else {
                    adapter.menuOpen = false;
                    setDraftMode(false);
                }
            }
        });

        //返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the arrow first leaves edit mode, exactly like the
                // back key.
                onBackPressed();
            }
        });

    }

    //状态栏颜色改变
    public void setStatusBarColor(int parseColor) {
        // On KitKat and later the status bar is made translucent and a plain view of the status
        // bar's height, filled with the given color resource, is added to the decor view to show
        // behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The height is read from the platform's status_bar_height dimension resource, looked
            // up by name.
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = getResources().getDimensionPixelSize(identifier);
            View view = new View(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            view.setLayoutParams(layoutParams);
            //  通过Window来设置状态栏颜色
            view.setBackgroundColor(getResources().getColor(parseColor));
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(view);
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            // fitsSystemWindows on the layout root (the first child of the content frame) pads it
            // by the status bar height, so content is not drawn under the colored strip.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);

        }
    }

    private void initRecyclerView() {
        // Starts empty; rows arrive when the first query completes.
        adapter = new VideoDraftAdapter(this, new ArrayList<LocalVideo>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        final GridDividerDecoration decoration = new GridDividerDecoration(3);
        // 2 dp is converted to pixels for the screen's density before being used as the divider
        // size.
        decoration.setDividerSize(AppUtils.dpToPx(this, 2.0F));
        decoration.setColor(getResources().getColor(R.color.base_bg_color));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setHasFixedSize(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        // Waits for the first layout pass so the spinner is shown on a measured view before the
        // initial load.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the initial load run once, not on every later
                // layout pass.
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mSwipeRefreshLayout.setRefreshing(true);
                // setRefreshing(true) only shows the spinner and does not call the refresh
                // listener, so the query is started by hand.
                refreshListener.onRefresh();
            }
        });
        mNoDataTv.setText(R.string.edited_videos_save_here);
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when
     * initRecyclerView registers it and the layout callback calls it.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            queryDrafts();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1066: {
                // Counts grants in the returned arrays; if they come back empty the count stays 0,
                // and since a request is made only when at least one permission is missing, the
                // screen finishes.
                int grantedCount = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedCount++;
                        Log.i("VideoDraftActivity", "GRANTED permissions = " + permissions[i]);

                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.i("VideoDraftActivity", "PERMISSION_DENIED permissions = " + permissions[i]);
                    }
                }
                // Setup goes on only if every requested permission was granted; for example, with
                // camera and audio missing pendingPermissionCount is 2, so one grant and one
                // denial gives 1 and the activity shows the hint and closes.
                if (grantedCount == pendingPermissionCount) {
                    Log.i("VideoDraftActivity", "permission ok");
                    initRecyclerView();
                    setListeners();
                    setStatusBarColor(R.color.colorPrimaryDark);


                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.hint_permission));
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Probes the camera by opening it and writing back its own parameters. Any exception,
     * including the null pointer when Camera.open() finds no back-facing camera, leaves camera
     * null and returns false. If open succeeded, even when the parameter round trip then throws,
     * the camera is released at once and true is returned only if that release succeeds.
     */
    public boolean checkCameraAvailable() {
        boolean isCameraAvailable = false;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            camera.setParameters(params);
        } catch (Exception e) {
        }
        if (camera != null) {
            try {
                camera.release();
                isCameraAvailable = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCameraAvailable;
    }

    private void queryDrafts() {
        // These column names are read back by name in handleQueryResult; rows come newest first by
        // createtime.
        String[] projection = {"_id", "name", "duration", "createtime", "path"};
        // Token 1 marks this as the draft list query for handleQueryResult; no cookie is passed.
        queryHandler.startQuery(1, null, DraftContract.Draft.contentUri, projection, null, null, "createtime desc");
    }

    private void handleQueryResult(int token, Object cookie, Cursor cursor) {
        if (token == 1) {
            //查询草稿箱
            mSwipeRefreshLayout.setRefreshing(false);
            // A null or empty cursor shows the empty-state layout, dims the toggle and unchecks
            // it, which leaves edit mode through its listener if it was on, and stores false under
            // key_draft_notification.
            if (cursor == null || cursor.getCount() == 0) {
                mNoDataLayout.setVisibility(View.VISIBLE);
                radioButton.getBackground().setAlpha(50);
                radioButton.setChecked(false);
                Preferences.put(getApplicationContext(), "key_draft_notification", false);
            } else {
                // Drafts exist, so the preference flag is set to true before the rows are copied
                // into LocalVideo objects.
                Preferences.put(getApplicationContext(), "key_draft_notification", true);
                int idIndex = cursor.getColumnIndex("_id");
                int projectNameIndex = cursor.getColumnIndex("name");
                int durationIndex = cursor.getColumnIndex("duration");
                int createTimeIndex = cursor.getColumnIndex("createtime");
                int videPathIndex = cursor.getColumnIndex("path");
                List<LocalVideo> videos = new ArrayList<>();
                // A fresh cursor sits before the first row, so moveToNext visits every row; the
                // cursor is closed by DraftQueryHandler after this method returns.
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idIndex);
                    String projectName = cursor.getString(projectNameIndex);
                    int duration = cursor.getInt(durationIndex);
                    int createTime = cursor.getInt(createTimeIndex);
                    String videoPath = cursor.getString(videPathIndex);
                    LocalVideo video = new LocalVideo();
                    video.setId(id);
                    video.setName(projectName);
                    video.setDuration(duration);
                    video.setCreateTime(createTime);
                    video.setVideoPath(videoPath);
                    videos.add(video);
                }
                mNoDataLayout.setVisibility(View.GONE);
                radioButton.getBackground().setAlpha(100);
                adapter.setData(videos, -101);
            }
        }
    }

    /**
     * The file is removed before the provider row. If the file is already gone, the list entry is
     * removed at once and the provider row is deleted with a token that handleDeleteResult ignores.
     */
    private void deleteDraft(LocalVideo video) {
        int vid = video.getId();
        String videoPath = video.getVideoPath();
        // If File.delete() returns false, neither the provider row nor the list entry is touched;
        // only the progress dialog is hidden and the error shown.
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            if (videoFile.delete()) {
                // The draft id is passed as the cookie, boxed to Integer, and handleDeleteResult
                // casts it back to find the list entry to remove.
                queryHandler.startDelete(2, vid, DraftContract.Draft.contentUri, "_id=" + vid, null);
            } else {
                hideProgress();
                AppUtils.showToastRes(getApplicationContext(), R.string.delete_failed);
            }
        } else {
            queryHandler.startDelete(3, vid, DraftContract.Draft.contentUri, "_id=?", new String[]{String.valueOf(vid)});
            // This path does not wait for the provider: the dialog is dismissed and the list
            // updated right away, with the same empty-state handling as handleDeleteResult.
            hideProgress();
            adapter.removeItemById(vid);
            if (adapter.getItemCount() <= 0) {
                mNoDataLayout.setVisibility(View.VISIBLE);
                radioButton.getBackground().setAlpha(50);
                radioButton.setChecked(false);
                Preferences.put(getApplicationContext(), "key_draft_notification", false);
            }
        }
    }

    private void handleDeleteResult(int token, Object cookie, int result) {
        if (token == 2) {
            hideProgress();
            // result is the number of rows the provider deleted; 0 is reported as a failure and
            // the list entry stays, even though the video file has already been removed.
            if (result > 0) {
                int vid = (Integer) cookie;
                adapter.removeItemById(vid);
                // Removing the last entry switches the screen to the same empty state as an empty
                // query result.
                if (adapter.getItemCount() <= 0) {
                    mNoDataLayout.setVisibility(View.VISIBLE);
                    radioButton.getBackground().setAlpha(50);
                    radioButton.setChecked(false);
                    Preferences.put(getApplicationContext(), "key_draft_notification", false);
                }
            } else {
                AppUtils.showToastRes(getApplicationContext(), R.string.delete_failed);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setDraftMode(boolean isOpen) {
        // notifyDataSetChanged rebinds every row so each one picks up the new multi-select state.
        adapter.setMultiSelectable(isOpen);
        adapter.notifyDataSetChanged();
        if (isOpen) {
            radioButton.setChecked(isOpen);
        } else {
            radioButton.setChecked(isOpen);
        }
    }

    private void showDeleteProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.deleting));
            progressDialog.setIndeterminate(true);
        }
        // Not shown while the activity is finishing, and not shown a second time if it is already
        // up.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // Does nothing if no delete has run yet or the dialog is already gone, so every delete
        // path can call it without checks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With multi-select on, back only leaves that mode; the next press returns RESULT_OK to
        // the caller and closes the screen.
        if (adapter.isMultiSelectable()) {
            adapter.menuOpen = false;
            setDraftMode(false);
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        LocalVideo video = adapter.getItem(position);
        Intent intent = new Intent(this, VideoEditActivity.class);
        // The editor receives the draft's file path under the key VideoUtil.videoPath.
        intent.putExtra(VideoUtil.videoPath, video.getVideoPath());
        startActivity(intent);

        AnalyticsTracker.sendEvent("CaoGaoXiang", "NeiRong", "BianJi");
    }

    @Override
    public void onItemDelete(View view, int position) {
        if (position >= 0) {
            LocalVideo item = adapter.getItem(position);
            // The dialog is shown before deleteDraft because two of its paths dismiss it before
            // returning.
            showDeleteProgress();
            deleteDraft(item);
            AnalyticsTracker.sendEvent("CaoGaoXiang", "NeiRong", "ShanChu");
        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so pending provider calls do
     * not keep a closed screen in memory; results that arrive once the activity is gone or
     * finishing are dropped.
     */
    private static class DraftQueryHandler extends AsyncQueryHandler {

        private WeakReference<VideoDraftActivity> activityRef;

        public DraftQueryHandler(ContentResolver cr, VideoDraftActivity activity) {
            super(cr);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            VideoDraftActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.handleQueryResult(token, cookie, cursor);
            }
            // The rows have been copied out, or are dropped: the cursor is done with either way.
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            // There is nothing to release here, unlike onQueryComplete; the deleted row count goes
            // straight to handleDeleteResult.
            super.onDeleteComplete(token, cookie, result);
            VideoDraftActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.handleDeleteResult(token, cookie, result);
            }

        }
    }
}
