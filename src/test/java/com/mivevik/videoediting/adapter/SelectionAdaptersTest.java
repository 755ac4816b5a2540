/*
 * Tests the list adapters that mark a selected stroke colour, show font icons and load images.
 * Each test hosts one adapter in a horizontal RecyclerView that is set as the content of a plain
 * BaseActivity. The helper that looks up row views first idles the main looper, so pending layout
 * and binding run before any row is looked up. The colour test checks the toast and selection
 * marks while the adapter is disabled. The font test rebinds one row with a new path. The image
 * test binds one holder many times and counts open file descriptors.
 */
package com.mivevik.videoediting.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.BaseActivity;
import com.mivevik.videoediting.entites.VideoEditFontBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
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
        // Attaching the list to the activity's content lets it be measured and laid out, so
        // holders exist for the visible positions.
        activity.setContentView(list);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so the
     * position must be one the horizontal list has bound; otherwise this throws.
     */
    private View row(int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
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
        // Disabled before the first click, so the listener has had no chance to record anything
        // yet.
        adapter.setEnabled(false);

        // A click on a disabled row should only show the hint toast, leaving every selection mark
        // invisible and the listener uncalled.
        row(1, R.id.iv_func_pic).performClick();
        assertEquals(activity.getString(R.string.stroke_sel_open), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, row(1, R.id.iv_func_sel).getVisibility());
        assertEquals(View.INVISIBLE, row(2, R.id.iv_func_sel).getVisibility());

        adapter.setEnabled(true);
        row(1, R.id.iv_func_pic).performClick();
        // "[1]" holds only if the earlier disabled click never reached the listener and the
        // enabled click reached it exactly once.
        assertEquals("[1]", picked.toString());
        assertEquals(View.VISIBLE, row(1, R.id.iv_func_sel).getVisibility());
    }

    private static VideoEditFontBean font(String path) {
        VideoEditFontBean font = new VideoEditFontBean();
        font.setName("Font");
        font.setPath(path);
        return font;
    }

    /**
     * Both font adapters share the one list. Before each adapter, the row is reset to a path under
     * the font folder, so every adapter starts with an icon showing.
     */
    @Test
    public void aFontOutsideTheFontFolderDropsTheIconItsRowShowedBefore() {
        ArrayList<VideoEditFontBean> fonts = new ArrayList<>(Collections.singletonList(font("Mideo/font/mono")));
        RecyclerView.Adapter[] adapters = {new FontEditAdapter(activity, fonts), new FontTypeAdapter(activity, fonts)};
        for (RecyclerView.Adapter adapter : adapters) {
            fonts.set(0, font("Mideo/font/mono"));
            list.setAdapter(adapter);
            assertNotNull(((ImageView) row(0, R.id.iv_func_pic)).getDrawable());
            // Rebinding the same holder with a path outside the font folder must clear the old
            // drawable, not just skip loading a new one.
            fonts.set(0, font("fonts/other"));
            adapter.notifyDataSetChanged();
            assertNull(((ImageView) row(0, R.id.iv_func_pic)).getDrawable());
        }
    }

    @Test
    public void imageRowsLeaveNoFileOpen() throws Exception {
        // The path is made canonical so it matches the resolved targets of the /proc/self/fd links
        // compared below.
        String frame = new File("src/main/assets/Mideo/font/mono/icon.png").getCanonicalPath();
        // Twenty entries pointing to the same file, all bound into one holder. Any stream a bind
        // left open would therefore add up to several matching descriptors.
        ArrayList<String> paths = new ArrayList<>(Collections.nCopies(20, frame));
        ImageAdapter adapter = new ImageAdapter(paths, activity);
        ImageAdapter.ImageViewHolder holder = adapter.createHolder(list, 0);
        for (int i = 0; i < paths.size(); i++) {
            adapter.bindViewHolder(holder, i);
        }
        // the picture's loader reads on its own threads: let it finish
        for (long end = System.currentTimeMillis() + 5000; holder.image.getDrawable() == null; Thread.sleep(10)) {
            // Gives up after 5 seconds. Idling the main looper on each round lets results the
            // loader posts to the main thread be delivered.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra pause after the drawable appears, so the loader's threads can finish before the
        // files are counted.
        Thread.sleep(200);
        int open = 0;
        // Each entry in /proc/self/fd is a link for one descriptor this process holds open, and
        // getCanonicalPath resolves it to the file it points at. This relies on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += frame.equals(fd.getCanonicalPath()) ? 1 : 0;
        }
        assertEquals(0, open);
    }
}
