package com.mivevik.videoediting.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraftProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri insert(String name, int createTime) {
        ContentValues values = new ContentValues();
        values.put(DraftContract.Draft.NAME, name);
        values.put(DraftContract.Draft.DURATION, 3);
        values.put(DraftContract.Draft.CREATETIME, createTime);
        values.put(DraftContract.Draft.PATH, "/drafts/" + name + ".mp4");
        return resolver.insert(DraftContract.Draft.contentUri, values);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = resolver.query(DraftContract.Draft.contentUri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.append(cursor.getString(cursor.getColumnIndex(DraftContract.Draft.NAME))).append(' ');
            }
        }
        return names.toString().trim();
    }

    @Test
    public void insertQueryNewestFirstAndDeleteById() {
        Uri first = insert("old", 100);
        Uri second = insert("new", 300);
        insert("middle", 200);

        assertEquals("content://com.video.edit.provider.draft/draft/1", first.toString());
        assertEquals("new middle old", names());

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(DraftContract.Draft.contentUri,
                ContentUris.parseId(second)), null, null));
        assertEquals("middle old", names());
    }

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.parse("content://" + DraftContract.AUTHORITY + "/other");
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query of an unknown URI");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Unknown URI"));
        }
        try {
            resolver.insert(unknown, new ContentValues());
            fail("insert into an unknown URI");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Unknown URI"));
        }
    }
}
