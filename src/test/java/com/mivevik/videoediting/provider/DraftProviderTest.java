/*
 * Checks that the draft content provider refuses a path under its authority that it does not
 * serve. It reaches the provider through the app's ContentResolver under Robolectric, and both
 * query and insert must throw an IllegalArgumentException whose message names an unknown URI.
 */
package com.mivevik.videoediting.provider;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraftProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.parse("content://" + DraftContract.AUTHORITY + "/other");
        try {
            resolver.query(unknown, null, null, null, null);
            // fail throws an AssertionError, which the IllegalArgumentException catch does not
            // take, so a call that returns instead of throwing fails the test.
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
