/*
 * Shows image file paths as thumbnails in a RecyclerView, plus one extra trailing entry drawn as a
 * "more" icon, and keeps one highlighted position. A tap on a thumbnail moves the highlight and
 * redraws the old and new rows. For a real image it then reports the index to the
 * OnPositionSelectedListener; for the trailing entry it calls the activity's onBackPressed
 * instead. removeItemAt lets the owner drop an entry and set the new highlight in one call.
 */
package com.mivevik.videoediting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.BaseActivity;

import java.util.ArrayList;

public class PicEditAdapter extends RecyclerView.Adapter<PicEditAdapter.PicEditViewHolder> {

    /**
     * The caller's own list: the constructor appends the flag to it, so the caller's list grows by
     * one and its last index never holds a real image path.
     */
    private ArrayList<String> data;

    private OnPositionSelectedListener listener = null;
    /**
     * -1 means nothing is highlighted; onBindViewHolder compares each bound position with this to
     * show or hide the background view.
     */
    private int selectedPosition = -1;
    // Placeholder entry appended as the last item, shown as the "add more" button
    private String addFlag = "mideoaddflag";

    private Context context;
    private LayoutInflater inflater;
    private BaseActivity activity;


    public PicEditAdapter(BaseActivity activity, Context context, ArrayList<String> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.data.add(addFlag);
        this.context = context;
        this.activity = activity;
    }

    public void setOnPositionSelectedListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public PicEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_pic_edit_recycler, parent, false);
        PicEditViewHolder holder = new PicEditViewHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.iv_pic_edit_recycler_item);
        holder.background = (ImageView) view.findViewById(R.id.iv_pic_edit_recycler_bg);
        return holder;
    }

    @Override
    public void onBindViewHolder(PicEditViewHolder holder, int i) {


        // The last index is always the appended flag, so it gets the icon resource instead of a
        // decoded file.
        if (i == data.size() - 1) {
            holder.image.setImageResource(R.mipmap.icon_photo_more);
        } else {
            String str = data.get(i);
            Log.i("PicEditRecyclerAdapter", "str = " + str);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height, and RGB_565 uses 2
            // bytes per pixel instead of 4; for example, a 4000x3000 photo becomes 1000x750, about
            // 1.5 MB.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // decodeFile returns null when the file can't be decoded, which leaves the ImageView
            // empty.
            Bitmap bitmap = BitmapFactory.decodeFile(str, options);
            holder.image.setImageBitmap(bitmap);
        }
        if (selectedPosition == i) {
            holder.background.setVisibility(View.VISIBLE);
        } else {
            holder.background.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setTag(this);
        // Each bind makes a new listener that captures this position; removeItemAt rebinds every
        // row, so the captured index follows the shifted entries.
        PositionClickListener listener = new PositionClickListener(i);
        holder.image.setOnClickListener(listener);
    }

    /**
     * Removes entry i and sets sel as the highlight, so sel must be given in post-removal indexes.
     * The full notifyDataSetChanged after notifyItemRemoved rebinds all rows, so each click
     * listener gets its new position.
     */
    public void removeItemAt(int i, int sel) {
        data.remove(i);
        notifyItemRemoved(i);
        selectedPosition = sel;
        notifyDataSetChanged();
    }

    public interface OnPositionSelectedListener {
        void onPositionSelected(int p);
    }

    public static class PicEditViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView background;

        public PicEditViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class PositionClickListener implements View.OnClickListener {

        private final int position;

        public PositionClickListener(int pos) {
            this.position = pos;
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_pic_edit_recycler_item:
                    Log.i("PicEditRecyclerAdapter", "position = " + position);
                    // Both the old and the new highlighted rows are notified, so the old
                    // background hides and the new one shows.
                    int tempSel = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(tempSel);
                    // The trailing entry takes the highlight too before the screen is left.
                    if (position == data.size() - 1) {
                        activity.onBackPressed();
                    } else {
                        Log.i("PicEditRecyclerAdapter", "path = " + data.get(position));
                        if (listener != null) {
                            listener.onPositionSelected(position);
                        }
                    }
                    break;
            }
        }
    }
}
