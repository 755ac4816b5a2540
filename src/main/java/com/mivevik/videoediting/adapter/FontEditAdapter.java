/*
 * Binds a list of font entries to rows with an icon, a title and a selection marker, and keeps one
 * selected index that a tap on a row's icon moves. Holders are sized from the parent's height when
 * created. Binding reads the entry at the position for the icon and name, and colors the title by
 * whether the row is selected. A tap repaints the old and new rows through notifyItemChanged and
 * then reports the index to the listener given to setListener, if one is set.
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
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.AssetLoader;

import java.util.ArrayList;

public class FontEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private BaseActivity activity;

    /**
     * The caller's list is held by reference. getItemCount treats null as empty, but binding
     * expects a non-null list whose entries have non-null paths.
     */
    private ArrayList<VideoEditFontBean> fonts;

    /**
     * Optional. While it is null, taps still move the selection but nothing outside the adapter
     * hears of it.
     */
    private FontEditListener listener = null;

    /**
     * -1 means nothing is selected, so no row matches it at bind time until the first tap.
     */
    private int selectedPosition = -1;

    public FontEditAdapter(BaseActivity activity, ArrayList<VideoEditFontBean> fonts) {
        inflater = LayoutInflater.from(activity);
        this.fonts = fonts;
        this.activity = activity;
    }

    public void setListener(FontEditListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fonts == null ? 0 : fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        bindViewHolder((FontViewHolder) _holder, position);
    }

    /**
     * The parent's height is read when each holder is created, so a holder keeps the icon size
     * computed at that moment.
     */
    public FontViewHolder createFontViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_edit_funcs_text, parent, false);
        return new FontViewHolder(parent.getHeight(), itemView);
    }

    /**
     * Runs for each position shown. It sets every view it touches on both branches because holders
     * are reused across positions.
     */
    public void bindViewHolder(FontViewHolder holder, int position) {
        // Only paths containing "Mideo/font" get an icon loaded from the path's icon.png. Other
        // rows show none, so a recycled holder drops the icon of the font it showed before.
        if (fonts.get(position).getPath().contains("Mideo/font")) {
            Log.i("FontEditRecyclerAdapter", "2_null" + fonts.get(position).getPath() + "/icon.png");
            holder.icon.setImageBitmap(AssetLoader.loadBitmap(fonts.get(position).getPath() + "/icon.png", activity));
        } else {
            holder.icon.setImageDrawable(null);
        }

        holder.title.setText(fonts.get(position).getName());

        // The selected row shows its marker and uses the primary text color. Other rows hide the
        // marker with INVISIBLE, which keeps its space, so rows do not shift when the selection
        // moves.
        if (selectedPosition == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.primary_text));
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(activity.getResources().getColor(R.color.secondary_text));
        }

        // The tag holds the adapter itself, not the position.
        holder.itemView.setTag(this);
        // A fresh listener captures this bind's position, and only the icon receives it, so taps
        // on the title do nothing here. Each rebind replaces the listener, so the captured index
        // follows the row.
        FontItemClickListener listener = new FontItemClickListener(position);
        holder.icon.setOnClickListener(listener);

    }

    /**
     * Implemented by the host to react to a chosen font. It receives the adapter index, which
     * equals the list index because this adapter has no header.
     */
    public static interface FontEditListener {
        void onFontSelected(int position);
    }

    /**
     * Looks up its views once and sizes them in the constructor, so later binds only change
     * content, visibility and color.
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder {

        ImageView icon, selectedIcon;
        TextView title;

        public FontViewHolder(int pHeight, View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_func_pic);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_func_sel);
            title = (TextView) itemView.findViewById(R.id.tv_funs_title);

            icon = (ImageView) itemView.findViewById(R.id.iv_func_pic);
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            // The side is the parent's height minus 42dp, capped at 80dp. If 42dp is 84 px and
            // 80dp is 160 px, a 200 px parent gives 116 px, and a 300 px parent gives 216 px,
            // which is capped to 160.
            int height = pHeight - AppUtils.dpToPx(itemView.getContext(), 42.0f);

            if (height > AppUtils.dpToPx(itemView.getContext(), 80.0f)) {
                height = AppUtils.dpToPx(itemView.getContext(), 80.0f);
            }

            // The icon's own params object is made square in place and then set on the selection
            // marker too, so both views share one params instance.
            layoutParams.height = layoutParams.width = height;
            selectedIcon.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams lp = title.getLayoutParams();
            // The title's width is set in place to the icon's side so the name lines up under the
            // icon.
            lp.width = height;
        }
    }

    /**
     * A non-static inner class, so it can reach the selected index, notifyItemChanged and the
     * listener field of the adapter.
     */
    private class FontItemClickListener implements View.OnClickListener {
        private final int position;

        public FontItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i("FontEditRecyclerAdapter", "getId = " + v.getId());
            // The switch checks the clicked view's id, so the listener acts only when it is
            // attached to the icon view.
            switch (v.getId()) {
                case R.id.iv_func_pic:
                    Log.i("FontEditRecyclerAdapter", "position = " + position);

                    // The old index is kept so that notifyItemChanged runs for both the newly selected row and
                    // the previously selected one, which may be -1.
                    int pos = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(pos);

                    if (listener != null) {
                        listener.onFontSelected(position);
                    }

                    break;
            }
        }
    }
}
