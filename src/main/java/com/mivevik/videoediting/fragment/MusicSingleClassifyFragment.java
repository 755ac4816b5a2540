/*
 * Shows one category of recommended music in a single-choice list whose first row always means no
 * music, followed by the tracks passed in the fragment arguments. When the view is made, each
 * track is marked loaded or not by checking for its file in the app music folder, and then the
 * adapter is built over the list. A tap updates the host activity's active flag, then reports to
 * the attached MusicItemListener the chosen track, or null while its file is not there yet,
 * together with the fragment position from the arguments. A Handler with this fragment as callback
 * is given to the adapter; messages on it start a download from the backup address or refresh the
 * list after a failed download.
 */
package com.mivevik.videoediting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.adapter.RecommendMusicAdapter;
import com.mivevik.videoediting.activity.MusicSelectActivity;
import com.mivevik.videoediting.callback.MusicItemListener;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.entites.RecommendMusicBean;

import java.io.File;
import java.util.ArrayList;

public class MusicSingleClassifyFragment extends BaseFragment implements Handler.Callback {
    private static String TAG = "MusicSingleClassify";
    private View rootView;
    private Context context;
    private RecommendMusicAdapter adapter;

    @BindView(R.id.lv_recommend_music)
    ListView lvRecommendMusic;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.rl_recommend_root)
    RelativeLayout rlRecommendRoot;

    /**
     * Row 0 of this list is always the no-music entry, so ListView positions index it directly and
     * the tracks from the arguments start at 1.
     */
    private ArrayList<RecommendMusicBean> musicList = new ArrayList<>();
    private ArrayList<RecommendMusicBean> pendingMusicList = new ArrayList<>();
    private MusicItemListener callback;

    private Handler handler;
    /**
     * Row last tapped, kept so clearChecked can uncheck it later; it starts at 0, the no-music
     * row.
     */
    private int selectedPosition = 0;
    private boolean loadPending = false;
    /**
     * Read from the arguments in onViewCreated and passed back unchanged with every tap, so the
     * listener can tell which fragment the pick came from.
     */
    private int fragmentPos = -1; //来自于哪个fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_classify_music, container, false);
        //绑定到butterknife
        ButterKnife.bind(this, rootView);
        context = getContext();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment outlives its view, so a view made again starts from an empty list.
        musicList.clear();
        //把不使用音乐这个item添加到list中
        RecommendMusicBean noMusicBean = new RecommendMusicBean("", "", getString(R.string.no_music), "", "");
        noMusicBean.setIsloaded(true);
        musicList.add(noMusicBean);
        // The arguments must hold the track list under singlemusicdata and the position under
        // fragmentpos; the tracks are appended after the no-music row.
        musicList.addAll((ArrayList<RecommendMusicBean>) getArguments().getSerializable("singlemusicdata"));
        fragmentPos = getArguments().getInt("fragmentpos");
        Log.i(TAG, "mFragmentpos = " + fragmentPos);
        // Must run after the list is filled, since it walks every entry and then forces entry 0,
        // the no-music row, to loaded.
        refreshLoadedState();
        setupListView();
    }

    /*
     * 设置listview
     * */
    private void setupListView() {
        // Created on the main thread during onViewCreated, so anything posted to it runs
        // handleMessage on the main thread.
        handler = new Handler(this);
        if (musicList.size() == 0) {
            tvNoData.setText(R.string.no_datas);
        }
        adapter = new RecommendMusicAdapter(musicList, getContext(), lvRecommendMusic, handler);
        lvRecommendMusic.setAdapter(adapter);
        lvRecommendMusic.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvRecommendMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //保留当前sel的位置
                selectedPosition = position;
                // Example: tapping row 3 whose file is absent while the activity is active keeps
                // it active; tapping row 3 once its file exists, or while the activity is
                // inactive, sets it inactive; row 0 always sets it active.
                if (position == 0) {
                    //如果当前pos选中的是不使用音乐项，就setActive(true)
                    ((MusicSelectActivity) context).setActive(true);
                } else {
                    if (!musicList.get(position).isloaded() && ((MusicSelectActivity) context).isActive()) {
                        //如果当前pos的音频未被加载，同时isActive()为true，就setActive(true)
                        ((MusicSelectActivity) context).setActive(true);
                    } else {
                        //否则就setActive(false)
                        ((MusicSelectActivity) context).setActive(false);
                    }
                }
                // Redraws the rows for the new checked position before the listener is told about
                // the tap.
                adapter.notifyDataSetChanged();
                if (musicList.get(position).isloaded()) {
                    //如果当前pos的音乐已经被加载了，就调用自定义listener的onItemClick方法
                    callback.onItemClick(musicList.get(position), fragmentPos);
                } else {
                    //如果当前pos的音乐还未被加载，就传null，等待加载完毕
                    callback.onItemClick(null, fragmentPos);
                    Log.i(TAG, "wait file loaded complete");
                }
            }
        });
    }

    /*
     * 把listview当前选中项的单选状态置空
     * */
    public void clearChecked() {
        if (lvRecommendMusic != null) {
            Log.i(TAG, "mCurSel = " + selectedPosition);
            // lvRecommendMusic is null until ButterKnife binds it in onCreateView, which is why
            // the null check guards both this call and the adapter refresh.
            lvRecommendMusic.setItemChecked(selectedPosition, false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MusicSelectActivity) {
            callback = (MusicItemListener) context;  //activity作为回调
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
        // Cleared so the fragment keeps no reference to the activity once detached; onAttach sets
        // it again on the next attach.
        callback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 16390: //从备用地址下载音乐
                // arg1 is an index into musicList, where row 0 is the no-music entry.
                int pos = message.arg1;
                Log.i(TAG, "pos load from bakurl = " + musicList.get(pos).getBakurl());
                // Without a network connection only a toast is shown and no download is started.
                if (AppUtils.isNetworkConnected(context)) {
                    adapter.downloadMusic(pos, musicList.get(pos).getBakurl());
                }else {
                    AppUtils.showToastRes(context,R.string.check_net);
                }
                break;
            case 16391: //刷新适配器
                // arg1 is the row whose download failed. It is unchecked, so the refresh shows its
                // download icon instead of starting the download again.
                lvRecommendMusic.setItemChecked(message.arg1, false);
                adapter.notifyDataSetChanged();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which for a plain
        // Handler does nothing.
        return false;
    }

    /*
    * 每个音频判断本地是否已经存在
    * */
    private void refreshLoadedState() {
        for (RecommendMusicBean bean : musicList) {
            //网络歌曲默认都是true
            bean.setIsonline(true);
            // Example: a track titled song.mp3 is looked for at MY_MUSIC_DIR/song.mp3, so the file
            // is matched by title alone.
            String path = AppPaths.MY_MUSIC_DIR + "/" + bean.getTitle();
            File file = new File(path);
            if (VideoUtil.hasAudioFile(path)) {
                //本地存在
                bean.setIsloaded(true);
            } else {
                //本地不存在
                bean.setIsloaded(false);
            }
        }
        //不使用音乐这个item始终视为已加载
        musicList.get(0).setIsloaded(true);
    }
}
