/*
 * Adapter for a GridView of VideoScanListBean items: each cell reuses or inflates a layout, shows
 * the video's length and asks ThumbnailLoader for the frame. The list is held by reference, so
 * changes to it show after notifyDataSetChanged.
 */
package com.mivevik.videoediting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.entites.VideoScanListBean;
import com.mivevik.videoediting.videocapturecore.ThumbnailLoader;

import java.util.ArrayList;

/**
 * Grid of the phone's videos: a frame of each with its length in seconds. Clicks are left to the
 * GridView's OnItemClickListener.
 */
public class VideoGridAdapter extends BaseAdapter {

    private ArrayList<VideoScanListBean> videos;
    private Context context;

    public VideoGridAdapter(ArrayList<VideoScanListBean> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid rather than a crash.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false);
        }
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.iv_video_item);
        TextView duration = (TextView) convertView.findViewById(R.id.tv_video_item_duration);
        VideoScanListBean video = videos.get(position);
        // duration is already whole seconds as text, so "12" shows as "12s".
        duration.setText(video.getDuration() + "s");
        // A recycled cell drops the frame of its last video until its own arrives.
        thumbnail.setImageDrawable(null);
        // The tag is set before the load starts, so it always names the video the cell now shows.
        thumbnail.setTag(video.getPath());
        ThumbnailLoader.getInstance().loadThumbnail(video.getPath(), thumbnail);
        return convertView;
    }
}
