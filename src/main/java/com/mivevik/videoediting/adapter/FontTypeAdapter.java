/*
 * Works like FontEditAdapter but for font-type entries, with its own row layout and no sizing or
 * title coloring. Views are looked up in createFontTypeViewHolder and stored in the holder.
 * Binding fills the icon and name and shows the marker only on the selected index. A tap on the
 * icon repaints the old and new rows and reports the index to the listener, if one is set.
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
import com.mivevik.videoediting.entites.VideoEditFontBean;
import com.mivevik.videoediting.util.AssetLoader;

import java.util.ArrayList;

public class FontTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private BaseActivity activity;

    /**
     * Held by reference. A null list counts as zero rows, but binding expects entries with
     * non-null paths.
     */
    private ArrayList<VideoEditFontBean> fonts;

    /**
     * When this is null, taps still move the selection without notifying anyone.
     */
    private FontTypeListener listener = null;

    /**
     * -1 means no font type is selected yet, so every row hides its marker at first.
     */
    private int selectedPosition = -1;

    public FontTypeAdapter(BaseActivity activity, ArrayList<VideoEditFontBean> fonts) {
        inflater = LayoutInflater.from(activity);
        this.fonts = fonts;
        this.activity = activity;
    }

    public void setListener(FontTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontTypeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        bindViewHolder((FontTypeViewHolder) _holder, position);
    }

    /**
     * The view lookups happen here rather than in the holder's constructor, so a holder's fields
     * stay null unless it was built by this method.
     */
    public FontTypeViewHolder createFontTypeViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_edit_funcs_font_type_sel, parent, false);
        FontTypeViewHolder holder = new FontTypeViewHolder(itemView);
        holder.icon = (ImageView) itemView.findViewById(R.id.iv_func_pic);
        holder.selectedIcon = (ImageView) itemView.findViewById(R.id.iv_func_sel);
        holder.title = (TextView) itemView.findViewById(R.id.tv_funs_title);
        return holder;
    }

    public void bindViewHolder(FontTypeViewHolder holder, int position) {
        // Only paths containing "Mideo/font" get an icon from the path's icon.png. Other rows show
        // none, so a recycled holder drops the icon of the font it showed before.
        if (fonts.get(position).getPath().contains("Mideo/font")) {
            Log.i("FontEditRecyclerAdapter", "3_null" + fonts.get(position).getPath() + "/icon.png");
            holder.icon.setImageBitmap(AssetLoader.loadBitmap(fonts.get(position).getPath() + "/icon.png", activity));
        } else {
            holder.icon.setImageDrawable(null);
        }

        holder.title.setText(fonts.get(position).getName());

        // Only the marker's visibility shows the selection. The title color is left as the layout
        // defines it.
        if (selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        // The tag holds the adapter itself.
        holder.itemView.setTag(this);
        // A new listener per bind captures the current position. Only the icon gets it, so taps
        // elsewhere in the row are ignored.
        FontTypeItemClickListener listener = new FontTypeItemClickListener(position);
        holder.icon.setOnClickListener(listener);

    }

    public static interface FontTypeListener {
        void onFontTypeSelected(int position);
    }

    /**
     * A plain holder of three view fields. Its constructor does no lookup or sizing.
     */
    public static class FontTypeViewHolder extends RecyclerView.ViewHolder {

        ImageView icon, selectedIcon;
        TextView title;

        public FontTypeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner, non-static, so it can read and write selectedPosition and call notifyItemChanged on
     * the adapter.
     */
    private class FontTypeItemClickListener implements View.OnClickListener {
        private final int position;

        public FontTypeItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i("FontEditRecyclerAdapter", "getId = " + v.getId());
            switch (v.getId()) {
                case R.id.iv_func_pic:
                    Log.i("FontEditRecyclerAdapter", "position = " + position);

                    // notifyItemChanged runs for both the new and the previous index. The previous one is -1 on
                    // the first click.
                    int pos = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(pos);

                    // The listener is called after the new index is stored and both rows are
                    // queued for redraw.
                    if (listener != null) {
                        listener.onFontTypeSelected(position);
                    }

                    break;
            }
        }
    }
}
