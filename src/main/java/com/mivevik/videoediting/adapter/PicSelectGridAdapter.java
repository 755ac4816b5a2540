/*
 * Backs a GridView of image paths in square cells a quarter of the screen wide, where a tap on a
 * thumbnail toggles it in or out of a selection capped at 15. Each toggle updates that cell's
 * check mark. It then sends the handler given at construction a Message with what 20482, arg1 set
 * to the selection size, and a PicSelectShowBean holding the new state and the path. deselectPath
 * lets the owner clear a selection from outside; it redraws just that cell when setGridView has
 * been called. getSelectedPaths returns a copy of the selection.
 */
package com.mivevik.videoediting.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.entites.PicSelectShowBean;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.ImageLoader;
import com.mivevik.videoediting.util.VideoUtil;

import java.util.ArrayList;

public class PicSelectGridAdapter extends BaseAdapter {


    private ArrayList<String> data = null;
    private int columnWidth = 0;
    private Context context;
    private Handler handler;
    /**
     * Set to selectedPaths.size() after each toggle and sent as the message's arg1.
     */
    private int selectedCount = 0;

    private ArrayList<String> selectedPaths;
    private GridView gridView;
    private int lastChangedPosition = -1;

    public PicSelectGridAdapter(ArrayList<String> list, Context context, Handler handler) {
        data = list;
        this.context = context;
        this.handler = handler;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division; for example, a 1080 px wide screen gives 270 px cells.
        this.columnWidth = metrics.widthPixels / 4;
        selectedPaths = new ArrayList<>();

    }

    public void setGridView(GridView view) {
        this.gridView = view;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data == null ? null : data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return data == null ? 0 : i;
    }

    /**
     * Does nothing for a path that isn't selected.
     */
    public void deselectPath(String path) {
        Log.i("PicSelectGridAdapter", "path = " + path);

        if (selectedPaths.contains(path)) {
            lastChangedPosition = data.indexOf(path);

            Log.i("PicSelectGridAdapter", "path = " + path);
            selectedPaths.remove(path);
            refreshItem(data.indexOf(path));
        }

    }

    /**
     * Updates only the cell at pos instead of rebinding the grid. getChildAt takes an index
     * relative to the first visible position; for example, pos 10 with 8 visible first is child 2.
     * A pos above the visible range refreshes the whole grid. Below it, getChildAt returns null
     * and nothing changes until the cell is bound again from selectedPaths. Without setGridView
     * nothing is redrawn.
     */
    private void refreshItem(int pos) {
        if (this.gridView != null) {
            int visiblePosition = this.gridView.getFirstVisiblePosition();
            Log.i("PicSelectGridAdapter", "visiblePosition = " + visiblePosition);
            Log.i("PicSelectGridAdapter", "pos = " + pos);
            Log.i("PicSelectGridAdapter", "count = " + this.gridView.getChildCount());
            if (pos - visiblePosition < 0) {
                notifyDataSetChanged();
            } else {
                View convertView = gridView.getChildAt(pos - visiblePosition);
                if (convertView != null) {
                    ImageView thumbnail = (ImageView) convertView.findViewById(R.id.iv_pic_item);
                    ImageView selectFlag = (ImageView) convertView.findViewById(R.id.iv_pic_sel_flag);
                    selectFlag.setVisibility(View.INVISIBLE);
                    thumbnail.setColorFilter(null);
                }
            }
        }
    }

    public int getSelectedCount() {
        return selectedPaths.size();
    }


    public ArrayList<String> getSelectedPaths() {
        // A copy, so callers that change the returned list don't change the selection.
        ArrayList<String> list = new ArrayList<>(selectedPaths);
        Log.i("PicSelectGridAdapter", "list size " + list.size());
        return list;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final GridViewHolder holder;
        // A recycled view already carries its holder as a tag from the branch below.
        if (view != null) {
            holder = (GridViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_pic_grid, viewGroup, false);
            holder = new GridViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.iv_pic_item);
            holder.selectFlag = (ImageView) view.findViewById(R.id.iv_pic_sel_flag);

            // The thumbnail and the check mark share one params object, sized to a columnWidth
            // square.
            ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
            params.height = columnWidth;
            params.width = columnWidth;
            holder.thumbnail.setLayoutParams(params);
            holder.selectFlag.setLayoutParams(params);
            view.setTag(holder);
        }

        // Each bind sets a new listener that captures this position and holder, replacing the one
        // left on a recycled view.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean isSelect;
                // Selection is keyed by path string, so two grid entries with the same path toggle
                // together.
                if (selectedPaths.contains(data.get(position))) {
                    holder.selectFlag.setVisibility(View.INVISIBLE);
                    isSelect = false;
                    holder.thumbnail.setColorFilter(null);
                    selectedPaths.remove(data.get(position));
                } else if (getSelectedCount() >= 15) {
                    AppUtils.showToastRes(context, R.string.most_pic_sel_hint);
                    return;
                } else {
                    isSelect = true;
                    holder.selectFlag.setVisibility(View.VISIBLE);
                    selectedPaths.add(data.get(position));
                }

                selectedCount = selectedPaths.size();
                Bundle bundle = new Bundle();
                PicSelectShowBean picSelectShowBean = new PicSelectShowBean(isSelect, data.get(position));
                Message msg = new Message();
                msg.what = 20482;
                msg.arg1 = selectedCount;
                bundle.putSerializable(VideoUtil.picSelectedKey, picSelectShowBean);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        // The mark is reset from selectedPaths because a recycled view may still show another
        // path's state.
        if (selectedPaths.contains(data.get(position))) {
            holder.selectFlag.setVisibility(View.VISIBLE);
        } else {
            holder.selectFlag.setVisibility(View.GONE);
        }
        // The placeholder shows until ImageLoader sets the real image, so a recycled cell doesn't
        // keep showing the previous picture.
        holder.thumbnail.setImageResource(R.drawable.background_picture_choose);
        if (data != null && data.size() != 0) {
            if (data.get(position) != null) {
                ImageLoader.loadImage(context, "file://" + data.get(position), holder.thumbnail);
            }
        }
        return view;
    }

    static class GridViewHolder {
        private ImageView thumbnail;
        private ImageView selectFlag;
    }

}
