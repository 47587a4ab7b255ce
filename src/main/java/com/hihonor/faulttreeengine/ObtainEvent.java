/*
 * Reads fault events for a test item or an event id from the event store and turns each row into
 * an Event holding the event id, a formatted occurrence time and the extra text. When the reported
 * system version is 5.0 or 5.01, getEventList runs raw SQL against a local database file. On other
 * versions it queries a content provider, and it switches to the maintenance-mode provider when
 * CommonUtils reports repair mode. Callers page through the results by calling getEventList again
 * with a start time moved past the last row returned, as obtainEventList and getEventListAll do. A
 * second getEventList overload converts an existing cursor, skips production-build rows and closes
 * the cursor.
 */
package com.hihonor.faulttreeengine;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.faulttreeengine.engine.Event;
import com.hihonor.faulttreeengine.model.EventInfo;
import com.hihonor.faulttreeengine.model.TestInfo;
import com.hihonor.faulttreeengine.parser.ParserHelper;
import com.hihonor.hwdetectrepair.commonbase.utils.CommonUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 获取检测上报的事件日志（间歇性）
 *
 */
public class ObtainEvent {
    /**
     * getColumnIndex returns -1 when a column is absent, so this value means the cursor has no
     * version name column.
     */
    private static final int INITIAL_VALUE = -1;

    /**
     * 默认日志集合size
     */
    private static final int COLLECTION_DEFAULT_SIZE = 100;

    public static final String TAG = "ObtainEvent";

    /**
     * A version name containing this marker identifies a production-build log, which the cursor
     * overload drops.
     */
    private static final String FLAG_PRODUCTION = "-BD";

    private static final String STRING_TRUE = "true";

    private static final String VERSION_NAME = "VERSION_NAME";

    // 两个SQLite数据库的路径
    public static final String DB_PATH_8X = "/data/log/log.db";

    private static final String M_DB_PATH_5_X = "/data/user_de/0/com.huawei.imonitor/databases/log_collect_service.db";

    public static final String DB_PATH_5X = M_DB_PATH_5_X;

    // 处于维修模式时的数据库路径
    public static final String DB_PATH_5X_REPAIR_MODE = "/data/user_de/127/com.huawei.imonitor/databases/log_collect_service.db";

    public static final String AUTHORITY = "com.huawei.lcagent.db.EventInfoFlowContentProvider";

    // Uri
    public static final Uri EVENT_INFO_FLOW_URI = Uri.parse("content://" + AUTHORITY + "/event_info_flow");

    /**
     * 维修模式URI
     */
    public static final String MAINTENANCE_MODE_AUTHORITY = "com.hihonor.hwdetectrepair.commonbase.history.database.hiview.provider.EventInfoFlowContentProvider";

    public static final Uri MAINTENANCE_MODE_EVENT_INFO_FLOW_URI = Uri
        .parse("content://" + MAINTENANCE_MODE_AUTHORITY + "/event_info_flow");

    public static final String TABLE_NAME_EVENT_INFO_FLOW = "event_info_flow";

    private static final String EVENT_ID = "event_id";

    private static final String EXTRA = "extra";

    public static final int QUERY_LIMIT = 1000;

    // 6个月前
    private static final int DAYS_AGO = 180;

    /**
     * Used by getEventListAll as the shift passed to getDateStringAfterCertainSecond before each
     * follow-up query.
     */
    private static final long AFTER_THREE_SECONDS = 3000;

    private static final int INIT_LIST_SIZE = 10;

    private ObtainEvent() {}

    /**
     * 根据检测项返回事件日志
     *
     * @param ctx Android context.
     * @param testId 检测项
     * @return 日志列表
     */
    public static List<Event> obtainEventList(Context ctx, int testId) {
        if (ctx == null) {
            return Collections.emptyList();
        }

        Map<Integer, TestInfo> testInfoMap = ParserHelper.getTestInfoMap(ctx);
        Map<Integer, EventInfo> eventInfoMap = ParserHelper.getAllEventInfoMap(ctx);

        if (testInfoMap == null || eventInfoMap == null) {
            // 无确认性检测项的事件单子数据
            return Collections.emptyList();
        }

        TestInfo testInfo = testInfoMap.get(testId);
        if (testInfo == null) {
            // 该检测项无配置信息
            return Collections.emptyList();
        }

        // 获取展示用的事件单子列表
        String lastTestTime = testInfo.obtainLastTestTime(ctx);
        List<Integer> eventIdList = testInfo.getEventIdList();

        // 初始化事件列表
        List<Event> listEvents = new ArrayList<>();

        // 遍历所有单子，查出所有日志
        for (Integer eventId : eventIdList) {
            List<Event> tempEvents = new ArrayList<>();
            // Each id in the test's list needs an entry in eventInfoMap, because getStartTime is
            // called on it directly.
            EventInfo eventInfo = eventInfoMap.get(eventId);

            String startTime = eventInfo.getStartTime();
            // 若检测项的上次检测时间比单子的开始上报时间还晚，则取上次检测时间之后的日志
            if (!TextUtils.isEmpty(lastTestTime) && DateUtil.isAfter(lastTestTime, startTime)) {
                startTime = lastTestTime;
            }
            // Pages through the store. Each query starts where the previous page's last row left
            // off, moved on by getDateStringAfterThreeSecond. Paging ends on an empty page, or
            // once that last time is earlier than DAYS_AGO days back.
            while (true) {
                List<Event> tempEvents2 = getEventList(ctx, eventId, startTime);
                if (NullUtil.isNull(tempEvents2)) {
                    break;
                }
                tempEvents.addAll(tempEvents2);
                startTime = tempEvents2.get(tempEvents2.size() - 1).getOccurrenceTime();
                if (DateUtil.isAfter(DateUtil.getDaysAgo(DAYS_AGO), startTime)) {
                    break;
                }
                startTime = DateUtil.getDateStringAfterThreeSecond(startTime);
            }
            // An event id's rows are kept only if there are more of them than getTimes. For
            // example, with getTimes 2, three rows are added and two rows are dropped.
            if (tempEvents.size() > eventInfo.getTimes()) {
                listEvents.addAll(tempEvents);
            }
        }

        return listEvents;
    }

    /**
     * True only when the reported version equals 5.0 or 5.01. Any other value, such as 5.1, makes
     * getEventList use the content provider.
     */
    private static boolean isEmui5() {
        return CommonUtils.getEmuiVersion() == EMUI_VERSION_5_0 || CommonUtils.getEmuiVersion() == EMUI_VERSION_5_0_1;
    }

    private static final double EMUI_VERSION_5_0 = 5.0;

    private static final double EMUI_VERSION_5_0_1 = 5.01;

    /**
     * 根据事件ID和起始时间查询日志
     *
     * @param context Android context.
     * @param eventId db的事件ID
     * @param startTime 起始时间
     * @return 日志列表
     */
    public static List<Event> getEventList(Context context, Integer eventId, String startTime) {
        if (NullUtil.isNull(context)) {
            return new ArrayList<>();
        }

        // Only the provider query uses these arguments. The SQL path writes its condition into the
        // statement instead.
        String[] selectionArgs = new String[] {String.valueOf(eventId), startTime};
        Uri uri;
        Cursor cursor = null;
        List<Event> listEvents = new ArrayList<>();
        // 五字头，查询日志库
        String sortOrder = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (isEmui5()) {
                sortOrder = "last_occurrence_time";
                // Compares last_occurrence_time with the start time after dateStr2Lng turns it
                // into a number using the same pattern callers use.
                String sql = "select * from event_info"
                    + " where " + EVENT_ID + " = " + eventId + " and " + sortOrder + " >= "
                    + DateUtil.dateStr2Lng(startTime, "yyyy-MM-dd HH:mm:ss");
                DbUtil dbUtil = new DbUtil(DB_PATH_5X);
                // A failed open returns before any cursor exists, so the finally block has nothing
                // to close.
                if (!dbUtil.isOpenDb()) {
                    Log.e(TAG, "open Db failed!");
                    return Collections.emptyList();
                }
                cursor = dbUtil.query(sql);
            } else {
                uri = EVENT_INFO_FLOW_URI;
                // In repair mode the same query goes to the maintenance-mode provider instead.
                if (CommonUtils.getRepairMode().equals(STRING_TRUE)) {
                    uri = MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
                }
                sortOrder = "occurrence_time";
                // No selection string or sort order is given. The event id and start time are
                // passed only as selection arguments, so filtering is left to the provider.
                cursor = contentResolver.query(uri, null, null, selectionArgs, null);
            }
            // A null cursor and an empty cursor both give an empty list, which the callers' paging
            // loops treat as the end.
            if (cursor != null && cursor.getCount() > 0) {
                // 解析游标中的事件
                dealEventId(listEvents, cursor, sortOrder);
            } else {
                Log.w(TAG, "cursor is null");
                return Collections.emptyList();
            }
        } catch (Exception e) {
            // SQLException
            Log.e(TAG, "SQLException");
            // Any exception, not only a SQL error, is logged and turned into an empty list, which
            // also ends the callers' paging loops.
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listEvents;
    }

    /**
     * Reads every remaining row, with sortOrder choosing the time column. Times that
     * DateUtil.isWindowsDate accepts are reformatted from yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss.
     * Other times are read as a numeric timestamp. A value that cannot be parsed becomes an empty
     * string, and the row is still added.
     */
    private static void dealEventId(List<Event> listEvents, Cursor cursor, String sortOrder) {
        while (cursor.moveToNext()) {
            // 事件ID
            int eventId = cursor.getInt(cursor.getColumnIndex(EVENT_ID));

            // 取时间
            String dateStr = cursor.getString(cursor.getColumnIndex(sortOrder));
            if (DateUtil.isWindowsDate(dateStr)) {
                dateStr = DateUtil.formatDate(dateStr, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            } else { // 数字时间戳转字符串时间
                try {
                    dateStr = DateUtil.getDateString(Long.parseLong(dateStr));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "parse error: " + dateStr);
                    dateStr = "";
                }
            }
            // 备注信息
            String extra = cursor.getString(cursor.getColumnIndex(EXTRA));
            // 组合事件
            listEvents.add(new Event(eventId, dateStr, extra));
        }
    }

    /**
     * 获取事件集合，并过滤生产版本日志
     */
    public static List<Event> getEventList(Context context, Cursor cursor, String colName) {
        List<Event> listEvents = new ArrayList<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(context) || NullUtil.isNull(cursor)) {
            return listEvents;
        }
        // From here on the cursor is closed in the finally block, so callers must not reuse it. It
        // is left open only when the context was null.
        try {
            if (cursor.getCount() <= 0) {
                Log.i(TAG, "cursor is null");
                return listEvents;
            }
            // A cursor without the version name column keeps every row. With that column, rows
            // whose name contains the production marker are skipped.
            while (cursor.moveToNext()) {
                // 过滤生产版本的日志
                if (isCursorBelongsToSkipProduction(cursor)) {
                    continue;
                }
                // 组合事件
                listEvents.add(obtainEventFromCursor(cursor, colName));
            }
        } catch (SQLException e) {
            // A SQL or state error stops the reading but still returns the rows gathered so far.
            // The other getEventList overload returns an empty list on errors instead.
            Log.e(TAG, "sql error! " + e.toString());
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException sql error! " + e.toString());
        } finally {
            cursor.close();
        }
        return listEvents;
    }

    /**
     * Returns false when the column is missing or its value is null.
     */
    private static boolean isCursorBelongsToSkipProduction(Cursor cursor) {
        int versionNameIndex = cursor.getColumnIndex(VERSION_NAME);
        if (versionNameIndex != INITIAL_VALUE) {
            // 取版本号
            String versionName = cursor.getString(versionNameIndex);
            if (versionName != null && versionName.contains(FLAG_PRODUCTION)) {
                Log.i(TAG, "production log detected, skip it! production version name is " + versionName);
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the current row with the same time rules as dealEventId, but reads the time from
     * colName.
     */
    private static Event obtainEventFromCursor(Cursor cursor, String colName) {
        // 事件ID
        int eventId = cursor.getInt(cursor.getColumnIndex(EVENT_ID));
        // 取时间
        String dateStr = cursor.getString(cursor.getColumnIndex(colName));
        // Windows格式时间转字符串时间
        if (DateUtil.isWindowsDate(dateStr)) {
            dateStr = DateUtil.formatDate(dateStr, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
        } else { // 数字时间戳转字符串时间
            try {
                dateStr = DateUtil.getDateString(Long.parseLong(dateStr));
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse error: " + dateStr);
                dateStr = "";
            }
        }
        // 备注信息
        String extra = cursor.getString(cursor.getColumnIndex(EXTRA));
        // 组合事件
        return new Event(eventId, dateStr, extra);
    }

    /**
     * 获取固定天数内日志
     *
     * @param context Android Context
     * @param eventId 事件ID
     * @param days 固定天数
     * @return 日志列表
     */
    public static List<Event> getEventListAll(Context context, int eventId, int days) {
        // Pages the same way as the chart loader, starting at the beginning of the day days ago.
        // For days <= 0 it returns an empty list without querying.
        List<Event> listEvents = new ArrayList<>(COLLECTION_DEFAULT_SIZE);
        if (days <= 0) {
            return listEvents;
        }
        // 起始时间
        String startTime = DateUtil.getDaysAgoStart(days, "yyyy-MM-dd HH:mm:ss");
        String date1;
        String date2;
        while (true) {
            List<Event> tempEvents = getEventList(context, eventId, startTime);
            if (NullUtil.isNull(tempEvents)) {
                return listEvents;
            }
            listEvents.addAll(tempEvents);
            startTime = tempEvents.get(tempEvents.size() - 1).getOccurrenceTime();
            // Example: with days = 30, if the last row's time is not earlier than the 30-days-back
            // boundary, the next query starts from that time shifted by AFTER_THREE_SECONDS.
            // Otherwise the loop ends.
            date1 = DateUtil.getDaysAgo(days);
            date2 = startTime;
            if (!DateUtil.isAfter(date1, date2)) {
                startTime = DateUtil.getDateStringAfterCertainSecond(startTime, AFTER_THREE_SECONDS);
            } else {
                break;
            }
        }
        return listEvents;
    }

    /**
     * 判断hiview或者底座是否有日志过来
     *
     * @param context Android Context
     * @return true hiview或者底座有数据返回
     */
    public static boolean isCheckEventDb(Context context) {
        Cursor cursor = null;
        boolean eventDbFlag = false;
        Uri uri;
        // Chooses the provider the same way getEventList does. Putting "true" first means a null
        // repair-mode value simply selects the normal provider.
        if ("true".equals(CommonUtils.getRepairMode())) {
            uri = MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
        } else {
            uri = EVENT_INFO_FLOW_URI;
        }
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Only whether a cursor comes back matters, so an empty cursor still counts as true. A
            // null cursor or any exception leaves the result false.
            cursor = contentResolver.query(uri, null, null, null, null);
            if (!NullUtil.isNull(cursor)) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "SQLException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventDbFlag;
    }

    public static final int EVENT_DB_TIME_NUM = 10;
}
