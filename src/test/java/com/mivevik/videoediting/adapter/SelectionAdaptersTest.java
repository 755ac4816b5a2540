package com.mivevik.videoediting.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.BaseActivity;
import com.mivevik.videoediting.entites.VideoEditFilterBean;
import com.mivevik.videoediting.util.AssetLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectionAdaptersTest {

    private BaseActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        activity.setContentView(list);
    }

    private View row(int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void tappingAFilterMovesTheHighlight() {
        ArrayList<VideoEditFilterBean> filters = new ArrayList<>();
        filters.add(new VideoEditFilterBean(R.mipmap.icon_tool_oruginal, 0, "Normal"));
        filters.addAll((List<VideoEditFilterBean>) AssetLoader.loadFilters("Mideo/filter/filterjson", activity));
        FilterAdapter adapter = new FilterAdapter(activity, filters);
        final List<Integer> picked = new ArrayList<>();
        adapter.setOnFilterSelectListener(new FilterAdapter.FilterSelectListener() {
            @Override
            public void onFilterSelected(int position) {
                picked.add(position);
            }
        });
        list.setAdapter(adapter);

        row(2, R.id.iv_func_pic).performClick();

        assertEquals("[2]", picked.toString());
        assertEquals(View.VISIBLE, row(2, R.id.iv_func_sel).getVisibility());
        assertEquals(View.INVISIBLE, row(0, R.id.iv_func_sel).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.primary_text),
                ((TextView) row(2, R.id.tv_funs_title)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.secondary_text),
                ((TextView) row(0, R.id.tv_funs_title)).getCurrentTextColor());
    }

    @Test
    public void disabledStrokeColoursOnlyHintUntilEnabledAgain() {
        StrokeColorAdapter adapter = new StrokeColorAdapter(activity);
        final List<Integer> picked = new ArrayList<>();
        adapter.setListener(new StrokeColorAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int position) {
                picked.add(position);
            }
        });
        list.setAdapter(adapter);
        adapter.setEnabled(false);

        row(1, R.id.iv_func_pic).performClick();
        assertEquals(activity.getString(R.string.stroke_sel_open), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, row(1, R.id.iv_func_sel).getVisibility());
        assertEquals(View.INVISIBLE, row(2, R.id.iv_func_sel).getVisibility());

        adapter.setEnabled(true);
        row(1, R.id.iv_func_pic).performClick();
        assertEquals("[1]", picked.toString());
        assertEquals(View.VISIBLE, row(1, R.id.iv_func_sel).getVisibility());
    }
}
