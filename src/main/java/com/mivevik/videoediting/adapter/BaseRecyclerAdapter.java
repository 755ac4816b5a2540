/*
 * Base RecyclerView adapter for a list of items that adds an optional entry animation, per-item
 * checked flags for multi-select, and click dispatchers that forward to callbacks. Each bind
 * builds fresh click and long-click dispatchers for the bound holder and position, and animates
 * rows further down than the last bound one. setData appends or replaces items while keeping
 * checkedStates the same length as items when multi-select is on.
 */
package com.mivevik.videoediting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mivevik.videoediting.R;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> items;
    protected ItemClickDispatcher clickDispatcher;
    protected ItemLongClickDispatcher longClickDispatcher;
    protected boolean multiSelectable;

    /**
     * Parallel to items by index when multiSelectable is true. It is sized in setMultiSelectable
     * and setData, and stays null until multi-select is first enabled.
     */
    protected boolean[] checkedStates;
    private ItemClickCallback itemClickCallback;
    private ItemLongClickCallback itemLongClickCallback;

    private boolean animationEnabled;

    /**
     * 上一个加载的索引，事实上初始位置应该填-1而不是0
     */
    private int lastAnimatedPosition = -1;

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The dispatchers are only stored in the protected fields, each bind overwriting the last,
        // and no view is given them here.
        clickDispatcher = new ItemClickDispatcher(this, holder, position);
        longClickDispatcher = new ItemLongClickDispatcher(this, holder, position);

        // Animates only rows with a higher position than the previous bind, so scrolling down
        // animates and scrolling back does not. For example, binds 3, 4, 2, 3 animate 4 and the
        // second 3 but not 2. Position 0 never animates.
        if (animationEnabled && position > lastAnimatedPosition && position > 0) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_recyclerview_enter_bottom);
            holder.itemView.startAnimation(anim);
        }
        lastAnimatedPosition = position;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        //清除动画，加载的时候再重新加载，避免Item重复
        holder.itemView.clearAnimation();
    }

    public void setData(List<T> list, int loadMode) {
        // -100 appends to the current items, any other mode replaces them
        if (-100 == loadMode) {
            // items must be a non-null, mutable list here, even though getItemCount tolerates
            // null.
            items.addAll(list);
            if (isMultiSelectable()) {
                // Grows the flags while keeping the old ones: states [true, false, true] with two
                // items appended become [true, false, true, false, false].
                boolean[] temp = new boolean[checkedStates.length];
                System.arraycopy(checkedStates, 0, temp, 0, temp.length);
                checkedStates = new boolean[items.size()];
                System.arraycopy(temp, 0, checkedStates, 0, temp.length);
            }
            notifyDataSetChanged();
        } else {
            items.clear();
            items.addAll(list);
            if (isMultiSelectable()) {
                // Replacing the items clears every checked flag.
                checkedStates = new boolean[items.size()];
            }
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public boolean isMultiSelectable() {
        return multiSelectable;
    }

    public void setMultiSelectable(boolean multiSelectable) {
        this.multiSelectable = multiSelectable;
        if (this.multiSelectable) {
            // Enabling always resets all flags to false; disabling keeps the old array.
            checkedStates = new boolean[items.size()];
        }
    }

    public static interface ItemClickCallback {
        void onItemClick(RecyclerView.ViewHolder holder, View view, int position);
    }

    public static interface ItemLongClickCallback {
        boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position);
    }

    private static class ItemClickDispatcher implements View.OnClickListener {
        /**
         * Held weakly so that a retained listener does not keep the adapter alive. Once the
         * adapter is collected, clicks do nothing.
         */
        WeakReference<BaseRecyclerAdapter> adapterRef;
        RecyclerView.ViewHolder holder;
        int position;

        public ItemClickDispatcher(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
            this.adapterRef = new WeakReference<>(adapter);
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (adapterRef != null) {
                BaseRecyclerAdapter adapter = adapterRef.get();
                if (adapter == null) return;
                else if (adapter.itemClickCallback != null)
                    adapter.itemClickCallback.onItemClick(holder, v, position);
            }
        }
    }

    private static class ItemLongClickDispatcher implements View.OnLongClickListener {
        WeakReference<BaseRecyclerAdapter> adapterRef;
        RecyclerView.ViewHolder holder;
        int position;

        public ItemLongClickDispatcher(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
            this.adapterRef = new WeakReference<>(adapter);
            this.holder = holder;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (adapterRef == null) return false;
            else {
                BaseRecyclerAdapter adapter = adapterRef.get();
                // Returning false leaves the long click unconsumed when there is no adapter or no
                // callback.
                if (adapter == null) return false;
                else if (adapter.itemLongClickCallback == null) return false;
                else
                    return adapter.itemLongClickCallback.onItemLongClick(holder, v, position);
            }
        }
    }

}
