package com.mivevik.videoediting.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.entites.TitleUrlBean;
import com.mivevik.videoediting.util.ImageLoader;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.videocapturecore.ThumbnailLoader;

import java.util.ArrayList;

public class ScanResultDirAdapter extends BaseAdapter {
    private ArrayList<TitleUrlBean> dirs = null;
    private Context context;

    public ScanResultDirAdapter(ArrayList<TitleUrlBean> dirs, Context context) {
        this.dirs = dirs;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never called for it.
        return dirs == null ? 0 : dirs.size();
    }

    @Override
    public Object getItem(int position) {
        return dirs == null ? null : dirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable across changes to the list.
        return dirs == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder is read
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scan_result_dirs, parent, false);
            holder = new ViewHolder();
            holder.dirName = (TextView) convertView.findViewById(R.id.tv_scan_result_dir_name);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_first_cover);
            holder.count = (TextView) convertView.findViewById(R.id.tv_result_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dirName.setText(VideoUtil.fileName(dirs.get(position).title));
        // Concatenating with an empty string hands setText a String, so an int index shows as text
        // rather than being taken as a resource id.
        holder.count.setText(dirs.get(position).index + "");
        String coverPath = dirs.get(position).url;
        Log.i("ScanResult", "coverPath = " + coverPath);
        // The test looks only at the path's ending, so a path ending in "mp4" with any other
        // casing or format goes to ImageLoader instead.
        if (coverPath.endsWith("mp4")) {
            // The cover path is stored as the ImageView's tag before the thumbnail load starts.
            holder.cover.setTag(coverPath);
            ThumbnailLoader.getInstance().loadThumbnail(coverPath, holder.cover);
        } else {
            ImageLoader.loadImage(context, "file://" + coverPath, holder.cover);
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView dirName, count;
        private ImageView cover;
    }
}
