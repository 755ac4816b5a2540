/*
 * A ContentProvider registered under the "media" authority stands in for the phone's media store.
 * Tests fill the static ROWS through add, and each query filters them by the kind in the uri's
 * second path segment. ROWS is static and shared by every instance, including subclasses
 * registered later, so install must run before each test to clear what earlier tests added. The
 * drop-down helpers read Robolectric's latest popup window, so they see the list only after the
 * screen has opened it.
 */
package com.mivevik.videoediting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.mivevik.videoediting.entites.TitleUrlBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's media store for the tests (authority "media"): each query of content://media/external/KIND/media
 * gets a cursor (_data, _id, duration) over the files added for that kind, in the order added (newest first);
 * with the waits and drop-down helpers of the picking screens' tests.
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Each row is {kind, path, ms}; its index in this list becomes its _id, so ids count from 0
     * across all kinds, not per kind.
     */
    private static final List<Object[]> ROWS = new ArrayList<Object[]>();

    /** Registers an empty store and grants the permissions the picking screens ask for. */
    public static void install() {
        ROWS.clear();
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Adds a file of kind "images" or "video", with its length in ms (0 for a picture). */
    public static void add(String kind, String path, long ms) {
        ROWS.add(new Object[]{kind, path, ms});
    }

    /**
     * Runs the main looper, its clock going on, until done holds (the screens scan, scale and cut on
     * their own threads); fails after 60 s.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Real time bounds the wait while the looper's clock moves 10 ms per round, so posted
        // delays also come due; the sleep gives worker threads time to run.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static ListView folderList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_video_scan_result_dirs);
    }

    /** The folders of the pickers' drop-down last shown: "title count;" each. */
    public static String folders() {
        StringBuilder names = new StringBuilder();
        // Each entry's title and index field form one part, such as "Camera 1;".
        for (int i = 0; i < folderList().getCount(); i++) {
            TitleUrlBean dir = (TitleUrlBean) folderList().getItemAtPosition(i);
            names.append(dir.title).append(' ').append(dir.index).append(';');
        }
        return names.toString();
    }

    /** Picks entry i of the drop-down last shown. */
    public static void pickFolder(int i) {
        // The view passed is null and the position and id are both i, so the list's click listener
        // must not rely on the view.
        folderList().performItemClick(null, i, i);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_id", "duration"});
        for (int i = 0; i < ROWS.size(); i++) {
            if (uri.getPathSegments().get(1).equals(ROWS.get(i)[0])) {
                cursor.addRow(new Object[]{ROWS.get(i)[1], i, ROWS.get(i)[2]});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up: the rows live in the static list.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
