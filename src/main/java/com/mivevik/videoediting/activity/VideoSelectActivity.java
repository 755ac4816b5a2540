package com.mivevik.videoediting.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.adapter.ScanResultDirAdapter;
import com.mivevik.videoediting.adapter.VideoGridAdapter;
import com.mivevik.videoediting.entites.TitleUrlBean;
import com.mivevik.videoediting.entites.VideoScanListBean;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.FileUtils2;
import com.mivevik.videoediting.util.VideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 选择本地视频进行编辑
 * </p>
 *
 */
public class VideoSelectActivity extends BaseActivity implements  Handler.Callback,View.OnClickListener {
    // 相机权限，录音权限，写外存权限，读外存权限
    private int cameraPermission = -1;
    /**
     * Counts the permissions still missing in onCreate. onRequestPermissionsResult compares the
     * number granted against it, so it must equal the size of the requested array.
     */
    private int recordAudioPermission = -1;
    private int writeStoragePermission = -1;
    private int readStoragePermission = -1;
    private int pendingPermissionCount = 0;

    @BindView(R.id.iv_camera_select_back)
    ImageView ivCameraSelectBack;
    @BindView(R.id.tv_camera_select_hint)
    TextView tvCameraSelectHint;
    @BindView(R.id.iv_camera_select_dropdown)
    ImageView ivCameraSelectDropdown;
    @BindView(R.id.gd_all_video)
    GridView gdAllVideo;
    @BindView(R.id.iv_pic_select_ok)
    ImageView ivPicSelectOk;
    @BindView(R.id.rl_video_head)
    RelativeLayout rlVideoHead;

    private ArrayList<TitleUrlBean> dirList = null;
    private HashMap<String, List<VideoScanListBean>> videosByDir;
    private ArrayList<VideoScanListBean> videoList;
    private VideoGridAdapter adapter = null;
    private Handler handler;
    private boolean allVideosGrouped = false;
    // Set on the UI thread when the scan's refresh arrives; until then the scan thread is still
    // filling scannedVideos, dirList and videosByDir.
    private boolean scanFinished = false;
    private ArrayList<VideoScanListBean> scannedVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_all_video);
        //初始化黄油刀
        ButterKnife.bind(this);
        // Below API 23, permissions are granted at install, so the only check is whether the
        // camera really opens. If it does not, the screen closes before anything is bound.
        if (Build.VERSION.SDK_INT < 23 && !isCameraUsable()) {
            AppUtils.showToastRes(getApplicationContext(), R.string.hint_permission);
            finish();
            return;
        }
        // 初始化权限
        cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        recordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissionList = new ArrayList<>();
        // 有权限返回的是0，没有的话返回的是-1
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
            pendingPermissionCount++;
        }
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
            pendingPermissionCount++;
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            pendingPermissionCount++;
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            pendingPermissionCount ++;
        }

        if (permissionList.size() > 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                Log.i("VideoSelectActivity", "request camera permission");
                // 1066 must match the case in onRequestPermissionsResult. Any other code falls
                // through to the superclass.
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1066);
            }

        } else {
            Log.i("VideoSelectActivity", "already have permission");
            setClickListeners();
            initVideoGrid();
        }
    }

    /**
     * Opens the default camera and applies its own parameters back to it. Returns true only when
     * open gave a camera and release succeeded. Exceptions from open or the parameters are
     * ignored, but a camera that did open is still released.
     */
    public boolean isCameraUsable() {
        boolean canUse = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
        }
        if (mCamera != null) {
            try {
                mCamera.release();
                canUse = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canUse;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1066: {
                // Counts granted results. If the request was cancelled, the arrays are empty, the
                // count stays 0, and the screen finishes.
                int grantedCount = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.i("VideoSelectActivity", "GRANTED permissions = " + permissions[i]);
                        grantedCount++;
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.i("VideoSelectActivity", "PERMISSION_DENIED permissions = " + permissions[i]);
                    }
                }

                // The grid starts only when every requested permission came back granted. One
                // denial shows the toast and closes the screen.
                if (grantedCount == pendingPermissionCount) {
                    // OK
                    Log.i("VideoSelectActivity", "permission ok");
                    setClickListeners();
                    initVideoGrid();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void setClickListeners() {
        ivCameraSelectBack.setOnClickListener(this);
        tvCameraSelectHint.setOnClickListener(this);
        ivCameraSelectDropdown.setOnClickListener(this);
    }

    private void initVideoGrid(){
        // The adapter wraps videoList itself, so the grid only shows changes to that list after
        // notifyDataSetChanged. The handler is created here, on the main thread, so every message
        // is handled on the UI thread.
        videosByDir = new HashMap<String, List<VideoScanListBean>>();
        dirList = new ArrayList<TitleUrlBean>();
        videoList = new ArrayList<>();
        adapter = new VideoGridAdapter(videoList,this);
        gdAllVideo.setAdapter(adapter);
        handler = new Handler(this);
        // 子线程，专门用来扫描视频
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanVideos();
                handler.sendEmptyMessage(4097);
            }
        }).start();

        // 跳转视频编辑界面
        gdAllVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("VideoSelectActivity", "position = " + position);
                Intent intent = new Intent(VideoSelectActivity.this, VideoClipActivity.class);
                // position indexes videoList, which holds either all videos or only the chosen
                // folder's videos.
                intent.putExtra(VideoUtil.videoPath, videoList.get(position).getPath());
                boolean topicSelected = false;
                String topicId = null;
                String topicTitle = null;
                if (topicSelected && topicId != null) {
                    intent.putExtra("topic_id", topicId);
                    intent.putExtra("topic_title", topicTitle);
                }
                VideoSelectActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 4097 refreshes the grid. 4098 switches folder, with arg1 as an index into dirList.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.i("VideoSelectActivity","msg.what = " + msg.what);
        switch (msg.what) {
            case 4097:
                // The scan's videos join the grid's list here, on the UI thread.
                if (!scanFinished) {
                    scanFinished = true;
                    videoList.addAll(scannedVideos);
                }
                if (videoList == null || videoList.size() == 0) {
                    // TODO 手机里面没有视频，界面显示做啥？
                    Log.i("VideoSelectActivity", "no video in you phone");
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 4098:
                String dirPath = dirList.get(msg.arg1).title;
                Log.i("VideoSelectActivity","dirPath = " + dirPath);
                videoList.clear();
                // Index 0 is the "all videos" entry only once the scan has grouped videos. The
                // list is rebuilt from every group in HashMap order, which need not match the
                // newest-first scan order.
                if (msg.arg1 == 0 && allVideosGrouped) {
                    Iterator<Map.Entry<String, List<VideoScanListBean>>> it = videosByDir.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, List<VideoScanListBean>> entry = it.next();
                        List<VideoScanListBean> value = entry.getValue();
                        videoList.addAll(value);
                    }
                    tvCameraSelectHint.setText(getResources().getString(R.string.tool_videoseltitle));
                } else {
                    // Looks up the group by folder name, the same key the scan used.
                    videoList.addAll(videosByDir.get(dirPath));
                    tvCameraSelectHint.setText(dirPath);
                }
                // Refreshes through the handler, the same path the scan uses when it finishes.
                handler.sendEmptyMessage(4097);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera_select_hint:
            case R.id.iv_camera_select_dropdown:// 选择视频文件夹
                // The folders show once the scan finishes, and not when no video passes the
                // filters.
                if (!scanFinished || dirList == null || dirList.size() == 0) {
                    AppUtils.showToastRes(this, R.string.no_video_datas);
                } else {
                    showDirectoryPopup(rlVideoHead);
                }
                break;
            case R.id.iv_camera_select_back:
                Log.i("VideoSelectActivity", "back clicked");
                onBackPressed();
                break;
        }
    }

    private void showDirectoryPopup(View view) {
        // The arrow and back icons change while the popup is open. The dismiss listener sets them
        // again on close.
        ivCameraSelectDropdown.setImageResource(R.mipmap.ic_arrow_drop_up_black_24dp);
        ivCameraSelectBack.setImageResource(R.mipmap.icon_back_black);
        ScanResultDirAdapter dirAdapter = new ScanResultDirAdapter(this.dirList, this);
        View dirsView = getLayoutInflater().inflate(R.layout.pop_video_dirs_select, null);
        final ListView dirsLv = (ListView) dirsView.findViewById(R.id.lv_video_scan_result_dirs);
        dirsLv.setAdapter(dirAdapter);
        final PopupWindow popupWindow = new PopupWindow(dirsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimBottom);

        popupWindow.setFocusable(true);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // On older platform versions a popup dismisses on outside touch or back only when it has a
        // background drawable. Together with focusable, this lets it close that way.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view, 0, 0);

        /**
         * 弹窗关闭时恢复箭头和返回图标
         */
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivCameraSelectDropdown.setImageResource(R.mipmap.ic_arrow_drop_down_black_24dp);
                ivCameraSelectBack.setImageResource(R.mipmap.icon_tool_close_black);
            }
        });

        dirsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is passed as arg1 and indexes dirList, where 0 is the "all videos"
                // entry.
                popupWindow.dismiss();
                Log.i("VideoSelectActivity", "position = " + position);
                Message msg = new Message();
                msg.what = 4098;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * <p/>
     * 扫描本地视频，这里的条件还是有的，扫描整个外部存储目录
     */
    public void scanVideos() {
        ContentResolver contentResolver = getContentResolver();

        String videoPath;
        String videoDuration;
        String[] videoProjection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};
        // Sorted newest-modified first, so each folder's first video and scannedVideos.get(0) are
        // the most recent qualifying files.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor != null && cursor.getCount() != 0) {
            Log.i("VideoSelectActivity", "cursor.getCount() = " + cursor.getCount());
            if (cursor != null && cursor.moveToFirst()) {
                int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                do {
                    videoPath = cursor.getString(pathColumn);
                    // Only paths ending in lowercase ".mp4" are kept.
                    if (videoPath.endsWith(".mp4")) {
                        File file = new File(videoPath);
                        long fSize;
                        try {
                            fSize = FileUtils2.getFileSize(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A file whose size cannot be read is skipped.
                            continue;
                        }
                        // Skips files under 100 * 1024 = 102400 bytes and videos under 2000 ms.
                        if (fSize < 100 * 1024) {
                            // 文件太小
                            continue;
                        } else if (cursor.getLong(durationColumn) < 2 * 1000) {
                            //时长太短
                            continue;
                        }
                        // Whole seconds, truncated: 2999 ms gives "2".
                        videoDuration = String.valueOf(cursor.getLong(durationColumn) / 1000);
                        Log.i("VideoSelectActivity", "videoPath:duration = " + videoPath + ":" + videoDuration);
                        VideoScanListBean vscanBean = new VideoScanListBean(videoPath, videoDuration);
                        scannedVideos.add(vscanBean);

                        // 生成文件夹列表
                        String dirPath;
                        // The group key is only the parent folder's name. /a/Camera/x.mp4 and
                        // /b/Camera/y.mp4 both go under "Camera".
                        dirPath = new File(videoPath).getParentFile().getName();
                        Log.i("VideoSelectActivity", "dirPath = " + dirPath);
                        if (!videosByDir.containsKey(dirPath)) {
                            Log.i("VideoSelectActivity", " add dirPath = " + dirPath);
                            // 新的文件夹名，加入文件夹列表并新建视频列表
                            dirList.add(new TitleUrlBean(dirPath, videoPath));
                            List<VideoScanListBean> vscanBeanList = new ArrayList<VideoScanListBean>();
                            vscanBeanList.add(vscanBean);
                            videosByDir.put(dirPath, vscanBeanList);
                        } else {
                            // 老的文件名，直接添加视频到老列表
                            videosByDir.get(dirPath).add(vscanBean);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            // 填充一下TitleUrlBean，里面的定制数据
            if (scannedVideos.size() > 0) {
                for (int i = 0; i < dirList.size(); i++) {
                    dirList.get(i).index = videosByDir.get(dirList.get(i).title).size();
                }
                // Tells handleMessage that dirList index 0 is now the "all videos" entry.
                allVideosGrouped = true;
                dirList.add(0, new TitleUrlBean(getResources().getString(R.string.All_Videos), scannedVideos.get(0).getPath()));
                dirList.get(0).index = scannedVideos.size();
            }
        } else {
            Log.i("VideoSelectActivity", "no video!");
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
