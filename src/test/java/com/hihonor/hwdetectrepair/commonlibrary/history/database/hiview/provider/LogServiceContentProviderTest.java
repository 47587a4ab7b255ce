/*
 * Registers LogServiceContentProvider, inserts two package rows, and reads the second row back
 * through the URI that its insert returned. It also checks that a sort order carrying a second SQL
 * statement makes query return null instead of a cursor.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider.LogServiceContentProvider.PackageLogInfoColumn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inserts and reads package log rows through a ContentResolver under the authority the provider
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public class LogServiceContentProviderTest {
    /**
     * The authority the provider is registered under in setup, which every URI in the test is
     * built from.
     */
    private static final String AUTHORITY = "com.huawei.lcagent.db.LogServiceContentProvider";
    private static final Uri URI = Uri.parse("content://" + AUTHORITY + "/package_log_info");

    @Test
    public void insertedRowIsReadBackByItsIdAndBadSortOrderIsRefused() {
        Robolectric.setupContentProvider(LogServiceContentProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues first = new ContentValues();
        first.put(PackageLogInfoColumn.PACKAGE_NAME, "first.zip");
        // This first insert makes the second row get ID 2, which the test checks below.
        resolver.insert(URI, first);
        ContentValues second = new ContentValues();
        second.put(PackageLogInfoColumn.PACKAGE_NAME, "second.zip");
        // Only the second row sets LOG_STATE, so reading back 1 shows the lookup hit that row and
        // not the first.
        second.put(PackageLogInfoColumn.LOG_STATE, 1);

        // insert returns the new row's URI, which is URI with the row ID appended.
        Uri inserted = resolver.insert(URI, second);

        assertEquals(2, ContentUris.parseId(inserted));
        // Querying the item URI without a selection still narrows the result to that one row, and
        // the columns come back in projection order, so indexes 0 and 1 work.
        Cursor cursor = resolver.query(inserted, new String[] {PackageLogInfoColumn.PACKAGE_NAME,
                PackageLogInfoColumn.LOG_STATE}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals("second.zip", cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
        cursor.close();
        // Here the query answers null instead of sorting or running the text after the ';'.
        assertNull(resolver.query(URI, null, null, null, "package_name; drop table package_log_info"));
    }
}
