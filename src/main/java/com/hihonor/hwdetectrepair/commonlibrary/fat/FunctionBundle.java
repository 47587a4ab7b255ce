/*
 * Evaluates alarm rules against events read through a content resolver. It also copies selected
 * event rows from a separate SQLite file into a private table, so later SQL can read a one-row
 * summary from it. The alarm checks fetch events through getEventList, which caches each result in
 * mEventMap until releaseEventMap clears it. They then count events that match parameter rules or
 * carry a COUNT value, and compare that count with a threshold. isSuccessCreatePerfDb drops and
 * recreates the table, reads JSON rows through getHiviewDataByFilter and inserts them with
 * isSetedDataToTable. runSql then queries the shared mTempDb handle and closes it, so
 * isSuccessForUpdateDb must reopen the handle before the next runSql.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Param;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionBundle {
    private static final String TAG = "FunctionBundle";
    /**
     * Static, so each new FunctionBundle replaces the Context used by every instance;
     * getEventList, isSuccessCreatePerfDb and isSuccessForUpdateDb all reach the platform through
     * it.
     */
    private static Context sContext;
    // Dmd events has specific scope of event id
    private static final int DMD_EVENT_START1 = 920000000;
    private static final int DMD_EVENT_END1 = 929999999;
    private static final int DMD_EVENT_START2 = 909030000;
    private static final int DMD_EVENT_END2 = 909031999;
    private static final int DMD_EVENT_START3 = 912001000;
    private static final int DMD_EVENT_END3 = 912001999;
    private static final String CASE_NAME = "CASENAME";
    /**
     * Seconds, not milliseconds (604800): generateSql subtracts it from the current time divided
     * by 1000 to keep only the last week of rows.
     */
    private static final int WEEK_TIME = 7 * 24 * 60 * 60; // a week time
    /**
     * Thirty days in seconds (2592000), used by generateSql as the window when explicit event ids
     * are given.
     */
    private static final int MONTH_TIME = 30 * 24 * 60 * 60; // a month time
    private static final String GAME_LAG_RATIO = "GAME_LAG_RATIO";
    private static final String TOTAL_COUNT = "TotalCount";
    private static final String FIELD_NAME = "FIELDNAME";
    private static final long UNIT_MILLI_SECONDS = 1000L;
    private static final int THOUSAND = 1000;
    private static final int DEFAULT_NUM = 30;
    private static final String VERSION_NAME_ID = "VERSION_NAME";
    private static final String OCCURRENCE_TIME = "occurrence_time";
    private static final String EVENT_ID = "event_id";
    private static final String EXTRA = "extra";
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String EMPTY_STRING = "";
    private static final int INIT_LIST_SIZE = 10; // List init size
    /**
     * One day in seconds; normalizeExec divides the stored times by it, so those times are read as
     * seconds.
     */
    private static final long DAY_TIME = 24 * 60 * 60;
    /**
     * 32 slots let alarmCheckForDaily index the array directly by day of month 1 to 31, leaving
     * slot 0 unused.
     */
    private static final int DAILY_CHECK_PERIOD = 32;
    /**
     * Start (inclusive) and end (exclusive) character positions of the day inside an occurrence
     * time; for text in the form yyyy-MM-dd HH:mm:ss they select dd.
     */
    private static final int DAY_BEGIN = 8;
    private static final int DAY_END = 10;
    private static final int DAY_COUNT_OF_MONTH = 30;
    private static final String JSON_KEY_COUNT = "COUNT";
    private static final String SEPARATION = "&&";
    private static final String TRUE = "true";
    /**
     * getEventList needs the duration to split into exactly two parts around the separator.
     */
    private static final int START_TIME_SIZE = 2;
    /**
     * Name of the app-private database that holds the copied event table.
     */
    private static final String TEMP_DB_NAME = "JankEventDb.db";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_TEXT = "text";
    private static final String TYPE_CHAR = "varchar";
    private static final String TYPE_INTEGER = "integer";
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String LOGIC_TYPE_GT = "gt";
    private static final String LOGIC_TYPE_LT = "lt";
    private static final String LOGIC_TYPE_GE = "ge";
    private static final String LOGIC_TYPE_LE = "le";
    private static final String LOGIC_TYPE_NE = "ne";
    private static final int MAX_SIZE = 256;
    private static final String WHERE = "where";

    /**
     * Cache of event lists keyed by the string built in getEventList; the lists handed out are the
     * cached objects themselves, and entries live until releaseEventMap clears the map.
     */
    private HashMap<String, List<Event>> mEventMap = new HashMap<>(MAX_SIZE);
    /**
     * Handle shared by isSuccessCreatePerfDb, isSetedDataToTable, isSuccessForUpdateDb and runSql;
     * runSql always closes and clears it in finally, and isSuccessCreatePerfDb does so after its
     * insert step.
     */
    private SQLiteDatabase mTempDb = null;

    /**
     * Set to false by getHiviewDataByFilter when the source file or its tables are missing;
     * nothing here sets it back to true, so from then on every isSuccessCreatePerfDb call on this
     * instance stops at step 2.
     */
    private boolean mIsPerfCheckSuc = true;

    public FunctionBundle(Context context) {
        sContext = context;
    }

    private boolean isDmdEvent(Event mEvent) {
        if (mEvent == null) {
            return false;
        }

        // Example: id 909031500 lies in the second range, so it is a DMD event; 909032000 is one
        // past that range's end and is not.
        int eventId = mEvent.getEventId();
        boolean isDmdEventSet = (DMD_EVENT_START1 <= eventId
            && eventId <= DMD_EVENT_END1)
            || (DMD_EVENT_START2 <= eventId
            && eventId <= DMD_EVENT_END2)
            || (DMD_EVENT_START3 <= eventId
            && eventId <= DMD_EVENT_END3);
        return isDmdEventSet;
    }

    // count hiview field "COUNT" (if available) to get the count of the event
    private int checkDmdEventCount(Event mEvent) {
        if (mEvent == null) {
            Log.e(TAG, "event is null");
            return 0;
        }
        Optional<JSONObject> jsonOpt = mEvent.getParamJson();
        if (!jsonOpt.isPresent()) {
            Log.e(TAG, "jsonOpt is null");
            return 0;
        }

        // The result is 0 when the event or its JSON is missing, the parsed value when COUNT is a
        // valid integer, and 1 when the key is absent or not numeric; COUNT "5" gives 5 and COUNT
        // "five" gives 1.
        int count = 1; // default: count is 1
        try {
            String countInJson = jsonOpt.get().getString(JSON_KEY_COUNT);
            count = Integer.parseInt(countInJson);
        } catch (JSONException error) {
            Log.e(TAG, "get json key COUNT error, set count to 1");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return count;
    }

    /**
     * True only when the JSON holds the rule's key and its value satisfies the rule's logic
     * against the rule's value; a missing key, an unreadable value or a value type other than the
     * numeric ones and string gives false.
     */
    private boolean isEventExceptionWithParam(RuleEngine.TestPara mParaItem, JSONObject mJson) {
        boolean isException = false;
        if (mParaItem == null || mJson == null) {
            return false;
        }

        if (mJson.has(mParaItem.getKeyName())) {
            String curVal;
            try {
                curVal = mJson.getString(mParaItem.getKeyName());
            } catch (JSONException error) {
                Log.e(TAG, "json error");
                return false;
            }
            String valType = mParaItem.getValueType();
            String logicType = mParaItem.getLogic();

            // Numeric types compare as BigDecimal, so "10.0" eq "10" holds because compareTo
            // ignores scale, while "9" gt "10" is false.
            if (TYPE_INT.equals(valType)
                || TYPE_LONG.equals(valType)
                || TYPE_FLOAT.equals(valType)
                || TYPE_DOUBLE.equals(valType)) {
                if (curVal == null) {
                    return false;
                }
                // new BigDecimal throws NumberFormatException on a non-numeric value, and such a
                // value does not match the rule.
                try {
                    BigDecimal number1 = new BigDecimal(curVal);
                    BigDecimal number2 = new BigDecimal(mParaItem.getValue());
                    int resultBigDecimal = number1.compareTo(number2);
                    isException = refreshHadRet(curVal, resultBigDecimal, isException, logicType, null);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException");
                    return false;
                }
            } else if (TYPE_STRING.equals(valType)) {
                if (curVal != null) {
                    int result = curVal.compareTo(mParaItem.getValue());
                    isException = refreshHadRet(curVal, result, isException, logicType,
                        mParaItem.getValue());
                }
            }
        }
        return isException;
    }

    private boolean refreshHadRet(String curVal, int ret, boolean isException, String type,
        @Nullable String val) {
        // Turns a compareTo sign into the rule's verdict; val is passed only for strings so that
        // eq uses equals. An unknown logic name returns isException unchanged, and both callers
        // pass false for it.
        switch (type) {
            case LOGIC_TYPE_EQ:
                if (val != null) {
                    isException = curVal.equals(val);
                } else {
                    isException = (ret == 0);
                }
                break;
            case LOGIC_TYPE_GT:
                isException = (ret > 0);
                break;
            case LOGIC_TYPE_LT:
                isException = (ret < 0);
                break;
            case LOGIC_TYPE_GE:
                isException = (ret >= 0);
                break;
            case LOGIC_TYPE_LE:
                isException = (ret <= 0);
                break;
            case LOGIC_TYPE_NE:
                isException = (ret != 0);
                break;
            default:
                break;
        }
        return isException;
    }

    /**
     * 判断是否满足短期周期次数的规则
     *
     * @param period   周期参数,x分钟
     * @param count    发生次数
     * @param duration 过滤条件
     * @param isVersion 是否需要同版本检测
     * @param para      参数比较列表
     * @return isShot   0-不报   1-报
     */
    public boolean isAlarmParamListForPeriodCheckOk(int period, int count, String duration,
        boolean isVersion, List<RuleEngine.TestPara> para) {
        boolean shot = false;
        // period is handed to getEventList, which uses it as the event id in the query arguments
        // rather than as a length of time; the same holds in the other two checks.
        List<Event> eventList = getEventList(period, duration, isVersion);
        // No events, or no rules to test, means no alarm.
        if (eventList == null || eventList.size() == 0 || para == null || para.size() == 0) {
            return shot;
        }
        int fitedCount = 0;

        // An event fits only when every rule matches its JSON, and the inner loop stops at the
        // first rule that fails. Example: rules a gt 5 and b eq "x" fit {"a":"7","b":"x"} but not
        // {"a":"3","b":"x"}.
        for (Event tmpItem : eventList) {
            Optional<JSONObject> jsonOpt = tmpItem.getParamJson();
            shot = false; // reset for each event
            JSONObject jSonOptElement = null;
            for (RuleEngine.TestPara paraItem : para) {
                jSonOptElement = jsonOpt.orElse(null);
                shot = isEventExceptionWithParam(paraItem, jSonOptElement);
                if (!shot) {
                    break;
                }
            }
            if (shot) {
                fitedCount++;
            }
        }

        // Example: with count 2, three fitting events out of five fire the alarm; one fitting
        // event does not.
        if (fitedCount >= count) {
            shot = true;
        } else {
            shot = false;
        }
        return shot;
    }

    /**
     * 判断是否满足短期周期次数的规则
     *
     * @param period   周期参数,x分钟
     * @param count    发生次数
     * @param duration 过滤条件
     * @param isVersion 是否需要同版本检测
     * @param para      一项参数比较
     * @return isShot   0-不报   1-报
     */
    public boolean alarmCheckForPeriod(int period, int count, String duration, boolean isVersion,
        @Nullable RuleEngine.TestPara para) {
        boolean shot = false;
        List<Event> eventList = getEventList(period, duration, isVersion);
        if (eventList == null || eventList.size() == 0) {
            return shot;
        }
        int fitedCount = 0;

        for (Event tmpItem : eventList) {
            // With a rule given, each matching event adds one, and the DMD counting below is
            // skipped for every event.
            if (para != null) { // only compare one key value pair
                Optional<JSONObject> jsonOpt = tmpItem.getParamJson();
                JSONObject jSonOptElement = jsonOpt.orElse(null);
                if (isEventExceptionWithParam(para, jSonOptElement)) {
                    fitedCount++;
                }
                continue;
            }
            // Without a rule, the first non-DMD event replaces the running total with the list
            // size and ends the loop, while DMD events before it add their COUNT values. Example:
            // two DMD events with COUNT 4 and 3 give 7; five events whose first is not DMD give 5.
            if (!isDmdEvent(tmpItem)) {
                fitedCount = eventList.size();
                break;
            }
            int dmdCount = checkDmdEventCount(tmpItem);
            fitedCount += dmdCount;
        }

        if (fitedCount >= count) {
            shot = true;
        } else {
            shot = false;
        }
        return shot;
    }

    /**
     * 判断是否满足每日一次的规则
     *
     * @param period   周期参数,x天
     * @param count    发生次数
     * @param duration 过滤条件
     * @param isVersion 是否需要同版本检测
     * @param para      一项参数比较
     * @return isShot   0-不报   1-报
     */
    public boolean alarmCheckForDaily(int period, int count, String duration, boolean isVersion,
        @Nullable RuleEngine.TestPara para) {
        boolean shot = false;
        int[] dayRecord = new int[DAILY_CHECK_PERIOD]; //定义月份,第一天进行固定记录0
        List<Event> eventList = getEventList(period, duration, isVersion);
        if (eventList == null || eventList.size() == 0) {
            return shot;
        }
        int day = 0;
        for (Event eventItem : eventList) {
            String date = eventItem.getOccurrenceTime();
            // The occurrence time must be at least ten characters long; positions 8 and 9 are
            // parsed as the day of month.
            String dayStr = date.substring(DAY_BEGIN, DAY_END);
            try {
                day = Integer.parseInt(dayStr);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }

            // dayRecord index from 0 to 31, day from 1 to 31
            if (day > 0 && day <= 31) {
                // Without a rule, a DMD event adds its COUNT value and any other event adds one;
                // with a rule, only matching events add one.
                if (para == null) {
                    if (isDmdEvent(eventItem)) {
                        int dmdCount = checkDmdEventCount(eventItem);
                        dayRecord[day] += dmdCount;
                    } else {
                        dayRecord[day] += 1;
                    }
                } else {
                    Optional<JSONObject> jsonOpt = eventItem.getParamJson();
                    JSONObject jSonOptElement = jsonOpt.orElse(null);
                    if (isEventExceptionWithParam(para, jSonOptElement)) {
                        dayRecord[day] += 1;
                    }
                }
            }
        }
        // The alarm is judged on the busiest single day. Example: three events on day 5 and two on
        // day 6 give maxCount 3, so count 3 fires and count 4 does not.
        int maxCount = 0;
        for (int i = 1; i <= 31; i++) {
            if (maxCount < dayRecord[i]) {
                maxCount = dayRecord[i];
            }
        }

        if (maxCount >= count) {
            shot = true;
        } else {
            shot = false;
        }
        return shot;
    }

    public void releaseEventMap() {
        // Clearing the cache makes later checks query the provider again instead of reusing
        // earlier lists.
        if (mEventMap != null) {
            mEventMap.clear();
        }
    }

    private List<Event> getEventList(Integer eventStartId,
        @Nullable String duration,
        boolean isVersion) {
        Cursor cursor = null;
        List<Event> eventList = new ArrayList<>(INIT_LIST_SIZE);
        // An empty duration, or one that does not split into two parts, gives a new empty list
        // without touching the provider or the cache.
        if (duration == null || EMPTY_STRING.equals(duration)) {
            return eventList;
        }

        String[] timeArray = duration.split(SEPARATION);
        if (timeArray.length != START_TIME_SIZE) {
            return eventList;
        }
        ContentResolver resolver = sContext.getContentResolver();
        Uri uri = ObtainEvent.EVENT_INFO_FLOW_URI;
        String eventIdTemp = String.valueOf(eventStartId);
        String startTime = timeArray[0];

        // In repair mode the maintenance-mode event URI is queried instead of the normal one.
        if (TRUE.equals(CommonUtils.getRepairMode())) {
            uri = ObtainEvent.MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
        }
        // Read once per call; getEventListFromDb compares each row's version with it when
        // isVersion is set.
        String curSystemVersion = DeviceInfo.getSystemVersionEx().trim();
        try {
            String[] argWhere = new String[]{eventIdTemp, startTime};
            // The key joins the id, the second part of duration and isVersion; for id 901001001,
            // duration "S&&E" and isVersion true it is "901001001Etrue". A cache hit returns
            // before any query.
            String key = eventStartId + timeArray[1] + isVersion;
            if (mEventMap.get(key) != null) {
                return mEventMap.get(key);
            }
            // Selection is null and only selection arguments are passed, so how the id and start
            // time filter rows is up to the provider.
            cursor = resolver.query(uri, null, null, argWhere, null);
            if (cursor == null) {
                return Collections.emptyList();
            }
            // An empty cursor still caches the empty list, so later calls with the same key skip
            // the query; a null cursor or an exception returns an immutable empty list that is not
            // cached.
            if (cursor.getCount() > 0) {
                eventList = getEventListFromDb(isVersion, cursor, curSystemVersion);
            }
            // Cache the list for this query
            mEventMap.put(key, eventList);
        } catch (SQLiteException e) {
            Log.e(TAG, "getEventList error happens.");
            return Collections.emptyList();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException happens.");
            return Collections.emptyList();
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException
            | UnsupportedOperationException e) {
            Log.e(TAG, "cursor Exception");
            return Collections.emptyList();
        } finally {
            // Runs on every path, including the early returns inside the try, so the cursor never
            // outlives the call.
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventList;
    }

    /**
     * Builds one Event per row, with the time turned into text; the caller owns the cursor and
     * closes it.
     */
    private static List<Event> getEventListFromDb(boolean isVersion, Cursor cursor,
        String curSystemVersion) throws IllegalArgumentException,
        CursorIndexOutOfBoundsException, UnsupportedOperationException, StaleDataException {
        List<Event> eventList = new ArrayList<>(INIT_LIST_SIZE);
        int columnIndex = cursor.getColumnIndex(VERSION_NAME_ID);
        while (cursor.moveToNext()) {
            String versionName;
            // With isVersion set and the column present, rows whose version is not null per
            // NullUtil and differs from the current system version are dropped; rows without a
            // version, and cursors without the column, keep every row.
            if (columnIndex >= 0) {
                versionName = cursor.getString(columnIndex);
                if (isVersion) {
                    if (!NullUtil.isNull(versionName) && !versionName.equals(curSystemVersion)) {
                        continue;
                    }
                }
            } else {
                Log.e(TAG, "havn't version name");
            }
            // The indexes of event_id, occurrence_time and extra are not checked, so the provider
            // must return all three columns.
            int eventId = cursor.getInt(
                cursor.getColumnIndex(EVENT_ID));
            long timeNum = cursor.getLong(
                cursor.getColumnIndex(OCCURRENCE_TIME));
            // values below the millisecond time of 30 days ago are taken as seconds
            String daysAgo = DateUtil.getDaysAgo(DEFAULT_NUM);
            long longDaysAgo = DateUtil.dateStr2Lng(daysAgo,
                FORMAT_TIME);
            // Example: a time stored in seconds is about a thousandth of the millisecond cutoff,
            // so it lies below it and is multiplied by 1000; a millisecond time from the last 30
            // days is above it and is kept as is.
            if (timeNum < longDaysAgo) {
                timeNum = timeNum * THOUSAND; // change from second to millisecond
            }
            String occurrenceTime = DateUtil.getDateString(
                timeNum);
            String paramJson = cursor.getString(
                cursor.getColumnIndex(EXTRA));
            Event eventTemp = new Event(eventId, occurrenceTime, paramJson);
            eventList.add(eventTemp);
        }
        return eventList;
    }

    /**
     * Adds a lower time bound in seconds to sql, taken from the text before "&&" in time and
     * parsed with FORMAT_TIME; a null sql or time gives an empty string.
     */
    public static String getSqlWithTime(String sql, String time) {
        String result = "";
        if (sql == null || time == null) {
            Log.w(TAG, "getSqlWithTime input is null");
            return result;
        }
        String start = time.split(SEPARATION)[0];
        long startTime = DateUtil.dateStr2Lng(start, FORMAT_TIME) / UNIT_MILLI_SECONDS;
        // The search is case-sensitive and needs a lowercase "where" after the first character;
        // otherwise a where clause is added. Example: "select * from t where a=1" becomes "select
        // * from t where a=1 and occurrence_time >S", with S the start in seconds.
        int len = sql.indexOf(WHERE);
        if (len > 0) { // this means the sql has where clause
            result = sql + " and " + OCCURRENCE_TIME + " >" + String.valueOf(startTime);
        } else {
            result = sql + " where " + OCCURRENCE_TIME + " >" + String.valueOf(startTime);
        }
        return result;
    }

    /**
     * Non-static inner class around one SQLiteDatabase handle, which may be null; the drop,
     * create, query and column methods then return false, null or an empty Optional, while
     * isTableExist needs a non-null handle.
     */
    public class PerfDbHelper {
        private SQLiteDatabase mDb;

        public PerfDbHelper(SQLiteDatabase sqLiteDatabase) {
            mDb = sqLiteDatabase;
        }

        public SQLiteDatabase openDb(String dbName) {
            // Opens the file at dbName read-only and keeps it as the handle; on failure the
            // previous handle is returned, which is null when the helper was built with null.
            try {
                mDb = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                Log.e(TAG, "open DB failed");
            }
            return mDb;
        }

        public boolean isSuccessDeleteTable(String tableName) {
            if (tableName == null) {
                return false;
            }
            if (mDb == null) {
                return false;
            }
            try {
                // The name is trimmed and placed in the statement as given; a null name or handle,
                // or a statement SQLite rejects, gives false.
                String dropTableSql = "drop table " + tableName.trim();
                mDb.execSQL(dropTableSql);
            } catch (SQLiteException e) {
                Log.e(TAG, "delete table failed");
                return false;
            }
            return true;
        }

        /**
         * create template for DB table
         *
         * @param dimBase table name
         * @return boolean
         */
        public boolean isSuccessCreateTable(List<Param> dimParam, String dimBase) {
            if (mDb == null) {
                return false;
            }
            // Builds one statement: an autoincrement _ID column, then each Param key with its type
            // as written. Example: (name, string) and (cost, int) on table t give "CREATE TABLE t
            // (_ID integer primary key autoincrement, name string NOT NULL DEFAULT '', cost int
            // NOT NULL DEFAULT 0);".
            StringBuffer sqlBuffer = new StringBuffer(INIT_LIST_SIZE);
            sqlBuffer.append("CREATE TABLE ").append(dimBase);
            sqlBuffer.append(" (_ID integer primary key autoincrement");
            Param item;
            int len = dimParam.size();
            for (int i = 0; i < len; i++) {
                item = dimParam.get(i);
                sqlBuffer.append(", ").append(item.getKey()).append(" ").append(item.getType());
                String objType = item.getType().toLowerCase(Locale.ENGLISH);
                if (TYPE_STRING.equals(objType) || TYPE_TEXT.equals(objType)) {
                    // A space separates the type from the constraint.
                    sqlBuffer.append(" NOT NULL DEFAULT ''");
                }
                if (TYPE_INT.equals(objType) || TYPE_LONG.equals(objType)
                    || TYPE_INTEGER.equals(objType)) {
                    sqlBuffer.append(" NOT NULL DEFAULT 0");
                }
            }
            sqlBuffer.append(");");
            try {
                mDb.execSQL(sqlBuffer.toString());
            } catch (SQLiteException e) {
                Log.e(TAG, "create table failed");
                return false;
            }
            return true;
        }

        /**
         * check if the table is existed
         *
         * @param tabName table name
         * @return boolean
         */
        public boolean isTableExist(String tabName) {
            boolean result = false;
            if (tabName == null) {
                return false;
            }
            Cursor cursor = null;
            // The name is bound as a parameter; a SQLite error leaves count at 0, which reads as
            // the table not existing.
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name = ?";
            int count = 0;
            try {
                cursor = mDb.rawQuery(sql, new String[]{tabName.trim()});
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "table not exists");
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (SQLiteException e) {
                        Log.e(TAG, "cursor close failed");
                    }
                }
            }
            if (count > 0) {
                result = true;
            }
            return result;
        }

        /**
         * get all SQL results
         *
         * @param sql query sql
         * @return result
         */
        public Optional<Cursor> rawQuery(String sql) {
            Cursor cursor = null;
            // The caller owns the returned cursor and must close it; an empty Optional covers a
            // null sql, a null handle and a failed query alike.
            if (sql == null) {
                return Optional.empty();
            }
            if (mDb != null) {
                try {
                    cursor = mDb.rawQuery(sql, null);
                } catch (SQLiteException e) {
                    Log.e(TAG, "select db content fail.");
                }
            }
            return Optional.ofNullable(cursor);
        }

        /**
         * get colume name of a table
         *
         * @param tableName table name
         * @return List
         */
        public List<String> getAllColNameByTable(String tableName) {
            ArrayList<String> list = null;
            // Returns null, not an empty list, when the handle is null or the table is missing;
            // updateValuesOfSetDataToTable then skips every key.
            if (mDb == null || !isTableExist(tableName)) {
                return list;
            }
            list = new ArrayList<String>(INIT_LIST_SIZE);
            String sql = "PRAGMA table_info(" + tableName + ")";
            try {
                Cursor cursor = mDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String element = cursor.getString(cursor.getColumnIndex("name"));
                    list.add(element.toLowerCase(Locale.ROOT));
                }
                cursor.close();
            } catch (SQLiteException e) {
                Log.e(TAG, "get table all colName fail");
            }
            return list;
        }

        public Object selectDb(Cursor cursor, Param param) {
            // Reads the column named by the param key from the current row with the getter picked
            // by the param type; null input or an unknown type gives null.
            Object result = null;
            if (cursor == null || param == null) {
                return result;
            }

            try {
                // Type and key are trimmed and the type lowercased, so a type written " INT "
                // still selects getInt.
                String type = param.getType().toString().trim().toLowerCase(Locale.ROOT);
                String key = param.getKey().toString().trim();
                if (TYPE_STRING.equals(type) || TYPE_TEXT.equals(type)
                    || TYPE_CHAR.equals(type)) {
                    result = cursor.getString(cursor.getColumnIndex(key));
                } else if (TYPE_INT.equals(type) || TYPE_INTEGER.equals(type)
                    || TYPE_LONG.equals(type)) {
                    result = cursor.getInt(cursor.getColumnIndex(key));
                } else if (TYPE_FLOAT.equals(type)) {
                    result = cursor.getFloat(cursor.getColumnIndex(key));
                } else if (TYPE_DOUBLE.equals(type)) {
                    result = cursor.getDouble(cursor.getColumnIndex(key));
                } else {
                    Log.w(TAG, "illegal type");
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "select data error");
            }
            return result;
        }
    }

    /**
     * Create a database for hiview event table.
     *
     * @param idList record eventId all data
     * @param dimParam dim param
     * @param tableName table name
     * @param time path of the hiview database
     * @return success or not
     */
    public boolean isSuccessCreatePerfDb(List<Integer> idList,
        List<Param> dimParam, String tableName, String time) {
        // Steps run in this order: open mTempDb, drop any old table, read the source rows, create
        // the table, insert. Each failure returns false, and only the path through the insert step
        // closes and clears mTempDb.
        boolean isSet = false;
        try {
            mTempDb = sContext.openOrCreateDatabase(TEMP_DB_NAME, Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "open or create 'JankEventDb' Database fail");
            return isSet;
        }
        PerfDbHelper perfDbHelper = new PerfDbHelper(mTempDb);

        // 1 == Drop table if existed
        if (perfDbHelper.isTableExist(tableName)) {
            // delete the existing table in mTempDb database
            if (!perfDbHelper.isSuccessDeleteTable(tableName)) {
                Log.e(TAG, "createJankDB : Delete all tables fail.");
            }
        }
        // 2 == get hiview data
        List<JSONObject> hiviewDatas = getHiviewDataByFilter(idList, time);
        // getHiviewDataByFilter returns null only when it clears this flag; an empty list means
        // the source was readable but no row matched.
        if (!mIsPerfCheckSuc) {
            Log.e(TAG, "createJankDB : Step 2 get hiview DB data "
                + "fail isPerfCheckSuc is false");
            return isSet;
        }
        if (hiviewDatas == null || hiviewDatas.isEmpty()) {
            Log.e(TAG, "createJankDB : Step 2 get hiview DB fail-hiviewDatas is null");
            return isSet;
        }
        // 3 == create table in mTempDb database
        if (!perfDbHelper.isSuccessCreateTable(dimParam, tableName)) {
            Log.e(TAG, "createJankDB : Step 3 Create table fail");
            return isSet;
        }
        // The table is filled through the same mTempDb handle that created it.
        isSet = isSetedDataToTable(tableName, hiviewDatas);
        if (mTempDb != null) {
            mTempDb.close(); // close mTempDb
            mTempDb = null;
        }
        return isSet;
    }

    /**
     * Get hiView data .
     *
     * @param idList record eventId all data
     * @param time path of the hiview database
     * @return list data
     */
    public List<JSONObject> getHiviewDataByFilter(List<Integer> idList, String time) {
        // time is used as the path of the source database, opened read-only; unless both
        // event_info and event_info_flow exist, the method clears mIsPerfCheckSuc and returns
        // null.
        PerfDbHelper curPerfDbHelper = new PerfDbHelper(null);
        SQLiteDatabase db = curPerfDbHelper.openDb(time);
        if (db == null || !curPerfDbHelper
            .isTableExist("event_info")
            || !curPerfDbHelper
            .isTableExist("event_info_flow")) {
            mIsPerfCheckSuc = false;
            Log.e(TAG, "hiview db not exist or table event_info not exist "
                + "or table event_info_flow not exist");
            return null;
        }

        ArrayList<JSONObject> dataSet = new ArrayList<JSONObject>(INIT_LIST_SIZE);
        Cursor cursor = null;
        // Each event_info row is joined to its flow rows by event_pid, giving the JSON extra and
        // the occurrence time; generateSql appends the id and time conditions after WHERE.
        String sql = "SELECT event_info.extra, event_info_flow.occurrence_time"
            + " FROM event_info"
            + " LEFT OUTER JOIN event_info_flow"
            + " ON event_info_flow.event_pid = event_info._ID WHERE ";
        sql = generateSql(idList, sql);

        FileParse serviceParses = new FileParse();
        serviceParses.parseLogService();
        // Both FileParse times are divided by 1000 to match occurrence_time; the later one becomes
        // the cutoff, and queryDataSet drops rows at or before it.
        int resetTime = (int) (FileParse.getUpdateTime() / UNIT_MILLI_SECONDS);
        int resetTime1 = (int) (FileParse.getResetTime() / UNIT_MILLI_SECONDS);
        if (resetTime <= resetTime1) {
            resetTime = resetTime1;
        }

        FaultVersionParse faultVersion = FaultVersionParse.getInstance();
        int version = faultVersion.getFaultVersion();
        // A version of 0 means no version filter; any other value keeps only rows with that
        // version_id.
        if (version != 0) {
            sql += " AND event_info.version_id = " + version;
        }
        try {
            Optional<Cursor> cursorOpt = curPerfDbHelper.rawQuery(sql);
            cursor = cursorOpt.orElse(null);

            // queryDataSet reads in a do-while, so the cursor must sit on its first row before the
            // call.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                queryDataSet(dataSet, cursor, resetTime);
            } else {
                Log.e(TAG, "cursor was null");
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "get all contact error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The source database is closed in finally, after a query error as well as after
            // success.
            db.close();
        }
        return dataSet;
    }

    private String generateSql(List<Integer> idList, String sql) {
        String curSql = sql;
        // With ids 901 and 902 the loop builds " OR event_info.event_id = 901 OR
        // event_info.event_id = 902"; replacing the first OR gives " ( event_info.event_id = 901
        // OR event_info.event_id = 902)", and only the last 30 days are kept. An empty list
        // selects the default id range for the last week.
        if (!idList.isEmpty()) {
            StringBuilder result = new StringBuilder();
            int size = idList.size();
            for (int i = 0; i < size; i++) {
                result.append(
                    " OR event_info.event_id = " + idList.get(i).intValue());
            }

            // the first " OR" opens the bracket of the id conditions
            curSql = curSql + result.toString().replaceFirst("OR", "(") + ")";

            long statTimeMonth = System.currentTimeMillis() / UNIT_MILLI_SECONDS - MONTH_TIME;
            curSql += " AND event_info_flow.occurrence_time > " + statTimeMonth;
        } else {
            StringBuilder defaultLoopBuilder = new StringBuilder(curSql);
            // Default filter: ids from 902000000 up to but not including 902500000, plus
            // 902500007; AND binds tighter than OR, so the bracket reads (range) OR (single id).
            final int eventIdBound = 902000000;
            final int eventIdBoundMax = 902500000;
            final int extraEventId = 902500007;
            defaultLoopBuilder.append("( ").append("event_info")
                .append(".").append("event_id")
                .append(" >= ").append(eventIdBound)
                .append(" AND ").append("event_info")
                .append(".").append("event_id")
                .append(" < ").append(eventIdBoundMax)
                .append(" OR ").append("event_info")
                .append(".").append("event_id")
                .append(" = ").append(extraEventId)
                .append(" ) ");
            curSql = defaultLoopBuilder.toString();
            long timeWeek = System.currentTimeMillis() / UNIT_MILLI_SECONDS - WEEK_TIME;

            curSql += " AND event_info_flow.occurrence_time > " + timeWeek;
        }
        return curSql;
    }

    private void queryDataSet(List<JSONObject> dataSet, Cursor cursor, int resetTime) {
        String caseName;
        String fieldName;
        // Each row whose time is after resetTime and whose extra parses as JSON is added to
        // dataSet; continue inside a do-while still advances the cursor through the loop
        // condition.
        do {
            int resultColumnIndex = cursor.getColumnIndex(EXTRA);
            String result = cursor.getString(resultColumnIndex);
            int resultTimeColumnIndex = cursor.getColumnIndex(
                OCCURRENCE_TIME);
            int occurTime = cursor.getInt(resultTimeColumnIndex);
            if (occurTime <= resetTime) {
                continue;
            }
            try {
                JSONObject item = new JSONObject(result);
                caseName = item.optString(CASE_NAME);
                fieldName = item.optString(FIELD_NAME);
                if (GAME_LAG_RATIO.equals(caseName)
                    && TOTAL_COUNT.equals(fieldName)) {
                    continue;
                }
                // Stored as an Integer, so updateValuesOfSetDataToTable writes it when the table
                // has an occurrence_time column.
                item.put(OCCURRENCE_TIME, occurTime);
                dataSet.add(item);
            } catch (JSONException e) {
                Log.e(TAG, "Json error.");
            }
        } while (cursor.moveToNext());
    }

    /**
     * Set hiview data to table .
     *
     * @param tableName table name
     * @param dataSet data set
     * @return boolean
     */
    public boolean isSetedDataToTable(String tableName, List<JSONObject> dataSet) {
        if (dataSet == null) {
            Log.w(TAG, "isSetedDataToTable input is null");
            return false;
        }
        PerfDbHelper perfDbHelper = new PerfDbHelper(mTempDb);
        if (!perfDbHelper.isTableExist(tableName)) {
            return false;
        }

        // Only JSON keys that match a table column, ignoring case, are written; other keys are
        // dropped for each row.
        List<String> dBColName = perfDbHelper.getAllColNameByTable(tableName);
        ContentValues values;
        // All inserts share one transaction, marked successful only if the loop ends without an
        // exception, and endTransaction in finally commits or rolls back; the method returns true
        // once the table exists, whatever the inserts did.
        mTempDb.beginTransaction();
        try {
            for (JSONObject item : dataSet) {
                values = new ContentValues();
                Iterator it = item.keys();
                while (it.hasNext()) {
                    String colName = (String) it.next();
                    updateValuesOfSetDataToTable(colName, dBColName, item, values);
                }
                mTempDb.insert(tableName, null, values);
            }
            mTempDb.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.e(TAG, "insert table failed");
        } catch (IllegalStateException e) {
            Log.e(TAG, "insert table illegal state exception");
        } finally {
            mTempDb.endTransaction();
        }
        return true;
    }

    private void updateValuesOfSetDataToTable(String colName,
        List<String> dBColName, JSONObject item, ContentValues values) {
        // Only Integer and String values are put; longs, doubles, booleans and nested JSON are
        // logged and left out of the row.
        if (dBColName != null && dBColName.contains(colName.toLowerCase(Locale.ROOT))) {
            try {
                Object dataObject = item.get(colName);
                if (dataObject instanceof Integer) {
                    values.put(colName, (Integer) dataObject);
                } else if (dataObject instanceof String) {
                    values.put(colName, (String) dataObject);
                } else {
                    Log.e(TAG, "hiView data type is not conventional");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Json error!");
            }
        }
    }

    /**
     * Open or create database for update.
     *
     * @param tableName database name, or null for the default one
     * @return success or not
     */
    public boolean isSuccessForUpdateDb(String tableName) {
        // An open handle is kept and the argument ignored; otherwise the argument is used as the
        // database name, with null meaning JankEventDb.db. runSql closes the handle, so this must
        // run before each runSql.
        if (mTempDb == null) {
            try {
                if (tableName == null) {
                    mTempDb = sContext.openOrCreateDatabase(TEMP_DB_NAME,
                        Context.MODE_PRIVATE, null);
                } else {
                    mTempDb = sContext.openOrCreateDatabase(tableName,
                        Context.MODE_PRIVATE, null);
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "open or create 'JankEventDb' Database fail");
                return false;
            }
        }
        return true;
    }

    /**
     * SQL search in JankDB-database.
     *
     * @param cmdList sql to run
     * @param tmpParamList param
     * @return return results
     */
    public List<Param> runSql(String cmdList, List<Param> tmpParamList, boolean isIntervalNormalize,
        Param intervalParam, Param startParam) {
        List<Param> tmpParamListResult = new ArrayList<Param>(INIT_LIST_SIZE);
        PerfDbHelper perfDbHelper = new PerfDbHelper(mTempDb);
        Cursor cursor = null;
        // A row count other than one returns the input list unchanged, and a SQL error returns the
        // empty result list. Both update branches change the Param objects of tmpParamList in
        // place and put those same objects in the result; finally always closes and clears
        // mTempDb.
        try {
            cursor = mTempDb.rawQuery(cmdList, null);
            if (cursor == null) {
                Log.d(TAG, "result from database is null");
                return tmpParamList;
            }
            // Only support select 1 line
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    if (isIntervalNormalize) {
                        tmpParamListResult = updateParamListOfNormalization(tmpParamList,
                            perfDbHelper, cursor, intervalParam, startParam);
                    } else {
                        updateParamListOfNotNormalization(tmpParamList, perfDbHelper, cursor,
                            tmpParamListResult);
                    }
                }
            } else {
                return tmpParamList;
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "runSql error happens, sql is not correct");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (SQLiteException e) {
                    Log.e(TAG, "cursor close failed");
                }
            }
            if (mTempDb != null) {
                mTempDb.close(); // close mTempDb
                mTempDb = null;
            }
        }
        return tmpParamListResult;
    }

    private List<Param> updateParamListOfNormalization(List<Param> tmpParamList,
        PerfDbHelper perfDbHelper, Cursor cursor, Param intervalParam,
        Param startParam) {
        List<Param> res = new ArrayList<>(INIT_LIST_SIZE);
        // intervalParam and startParam name the columns holding the two times; a null read counts
        // as 0.
        Object lastTimeTemp = perfDbHelper.selectDb(cursor, intervalParam);
        Object curTimeTemp = perfDbHelper.selectDb(cursor, startParam);
        int lastTime;
        int curTime;
        try {
            lastTime = lastTimeTemp == null ? 0 : (int) lastTimeTemp;
            curTime = curTimeTemp == null ? 0 : (int) curTimeTemp;
        } catch (NumberFormatException e) {
            Log.e(TAG, "the param of Interval is exception.");
            return tmpParamList;
        }
        // Either time being 0, or the two times being one apart, returns an empty list with no
        // param changed.
        if (lastTime == 0 || curTime == 0
            || Math.abs(lastTime - curTime) == 1) {
            return res;
        }
        int size = tmpParamList.size();
        for (int j = 0; j < size; j++) {
            Param param = tmpParamList.get(j);
            Object data = perfDbHelper.selectDb(cursor, param);
            String normalizeRet = null;
            if (data != null) {
                String type = param.getType();
                // The switch matches the type exactly as written, while selectDb lowercases it;
                // for any type outside int, long, float and double, normalizeRet stays null and
                // the value becomes the text "null". A param whose read gives null keeps its value
                // and is still added.
                switch (type) {
                    case TYPE_INT:
                        normalizeRet = normalizeExec((Integer) data,
                            lastTime, curTime);
                        break;
                    case TYPE_LONG:
                        // long columns are read as int by selectDb
                        normalizeRet = normalizeExec((Integer) data,
                            lastTime, curTime);
                        break;
                    case TYPE_FLOAT:
                        normalizeRet = normalizeExec((Float) data,
                            lastTime, curTime);
                        break;
                    case TYPE_DOUBLE:
                        normalizeRet = normalizeExec((Double) data,
                            lastTime, curTime);
                        break;
                    default:
                        break;
                }
                param.setValue(String.valueOf(normalizeRet));
            }
            res.add(param);
        }
        return res;
    }

    private void updateParamListOfNotNormalization(List<Param> tmpParamList, PerfDbHelper perfDbHelper,
        Cursor cursor, List<Param> tmpParamListResult) {
        // Copies each column value as text into its param and appends the param to the caller's
        // list; a null read leaves the param's value as it was.
        int size = tmpParamList.size();
        Object data;
        for (int i = 0; i < size; i++) {
            Param param = tmpParamList.get(i);
            data = perfDbHelper.selectDb(cursor, param);
            if (data != null) {
                param.setValue(String.valueOf(data));
            }
            tmpParamListResult.add(param);
        }
    }

    // scale the value to a month by the number of days between the two times
    private String normalizeExec(int data, int lastTime, int curTime) {
        // Example: lastTime 864000 and curTime 172800 fall on days 10 and 2, so allDays is 9, and
        // data 90 gives 90 / 9 * 30 = 300. Integer division runs first, so data 7 over 9 days
        // gives 0.
        int allDays = Math.abs((int) (lastTime / DAY_TIME) - (int) (curTime / DAY_TIME)) + 1;
        int dataRet = data / allDays * DAY_COUNT_OF_MONTH;
        return String.valueOf(dataRet);
    }

    private String normalizeExec(double data, int lastTime, int curTime) {
        int allDays = Math.abs((int) (lastTime / DAY_TIME) - (int) (curTime / DAY_TIME)) + 1;
        // Same day count as the int version, but the division is in double, so data 7 over 9 days
        // gives about 23.33.
        double dataRet = data / allDays * DAY_COUNT_OF_MONTH;
        return String.valueOf(dataRet);
    }

    private String normalizeExec(float data, int lastTime, int curTime) {
        int allDays = Math.abs((int) (lastTime / DAY_TIME) - (int) (curTime / DAY_TIME)) + 1;
        // Same day count again, computed in float, so data 7 over 9 days also gives about 23.33 at
        // float precision.
        float dataRet = data / allDays * DAY_COUNT_OF_MONTH;
        return String.valueOf(dataRet);
    }
}
