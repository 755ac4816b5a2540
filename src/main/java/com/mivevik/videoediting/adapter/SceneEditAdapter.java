/*
 * Shows scenes in a RecyclerView as square thumbnails with titles and tracks one selected row.
 * Tapping a scene that has no item detail and no "Mideo/scene" URL starts a download. Otherwise
 * the tap selects the scene and reports its video and audio names to the listener. The download
 * saves the response under savePath plus the scene title, unzips it there and loads the
 * SceneItemBean into the list entry. While that runs, progress updates reach the row only if it is
 * on screen. loadingPositions is shared by the click handler and the OkHttp callbacks.
 * setRecyclerView and setLayoutManager must be called before any progress callback, because the
 * visible-row lookup dereferences both.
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
import com.mivevik.videoediting.entites.SceneItemBean;
import com.mivevik.videoediting.entites.VideoEditSceneBean;
import com.mivevik.videoediting.okhttpprogress.helper.ProgressHelper;
import com.mivevik.videoediting.okhttpprogress.listener.impl.ProgressListenerAdapter;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.AssetLoader;
import com.mivevik.videoediting.util.HttpClients;
import com.mivevik.videoediting.util.ImageLoader;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.widget.TasksProgressView;
import com.squareup.okhttp.Call;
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
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for the scene list; a scene that is not on the device yet is downloaded when clicked.
 */
public class SceneEditAdapter extends RecyclerView.Adapter<SceneEditAdapter.SceneViewHolder> {

    private ArrayList<VideoEditSceneBean> sceneList;
    private BaseActivity activity;
    private LayoutInflater inflater;
    private Handler handler;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Each scene is stored in its own directory, named savePath followed by the scene title.
     */
    private String savePath = AppPaths.SCENE_DIR;

    private SceneSelectListener listener = null;

    /**
     * This row gets the selected icon and primary text colour; every other row gets secondary text
     * colour.
     */
    private int selectedPosition = 0;

    /**
     * Holds positions with a download in flight, so repeated taps don't start a second one. An
     * entry is removed on network failure, on a rejected path, on a failed save, or after a
     * successful save and unzip.
     */
    private HashSet<Integer> loadingPositions = new HashSet<>();

    public SceneEditAdapter(BaseActivity activity, ArrayList<VideoEditSceneBean> sceneList, Handler handler, int selectedPosition) {
        inflater = LayoutInflater.from(activity);
        this.sceneList = sceneList;
        this.activity = activity;
        this.handler = handler;
        this.selectedPosition = selectedPosition;
    }

    public void setSceneSelectListener(SceneSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Used by getChildViewAt to fetch the on-screen child view for a download's row.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Used to find the visible range of positions when a download reports progress.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getItemCount() {
        return sceneList == null ? 0 : sceneList.size();
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_edit_funcs_scene, viewGroup, false);
        // The parent's height is passed so the holder can size the square thumbnail to fit the
        // list.
        return new SceneViewHolder(viewGroup.getHeight(), view);
    }

    @Override
    public void onBindViewHolder(SceneViewHolder holder, int position) {
        String path = sceneList.get(position).getThumb();
        // Hidden on every bind so a recycled holder does not keep another row's progress; the next
        // onUpdate for a visible row shows it again.
        holder.progressView.setVisibility(View.INVISIBLE);
        // Thumbs containing "Mideo/scene" are bundled assets read by AssetLoader, and their
        // download overlays are always hidden.
        if (path.contains("Mideo/scene")) {
            Log.i("SceneEditRecycler", "3_null" + sceneList.get(position).getThumb());
            holder.picture.setImageBitmap(AssetLoader.loadBitmap(sceneList.get(position).getThumb(), activity));
            holder.unloadIcon.setVisibility(View.INVISIBLE);
            holder.unloadCover.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.loadImage(activity, path, holder.picture);
            Log.i("SceneEditRecycler", "path = " + path);
            // Overlay visibility is only set when isOnload() is true; isLoaded() then chooses
            // between hiding the overlays and showing them.
            if (sceneList.get(position).isOnload()) {
                if (sceneList.get(position).isLoaded()) {
                    Log.i("SceneEditRecycler", "i = " + position + " is loaded");
                    holder.unloadIcon.setVisibility(View.INVISIBLE);
                    holder.unloadCover.setVisibility(View.INVISIBLE);
                    holder.progressView.setVisibility(View.INVISIBLE);
                } else {
                    Log.i("SceneEditRecycler", "i = " + position + " is unloaded");
                    holder.unloadIcon.setVisibility(View.VISIBLE);
                    holder.unloadCover.setVisibility(View.VISIBLE);
                }
            }
        }
        holder.title.setText(sceneList.get(position).getTitle());
        if (selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.primary_text));
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.secondary_text));
        }
        // getViewHolderForPosition compares this tag with a download's position before updating
        // the row.
        holder.itemView.setTag(position);
        // A new listener per bind captures the position the holder now shows.
        ItemClickListener itemClickListener = new ItemClickListener(position);
        holder.picture.setOnClickListener(itemClickListener);
    }


    public static class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView picture, selectedIcon, unloadCover, unloadIcon;
        TasksProgressView progressView;
        TextView title;

        /**
         * Example at a density where 1dp is 1px: a parent height of 100 gives a 58px square, and a
         * height of 200 gives 158, capped to 80.
         */
        public SceneViewHolder(int height, View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.iv_func_pic);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_func_sel);
            title = (TextView) itemView.findViewById(R.id.tv_funs_title);
            unloadCover = (ImageView) itemView.findViewById(R.id.iv_unload_cover);
            unloadIcon = (ImageView) itemView.findViewById(R.id.iv_unload_icon);
            progressView = (TasksProgressView) itemView.findViewById(R.id.tpv_loader_progress);
            picture = (ImageView) itemView.findViewById(R.id.iv_func_pic);
            ViewGroup.LayoutParams layoutParams = picture.getLayoutParams();
            // square side: parent height minus the title area, at most 80dp
            int size = height - AppUtils.dpToPx(itemView.getContext(), 42);
            if (size > AppUtils.dpToPx(itemView.getContext(), 80)) {
                size = AppUtils.dpToPx(itemView.getContext(), 80);
            }
            // The same LayoutParams object is given to the picture, the selected icon and the
            // unload cover, so all three are one square size.
            layoutParams.height = layoutParams.width = size;
            selectedIcon.setLayoutParams(layoutParams);
            unloadCover.setLayoutParams(layoutParams);
            title.getLayoutParams().width = size;
        }
    }

    /**
     * Holds the adapter position captured at bind time; the tap acts on that index in sceneList.
     */
    private class ItemClickListener implements View.OnClickListener {
        private final int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_func_pic:
                    SceneItemBean itemDetail = sceneList.get(position).getItemDetail();
                    // A URL containing "Mideo/scene" takes the select path even without item
                    // detail, so no download is started for it.
                    if (itemDetail == null && !sceneList.get(position).getUrl().contains("Mideo/scene")) {
                        if (loadingPositions.contains(position)) {
                            Log.i("SceneEditRecycler", "it is loading");
                            break;
                        }
                        // The position is marked before the request is enqueued, so taps during
                        // the download only log and break.
                        loadingPositions.add(position);
                        downloadScene(position, sceneList.get(position).getUrl());
                    } else {
                        // The old position is kept so both the new and the previous rows are
                        // passed to notifyItemChanged.
                        int tempPosition = selectedPosition;
                        selectedPosition = position;
                        // With no listener, selectedPosition still changes but the rows are not
                        // re-bound at this point.
                        if (listener != null) {
                            notifyItemChanged(selectedPosition);
                            notifyItemChanged(tempPosition);
                            // No callback is made when item detail is null, as for local
                            // "Mideo/scene" entries.
                            if (itemDetail != null) {
                                listener.onSceneSelected(itemDetail.getVideoname(), itemDetail.getAudioname());
                            }
                            if (position != 0) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("position", String.valueOf(position));
                            }
                        }
                    }
                    break;
            }

        }
    }


    /**
     * Returns the holder of the given position if its view is currently shown, else null.
     */
    private SceneViewHolder getViewHolderForPosition(int position) {
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        Log.i("SceneEditRecycler", "firstItemPosition = " + firstItemPosition);
        Log.i("SceneEditRecycler", "lastItemPosition = " + lastItemPosition);
        if (position >= firstItemPosition && position <= lastItemPosition) {
            // The child index is taken as the offset from the first visible position. The tag check below
            // rejects a view that shows another position. Null means the row is off screen and
            // nothing is updated.
            int id = position - firstItemPosition;
            View view = getChildViewAt(recyclerView, id);
            if (view != null) {
                Log.i("SceneEditRecycler", "view.getTag() = " + view.getTag());
            }
            // The tag is the Integer set in onBindViewHolder, so the cast holds for any bound row.
            if (view != null && (((Integer) view.getTag()).intValue() == position)) {
                return (SceneViewHolder) recyclerView.getChildViewHolder(view);
            }
        }
        return null;
    }

    /**
     * Reads the child from the recyclerView field at index id; vg is used only for the child-count
     * log.
     */
    private View getChildViewAt(ViewGroup vg, int id) {
        Log.i("SceneEditRecycler", "vg.getChildCount() = " + vg.getChildCount());
        Log.i("SceneEditRecycler", "id = " + id);
        return recyclerView.getChildAt(id);
    }

    public void downloadScene(final int position, String url) {
        // The shared client is cloned so the 10-second read and write timeouts apply to this
        // download only.
        final OkHttpClient client = HttpClients.getClient().clone();
        client.setReadTimeout(10, TimeUnit.SECONDS);
        client.setWriteTimeout(10, TimeUnit.SECONDS);

        ProgressListenerAdapter listener = new ProgressListenerAdapter() {
            @Override
            public void onUpdate(long bytesRead, long contentLength, boolean done) {
                // A contentLength of -1 means the length is unknown, so no percentage is shown.
                // With 512000 of 2048000 bytes read, progress is 25.
                if (contentLength != -1) {
                    int progress = (int) (100 * bytesRead / contentLength);
                    Log.i("SceneEditRecycler", position + " has " + 100 * bytesRead / contentLength + "% done");
                    SceneViewHolder holder = getViewHolderForPosition(position);
                    if (holder != null) {
                        Log.i("SceneEditRecycler", "here coming to set progress");
                        holder.unloadIcon.setVisibility(View.INVISIBLE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(progress);
                    }
                }
            }

            @Override
            public void onStart(long bytesRead, long contentLength, boolean done) {
                super.onStart(bytesRead, contentLength, done);
            }

            @Override
            public void onFinish(long bytesRead, long contentLength, boolean done) {
                super.onFinish(bytesRead, contentLength, done);
                Log.i("SceneEditRecycler", "complete pos = " + position);
                SceneViewHolder holder = getViewHolderForPosition(position);
                if (holder != null) {
                    Log.i("SceneEditRecycler", "here coming to set progress");
                    holder.unloadIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.unloadCover.setVisibility(View.GONE);
                }

            }
        };


        Callback callback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("SceneEditRecycler", "error ", e);
                Log.e("SceneEditRecycler", "load music failed pos = " + position);
                // Removing the position lets a later tap retry the download.
                loadingPositions.remove(position);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.i("SceneEditRecycler", "save");
                // With title "Beach" and a URL ending in "/beach.zip", the directory is savePath +
                // "Beach" and the file is that directory + "/beach.zip".
                String downUrl = sceneList.get(position).getUrl();
                String saveFilePath = savePath + sceneList.get(position).getTitle();
                String filename = saveFilePath + "/" + downUrl.substring(downUrl.lastIndexOf('/') + 1);
                // Both paths are checked after canonicalisation, so a title or file name with ".."
                // segments that resolves outside its parent is rejected before anything is deleted
                // or written.
                if (!isInsideDir(savePath, saveFilePath) || !isInsideDir(saveFilePath, filename)) {
                    Log.i("SceneEditRecycler", "invalid scene path, pos = " + position);
                    loadingPositions.remove(position);
                    return;
                }
                // Clears the scene directory so nothing from an earlier download is mixed with the
                // new archive.
                VideoUtil.clearDir(saveFilePath);
                Log.i("SceneEditRecycler", "filename = " + filename);
                boolean isSuccess = saveResponseToFile(response, filename);
                if (!isSuccess) {
                    Log.i("SceneEditRecycler", "save file failed");
                    // The request was tagged with its position, so this cancels calls carrying
                    // that tag on the cloned client.
                    client.cancel(position);
                    loadingPositions.remove(position);
                } else {
                    // The archive is unpacked into the scene directory, and the scene's item
                    // detail is then loaded from that directory.
                    VideoUtil.unzipFile(filename, saveFilePath);
                    SceneItemBean bean = VideoUtil.loadSceneItem(savePath + sceneList.get(position).getTitle());
                    // If no bean is loaded, item detail stays null, so the next tap downloads the
                    // scene again.
                    if (bean != null) {
                        sceneList.get(position).setItemDetail(bean);
                        sceneList.get(position).setLoaded(true);
                    }
                    loadingPositions.remove(position);
                }
            }
        };
        Log.i("SceneEditRecycler", "mData.get(pos).getUrl() = " + sceneList.get(position).getUrl());
        // The tag is the position, which lets client.cancel(position) find this call.
        Request request = new Request.Builder().url(url).tag(position).build();
        // The client returned by ProgressHelper.addProgressListener runs the call, so the listener
        // above receives its progress updates.
        Call call = ProgressHelper.addProgressListener(client, listener).newCall(request);
        call.enqueue(callback);
    }


    /**
     * Canonical paths resolve ".." and links, and the base gets a trailing separator. For base
     * "/a/b", "/a/b/c" passes while "/a/bc" and "/a/b" itself fail; an IOException also gives
     * false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when the server answered with the file and the whole body has been copied
     * to path. Both streams are closed in every case.
     */
    private boolean saveResponseToFile(Response response, String path) {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;
        FileOutputStream fos = null;
        long total = 0;
        try {
            is = response.body().byteStream();
            if (!response.isSuccessful()) return false;
            long totalLen = response.body().contentLength();
            File file = new File(path);
            VideoUtil.recreateFile(path);
            fos = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1 at the end of the body.
            while ((len = is.read(buf)) != -1) {
                total += len;
                fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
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
    }


    /**
     * Receives the video and audio names from the selected scene's item detail.
     */
    public interface SceneSelectListener {
        public void onSceneSelected(String videoName, String audioName);
    }
}
