/*
 * Shows the chosen image paths as thumbnails in a RecyclerView, each with a delete button. The
 * owner changes the list through addItem and removeItem. A tap on a delete button removes that
 * entry here and then passes the removed path to the OnItemDeleteListener, so the owner can update
 * other views. Each change ends in notifyDataSetChanged, so all rows rebind with their current
 * positions.
 */
package com.mivevik.videoediting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.ImageLoader;

import java.util.ArrayList;

public class PicSelAdapter extends RecyclerView.Adapter<PicSelAdapter.PicSelViewHolder> {

    /**
     * The caller's list is used directly, so changes made here and by the caller are seen by both.
     */
    private ArrayList<String> data;
    private Context context;
    private LayoutInflater inflater;

    private OnItemDeleteListener listener = null;


    public PicSelAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }


    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.listener = onItemDeleteListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public PicSelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_pic_sel_recycler, parent, false);
        PicSelViewHolder holder = new PicSelViewHolder(view);
        holder.thumbnail = (ImageView) view.findViewById(R.id.iv_pic_sel);
        holder.deleteButton = (ImageView) view.findViewById(R.id.iv_pic_del);
        return holder;
    }

    public void addItem(String p) {
        Log.i("PicSelRecyclerAdapter", "add item = " + p);
        data.add(p);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry equal to p; any later duplicates stay in the list.
     */
    public void removeItem(String p) {
        int i = data.indexOf(p);
        data.remove(i);
        notifyDataSetChanged();
    }


    /**
     * notifyItemRemoved is followed by a full refresh so that rows after i rebind and their delete
     * listeners capture the shifted indexes.
     */
    public void removeAt(int i) {
        data.remove(i);
        notifyItemRemoved(i);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(PicSelViewHolder holder, int i) {
        String path = data.get(i);
        Log.i("PicSelRecyclerAdapter", "mData.get(i) = " + data.get(i));
        ImageLoader.loadImage(context, "file://" + data.get(i), holder.thumbnail);

        holder.itemView.setTag(this);
        // The listener captures this bind's index, which stays valid because every removal rebinds
        // all rows.
        DeleteClickListener listener = new DeleteClickListener(i);
        holder.deleteButton.setOnClickListener(listener);
    }


    public interface OnItemDeleteListener {
        void onItemDelete(String path);
    }

    public static class PicSelViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView deleteButton;

        public PicSelViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class DeleteClickListener implements View.OnClickListener {
        private final int position;

        public DeleteClickListener(int p) {
            this.position = p;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_pic_del:
                    Log.i("PicSelRecyclerAdapter", "position = " + position);
                    // The path is read before removeAt, since afterwards this index points to the
                    // next entry or past the end.
                    String path = data.get(position);
                    Log.i("PicSelRecyclerAdapter", "path = " + path);
                    removeAt(position);
                    if (listener != null) {
                        listener.onItemDelete(path);
                    }
                    break;
            }
        }
    }
}
