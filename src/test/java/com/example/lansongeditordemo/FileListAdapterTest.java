/*
 * Checks under Robolectric that FileListAdapter's constructor flag decides whether row 0 is drawn
 * as a back entry. icon inflates a row with no recycled view and reads which drawable resource its
 * icon was created from.
 */
package com.example.lansongeditordemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lansoeditor.demo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int icon(FileListAdapter adapter, int position) {
        ImageView view = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.imageview_rowicon);
        // Robolectric's drawable shadow records the resource id it was created from, which the
        // ImageView itself does not expose.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowZeroIsTheBackEntryOnlyWhenAsked() throws Exception {
        // Both adapters get the same two directories, so only the flag can change the first row's
        // icon.
        File[] files = {tmp.getRoot(), tmp.newFolder("Camera")};
        assertEquals(R.drawable.ic_menu_back, icon(new FileListAdapter(RuntimeEnvironment.getApplication(), files, true), 0));
        assertEquals(R.drawable.ic_menu_archive, icon(new FileListAdapter(RuntimeEnvironment.getApplication(), files, false), 0));
    }
}
