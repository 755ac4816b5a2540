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
import com.mivevik.videoediting.entites.LocalVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDraftAdapterTest {

    /** The drafts screen's part: it hears the rows' taps. */
    public static class Host extends BaseActivity implements VideoDraftAdapter.VideoDraftListener {
        final List<Integer> deleted = new ArrayList<>();

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onItemDelete(View view, int position) {
            deleted.add(position);
        }
    }

    @Test
    public void deletingADraftRebindsTheRowsAfterIt() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<LocalVideo> drafts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            LocalVideo draft = new LocalVideo();
            draft.setId(10 + i);
            draft.setDuration(i + 1);
            draft.setVideoPath("/sdcard/draft" + i + ".mp4");
            drafts.add(draft);
        }
        VideoDraftAdapter adapter = new VideoDraftAdapter(host, drafts);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                changes.add(start + "+" + count);
            }
        });

        adapter.removeItemById(11);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[1+2]", changes.toString());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("3s", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        row.findViewById(R.id.adapter_btn_deletes).performClick();
        assertEquals("[1]", host.deleted.toString());
    }
}
