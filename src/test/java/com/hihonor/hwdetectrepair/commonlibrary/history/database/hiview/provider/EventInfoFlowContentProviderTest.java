/*
 * Builds a log database holding four events, then checks that a provider query whose selection
 * arguments are an event ID prefix and a start time returns only the matching row. Each rejected
 * row fails exactly one condition: it points at the version named 1.0.0-BD, or its event ID lies
 * outside the 930001 prefix, or its occurrence time falls before the cutoff. The test also checks
 * the MIME type the provider gives for a single-row URI.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Queries the event info flow provider through a ContentResolver, as FunctionBundle does in repair
 * mode, over a log database at the provider's path.
 */
@RunWith(RobolectricTestRunner.class)
public class EventInfoFlowContentProviderTest {
    private static final String AUTHORITY =
            "com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider.EventInfoFlowContentProvider";
    /**
     * Both the query and getType go through this path; getType gets it with a row ID appended.
     */
    private static final Uri URI = Uri.parse("content://" + AUTHORITY + "/event_info_flow");
    private static final File LOG_DB = new File("data/log/log.db");

    @After
    public void tearDown() {
        // The file goes before its folders, since File.delete leaves a non-empty directory in
        // place.
        LOG_DB.delete();
        LOG_DB.getParentFile().delete();
        LOG_DB.getParentFile().getParentFile().delete();
    }

    @Test
    public void queryKeepsRecentEventsOfTheIdPrefixOutsideBetaVersions() {
        LOG_DB.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(LOG_DB.getAbsolutePath(), null);
        db.execSQL("CREATE TABLE event_version (_ID INTEGER PRIMARY KEY, VERSION_NAME TEXT)");
        db.execSQL("CREATE TABLE event_info (_ID INTEGER PRIMARY KEY, event_id INTEGER, extra TEXT,"
                + " version_id INTEGER)");
        db.execSQL("CREATE TABLE event_info_flow (_ID INTEGER PRIMARY KEY, EVENT_PID INTEGER,"
                + " occurrence_time INTEGER)");
        db.execSQL("INSERT INTO event_version VALUES (1, '1.0.0'), (2, '1.0.0-BD')");
        // Rows 1, 2 and 4 share the event ID and differ only in version or age; row 3 shares
        // version 1 with row 1 but has another ID.
        db.execSQL("INSERT INTO event_info VALUES (1, 930001007, 'kept', 1), (2, 930001007, 'beta', 2),"
                + " (3, 901002004, 'other id', 1), (4, 930001007, 'too old', 1)");
        // occurrence_time is in seconds: three rows from 2024, one from 2020
        db.execSQL("INSERT INTO event_info_flow VALUES (1, 1, 1717200000), (2, 2, 1717200000),"
                + " (3, 3, 1717200000), (4, 4, 1590969600)");
        db.close();
        // The provider is registered only after the rows are written and the file is closed.
        Robolectric.setupContentProvider(EventInfoFlowContentProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // The prefix and a text cutoff travel as selection arguments, while projection, selection
        // and sort order stay null.
        Cursor cursor = resolver.query(URI, null, null, new String[] {"930001", "2024-01-01 00:00:00"}, null);

        assertTrue(cursor.moveToFirst());
        // Exactly one row must survive: row 1, which has version 1.0.0, the prefix and a time
        // after the cutoff.
        assertEquals(1, cursor.getCount());
        assertEquals(930001007, cursor.getInt(cursor.getColumnIndex("event_id")));
        assertEquals("kept", cursor.getString(cursor.getColumnIndex("extra")));
        cursor.close();
        // A URI ending in a row ID makes getType answer with the single-item MIME type shown.
        assertEquals("vnd.android.cursor.item/com.huawei.lcagent.EventInfoFlowContentProvider",
                resolver.getType(Uri.withAppendedPath(URI, "5")));
    }
}
