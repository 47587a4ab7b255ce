/*
 * Stand-in for the phone-service app's content provider (authority
 * com.hihonor.phoneservice.smart_provider), which the smart notify code reads for the user's
 * consent (privicestate, oobeprivacestate), the user's ignore advice per fault (hicarestate/<fault id>),
 * the service abilities (smartabilityset) and the site (siteinfostate). The phone-service app is
 * another program; this stand-in keeps in memory the rows it is given through insert, update and
 * delete, one table per first path segment, and answers queries from them. A selection of the
 * form "column=?" (joined by " and ") filters the rows.
 */
package com.hihonor.phoneservice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmartProvider extends ContentProvider {
    /**
     * The authority the smart notify code queries.
     */
    public static final String AUTHORITY = "com.hihonor.phoneservice.smart_provider";

    private static final String AND = " and ";
    private static final String PLACEHOLDER = "=?";

    private final Map<String, List<ContentValues>> mTables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        String[] columns = projection;
        if (columns == null) {
            Set<String> names = new LinkedHashSet<>();
            for (ContentValues row : rows) {
                names.addAll(row.keySet());
            }
            columns = names.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + table(uri);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = mTables.computeIfAbsent(table(uri), key -> new ArrayList<>());
        rows.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> matched = select(uri, selection, selectionArgs);
        List<ContentValues> rows = mTables.get(table(uri));
        if (rows != null) {
            rows.removeAll(matched);
        }
        return matched.size();
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        List<ContentValues> matched = select(uri, selection, selectionArgs);
        for (ContentValues row : matched) {
            row.putAll(values);
        }
        return matched.size();
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? "" : segments.get(0);
    }

    private List<ContentValues> select(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> result = new ArrayList<>();
        List<ContentValues> rows = mTables.get(table(uri));
        if (rows == null) {
            return result;
        }
        List<String> columns = new ArrayList<>();
        if (selection != null && !selection.trim().isEmpty()) {
            for (String part : selection.split("(?i)" + AND)) {
                columns.add(part.replace(PLACEHOLDER, "").trim());
            }
        }
        for (ContentValues row : rows) {
            boolean isMatched = true;
            for (int i = 0; i < columns.size(); i++) {
                String expected = selectionArgs != null && i < selectionArgs.length ? selectionArgs[i] : null;
                String actual = row.getAsString(columns.get(i));
                if (expected == null ? actual != null : !expected.equals(actual)) {
                    isMatched = false;
                    break;
                }
            }
            if (isMatched) {
                result.add(row);
            }
        }
        return result;
    }
}
