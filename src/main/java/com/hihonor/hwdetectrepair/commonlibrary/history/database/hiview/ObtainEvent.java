/*
 * Reads event rows from a content provider and turns each row into an Event with id, formatted
 * time and the extra column as param. A repair-mode flag from CommonUtils chooses between two
 * provider URIs, with the event id and a start time passed as selection arguments.
 * getEventList(Context, Integer, String) runs one query. obtainEventList and getEventListAll call
 * it repeatedly and move the start time past the last event of each batch. The cursor overload
 * converts a cursor the caller supplies and skips rows marked with FLAG_PRODUCTION. isCheckEventDb
 * only tests whether the provider answers a query.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.EventInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParserHelper;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Obtains hiview events.
 *
 */
public class ObtainEvent {
    private static final String TAG = "ObtainEvent";
    private static final String EXTRA = "extra";
    private static final String VERSION_NAME = "VERSION_NAME";
    private static final String FLAG_PRODUCTION = "-BD";
    private static final String STRING_TRUE = "true";

    /**
     * 5.x database path
     */
    private static final String M_DB_PATH_5_X =
            "/data/user_de/0/com.huawei.imonitor/databases/log_collect_service.db";
    /**
     * 8.x path: /data/log/log.db
     */
    public static final String DB_PATH_8X = "/data/log/log.db";
    /**
     * occurrence time
     */
    private static final String COLUMN_OCCUR_TIME = "occurrence_time";
    /**
     * last occurrence time
     */
    private static final String COLUMN_LAST_OCCUR_TIME = "last_occurrence_time";
    /**
     * event id column
     */
    private static final String EVENT_ID = "event_id";
    // EMUI 5 version number
    private static final double EMUI_VERSION_5_0 = 5.0;
    // EMUI 5 version number
    private static final double EMUI_VERSION_5_0_1 = 5.01;
    /**
     * event info flow query uri
     */
    public static final Uri EVENT_INFO_FLOW_URI =
            Uri.parse("content://com.huawei.lcagent.db.EventInfoFlowContentProvider/event_info_flow");
    /**
     * event info flow uri in repair mode.
     */
    public static final Uri MAINTENANCE_MODE_EVENT_INFO_FLOW_URI =
            Uri.parse("content://com.hihonor.hwdetectrepair.commonlibrary.history"
                    + ".database.hiview.provider.EventInfoFlowContentProvider/event_info_flow");
    /**
     * event db time number
     */
    public static final int EVENT_DB_TIME_NUM = 10;
    /**
     * 3s delay
     */
    private static final long AFTER_THREE_SECONDS = 3000;

    /**
     * Cutoff in days used by obtainEventListFromEventInfoMap to stop paging.
     */
    private static final int DAYS_AGO = 180;

    public static final int QUERY_LIMIT = 1000;
    private static final int INIT_LIST_SIZE = 10;

    private static final int INITIAL_VALUE = -1;

    // default collection size
    private static final int COLLECTION_DEFAULT_SIZE = 100;

    private ObtainEvent() {

    }

    /**
     * get event info data by event index
     *
     * @param context     context
     * @param eventIndex the key is event index for get information of event info
     * @return event info list
     */
    public static List<Event> obtainEventList(Context context, int eventIndex) {
        // The early returns give this immutable empty list, so callers must not add to the result.
        List<Event> list = Collections.emptyList();
        if (context == null) {
            return list;
        }
        Map<Integer, TestInfo> testInfoMap = ParserHelper.getTestInfoMap(context);
        Map<Integer, EventInfo> eventInfoMap = ParserHelper.getAllEventInfoMap(context);
        // Either configuration map being null ends the lookup with no query.
        if (testInfoMap == null || eventInfoMap == null) {
            return list;
        }
        TestInfo testInfo = testInfoMap.get(eventIndex);
        if (testInfo == null) {
            return list;
        }
        // The last test time can move the query start later for each event id in
        // obtainEventListFromEventInfoMap.
        String lastTestTime = testInfo.obtainLastTestTime(context);
        return obtainEventListFromEventInfoMap(
                context, eventInfoMap, lastTestTime, testInfo.getEventIdList());
    }

    /**
     * Gathers events for every id in eventIdList. An id's events count only when there are more of
     * them than EventInfo.getTimes().
     */
    private static List<Event> obtainEventListFromEventInfoMap(Context context,
            Map<Integer, EventInfo> eventInfoMap, String time, List<Integer> eventIdList) {
        if (NullUtil.isNull(eventIdList)) {
            return Collections.emptyList();
        }
        List<Event> fullList = new ArrayList<>(INIT_LIST_SIZE);
        for (Integer eventId : eventIdList) {
            List<Event> tempEventList = new ArrayList<>(INIT_LIST_SIZE);
            EventInfo eventInfo = eventInfoMap.get(eventId);
            String startTime = eventInfo.getStartTime();
            // The query starts at whichever is later, the EventInfo start time or the given time.
            // An empty time keeps the start time.
            if (!TextUtils.isEmpty(time)) {
                // when test time compares with start time
                // when test time is later than start time, it uses test time
                if (DateUtil.isAfter(time, startTime)) {
                    startTime = time;
                }
            }
            while (true) {
                List<Event> eventList = getEventList(context, eventId, startTime);
                // if event list is null, then break this while
                if (NullUtil.isNull(eventList)) {
                    break;
                }
                tempEventList.addAll(eventList);
                Event event = eventList.get(eventList.size() - 1);
                String occurrenceTime = event.getOccurrenceTime();
                // Paging ends when the newest event of the batch is older than DAYS_AGO days, or
                // when a query gives no batch.
                if (DateUtil.isAfter(DateUtil.getDaysAgo(DAYS_AGO), occurrenceTime)) {
                    break;
                }
                // The next query starts three seconds after the last occurrence, so the loop moves
                // forward through the table.
                startTime = DateUtil.getDateStringAfterThreeSecond(occurrenceTime);
            }
            int times = eventInfo.getTimes();
            // A strict comparison: with times = 2, three events are kept and exactly two are
            // dropped.
            if (tempEventList.size() > times) {
                fullList.addAll(tempEventList);
            }
        }
        return fullList;
    }

    /**
     * Passes only selectionArgs, with no projection, selection or sort order, so the provider
     * decides how the event id and start time filter the rows.
     */
    private static Cursor getCursorInOtherEmui(ContentResolver resolver, String[] selectionArgs) throws SQLException {
        Uri eventUri = EVENT_INFO_FLOW_URI;
        // When the repair-mode flag is the string "true", the query goes to the maintenance
        // provider; any other value uses EVENT_INFO_FLOW_URI.
        if (CommonUtils.getRepairMode().equals(STRING_TRUE)) {
            eventUri = MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
        }
        Cursor cursor = resolver.query(
                eventUri, null, null, selectionArgs, null);
        return cursor;
    }

    /**
     * Appends one Event per remaining cursor row, reading time from the timeType column. Unlike
     * the cursor overload of getEventList, it skips no rows and leaves the cursor open for the
     * caller.
     */
    private static void dealEventId(List<Event> list, Cursor cursor, String timeType) {
        while (cursor.moveToNext()) {
            int eventIdIndex = cursor.getColumnIndex(EVENT_ID);
            int eventId = cursor.getInt(eventIdIndex);
            int occurTimeIndex = cursor.getColumnIndex(timeType);
            String time = cursor.getString(occurTimeIndex);
            // if time can get from string format
            if (DateUtil.isWindowsDate(time)) {
                // Values that DateUtil.isWindowsDate accepts are rewritten from yyyyMMddHHmmss to
                // yyyy-MM-dd HH:mm:ss, the same format used for start times.
                time = DateUtil.formatDate(time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            } else {
                try {
                    // Any other value is read as a number and formatted by DateUtil.getDateString.
                    long l = Long.parseLong(time);
                    time = DateUtil.getDateString(l);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "parse error: " + time);
                    // An unparseable time becomes an empty string, so the event is kept but has no
                    // usable time.
                    time = "";
                }
            }
            int paramIndex = cursor.getColumnIndex(EXTRA);
            String param = cursor.getString(paramIndex);
            Event event = new Event(eventId, time, param);
            list.add(event);
        }
    }

    /**
     * get event list by event id and data
     *
     * @param context     context
     * @param eventId     event id
     * @param startTime start time
     * @return event info flow list
     */
    public static List<Event> getEventList(Context context, Integer eventId, String startTime) {
        // A null context returns this mutable empty list. Empty or failed queries return an
        // immutable one.
        List<Event> list = new ArrayList<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(context)) {
            return list;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = getCursorInOtherEmui(resolver, new String[] {String.valueOf(eventId),
                    startTime});
            // An empty cursor is handled like a null one, so the paging loops see a batch with no
            // events.
            if (cursor != null && cursor.getCount() > 0) {
                dealEventId(list, cursor, COLUMN_OCCUR_TIME);
            } else {
                Log.w(TAG, "cursor is null");
                list = Collections.emptyList();
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQLException getEventList!");
            list = Collections.emptyList();
        } finally {
            // The cursor is closed on every path, including after an SQLException.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * get event list from cursor
     *
     * @param context context
     * @param cursor  cursor
     * @param time    time type for occurrence time or last time
     * @return event list
     */
    public static List<Event> getEventList(Context context, Cursor cursor, String time) {
        // Takes ownership of the cursor: the finally block closes it even when it is empty. Only a
        // null context leaves it open.
        List<Event> list = new ArrayList<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(context) || NullUtil.isNull(cursor)) {
            return list;
        }
        try {
            if (cursor.getCount() <= 0) {
                Log.i(TAG, "cursor is null");
                return list;
            }
            while (cursor.moveToNext()) {
                // Rows with FLAG_PRODUCTION in their version name are skipped and do not appear in
                // the result.
                if (isCursorBelongsToSkipProduction(cursor)) {
                    continue;
                }

                list.add(obtainEventFromCursor(cursor, time));
            }
        } catch (SQLException e) {
            // After an SQLException or IllegalStateException, the rows read so far are still
            // returned.
            Log.e(TAG, "sql error! " + e.toString());
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException sql error! " + e.toString());
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns false when the cursor has no VERSION_NAME column, because getColumnIndex then gives
     * -1, which equals INITIAL_VALUE.
     */
    private static boolean isCursorBelongsToSkipProduction(Cursor cursor) {
        int versionNameIndex = cursor.getColumnIndex(VERSION_NAME);
        if (versionNameIndex != INITIAL_VALUE) {
            String versionName = cursor.getString(versionNameIndex);
            if (versionName.contains(FLAG_PRODUCTION)) {
                Log.i(TAG, "production log detected, skip it! "
                        + "production version name is " + versionName);
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the current row with the same time rules as dealEventId: the reformatted text, the
     * formatted number, or an empty string when parsing fails.
     */
    private static Event obtainEventFromCursor(Cursor cursor, String time) {
        int index = cursor.getColumnIndex(EVENT_ID);
        int id = cursor.getInt(index);
        index = cursor.getColumnIndex(time);
        String occurTime = cursor.getString(index);
        // if time can get from string format
        if (DateUtil.isWindowsDate(occurTime)) {
            occurTime = DateUtil.formatDate(occurTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
        } else {
            try {
                long mill = Long.parseLong(occurTime);
                occurTime = DateUtil.getDateString(mill);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse error: " + occurTime);
                occurTime = "";
            }
        }
        index = cursor.getColumnIndex(EXTRA);
        String param = cursor.getString(index);
        return new Event(id, occurTime, param);
    }

    /**
     * get event info data by event index
     *
     * @param context     context
     * @param eventIndex the key is event index for get information of event info
     * @param days        days
     * @return event info list
     */
    public static List<Event> getEventListAll(Context context, int eventIndex, int days) {
        // Same paging as ObtainDataFromHiView.getEventInfoData, but for a single event index and
        // without the per-module cache.
        List<Event> listEvents = new ArrayList<>(COLLECTION_DEFAULT_SIZE);
        if (days <= 0) {
            return listEvents;
        }
        // Paging starts at the beginning of the day `days` back. The result is empty when days is
        // zero or less.
        String beginTime = DateUtil.getDaysAgoStart(days, "yyyy-MM-dd HH:mm:ss");
        while (true) {
            List<Event> eventList = ObtainEvent.getEventList(context, eventIndex, beginTime);
            // if event list is null, then break this while
            if (NullUtil.isNull(eventList)) {
                break;
            }
            listEvents.addAll(eventList);
            Event event = eventList.get(eventList.size() - 1);
            String occurrenceTime = event.getOccurrenceTime();
            // stop when the last event is earlier than the beginning date
            if (DateUtil.isAfter(DateUtil.getDaysAgo(days), occurrenceTime)) {
                break;
            }
            // The next query starts AFTER_THREE_SECONDS past the last occurrence, so the event
            // just read is passed over.
            beginTime = DateUtil.getDateStringAfterCertainSecond(occurrenceTime, AFTER_THREE_SECONDS);
        }

        return listEvents;
    }

    /**
     * check whether the event db can be queried
     *
     * @param context it's context
     * @return boolean
     */
    public static boolean isCheckEventDb(Context context) {
        boolean isCheck = false;
        if (context == null) {
            return isCheck;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri eventUri = EVENT_INFO_FLOW_URI;
        // Uses the same URI choice as getCursorInOtherEmui, with the comparison written from the
        // constant side.
        if (STRING_TRUE.equals(CommonUtils.getRepairMode())) {
            eventUri = MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    eventUri, null, null, null, null);
            // True as soon as the provider returns a cursor, even an empty one. False on a null
            // context, a null cursor or an SQLException.
            isCheck = !NullUtil.isNull(cursor);
        } catch (SQLException e) {
            Log.e(TAG, "SQLException check event db!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isCheck;
    }
}
