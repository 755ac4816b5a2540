/*
 * Turns a RecyclerView into a tab strip for a ViewPager. setUpWithViewPager builds a TabAdapter
 * that reads the count, titles and current item straight from the pager's adapter on every bind. A
 * page selection or a pager-adapter change rebinds every tab, which is how the highlight colour
 * moves. A tap sends the tab's position to the pager, which then fires the same page-selected
 * path. Nothing is cached, so the strip is only as current as its last notifyDataSetChanged.
 */
package com.mivevik.videoediting.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AppUtils;

/**
 * A horizontal strip of tabs, one for each page of the ViewPager it is set up with, showing the
 * page's title. Tapping a tab selects its page; the strip marks and scrolls to the pager's page.
 */
public class RecyclerTabLayout extends RecyclerView {

    /**
     * Null until setUpWithViewPager runs; each call of that method replaces it.
     */
    public TabAdapter tabAdapter;

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal and not reversed, so position 0 is the leftmost tab.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The pager must already have its adapter; the tabs follow that adapter's changes.
     */
    public void setUpWithViewPager(ViewPager viewPager) {
        tabAdapter = new TabAdapter(viewPager);
        setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rebinding every tab recolours both the old and the new selection without
                // remembering which tab was selected before.
                tabAdapter.notifyDataSetChanged();
                // scrollToPosition only brings the tab into view; it does not centre it.
                scrollToPosition(position);
            }
        });
        // Keeps the tab count and titles in step whenever the pager adapter calls
        // notifyDataSetChanged.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                tabAdapter.notifyDataSetChanged();
            }
        });
    }

    public static class TabAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final ViewPager viewPager;

        TabAdapter(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public int getItemCount() {
            // Read live from the pager adapter, so it matches the pager after every notify.
            return viewPager.getAdapter().getCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tab = new TextView(parent.getContext());
            int padding = AppUtils.dpToPx(parent.getContext(), 12);
            tab.setPadding(padding, padding, padding, padding);
            tab.setGravity(Gravity.CENTER);
            // Width wraps the title plus 12 dp of padding on each side; height fills the strip.
            tab.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(tab) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            TextView tab = (TextView) holder.itemView;
            tab.setText(viewPager.getAdapter().getPageTitle(position));
            // The tab for the pager's current page gets primary_text and the rest get
            // secondary_text. With page 2 current, binding position 2 gives primary_text.
            tab.setTextColor(tab.getResources().getColor(position == viewPager.getCurrentItem()
                    ? R.color.primary_text : R.color.secondary_text));
            // A new listener is set on every bind because holders are reused for other positions.
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position when clicked rather than capturing the position
                    // it was bound at.
                    viewPager.setCurrentItem(holder.getAdapterPosition());
                }
            });
        }
    }
}
