package com.mivevik.videoediting.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.adapter.TabFragmentAdapter;
import com.mivevik.videoediting.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerTabLayoutTest {

    @Test
    public void tabsShowThePagesSelectThemAndFollowThePager() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> titles = new ArrayList<>(Arrays.asList("Calm", "Upbeat"));
        List<BaseFragment> pages = new ArrayList<>(Arrays.asList(new BaseFragment(), new BaseFragment()));
        TabFragmentAdapter adapter = new TabFragmentAdapter(activity.getSupportFragmentManager(), titles, pages);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        RecyclerTabLayout tabs = new RecyclerTabLayout(activity, null);
        tabs.setUpWithViewPager(pager);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        root.addView(pager, LinearLayout.LayoutParams.MATCH_PARENT, 500);
        activity.setContentView(root);

        titles.add("Night");
        pages.add(new BaseFragment());
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        tab(tabs, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int selected = activity.getResources().getColor(R.color.primary_text);
        int other = activity.getResources().getColor(R.color.secondary_text);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Night", tab(tabs, 2).getText().toString());
        assertEquals(selected, tab(tabs, 2).getCurrentTextColor());
        assertEquals(other, tab(tabs, 0).getCurrentTextColor());

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(selected, tab(tabs, 0).getCurrentTextColor());
        assertEquals(other, tab(tabs, 2).getCurrentTextColor());
    }

    private static TextView tab(RecyclerTabLayout tabs, int position) {
        return (TextView) tabs.findViewHolderForAdapterPosition(position).itemView;
    }
}
