/*
 * Lists music entries, each with a cover, a title, a selection marker and a download overlay, and
 * downloads remote entries on demand before they can be selected. Index 0 holds a drawable
 * resource id in its url. Entries whose url contains the bundled music path load their cover from
 * assets, and the rest show artwork from a URL plus, when flagged, an overlay until they are
 * loaded. A tap on the cover selects the row when allowed, and otherwise starts loadMusic once per
 * index, tracked in loadingIds. loadMusic streams the backup URL to a file under the music
 * directory, updates the visible row through getViewHolder, and marks the entry loaded on success.
 * setRecyclerView and setLayoutManager must be called before any download reports progress,
 * because getViewHolder uses both.
 */
package com.mivevik.videoediting.adapter;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.BaseActivity;
import com.mivevik.videoediting.entites.VideoEditMusicBean;
import com.mivevik.videoediting.okhttpprogress.helper.ProgressHelper;
import com.mivevik.videoediting.okhttpprogress.listener.impl.ProgressListenerAdapter;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.HttpClients;
import com.mivevik.videoediting.util.ImageLoader;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.widget.TasksProgressView;
import com.mivevik.videoediting.widget.WrapContentLinearLayoutManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class MusicEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private LayoutInflater inflater;
    private BaseActivity activity;
    /**
     * Used only to find the on-screen child view for a position while a download runs.
     */
    private RecyclerView recyclerView;
    /**
     * Filled by setLayoutManager, whose assignment shows that WrapContentLinearLayoutManager is a
     * LinearLayoutManager. It supplies the visible range.
     */
    private LinearLayoutManager layoutManager;
    private ArrayList<VideoEditMusicBean> musics;
    private Handler handler;
    /**
     * Positions with a download in flight, so a repeated tap starts nothing new. An index is
     * removed after a failure or after saving, so a later tap can retry or select.
     */
    private HashSet<Integer> loadingIds = new HashSet<>();

    /**
     * The trailing separator lets a title appended to it form a subfolder path.
     */
    private static final String musicDir = AppPaths.ADD_MUSIC_DIR + "/";

    private MusicEditListener listener = null;

    /**
     * Starts at 0, so the first row is selected before any tap.
     */
    private int selectedPosition = 0;

    public MusicEditAdapter(BaseActivity activity, ArrayList<VideoEditMusicBean> musics, Handler handler) {
        inflater = LayoutInflater.from(activity);
        this.musics = musics;
        this.activity = activity;
        this.handler = handler;
    }

    public void setListener(MusicEditListener listener) {
        this.listener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setLayoutManager(WrapContentLinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getItemCount() {
        return musics == null ? 0 : musics.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        bindViewHolder((MusicViewHolder) _holder, position);
    }

    public MusicViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_edit_funcs_music, parent, false);
        return new MusicViewHolder(parent.getHeight(), itemView);
    }

    /**
     * The progress view is hidden first. The later branches then only decide the cover source and
     * whether the unload overlay shows.
     */
    public void bindViewHolder(MusicViewHolder holder, int position) {
        holder.progressView.setVisibility(View.INVISIBLE);
        // Only index 0 is read as a resource. Its url must be an Integer drawable id, while every
        // other entry's url must be a String, or the casts throw.
        if (position < 1) {
            holder.cover.setImageResource((Integer)musics.get(position).getUrl());
            holder.unloadIcon.setVisibility(View.INVISIBLE);
            holder.unloadCover.setVisibility(View.INVISIBLE);
            holder.progressView.setVisibility(View.INVISIBLE);
        } else {
            if (((String) musics.get(position).getUrl()).contains("Mideo/music")) {
                // Bundled entries load their cover from the asset folder named by the url, using
                // the file icon_without_name.png inside it.
                ImageLoader.loadImage(activity, "file:///android_asset/" + musics.get(position).getUrl()+"/icon_without_name.png", holder.cover);
                holder.unloadIcon.setVisibility(View.INVISIBLE);
                holder.unloadCover.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.INVISIBLE);
            } else {
                ImageLoader.loadImage(activity, musics.get(position).getArtworkurl(), holder.cover);

                // The overlay is set here only for entries flagged by isOnload. For other remote
                // entries these views are left unchanged by this branch.
                if (musics.get(position).isOnload()) {
                    if (musics.get(position).isLoaded()) {
                        Log.i("MusicEditRecycler", "i = " + position + " is loaded");
                        holder.unloadIcon.setVisibility(View.INVISIBLE);
                        holder.unloadCover.setVisibility(View.INVISIBLE);
                        holder.progressView.setVisibility(View.INVISIBLE);
                    } else {
                        // An entry that is not loaded shows the icon and dark cover. The progress
                        // view stays hidden from the top of the method until a download reports
                        // progress.
                        Log.i("MusicEditRecycler", "i = " + position + " is unloaded");
                        holder.unloadIcon.setVisibility(View.VISIBLE);
                        holder.unloadCover.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        holder.title.setText(musics.get(position).getTitle());

        if (selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.primary_text));
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.secondary_text));
        }

        // The tag is the position, so getViewHolder can check that a child view still shows the
        // row it expects.
        holder.itemView.setTag(position);
        // Only the cover is clickable here. The listener is rebuilt on each bind with the current
        // position.
        MusicItemClickListener listener = new MusicItemClickListener(position);
        holder.cover.setOnClickListener(listener);
    }

    /**
     * Only stores the index. No row is notified, so the caller must refresh rows for the marker to
     * move.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Returns the holder only while the row is on screen, using the child index equal to the
     * position minus the first visible position. For example, if positions 4 to 9 are visible,
     * position 6 maps to child 2, and the result is null unless that child's tag is 6. Progress
     * for rows that are off screen is therefore dropped.
     */
    private MusicViewHolder getViewHolder(int position) {
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();

        Log.i("MusicEditRecycler", "firstItemPosition = " + firstItemPosition);
        Log.i("MusicEditRecycler", "lastItemPosition = " + lastItemPosition);

        if (position >= firstItemPosition && position <= lastItemPosition) {
            View childAt = getChildViewAt(recyclerView, position - firstItemPosition);
            if (childAt != null) {
                Log.i("MusicEditRecycler", "view.getTag() = " + childAt.getTag());
            }
            // The unboxing cast relies on bindViewHolder giving every row view an Integer tag.
            if (childAt != null && (int) childAt.getTag() == position) {
                return (MusicViewHolder) recyclerView.getChildViewHolder(childAt);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Logs the child count and requested index, then returns the RecyclerView's child at that
     * index, or null if the index is out of range.
     */
    private View getChildViewAt(ViewGroup vg, int id) {
        Log.i("MusicEditRecycler", "vg.getChildCount() = " + vg.getChildCount());
        Log.i("MusicEditRecycler", "id = " + id);
        return recyclerView.getChildAt(id);
    }

    public static interface MusicEditListener {
        void onMusicSelected(int position);
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {

        TasksProgressView progressView;
        ImageView cover, selectedIcon, unloadCover, unloadIcon;
        TextView title;

        /**
         * Sizes like FontEditAdapter: the parent's height minus 42dp, capped at 80dp, made square.
         * The cover's params object is then shared with the marker and the unload cover.
         */
        public MusicViewHolder(int pHeight, View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_func_pic);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_func_sel);
            title = (TextView) itemView.findViewById(R.id.tv_funs_title);
            unloadCover = (ImageView) itemView.findViewById(R.id.iv_unload_cover);
            unloadIcon = (ImageView) itemView.findViewById(R.id.iv_unload_icon);
            progressView = (TasksProgressView) itemView.findViewById(R.id.tpv_loader_progress);

            cover = (ImageView) itemView.findViewById(R.id.iv_func_pic);
            ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
            int height = pHeight - AppUtils.dpToPx(itemView.getContext(), 42.0f);

            if (height > AppUtils.dpToPx(itemView.getContext(), 80.0f)) {
                height = AppUtils.dpToPx(itemView.getContext(), 80.0f);
            }

            layoutParams.height = layoutParams.width = height;
            selectedIcon.setLayoutParams(layoutParams);
            unloadCover.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams lp = title.getLayoutParams();
            lp.width = height;
        }
    }

    private class MusicItemClickListener implements View.OnClickListener {
        private final int position;

        public MusicItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i("MusicEditRecycler", "getId = " + v.getId());
            switch (v.getId()) {
                case R.id.iv_func_pic:
                    Log.i("MusicEditRecycler", "position = " + position);

                    // Selection is allowed for indices 0 and 1, bundled asset entries, and
                    // downloaded entries. Short-circuiting keeps index 0's Integer url away from
                    // the String cast.
                    if (position < 2
                            || ((String) musics.get(position).getUrl()).contains("Mideo/music")
                            || musics.get(position).isLoaded()) {
                        // notifyItemChanged runs for the new index first, then for the old one.
                        int pos = selectedPosition;
                        selectedPosition = position;
                        notifyItemChanged(selectedPosition);
                        notifyItemChanged(pos);

                        if (listener != null) {
                            listener.onMusicSelected(position);
                        }
                    } else {
                        // The set check stops a second download for an index whose first one is
                        // still running.
                        if (!loadingIds.contains(position)) {
                            loadingIds.add(position);
                            loadMusic(position, musics.get(position).getBakurl());
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Copies the shared client with 10-second read and write timeouts, wraps it with the progress
     * listener and enqueues a request tagged with the position. The callbacks arrive
     * asynchronously, and the tag lets clone.cancel(position) target this call.
     */
    public void loadMusic(final int position, String url) {
        OkHttpClient clone = HttpClients.getClient().clone();
        clone.setReadTimeout(10, TimeUnit.SECONDS);
        clone.setWriteTimeout(10, TimeUnit.SECONDS);

        ProgressListenerAdapter progressListener = new ProgressListenerAdapter() {
            @Override public void onUpdate(long bytesRead, long contentLength, boolean done) {
                // A length of -1 means the size is unknown, so no percentage can be computed and
                // the update is skipped.
                if (contentLength == -1) {
                    return;
                }

                // The product is taken in long before dividing, and integer division truncates.
                // For example, 30000 of 120000 bytes gives 3000000 / 120000 = 25.
                int progress = (int) ((100 * bytesRead) / contentLength);
                Log.i("MusicEditRecycler", position + " has " + (100 * bytesRead) / contentLength + "% done");
                final MusicViewHolder viewHolder = getViewHolder(position);
                if (viewHolder != null) {
                Log.i("MusicEditRecycler", "here coming to set progress");
                viewHolder.unloadIcon.setVisibility(View.INVISIBLE);
                viewHolder.progressView.setVisibility(View.VISIBLE);
                viewHolder.progressView.setProgress(progress);
                }
            }

            @Override public void onStart(long bytesRead, long contentLength, boolean done) {
                super.onStart(bytesRead, contentLength, done);
            }

            @Override
            public void onFinish(long bytesRead, long contentLength, boolean done) {
                super.onFinish(bytesRead, contentLength, done);
                Log.i("MusicEditRecycler", "complete pos = " + position);
                final MusicViewHolder viewHolder = getViewHolder(position);
                if (viewHolder != null) {
                Log.i("MusicEditRecycler", "here coming to set progress");
                viewHolder.unloadIcon.setVisibility(View.GONE);
                viewHolder.progressView.setVisibility(View.GONE);
                viewHolder.unloadCover.setVisibility(View.GONE);
                }
            }
        };

        Callback responseCallback = new Callback() {
            // Removing the index lets a later tap retry. The row's overlay is left as it is.
            @Override public void onFailure(Request request, IOException e) {
                Log.e("MusicEditRecycler", "error ", e);
                Log.e("MusicEditRecycler", "load music failed pos = " + position);
                loadingIds.remove(position);
            }

            @Override public void onResponse(Response response) {
                Log.i("MusicEditRecycler", "save");

                // The folder is the entry's title appended to the music directory.
                // isInsideMusicDir rejects titles that resolve outside that directory, such as
                // ones with "..", before anything is cleared.
                String musicFileDir = musicDir + musics.get(position).getTitle();
                if (!isInsideMusicDir(musicFileDir)) {
                    Log.e("MusicEditRecycler", "invalid music dir pos = " + position);
                    loadingIds.remove(position);
                    return;
                }
                // Clearing runs before saving, so whatever the folder held before is removed even
                // if the save then fails.
                VideoUtil.clearDir(musicFileDir);

                String filename = musicFileDir + "/audio.aac";

                Log.i("MusicEditRecycler", "filename = " + filename);

                // On failure the call tagged with this position is cancelled and the index is
                // released. On success the entry is marked loaded, so the next tap selects it.
                if (!saveResponse(response, filename)) {
                    Log.i("MusicEditRecycler", "save file failed");
                    clone.cancel(position);
                    loadingIds.remove(position);
                } else {
                    // Only the bean changes here. The flag takes effect on the next bind and in
                    // the tap check.
                    musics.get(position).setLoaded(true);
                    loadingIds.remove(position);
                }
            }
        };


        Log.i("MusicEditRecycler", "loadUrl = " + url);

        Request request = new Request.Builder()
                .url(url)
                .tag(position)
                .build();

        ProgressHelper.addProgressListener(clone, progressListener).newCall(request).enqueue(responseCallback);
    }

    /**
     * Compares canonical paths, so ".", ".." and links are resolved before the check. The prefix
     * ends in a separator, so with a base of /x/music the path /x/music/Song passes, while
     * /x/musicX/a and /x/music itself fail the prefix and length tests. A resolution error returns
     * false.
     */
    private static boolean isInsideMusicDir(String path) {
        try {
            String base = new File(musicDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when the server answered with the file and the body has been read to the
     * end, written and flushed. Any IOException returns false. Both streams are closed in every
     * case.
     */
    private boolean saveResponse(Response response, String filename) {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        boolean result = false;
        try {
            is = response.body().byteStream();
            // A response that is not a success returns false before any file is created. The
            // finally block still closes the stream.
            if (!response.isSuccessful()) return result;
            long total = 0;
            long fileSizeDownloaded = 0;

            total = response.body().contentLength();

            File targetFile = new File(filename);
            // The file is recreated so the write starts from an empty file.
            VideoUtil.recreateFile(filename);
            fos = new FileOutputStream(targetFile);

            // The body is copied in chunks of up to 1024 bytes until read returns -1.
            while ((len = is.read(buf)) != -1) {
                fileSizeDownloaded += len;
                fos.write(buf, 0, len);
            }

            fos.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
