/*
 * Shows color swatches from ColorPalette.colors and marks one selected item with a visible icon.
 * Each bind sets the swatch from its color string and attaches a click listener that holds that
 * row's position. A click moves the selection, rebinds the old and new rows and then tells the
 * registered ColorSelectListener, while setSelectedPosition moves the selection without notifying.
 */
package com.mivevik.videoediting.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.BaseActivity;
import com.mivevik.videoediting.util.ColorPalette;

public class ColorAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private BaseActivity activity;

    private ColorSelectListener listener = null;

    public static interface ColorSelectListener {
        public void onFontColorSelected(int position);
    }

    /**
     * The constructor replaces this with the palette array, so the item count follows that array
     * rather than 24.
     */
    private String[] colors = new String[24];

    /**
     * Starts at 0, so the first swatch shows as selected until another one is picked.
     */
    private int selectedPosition = 0;

    public void setOnColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    //构造函数
    public ColorAdapter(BaseActivity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.colors = ColorPalette.colors;
    }

    @Override
    public int getItemCount() {
        Log.i("FontColorSel", "mData.length = " + colors.length);
        return colors == null ? 0 : colors.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_edit_funcs_font_color_sel, parent, false);
        ColorViewHolder holder = new ColorViewHolder(v);
        holder.image = (ImageView) v.findViewById(R.id.iv_func_pic);
        holder.selectedIcon = (ImageView) v.findViewById(R.id.iv_func_sel);
        return holder;
    }

    public void bindViewHolder(ColorViewHolder holder, int position) {
        // Color.parseColor throws IllegalArgumentException if an entry isn't a color string it
        // accepts.
        ColorDrawable cd = new ColorDrawable(Color.parseColor(colors[position]));
        holder.image.setImageDrawable(cd);
        if (this.selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setTag(this);
        ColorClickListener l = new ColorClickListener(position);
        holder.image.setOnClickListener(l);
    }

    private class ColorClickListener implements View.OnClickListener {
        private final int position;

        public ColorClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i("FontColorSel", "getId = " + v.getId());
            // The listener is set only on the swatch image, so the id check matches it; any other
            // id falls through and does nothing.
            switch (v.getId()) {
                case R.id.iv_func_pic:
                    Log.i("FontColorSel", "position = " + position);
                    int pre = selectedPosition;
                    selectedPosition = position;
                    // Both rows are refreshed so the old one hides its icon and the new one shows
                    // it. Clicking the already selected swatch refreshes that one row twice.
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(pre);
                    if (listener != null) {
                        listener.onFontColorSelected(position);
                    }
                    break;
            }
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectedIcon;

        public ColorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Moves the selection the same way a click does, but does not call the listener.
     */
    public void setSelectedPosition(int position) {
        int pre = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(pre);
    }
}
