/*
 * Shows filter previews, each with a name, and marks the one selected filter with an icon and
 * primary text color while the rest get secondary text. Each holder sizes its image from the
 * parent's height when it is created. Each bind loads the preview, a drawable resource for the
 * first item or an asset bitmap for the rest. It then attaches a click listener with the row's
 * position, which moves the selection, refreshes both rows and informs the FilterSelectListener.
 */
package com.mivevik.videoediting.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.BaseActivity;
import com.mivevik.videoediting.entites.VideoEditFilterBean;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.AssetLoader;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private BaseActivity activity;

    private FilterSelectListener listener = null;

    public static interface FilterSelectListener {
        public void onFilterSelected(int position);
    }

    private ArrayList<VideoEditFilterBean> filters;

    /**
     * Starts at 0, so the first filter shows as selected until a click changes it.
     */
    private int selectedPosition = 0;

    public void setOnFilterSelectListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    //构造函数
    public FilterAdapter(BaseActivity activity,ArrayList<VideoEditFilterBean> filters) {
        this.inflater = LayoutInflater.from(activity);
        this.filters = filters;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_edit_funcs_filter, parent, false);

        return new FilterViewHolder(parent.getHeight(),v);
    }

    public void bindViewHolder(FilterViewHolder holder, int position) {
        // getResourceUrl must hold an Integer resource id at position 0 and a String asset path at
        // every other position; any other type makes the cast throw ClassCastException.
        if(position == 0){
            holder.image.setImageResource((Integer) filters.get(position).getResourceUrl());
        }
        else {
            holder.image.setImageBitmap(AssetLoader.loadBitmap((String) filters.get(position).getResourceUrl(), activity));
        }
        holder.title.setText(filters.get(position).getName());
        if (this.selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.primary_text));
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.secondary_text));
        }
        holder.itemView.setTag(this);
        FilterClickListener l = new FilterClickListener(position);
        holder.image.setOnClickListener(l);
    }

    private class FilterClickListener implements View.OnClickListener {
        private final int position;

        public FilterClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i("PicEditRecyclerAdapter", "getId = " + v.getId());
            switch (v.getId()) {
                case R.id.iv_func_pic:
                    Log.i("PicEditRecyclerAdapter", "position = " + position);
                    int pre = selectedPosition;
                    selectedPosition = position;
                    // Refreshing both positions rebinds the old row as unselected and the new row
                    // as selected before the listener hears of the change.
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(pre);
                    if (listener != null) {
                        listener.onFilterSelected(position);
                    }
                    break;
            }
        }
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        ImageView selectedIcon;

        public FilterViewHolder(int height,View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_func_pic);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_func_sel);
            title = (TextView)itemView.findViewById(R.id.tv_funs_title);

            image = (ImageView) itemView.findViewById(R.id.iv_func_pic);
            // The image's own LayoutParams object is changed in place and then also given to the
            // selected icon, so both views get the same s by s size.
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // The side length is the parent height minus 42 dp, capped at 80 dp. If those come to
            // 84 and 160 px, a 300 px parent gives 216, which is cut to 160, while a 200 px parent
            // keeps 116.
            int s = height - AppUtils.dpToPx(itemView.getContext(),42.0F);
            if(s > AppUtils.dpToPx(itemView.getContext(),80.0F)) {
                s = AppUtils.dpToPx(itemView.getContext(), 80.0F);
            }
            params.height = s;
            params.width = s;
            selectedIcon.setLayoutParams(params);
            // Keeps the name label as wide as the image.
            title.getLayoutParams().width = s;
        }
    }

}
