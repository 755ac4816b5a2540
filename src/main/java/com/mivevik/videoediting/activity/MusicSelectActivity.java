/*
 * Lets the user pick background music from category lists, plays a preview of each pick, and
 * returns the chosen track's folder to the caller. onCreate binds the views and wires the pager
 * and tab strip. It then starts a worker thread that reads the cached category list and, when a
 * network is available, asks DataRequester for a fresh one. Both results reach the main thread
 * through the Handler, whose handleMessage builds one page per category, or rebuilds the pages
 * when the online list differs. Page clicks arrive in onItemClick, which stores the pick in
 * currentMusic and plays it; the OK button reads currentMusic to build the result Intent.
 */
package com.mivevik.videoediting.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.adapter.TabFragmentAdapter;
import com.mivevik.videoediting.api.DataRequester;
import com.mivevik.videoediting.entites.MusicClassifyBean;
import com.mivevik.videoediting.entites.RecommendMusicBean;
import com.mivevik.videoediting.fragment.BaseFragment;
import com.mivevik.videoediting.fragment.MusicSingleClassifyFragment;
import com.mivevik.videoediting.callback.MusicItemListener;
import com.mivevik.videoediting.callback.ResultCallback;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.DataParser;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.widget.RecyclerTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicSelectActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener, MusicItemListener {
    private static String logTag = "MusicSelectActivity";
    @BindView(R.id.iv_video_edit_back)
    ImageView ivVideoEditBack;
    @BindView(R.id.tv_video_edit_hint)
    TextView tvVideoEditHint;
    @BindView(R.id.iv_video_edit_ok)
    ImageView ivVideoEditOk;
    @BindView(R.id.vp_music_select)
    ViewPager vpMusicSelect;
    @BindView(R.id.recycler_tab_layout)
    RecyclerTabLayout recyclerTabLayout;
    @BindView(R.id.ll_recommend_root)
    LinearLayout llRecommendRoot;
    private Handler handler;
    /**
     * Passed to TabFragmentAdapter in setupViews together with fragmentTitles.
     * buildClassifyFragments and handleMessage fill and clear both lists in step, so index i of
     * one list matches index i of the other.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private String musicPath = "";
    private MediaPlayer mediaPlayer = null;
    /**
     * Folder under AppPaths.MY_MUSIC_DIR named by the title of the last online track clicked; the
     * OK handler copies from here.
     */
    private String musicDir = "";
    private String musicTitle = "";
    private RecommendMusicBean currentMusic = null;
    private List<String> fragmentTitles = new ArrayList<>();
    /**
     * True between onResume and onPause. playMusic does nothing while it is false, so a click
     * handled while the activity is in the background plays nothing.
     */
    private boolean resumed = false;
    private boolean netLoaded = false;
    /**
     * Shared by the worker thread, the network callback and the main thread: the first two replace
     * it, and buildClassifyFragments reads it.
     */
    ArrayList<MusicClassifyBean> classifyList = new ArrayList<>();
    private int lastClickIndex = -1;
    private boolean active = true;
    private TabFragmentAdapter adapter = null;
    /**
     * These are the what codes for handleMessage. MSG_LOAD_NET_SUCCESS also carries arg1, which is
     * 1 when the online list differs from the cached one and 0 when they are equal.
     */
    private final int MSG_LOAD_CACHE_SUCCESS = 0;
    private final int MSG_LOAD_NET_SUCCESS = 1;
    private final int MSG_LOAD_NET_FAILED = 2;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_music_selection);
        ButterKnife.bind(this);
        setupViews();
        initPlayerAndLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    private void initPlayerAndLoad() {
        mediaPlayer = new MediaPlayer();
        // The Handler is built here on the main thread, so it uses the main Looper. It must exist
        // before loadCacheData starts, because the worker thread may post to it at once.
        handler = new Handler(this);
        createMusicDirectories();
        loadCacheData();
    }

    /**
     * Runs on the worker thread started by loadCacheData. The country code is sent with the
     * request, and the reply goes to netCallback.
     */
    private void requestOnlineMusic() {
        String countryDode = AppUtils.getCountryCode(getApplicationContext());
        Log.i(logTag, "country = " + countryDode);
        DataRequester.fetchMusicCategories(countryDode, netCallback);
    }

    private void loadCacheData() {
        Log.i(logTag, "loadDataFromLocal enter");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cachedata = DataParser.readCacheFile("classifymusic.dat");
                // An empty cache, or one that parses to nothing, sends no message, so no pages
                // appear until the online list arrives. For example, a cached list of 5 categories
                // posts MSG_LOAD_CACHE_SUCCESS, and 5 pages show before the network answers.
                if (!TextUtils.isEmpty(cachedata)) {
                    classifyList = DataParser.parseMusicClassifyList(cachedata);
                    if (classifyList != null && classifyList.size() != 0) {
                        Log.i(logTag, "load cache data success");
                        Log.i(logTag, "musicClassifyLists = " + classifyList);
                        handler.sendEmptyMessage(MSG_LOAD_CACHE_SUCCESS);
                    }
                }
                // The online request is made even after a successful cache load, so a newer list
                // can replace the cached pages.
                if (AppUtils.isNetworkConnected(MusicSelectActivity.this)) {
                    requestOnlineMusic();
                } else {
                    Log.i(logTag, "can not get online musics");
                    handler.sendEmptyMessage(MSG_LOAD_NET_FAILED);
                }
            }
        }).start();
    }

    /**
     * Makes sure both music folders exist, each holding a .nomedia marker so the Android media
     * scanner leaves their audio out of the device's media library. mkdir creates only the last
     * path element, so the parent of each AppPaths folder must already exist.
     */
    private void createMusicDirectories() {
        File musicDirFile = new File(AppPaths.MY_MUSIC_DIR);
        if (!musicDirFile.exists()) {
            musicDirFile.mkdir();
            VideoUtil.recreateFile(AppPaths.MY_MUSIC_DIR + "/.nomedia");
        } else {
            if (!musicDirFile.isDirectory()) {
                musicDirFile.mkdir();
                VideoUtil.recreateFile(AppPaths.MY_MUSIC_DIR + "/.nomedia");
            }
        }
        File addDirFile = new File(AppPaths.ADD_MUSIC_DIR);
        if (!addDirFile.exists()) {
            addDirFile.mkdir();
            VideoUtil.recreateFile(AppPaths.ADD_MUSIC_DIR + "/.nomedia");
        } else {
            if (!addDirFile.isDirectory()) {
                VideoUtil.recreateFile(AppPaths.ADD_MUSIC_DIR + "/.nomedia");
                addDirFile.mkdir();
            }
        }
    }

    /**
     * Appends one page per category to the lists the adapter shares. Old pages must be cleared
     * first, otherwise they are doubled. For example, 5 categories give pages 0–4, and each page's
     * "fragmentpos" equals its index, which comes back as nFragment in onItemClick. A list that
     * arrives after onDestroy nulled the fragments builds nothing.
     */
    private void buildClassifyFragments() {
        if (fragments != null && classifyList != null && classifyList.size() > 0) {
            for (int i = 0; i < classifyList.size(); i++) {
                MusicSingleClassifyFragment musicFragment = new MusicSingleClassifyFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("singlemusicdata", classifyList.get(i).getMusiclist());
                bundle.putInt("fragmentpos", i);
                musicFragment.setArguments(bundle);
                fragments.add(musicFragment);
                fragmentTitles.add(classifyList.get(i).getCname());
            }
            adapter.notifyDataSetChanged();
            // Keeps every category page alive, not only the neighbours of the current page, so
            // onItemClick can clear the checked item on each page.
            vpMusicSelect.setOffscreenPageLimit(classifyList.size());
            vpMusicSelect.setCurrentItem(0);
        }
    }

    /**
     * Must run before loading starts, because buildClassifyFragments calls
     * adapter.notifyDataSetChanged and needs the adapter set.
     */
    private void setupViews() {
        ivVideoEditBack.setOnClickListener(this);
        ivVideoEditOk.setOnClickListener(this);
        adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragmentTitles, fragments);
        vpMusicSelect.setAdapter(adapter);
        vpMusicSelect.setOnPageChangeListener(pageChangeListener);
        recyclerTabLayout.setUpWithViewPager(vpMusicSelect);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_video_edit_back:
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.iv_video_edit_ok:
                Log.i(logTag, "ok clicked");
                String musicdir = "";
                // Only a pick with a main or backup URL counts. A pick with neither, or no pick at
                // all, leaves musicdir empty.
                if (currentMusic != null && (currentMusic.getUrl().length() > 0 || currentMusic.getBakurl().length() > 0)) {
                    Log.i(logTag, "mCurSelBean.isonline() = " + currentMusic.isonline());
                    Log.i(logTag, "mCurSelBean.isloaded() = " + currentMusic.isloaded());
                    if (currentMusic.isonline()) {
                        // An online track that is not downloaded yet leaves the switch without
                        // calling finish, so the activity stays open and the user can wait or
                        // choose again.
                        if (!currentMusic.isloaded()) {
                            Log.i(logTag, "cur music is not loaded finish");
                            break;
                        }
                        // Example: the title "Rain" gives ADD_MUSIC_DIR/Rain as the returned
                        // folder. When that folder has no audio file, MY_MUSIC_DIR/Rain, which
                        // onItemClick set as musicDir, is copied into it first.
                        musicdir = AppPaths.ADD_MUSIC_DIR + "/" + currentMusic.getTitle();
                        File file = new File(musicdir);
                        if (!VideoUtil.hasAudioFile(musicdir)) {
                            Log.i(logTag, "not exsit dir = " + musicdir);
                            VideoUtil.copyDir(musicDir, musicdir);
                        }
                    }
                }
                intent.putExtra("muiscdir", musicdir);
                if (currentMusic != null) {
                    intent.putExtra("coverurl", currentMusic.getArtworkurl());
                }
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.clear();
        fragments = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onItemClick(RecommendMusicBean bean, int nFragment) {
        Log.i(logTag, "mLastClickFragmentIndex = " + lastClickIndex);
        Log.i(logTag, "nFragment = " + nFragment);
        for (int i = 0; i < fragments.size(); ++i) {
            if (nFragment != i) {
                ((MusicSingleClassifyFragment) fragments.get(i)).clearChecked();
            }
        }
        // A null bean still clears the other pages, but leaves currentMusic and playback
        // unchanged.
        if (bean == null) {
            Log.i(logTag, "OnMusicFragmentsItemClickListener bean==null");
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        currentMusic = bean;
        // A bean with neither URL is still stored as currentMusic, so pressing OK returns an empty
        // folder; nothing plays.
        if (bean.getUrl().length() == 0 && bean.getBakurl().length() == 0) {
            Log.i(logTag, "sel no music");
        } else {
            // Online tracks play from their local copy, not from the URL. For the title "Rain",
            // musicDir becomes MY_MUSIC_DIR/Rain and the played file is
            // MY_MUSIC_DIR/Rain/audio.aac.
            if (bean.isonline()) {
                musicPath = bean.getTitle();
                Log.i(logTag, "mMusicPath = " + musicPath);
                musicDir = AppPaths.MY_MUSIC_DIR + "/" + musicPath;
                musicTitle = bean.getTitle();
                musicPath = musicDir + "/audio.aac";
                Log.i(logTag, "mMusicPath = " + musicPath);
                playMusic(musicPath);
            } else {
                playMusic(bean.getUrl());
            }
        }
    }

    /**
     * Plays path on a loop. reset returns the player to its idle state, so setDataSource is
     * allowed again after an earlier track. prepareAsync returns at once, and onPrepared starts
     * playback later. Any exception, such as a missing audio.aac, is only printed, and playback
     * does not start.
     */
    private void playMusic(String path) {
        if (!resumed) {
            Log.i(logTag, "MusicSelActivity is not survive");
            return;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_CACHE_SUCCESS:
                Log.i(logTag, "MSG_LOAD_CACHE_SUCCESS");
                buildClassifyFragments();
                break;
            case MSG_LOAD_NET_SUCCESS:
                Log.i(logTag, "MSG_LOAD_NET_SUCCESS");
                Log.i(logTag, "musicClassifyLists = " + classifyList);
                netLoaded = true;
                //设置获取网络数据后UI的处理
                if (msg.arg1 == 1) {//意味着列表有改变
                    Log.i(logTag, "online music have changed");
                    // When no pages exist yet, because the cache gave nothing, the teardown is
                    // skipped and the pages are built straight away. Otherwise both adapters are
                    // notified while the lists are empty, so the pager and the tab strip drop the
                    // old pages before the new ones are appended.
                    if (fragments != null && fragments.size() > 0) {
                        adapter.removeFragments();
                        fragments.clear();
                        fragmentTitles.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        recyclerTabLayout.tabAdapter.notifyDataSetChanged();
                    }
                    buildClassifyFragments();//重新更新显示
                }
                break;
            case MSG_LOAD_NET_FAILED:
                Log.i(logTag, "MSG_LOAD_NET_SUCCESS");
                break;
            default:
                break;
        }
        return false;
    }

    private ViewPager.OnPageChangeListener  pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            HashMap<String,String> map = new HashMap<>();
            map.put("position",String.valueOf(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * A failed request or a code other than 200 sends MSG_LOAD_NET_FAILED. A reply that is not
     * valid JSON is only printed and sends no message.
     */
    private ResultCallback netCallback = new ResultCallback() {
        @Override
        public void onError(int errorCode) {
            Log.i(logTag, "onFailure()");
            handler.sendEmptyMessage(MSG_LOAD_NET_FAILED);
        }

        @Override
        public void onSuccess(String response) {
            Log.e(logTag, "onResponse---" + Thread.currentThread());
            Message msg = new Message();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    Log.i(logTag, "net result = " + response);
                    ArrayList<MusicClassifyBean> data = DataParser.parseMusicClassifyList(response);
                    Log.i(logTag, "data = " + data);
                    Log.i(logTag, "musicClassifyLists = " + classifyList);
                    // ArrayList.equals compares the lists element by element using
                    // MusicClassifyBean.equals. Example: the cache had 5 categories and the server
                    // returns the same 5, so arg1 is 0 and the pages stay. Any difference replaces
                    // classifyList, stores the raw reply as the new cache file and sets arg1 to 1.
                    if (data.equals(classifyList)) {
                        msg.what = MSG_LOAD_NET_SUCCESS;
                        msg.arg1 = 0;
                    } else {
                        classifyList.clear();
                        classifyList = DataParser.parseMusicClassifyList(response);
                        //缓存数据
                        DataParser.writeCacheFileAsync(response, "classifymusic.dat");
                        msg.what = MSG_LOAD_NET_SUCCESS;
                        msg.arg1 = 1;
                    }
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_NET_FAILED);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };



}
