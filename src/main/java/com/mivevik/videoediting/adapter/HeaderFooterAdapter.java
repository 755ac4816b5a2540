/*
 * Extends BaseRecyclerAdapter with an optional header view at adapter index 0 and an optional
 * footer view at the last index, and maps the indices between them to data items. getItemCount
 * adds one for each extra view that is present. getItemViewType returns 0 for the header, 1 for
 * the footer and 2 for data. onCreateViewHolder and onBindViewHolder send types 0 and 1 to the
 * fixed views, while subclasses create and bind type 2 through the abstract methods. getItem
 * shifts past the header, and grid and staggered-grid layouts are made to stretch the extra rows
 * across the full width.
 */
package com.mivevik.videoediting.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.mivevik.videoediting.util.AppUtils;

import java.util.List;

public abstract class HeaderFooterAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * A non-null value is what turns index 0 into the header and the last index into the footer.
     * They are read on each call, so changing them needs a data-change notification.
     */
    protected View headerView;
    protected View footerView;

    public HeaderFooterAdapter(Context context, List<T> data) {
        super(context, data);
    }

    public boolean hasFooter() {
        return footerView != null;
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    /**
     * Returns true only for the last index, and only when a footer view is set.
     */
    public boolean isFooterPosition(int position) {
        if (!hasFooter()) {
            return false;
        }

        // total count be header + contents + footer
        if (hasHeader()) {
            return position >= getItemCount() - 1;
        }

        // total count = contents + footer
        return position >= getItemCount() - 1;
    }

    /**
     * Final so the header and footer routing cannot be bypassed; subclasses create data rows in
     * createItemViewHolder. The screen width is read on each call.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int screenWidth = AppUtils.getScreenWidth(context);
        if (headerView != null && viewType == 0) {
            return new FixedWidthViewHolder(screenWidth, headerView);
        }

        if (footerView != null && viewType == 1) {
            return new FixedWidthViewHolder(screenWidth, footerView);
        }

        return createItemViewHolder(parent, viewType);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * The base class's bind runs for every row first. Only data rows, type 2, then reach
     * bindItemViewHolder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (getItemViewType(position) != 0 && getItemViewType(position) != 1) {
            bindItemViewHolder(holder, position);
        }
    }

    /**
     * Receives the adapter position, not the data index. Use getItem or getDataPosition to reach
     * the item.
     */
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * With a header, a footer and 3 items the count is 5: index 0 gives 0, index 4 gives 1, and
     * indices 1 to 3 give 2. The header test comes first, so with only a footer and no items,
     * index 0 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // The index 0 is reserved for the header.
        if (position == 0 && headerView != null) {
            return 0;
        }
        // The last index is reserved for the footer.
        if (position == getItemCount() - 1 && footerView != null) {
            return 1;
        }
        return 2;
    }

    // In a grid, the header and footer span the whole row.
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Setting this lookup replaces any span size lookup already on the manager.
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // Header and footer rows get manager.getSpanCount() spans. Every data row takes exactly
                    // one span.
                    return (type == 1 || type == 0) ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    // In a staggered grid, the header and footer take the full span.
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Only a staggered grid gives its children these params, so in other layouts this method
        // changes nothing.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            int position = holder.getLayoutPosition();
            int type = getItemViewType(position);
            if (type == 1 || type == 0) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                lp.setFullSpan(true);
            }
        }
    }

    @Override
    public T getItem(int position) {
        return super.getItem(getDataPosition(position));
    }

    /**
     * With a header, adapter index 3 maps to data index 2. Without a header the index is returned
     * unchanged.
     */
    public int getDataPosition(int position) {
        // get data correct position only keep the header and contents
        return position > 0 && headerView != null ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        // A null or empty data list adds nothing, so an adapter with only a header reports 1.
        int count = headerView != null ? 1 : 0;

        if (getItems() != null && getItems().size() > 0) {
            count += getItems().size();
        }

        if (footerView != null) {
            count++;
        }
        return count;
    }

    /**
     * Gives the header or footer view new params of screen width and wrap-content height,
     * replacing the ones it had. A holder is built each time type 0 or 1 is created, and each one
     * wraps the same stored view.
     */
    private static class FixedWidthViewHolder extends RecyclerView.ViewHolder {
        public FixedWidthViewHolder(int screenWidth, View itemView) {
            super(itemView);

            itemView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
