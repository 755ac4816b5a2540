/*
 * Lets the user pick 5 to 15 JPEG pictures from the device's image store, scales the chosen ones
 * in the background and passes both the scaled copies and the originals to PicEditActivity. After
 * the permission check, initAdapters starts a background scan whose results reach the main thread
 * through the shared Handler. The same Handler carries folder choices from the popup, and progress
 * and completion from the compression thread. The grid adapter owns the selection, while the
 * horizontal strip shows selectedPaths, a list the activity shares with PicSelAdapter. Returning
 * cancelled from the editor trims the selection to the paths sent back.
 */
package com.mivevik.videoediting.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.adapter.PicSelAdapter;
import com.mivevik.videoediting.adapter.PicSelectGridAdapter;
import com.mivevik.videoediting.adapter.ScanResultDirAdapter;
import com.mivevik.videoediting.adapter.SpaceItemDecoration;
import com.mivevik.videoediting.entites.PicSelectShowBean;
import com.mivevik.videoediting.entites.TitleUrlBean;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.FileUtils2;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.widget.TasksProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PicSelActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PicSelAdapter.OnItemDeleteListener
{
    @BindView(R.id.iv_camera_select_back)
    ImageView ivCameraSelectBack;
    @BindView(R.id.tv_camera_select_hint)
    TextView   tvCameraSelectHint;
    @BindView(R.id.tv_next)
    TextView     tvNext;
    @BindView(R.id.rl_head_select_path)
    RelativeLayout rlHeadSelectPath;
    @BindView(R.id.gd_all_pic)
    GridView gdAllPic;
    @BindView(R.id.rv_pic_item_edit)
    RecyclerView     rvPicItemEdit;
    @BindView(R.id.rl_footer_pic_select)
    LinearLayout rlFooterPicSelect;
    @BindView(R.id.iv_camera_select_dropdown)
    ImageView  ivCameraSelectDropdown;
    /**
     * Set each time the progress dialog is shown, and takes the per-picture percentages carried by
     * message 2000.
     */
    private TasksProgressView progressView;

    /**
     * Folder entries for the popup, filled on the main thread once the scan ends; when any picture
     * was found, position 0 is the all-pictures entry.
     */
    private ArrayList<TitleUrlBean> dirInfos = null;
    private PicSelectGridAdapter picGridAdapter;

    /**
     * Display width in pixels, passed to VideoUtil.scaleImage for each compressed copy; it is read
     * right after the scan thread is started.
     */
    private int    screenWidth;
    private Handler             handler;
    private Activity            activity;
    private boolean hasBeenInit = false;
    private AlertDialog      progressDialog;
    /**
     * Maps a folder name to its picture paths, newest first; it is keyed by the parent folder's
     * name only, so folders with the same name in different places share one list.
     */
    private HashMap<String, List<String>> dirPicMap;
    private PicSelAdapter                 selectedAdapter;
    /**
     * The same list instance that PicSelAdapter displays, so removing from it here changes the
     * strip once the adapter is notified.
     */
    private ArrayList<String>             selectedPaths;
    /**
     * Backing list of the grid; a folder change clears and refills it in place so the adapter
     * keeps its reference.
     */
    private ArrayList<String>             picScanResults;
    /**
     * Written by the scan thread when at least one picture was found; tells message 4098 whether
     * position 0 means every folder.
     */
    private boolean                       hasAllPicsEntry = false;
    /**
     * Each of these is -1 until onCreate stores the checkSelfPermission result.
     */
    private int                           cameraPermission       = -1;
    private int                           recordAudioPermission  = -1;
    private int                           writeStoragePermission = -1;
    private int                           readStoragePermission  = -1;
    /**
     * Number of permissions asked for; onRequestPermissionsResult needs exactly this many grants
     * to go on.
     */
    private int                           requestedPermissionCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pics_select);
        ButterKnife.bind(this);
        // Below Android M there are no runtime permissions, so the only check is whether the
        // camera can really be opened; if it can't, the activity closes.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M && !hasCamera()){
            AppUtils.showToastRes(getApplicationContext(),R.string.hint_permission);
            finish();
        }
        else {
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            recordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            readStoragePermission=ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissionLists = new ArrayList<>();
            // Each missing permission is added to the request and counted; for example, with
            // camera and read storage missing, the request holds two permissions and two grants
            // are needed.
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionLists.add(Manifest.permission.CAMERA);
                requestedPermissionCount++;
            }
            if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                permissionLists.add(Manifest.permission.RECORD_AUDIO);
                requestedPermissionCount++;
            }
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestedPermissionCount++;
            }
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissionLists.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                requestedPermissionCount++;
            }

            if (permissionLists.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.i("PicSelActivity", "request camera permission");
                    // Views and adapters are set up only in the result callback, once every
                    // requested permission is granted.
                    requestPermissions(permissionLists.toArray(new String[permissionLists.size()]), 1066);
                }
            } else {
                Log.i("PicSelActivity", "already have permission");
                // Nothing needs requesting, so set-up runs at once.
                initViews();
                initAdapters();
            }
        }
    }

    /**
     * Opens the default camera and reads then writes back its parameters to prove it works, then
     * releases it. Returns true only when opening succeeded and release did not throw; any failure
     * while opening leaves mCamera null and gives false.
     */
    public boolean hasCamera(){
        Camera mCamera = null;
        boolean hascamera  = false;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
        }
        if (mCamera != null) {
            try {
                mCamera.release();
                hascamera = true;
            } catch (Exception e) {
                hascamera = false;
                e.printStackTrace();
            }
        }
        return hascamera;
    }

    /**
     * 动态获取权限的回调接口
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case 1066:
                // Counts grants across the returned arrays; any denial makes okCount smaller than
                // requestedPermissionCount and closes the activity, and so does an interrupted
                // request, which returns empty arrays.
                int okCount = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.i("PicSelActivity", "GRANTED permissions = " + permissions[i]);
                        okCount++;
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.i("PicSelActivity", "PERMISSION_DENIED permissions = " + permissions[i]);
                    }
                }
                if (okCount == requestedPermissionCount) {
                    Log.i("PicSelActivity", "permission ok");
                    initViews();
                    initAdapters();
                } else {
                    AppUtils.showToast(PicSelActivity.this, getResources().getString(R
                            .string.hint_permission));
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }

    private void initViews()
    {

        tvCameraSelectHint.setText(R.string.pic_sel_hint);
        ivCameraSelectDropdown.setOnClickListener(this);
        tvCameraSelectHint.setOnClickListener(this);

        ivCameraSelectBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    /**
     * Creates the shared Handler and the empty lists that every later step uses, wires the strip
     * and grid adapters to them, prepares the progress dialog and then starts the scan. The lists
     * and handler must exist before loadAllPics, whose thread posts into them.
     */
    private void initAdapters()
    {
        handler = new Handler(this);
        dirPicMap = new HashMap<>();
        selectedPaths = new ArrayList<>();
        picScanResults = new ArrayList<>();
        dirInfos = new ArrayList<>();
        activity = this;

        selectedAdapter = new PicSelAdapter(PicSelActivity.this, selectedPaths);
        rvPicItemEdit.setAdapter(selectedAdapter);
        rvPicItemEdit.setHasFixedSize(true);
        selectedAdapter.setOnItemDeleteListener(this);
        // Gap of 8 dp between thumbnails in the strip.
        int space = AppUtils.dpToPx(this, 8.0F);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(space);
        rvPicItemEdit.addItemDecoration(itemDecoration);
        rvPicItemEdit.setLayoutManager(new LinearLayoutManager(PicSelActivity.this, LinearLayoutManager.HORIZONTAL, false));

        Log.i("PicSelActivity", "mPicScanResults.size() = " + picScanResults.size());
        // The grid adapter is given the handler, so it can deliver messages to handleMessage.
        this.picGridAdapter = new PicSelectGridAdapter(picScanResults, PicSelActivity.this, handler);
        gdAllPic.setAdapter(picGridAdapter);
        picGridAdapter.setGridView(gdAllPic);

        progressDialog = new ProgressDialog(this, R.style.dialog);
        progressDialog.setCancelable(false);
        // Consumes each first Back press; together with setCancelable(false), this keeps the
        // dialog up until message 20485 dismisses it.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK && arg2.getRepeatCount() == 0 ) {
                    return true;
                }else {
                    return false; //默认返回 false
                }
            }
        });

        // Both calls start background threads and return at once.
        loadAllPics();
        createNoMediaFile();
        // screenWidth is set here, after loadAllPics has started; compression runs only later,
        // when Next is tapped.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        Log.i("PicSelActivity", "mScreenWidth = " + screenWidth);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.tv_next:
                // The count comes from the grid adapter, not from selectedPaths.
                int selectNum = picGridAdapter.getSelectedCount();
                Log.i("PicSelActivity", "selected pic nums = " + selectNum);
                // Only 5 to 15 selections go on; for example, 4 shows the too-few hint and 16 the
                // too-many hint.
                if (selectNum < 5) {
                    AppUtils.showToastRes(PicSelActivity.this,R.string.less_pic_sel_hint);
                } else if (selectNum > 15) {
                    AppUtils.showToastRes(PicSelActivity.this, R.string.most_pic_sel_hint);
                } else {
                    if(progressDialog!=null){
                        // The custom layout is set after show, and progressView is taken from it
                        // so that message 2000 can advance the bar.
                        progressDialog.show();
                        LayoutInflater flater = getLayoutInflater();
                        LinearLayout mLayout = (LinearLayout) flater.inflate(
                                R.layout.progress_havenum, null);
                        progressDialog.setContentView(mLayout);
                        progressDialog.getWindow().setGravity(Gravity.CENTER);
                        progressView = (TasksProgressView) mLayout.findViewById(R.id.tpv_deal_progress);
                    }
                    // Runs on its own thread; the dialog stays up until message 20485 arrives.
                    compressSelectedPics();
                    Map<String, String> extra = new HashMap<String, String>();
                    extra.put("number", String.valueOf(selectNum));
                }
                break;
            case R.id.tv_camera_select_hint:
            case R.id.iv_camera_select_dropdown:
                // Before the scan has delivered, or when it found nothing, there is no folder list
                // to show.
                if (dirPicMap == null || dirPicMap.size() == 0) {
                    AppUtils.showToast(PicSelActivity.this, "No Pic Datas");
                } else {
                    showDirPopup(rlHeadSelectPath);
                }
                break;
            case R.id.iv_camera_select_back:
                Log.i("PicSelActivity", "back clicked");
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread for every message sent to handler. It returns false, so Handler's
     * own handleMessage also runs, which adds nothing for this plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        Log.i("PicSelActivity", "msg.what = " + msg.what);
        switch (msg.what) {
            // The scan thread sends this right after posting the runnable that copies its results.
            // Both go into the same queue in order, so the copy runs first and the grid sees the
            // filled list.
            case 20481:
                picGridAdapter.notifyDataSetChanged();
                Log.i("PicSelActivity", "mPicScanResults.size() = " + picScanResults.size());
                break;
            case 20482:
                // arg1 carries the current selected count, and the bundle's bean says whether its
                // path was added or removed; the strip follows the bean.
                updateSelectionFooter(msg.arg1);
                Bundle pathBundle = msg.getData();
                if(pathBundle!=null){
                    PicSelectShowBean mPicSelect = (PicSelectShowBean) pathBundle.getSerializable
                            (VideoUtil.picSelectedKey);
                    Log.i("PicSelActivity", "selected = " + mPicSelect.ismIsAdd());
                    Log.i("PicSelActivity", "path = " + mPicSelect.getmPath());
                    if (mPicSelect.ismIsAdd()) {
                        selectedAdapter.addItem(mPicSelect.getmPath());
                    }else{
                        selectedAdapter.removeItem(mPicSelect.getmPath());
                    }
                }
                Log.i("PicSelActivity", "mPicScanResults.size() = " + picScanResults.size());
                break;
            case 4098:
                // arg1 is the popup row position, so it indexes dirInfos directly.
                String dirPath = dirInfos.get(msg.arg1).title;
                Log.i("PicSelActivity", "dirPath = " + dirPath);
                picScanResults.clear();
                // Position 0 is the "all pictures" entry when it was added
                if (msg.arg1 == 0 && hasAllPicsEntry) {
                    // Folders come in HashMap iteration order, so the all-pictures list is newest
                    // first within each folder but not across folders.
                    Iterator iterator = dirPicMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        List<String> pathList = (List<String>) entry.getValue();
                        picScanResults.addAll(pathList);
                    }
                    tvCameraSelectHint.setText(getResources().getString(R.string.tool_picseltitle));
                } else {
                    // Titles other than the all-pictures entry are folder names, which are the
                    // keys of dirPicMap.
                    picScanResults.addAll(dirPicMap.get(dirPath));
                    tvCameraSelectHint.setText(dirPath);
                }
                picGridAdapter.notifyDataSetChanged();
                break;
            // Sent once compression has finished. "imgspath" holds only the scaled copies that
            // succeeded, so it can be shorter than the selection sent alongside it. After
            // onDestroy, which nulls the dialog, it is dropped.
            case 20485:
                if (progressDialog == null) {
                    break;
                }
                progressDialog.dismiss();
                // The scaled copies go under picSelFinishKey and the original selected paths under
                // picEditSrcKey; the editor's answer comes back in onActivityResult under
                // requestCodeClip.
                ArrayList<String> newPaths = msg.getData().getStringArrayList("imgspath");
                Intent intent = new Intent(this, PicEditActivity.class);
                intent.putStringArrayListExtra(VideoUtil.picSelFinishKey, newPaths);
                ArrayList<String> selPaths = picGridAdapter.getSelectedPaths();
                intent.putStringArrayListExtra(VideoUtil.picEditSrcKey, selPaths);
                String topicId = null;
                String topicTitle = null;
                if(null!=topicId&&null!=topicTitle){
                    intent.putExtra("topic_id",topicId);
                    intent.putExtra("topic_title",topicTitle);
                }
                startActivityForResult(intent, VideoUtil.requestCodeClip);
                break;
            case 2000:
                // progressView is null when the dialog was never shown.
                if(progressView!=null){
                    progressView.setProgress(msg.arg1);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * On its own thread, clears AppPaths.ALBUM_DIR and then creates a .nomedia marker there, so
     * media scanners skip the folder that receives the compressed copies. An IOException is only
     * logged.
     */
    private void createNoMediaFile(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    VideoUtil.clearDir(AppPaths.ALBUM_DIR);
                    File dir =new File(AppPaths.ALBUM_DIR+"/.nomedia");
                    if(!dir.exists()){
                        Log.i("PicSelActivity","create a new file");
                        dir.createNewFile();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Queries the device's image store on a worker thread, newest modified first, and groups the
     * paths by parent folder name into local lists.
     */
    private void loadAllPics()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The scan fills its own lists; they are handed to the main thread, where the grid
                // and the folder popup read them, only once it is done.
                final ArrayList<String> paths = new ArrayList<>();
                final HashMap<String, List<String>> dirPics = new HashMap<>();
                final ArrayList<TitleUrlBean> dirs = new ArrayList<>();
                Cursor cursor = null;
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // 获取ContentResolver
                ContentResolver contentResolver = getContentResolver();
                // Rows come sorted by DATE_MODIFIED descending, so each folder's first path, and
                // paths.get(0), are the newest pictures.
                cursor = contentResolver.query(uri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        // 获取图片的路径
                        String path = cursor.getString((cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        File file = new File(path);
                        // Files under 2000 bytes, or whose size can't be read, are left out of
                        // every list.
                        try {
                            long fileSize = FileUtils2.getFileSize(file);
                            if (fileSize < 2000) {
                                Log.i("PicSelActivity", "bad file path = " + path);
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        paths.add(path);
                        Log.i("PicSelActivity","path = "+path);
                        String parentName = new File(path).getParentFile().getName();
                        Log.i("PicSelActivity","parentName = "+parentName);
                        List<String> eachDirPics;
                        // The first picture found in a folder creates that folder's entry in dirs
                        // and becomes its cover path.
                        if (!dirPics.containsKey(parentName))
                        {
                            eachDirPics = new ArrayList<>();
                            eachDirPics.add(path);
                            dirPics.put(parentName, eachDirPics);
                            TitleUrlBean videoDir = new TitleUrlBean(parentName, path);
                            dirs.add(videoDir);
                        }
                        else
                        {
                            dirPics.get(parentName).add(path);
                        }
                    }
                    cursor.close();
                }

                if (paths.size() > 0)
                {
                    // Each folder entry's index is set to its picture count; for example, folders
                    // with 3 and 5 pictures get 3 and 5, and the all-pictures entry inserted at 0
                    // gets 8.
                    for (int i = 0; i < dirs.size(); i++)
                    {
                        int index = dirPics.get(dirs.get(i).title).size();
                        dirs.get(i).index = index;
                    }
                    Log.i("PicSelActivity", "fragment has attached");
                    hasAllPicsEntry = true;
                    String allPics = getResources().getString(R.string.All_Pics);
                    TitleUrlBean videoDir = new TitleUrlBean(allPics, paths.get(0));
                    dirs.add(0, videoDir);
                    dirs.get(0).index = paths.size();
                }
                // The copy into the fields runs on the main thread, because the grid and the popup
                // read them there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        picScanResults.addAll(paths);
                        dirPicMap.putAll(dirPics);
                        dirInfos.addAll(dirs);
                    }
                });
                handler.sendEmptyMessage(20481);
            }
        }).start();
    }

    /**
     * Scales each selected picture into a numbered file in AppPaths.ALBUM_DIR on a worker thread.
     * It reports the percent done after each picture and sends the list of written files at the
     * end.
     */
    private void compressSelectedPics()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> origPaths = picGridAdapter.getSelectedPaths();
                ArrayList<String> newPaths=new ArrayList<>();
                String newPath ;
                for(int i=0;i<origPaths.size();i++){
                    // Names follow the selection index with three digits, for example
                    // temp_000.jpeg for the first; a failed index leaves a gap rather than
                    // shifting later names.
                    newPath=AppPaths.ALBUM_DIR+"/temp_"+String.format("%03d",i)+".jpeg";
                    boolean succeeded = VideoUtil.scaleImage(origPaths.get(i), newPath, screenWidth);
                    if(succeeded){
                        newPaths.add(newPath);
                    }
                    Message message=new Message();
                    message.what = 2000;
                    // Percent done after picture i, truncated; with 3 pictures it is 33, 66, 100,
                    // and with 4 it is 25, 50, 75, 100.
                    message.arg1 = (int)((i + 1) * 100f / origPaths.size());
                    handler.sendMessage(message);
                }
                // Pictures that failed to scale are simply absent from this list.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("imgspath", newPaths);
                Message message = new Message();
                message.setData(bundle);
                message.what = 20485;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Shows the folder list full-screen under the header, swapping the dropdown and back icons
     * while it is open and restoring them on dismiss. Choosing a row closes the popup and sends
     * message 4098 with the row position, and handleMessage then refills the grid.
     */
    private void showDirPopup(View anchor)
    {
        ivCameraSelectDropdown.setImageResource(R.mipmap.ic_arrow_drop_up_black_24dp);
        ivCameraSelectBack.setImageResource(R.mipmap.icon_back_black);
        // The adapter reads dirInfos directly, so the popup shows whatever the scan delivered.
        ScanResultDirAdapter adapter = new ScanResultDirAdapter(dirInfos, PicSelActivity.this);
        View view = getLayoutInflater().inflate(R.layout.pop_video_dirs_select, null);
        ListView lstDirs = (ListView) view.findViewById(R.id.lv_video_scan_result_dirs);
        lstDirs.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setFocusable(true);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(anchor, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                ivCameraSelectDropdown.setImageResource(R.mipmap.ic_arrow_drop_down_black_24dp);
                ivCameraSelectBack.setImageResource(R.mipmap.icon_tool_close_black);
            }
        });

        lstDirs.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                popupWindow.dismiss();
                Log.i("PicSelActivity","position = "+position);
                Message msg = new Message();
                msg.what = 4098;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Hides the footer at zero selections and gives Next its active background from 5 selections;
     * the upper limit of 15 is checked only on tap. The count becomes Next's text; for example, 3
     * shows the footer with the inactive background and the text "3".
     */
    public void updateSelectionFooter(int selectNum)
    {
        if (selectNum > 0)
        {
            rlFooterPicSelect.setVisibility(View.VISIBLE);
        } else
        {
            rlFooterPicSelect.setVisibility(View.GONE);
        }
        if (selectNum >= 5)
        {
            tvNext.setBackgroundResource(R.drawable.icon_tool_pic_next);
        } else
        {
            tvNext.setBackgroundResource(R.drawable.icon_tool_pic_next_no);
        }
        tvNext.setText(String.valueOf(selectNum));
        int padding= AppUtils.dpToPx(this,8.0F);
        tvNext.setPadding(0,0,padding,0);
    }

    @Override
    public void onItemDelete(String path) {
        Log.i("PicSelActivity", "onSubButtonClick path = " + path);
        picGridAdapter.deselectPath(path);
        int allSelNum = picGridAdapter.getSelectedCount();
        updateSelectionFooter(allSelNum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            if (data != null) {
                switch (requestCode) {
                    case VideoUtil.requestCodeClip:
                        Log.i("PicSelActivity", "pic sel back");
                        ArrayList<String> curSelPath = data.getStringArrayListExtra("imgspath");
                        if (curSelPath != null) {
                            Log.i("PicSelActivity", "curSelPath.size = " + curSelPath.size());
                            // Deselect pictures that are no longer in the returned list
                            ArrayList<String> oldList = new ArrayList<>();
                            oldList.addAll(selectedPaths);
                            for (int i = 0; i < oldList.size(); i++) {
                                String oldObj = oldList.get(i);
                                Log.i("PicSelActivity", "obj = " + oldObj);
                                int index = curSelPath.indexOf(oldObj);
                                if (-1 == index) {
                                    Log.i("PicSelActivity", "del obj = " + oldObj);
                                    picGridAdapter.deselectPath(oldObj);
                                    selectedPaths.remove(oldObj);
                                }
                            }
                            // One refresh after all removals, since selectedPaths is the strip's
                            // own list.
                            selectedAdapter.notifyDataSetChanged();
                            int allSelNum = picGridAdapter.getSelectedCount();
                            updateSelectionFooter(allSelNum);
                        }
                        break;
                }
            }
        }
    }


}
