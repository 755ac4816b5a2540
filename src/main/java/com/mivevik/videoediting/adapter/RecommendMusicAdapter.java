/*
 * Lists recommended music tracks in a single-choice ListView and sets each row's state from the
 * list's checked position. Row 0 is a fixed entry with a local image. A checked track that is
 * online and not yet loaded starts a download, and a checked loaded track shows a playing
 * animation. Other rows show a download icon or nothing. Downloads go through OkHttp with a
 * progress listener that updates the visible row, and they save the body as
 * MY_MUSIC_DIR/<title>/audio.aac. The handler receives message 16389 on success, 16390 with the
 * position after a first failure, and 16391 with the position when the download is given up.
 * mLoadingPosFlag ties getView, updateItemState and the callbacks together, so a row keeps its
 * progress bar while its position is being fetched.
 */
package com.mivevik.videoediting.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.MusicSelectActivity;
import com.mivevik.videoediting.entites.RecommendMusicBean;
import com.mivevik.videoediting.okhttpprogress.helper.ProgressHelper;
import com.mivevik.videoediting.okhttpprogress.listener.impl.ProgressListenerAdapter;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.HttpClients;
import com.mivevik.videoediting.util.ImageLoader;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.widget.TasksProgressView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RecommendMusicAdapter extends BaseAdapter {


    private ArrayList<RecommendMusicBean> mData = null;
    private Context context;
    private ListView listView;
    // Positions currently downloading; the value is true once the backup URL is in use
    private HashMap<Integer, Boolean> mLoadingPosFlag;
    /**
     * Holds the most recently started playing animation.
     */
    private AnimationDrawable playingAnimation;
    private Handler handler;
    /**
     * Position whose playing animation was last started; updateItemState uses it when it resets
     * unchecked rows.
     */
    private int playingPosition = 0;


    /**
     * The context must be a MusicSelectActivity, because getView casts it to call isActive().
     */
    public RecommendMusicAdapter(ArrayList<RecommendMusicBean> list, Context context, ListView listView, Handler handler) {
        this.mData = list;
        this.context = context;
        this.listView = listView;
        this.handler = handler;

        mLoadingPosFlag = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData == null ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mData == null ? 0 : i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MusicViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_music_details, viewGroup, false);
            holder = new MusicViewHolder();
            convertView.setTag(holder);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_music_detail_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_music_detail_name);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_music_detail_author);
            holder.selectFlag = (ImageView) convertView.findViewById(R.id.iv_music_select_flag);
            holder.progressView = (TasksProgressView) convertView.findViewById(R.id.tpv_music_loader_progress);
            holder.playingIcon = (ImageView) convertView.findViewById(R.id.animationplaying);
        }
        // Read back from the tag for both new and recycled views, so every row follows one path
        // below.
        holder = (MusicViewHolder) convertView.getTag();
        holder.titleView.setText(mData.get(position).getTitle());
        // getAuthor must not return null; an empty author hides the author line.
        if (mData.get(position).getAuthor().length() != 0) {
            holder.authorView.setText(mData.get(position).getAuthor());
            holder.authorView.setVisibility(View.VISIBLE);
        } else {
            holder.authorView.setVisibility(View.GONE);
        }
        if (position == 0) {
            ImageLoader.loadImage((Activity) context,"file:///android_asset/Mideo/noselmusic.png",holder.thumbnail);
            // Row 0 shows icon_music_no_no only when it is unchecked and isActive() is false;
            // otherwise it shows icon_music_no_yes.
            if (!listView.isItemChecked(0) && !((MusicSelectActivity)context).isActive()) {
                holder.progressView.setVisibility(View.GONE);
                holder.selectFlag.setVisibility(View.VISIBLE);
                holder.playingIcon.setVisibility(View.GONE);
                holder.selectFlag.setImageResource(R.mipmap.icon_music_no_no);
            }else{
                holder.progressView.setVisibility(View.GONE);
                holder.selectFlag.setVisibility(View.VISIBLE);
                holder.playingIcon.setVisibility(View.GONE);
                holder.selectFlag.setImageResource(R.mipmap.icon_music_no_yes);
            }
        } else {
            ImageLoader.loadImage((Activity) context, mData.get(position).getArtworkurl(), holder.thumbnail);
            // A position already in mLoadingPosFlag keeps its progress bar, and rebinding it
            // starts no second download.
            if (mLoadingPosFlag.containsKey(position)) {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.selectFlag.setVisibility(View.GONE);
                holder.playingIcon.setVisibility(View.GONE);
            } else {
                updateItemState(position, holder);
            }
        }
        return convertView;
    }

    /**
     * Decides a track row's look from whether it is checked and loaded, and may start a download
     * as a side effect, so each bind of a checked, unloaded, online row with no entry in
     * mLoadingPosFlag starts one.
     */
    private void updateItemState(int pos, final MusicViewHolder holder) {
        if (listView.isItemChecked(pos)) {
            // Only an online track that isn't loaded is fetched; a checked track that is offline
            // or already loaded goes to the playing branch.
            if (mData.get(pos).isonline() && !mData.get(pos).isloaded()) {
                // Without a network the row shows the download icon and gets no loading entry, so
                // the next bind while it is checked tries again.
                if (AppUtils.isNetworkConnected(context)) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.selectFlag.setVisibility(View.GONE);
                    holder.playingIcon.setVisibility(View.GONE);
                    // Progress 1 shows the bar as started before any bytes arrive.
                    holder.progressView.setProgress(1);
                    Log.i("RecommedMusicAdapter", "add pos = " + pos);
                    mLoadingPosFlag.put(pos, false);
                    // A missing or empty primary URL goes straight to bakurl, and the flag is set
                    // to true so that a failure there is final.
                    if (mData.get(pos).getUrl()!=null&&mData.get(pos).getUrl().length()>0){
                        downloadMusic(pos, mData.get(pos).getUrl());
                    }else{
                        mLoadingPosFlag.put(pos, true);
                        downloadMusic(pos, mData.get(pos).getBakurl());
                    }

                } else {
                    AppUtils.showToastRes(context, R.string.check_net);
                    holder.progressView.setVisibility(View.GONE);
                    holder.selectFlag.setVisibility(View.VISIBLE);
                    holder.selectFlag.setImageResource(R.mipmap.icon_tool_downloader);
                    holder.playingIcon.setVisibility(View.GONE);
                }
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.selectFlag.setVisibility(View.GONE);
                holder.playingIcon.setVisibility(View.VISIBLE);
                // The playingIcon drawable must be an AnimationDrawable, or this cast throws.
                playingAnimation = (AnimationDrawable) holder.playingIcon.getDrawable();
                playingAnimation.start();
                playingPosition = pos;
            }
        } else {
            // An unchecked row is reset unless it is playingPosition while a checked track is
            // still unloaded. For example, if track 3 was playing and track 5 is checked and
            // downloading, row 3 is left as it is until 5 is loaded.
            int checkedPos = listView.getCheckedItemPosition();
            if (checkedPos < 0 || pos != playingPosition || mData.get(checkedPos).isloaded()) {
                holder.progressView.setVisibility(View.INVISIBLE);
                holder.playingIcon.setVisibility(View.GONE);
                // Loaded tracks show no icon, and the others show the download icon.
                if (mData.get(pos).isloaded()) {
                    holder.selectFlag.setVisibility(View.GONE);
                } else {
                    holder.selectFlag.setVisibility(View.VISIBLE);
                    holder.selectFlag.setImageResource(R.mipmap.icon_tool_downloader);
                }
            }
        }
    }

    /**
     * Called from the download listener; it changes a row's views only when the position is on
     * screen, finding the child as position minus the first visible position. At 100 it marks the
     * track loaded only when the row is visible; onResponse sets the flag after saving.
     */
    private void updateProgress(final int progress, int position) {
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        Log.i("RecommedMusicAdapter", "position = " + position + "(" + firstVisiblePos + ":" + lastVisiblePos + ")");
        if (position >= firstVisiblePos && position <= lastVisiblePos) {
            View convertView = listView.getChildAt(position - firstVisiblePos);
            // Views whose tag isn't a MusicViewHolder are skipped.
            if (convertView.getTag() instanceof MusicViewHolder) {
                final MusicViewHolder holder = (MusicViewHolder) convertView.getTag();
                if (progress < 100) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(progress);
                } else if (progress == 100) {
                    holder.progressView.setVisibility(View.INVISIBLE);
                    mData.get(position).setIsloaded(true);
                }
            }
        }
    }

    /**
     * Starts an asynchronous GET of loadUrl, tagged with pos, on a clone of the shared client, so
     * the 10-second read and write timeouts set here apply only to this copy.
     */
    public void downloadMusic(final int pos, String loadUrl) {
        final long startLoadTime = System.currentTimeMillis();
        final OkHttpClient client=HttpClients.getClient().clone();
        client.setReadTimeout(10, TimeUnit.SECONDS);
        client.setWriteTimeout(10, TimeUnit.SECONDS);
        final long startTime = System.currentTimeMillis();
        ProgressListenerAdapter listener = new ProgressListenerAdapter() {
            @Override
            public void onUpdate(long byteRead, long contentLength, boolean done) {
                if (contentLength != -1) {
                    // A contentLength of -1 means the size is unknown, so no progress is shown.
                    // The multiplication is done in long, and for example 250000 of 1000000 bytes
                    // gives 25.
                    int progress = (int) (100 * byteRead / contentLength);
                    updateProgress(progress, pos);
                    Log.i("RecommedMusicAdapter", pos + " has " + 100 * byteRead / contentLength + "% done");
                }
            }

            @Override
            public void onStart(long byteRead, long contentLength, boolean done) {
                super.onStart(byteRead, contentLength, done);
            }

            @Override
            public void onFinish(long byteRead, long contentLength, boolean done) {
                super.onFinish(byteRead, contentLength, done);
            }

        };
        Callback callback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("RecommedMusicAdapter", "error ", e);
                Log.e("RecommedMusicAdapter", "load music failed pos = " + pos + ",mLoadingPosFlag.get(pos) = " + mLoadingPosFlag.get(pos));
                // First failure on the primary URL: ask the handler to retry with the backup URL
                if (mLoadingPosFlag.get(pos) != null && !mLoadingPosFlag.get(pos)) {
                    mLoadingPosFlag.put(pos, true);
                    Message msg = new Message();
                    msg.what = 16390;
                    msg.arg1 = pos;
                    handler.sendMessage(msg);
                } else {
                    // Reached when the backup URL has already failed or the position has no flag:
                    // the row leaves the loading map, is marked unloaded, and the handler gets
                    // 16391 with the position in arg1.
                    mLoadingPosFlag.remove(pos);
                    mData.get(pos).setIsloaded(false);
                    handler.sendMessage(handler.obtainMessage(16391, pos, 0));
                }
            }

            @Override
            public void onResponse(Response response) {
                // An error answer (such as 404) fails like a lost connection, so bakurl is tried.
                if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                    return;
                }
                Log.i("RecommedMusicAdapter", "save");
                String title = mData.get(pos).getTitle();
                Log.i("RecommedMusicAdapter", "filepath = " + title);
                // The title becomes a directory name; for example, the title Song gives
                // MY_MUSIC_DIR/Song/audio.aac.
                String filepath = AppPaths.MY_MUSIC_DIR + "/" + title;
                File file = new File(filepath);
                // A title that resolves outside MY_MUSIC_DIR, for example one containing ../, ends
                // the download with 16391 and no retry.
                if (!isInsideDir(new File(AppPaths.MY_MUSIC_DIR), file)) {
                    Log.i("RecommedMusicAdapter", "invalid music title");
                    client.cancel(pos);
                    mLoadingPosFlag.remove(pos);
                    mData.get(pos).setIsloaded(false);
                    handler.sendMessage(handler.obtainMessage(16391, pos, 0));
                    return;
                }
                if (!file.exists()) {
                    // mkdir creates only the last level, so MY_MUSIC_DIR must already exist.
                    file.mkdir();
                }
                filepath = filepath + "/audio.aac";
                if (!saveResponse(response, filepath)) {
                    Log.i("RecommedMusicAdapter", "save file failed");
                    client.cancel(pos);
                    mLoadingPosFlag.remove(pos);
                    mData.get(pos).setIsloaded(false);
                    handler.sendMessage(handler.obtainMessage(16391, pos, 0));
                    return;
                }
                // Success: the track is marked loaded and leaves the loading map before 16389 is
                // sent, so a refresh run by the handler shows the loaded state.
                mData.get(pos).setIsloaded(true);
                mLoadingPosFlag.remove(pos);
                handler.sendEmptyMessage(16389);

                long time = (System.currentTimeMillis() - startLoadTime) / 1000;
                Map<String, String> map = new HashMap<>();
                map.put("time", String.valueOf(time));

            }
        };
        Log.i("RecommedMusicAdapter", "mData.get(pos).getUrl() = " + mData.get(pos).getUrl());
        Log.i("RecommedMusicAdapter", "mData.get(pos).getBakurl() = " + mData.get(pos).getBakurl());
        Log.i("RecommedMusicAdapter", "loadUrl = " + loadUrl);
        // The pos tag is what client.cancel(pos) in the callback uses to find this call.
        Request request = new Request.Builder().url(loadUrl).tag(pos).build();
        ProgressHelper.addProgressListener(client, listener).newCall(request).enqueue(callback);

    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The base must be followed by
     * a separator, so /music2 doesn't count as inside /music, and the base itself fails too. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the body to filepath in 1 KB chunks after recreating the file. It returns false if
     * reading or writing throws an IOException, and it closes both streams in either case.
     */
    private boolean saveResponse(Response response, String filepath) {
        InputStream is = null;
        byte[] buffer = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        boolean isSucceed = true;
        try {
            is = response.body().byteStream();
            long total = response.body().contentLength();
            long sum = 0;
            File file = new File(filepath);
            VideoUtil.recreateFile(filepath);
            fos = new FileOutputStream(file);
            while ((len = is.read(buffer)) != -1) {
                sum += len;
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            isSucceed = false;
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return isSucceed;
    }


    static class MusicViewHolder {
        private ImageView thumbnail;
        private TextView titleView, authorView;
        private ImageView selectFlag;
        private TasksProgressView progressView;
        private ImageView playingIcon;
    }

}
