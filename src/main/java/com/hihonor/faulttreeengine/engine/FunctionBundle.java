/*
 * Evaluates fault-tree alarm rules against logged events, and builds a private SQLite copy of
 * performance events for SQL-based checks. The alarm checks fetch events through a content
 * provider with getEventList, which caches each result in mEventMap between initEventMap and
 * releaseEventMap. They then count the events that match TestPara conditions and compare that
 * count with a threshold, either over the whole window or per day of month. The performance path
 * opens a source database read-only, copies recent rows into a table of a temporary database held
 * in mTempDb, and runSql later queries that table and writes the results into Param values.
 * isSuccessCreatePerfDb or isSuccessForUpdateDb must open mTempDb before isSetedDataToTable or
 * runSql use it, and runSql closes it.
 */
package com.hihonor.faulttreeengine.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.hihonor.faulttreeengine.ObtainEvent;
import com.hihonor.faulttreeengine.model.Param;
import com.hihonor.faulttreeengine.parser.FaultVersionParse;
import com.hihonor.faulttreeengine.parser.FileParse;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.CommonUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.DeviceInfo;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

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
    private static final int MAX_SIZE = 256;
    private static final int INIT_LIST_SIZE = 10;
    /**
     * A query string must split on SEPARATION into exactly this many parts, or getEventList
     * returns an empty list; only the first part, the start time, reaches the provider.
     */
    private static final int START_TIME_SIZE = 2;
    private static final int DAY_COUNT_OF_MONTH = 30;
    /**
     * Indexed by day of month, so 32 slots let index 31 be used directly; slot 0 stays unused.
     */
    private static final int DAILY_CHECK_PERIOD = 32;
    private static final long UNIT_MILLI_SECONDS = 1000L;
    /**
     * Substring bounds of the two-digit day in a FORMAT_TIME string: in yyyy-MM-dd HH:mm:ss,
     * characters 8 and 9 are dd.
     */
    private static final int DAY_BEGIN = 8;
    private static final int DAY_END = 10;
    private static final String EVENT_ID = "event_id";
    private static final String OCCURRENCE_TIME = "occurrence_time";
    private static final String EXTRA = "extra";
    private static final String SEPARATION = "&&";
    private static final String TRUE = "true";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INT = "int";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_CHAR = "varchar";
    private static final String TYPE_INTEGER = "integer";
    private static final String TYPE_TEXT = "text";
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String VERSION_NAME_ID = "VERSION_NAME";
    /**
     * Seconds in a day (86,400), used to turn second timestamps into day numbers.
     */
    private static final long DAY_TIME = 24 * 60 * 60;
    private static final int THOUSAND = 1000;
    /**
     * Three inclusive event id ranges whose events carry a COUNT value in their parameters instead
     * of counting as one occurrence each.
     */
    private static final int DMD_EVENT_START1 = 920000000;
    private static final int DMD_EVENT_END1 = 929999999;
    private static final int DMD_EVENT_START2 = 909030000;
    private static final int DMD_EVENT_END2 = 909031999;
    private static final int DMD_EVENT_START3 = 912001000;
    private static final int DMD_EVENT_END3 = 912001999;
    /**
     * Window lengths in seconds (2,592,000 and 604,800) that generateSql subtracts from the
     * current epoch second.
     */
    private static final int MONTH_TIME = 30 * 24 * 3600;
    private static final int WEEK_TIME = 7 * 24 * 3600;
    /**
     * Days used both for the 30-day cutoff in getEventListFromDb and as the multiplier when values
     * are normalized to a month.
     */
    private static final int DEFAULT_NUM = 30;
    private static final String EMPTY_STRING = "";
    private static final String TEMP_DB_NAME = "JankEventDb.db";
    private static final String TOTAL_COUNT = "TotalCount";
    private static final String GAME_LAG_RATIO = "GAME_LAG_RATIO";
    private static final String CASE_NAME = "CASENAME";
    private static final String FIELD_NAME = "FIELDNAME";
    private static final String WHERE = "where";
    private static final String LOGIC_TYPE_NE = "ne";
    private static final String LOGIC_TYPE_GE = "ge";
    private static final String LOGIC_TYPE_GT = "gt";
    private static final String LOGIC_TYPE_LT = "lt";
    private static final String LOGIC_TYPE_LE = "le";
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String JSON_KEY_COUNT = "COUNT";
    private static final String TAG = "FunctionBundle";

    /**
     * Cache of fetched event lists keyed by event id, the whole query string and the version flag;
     * initEventMap and releaseEventMap control its lifetime.
     */
    private HashMap<String, List<Event>> mEventMap = new HashMap<>(MAX_SIZE);
    /**
     * Only ever set to false, by getHiviewDataByFilter; once it is false, isSuccessCreatePerfDb on
     * this instance stops before creating the table.
     */
    private boolean mIsPerfCheckSuc = true;

    public FunctionBundle(Context context) {
        // sContext is static, so each construction replaces the context that every instance uses
        // for its provider queries and databases.
        this.sContext = context;
    }

    // 检查是否DMD系列事件
    private boolean isDmdEvent(Event event) {
        if (event == null) {
            return false;
        }
        int eventId = event.getEventId();
        // Each range is inclusive at both ends, and the && pairs bind before ||.
        return DMD_EVENT_START1 <= eventId && eventId <= DMD_EVENT_END1
                || DMD_EVENT_START2 <= eventId && eventId <= DMD_EVENT_END2
                || DMD_EVENT_START3 <= eventId && eventId <= DMD_EVENT_END3;
    }

    // 检查DMD系列事件count次数
    private int checkDmdEventCount(Event event) {
        if (event == null) {
            Log.e(TAG, "event is null");
            return 0;
        }
        // No parameter JSON gives 0, and a missing or non-integer COUNT leaves the default 1;
        // otherwise the parsed value is used, so COUNT "5" adds 5.
        int count = 1;
        Optional<JSONObject> jsonOpt = event.getParamJson();
        if (jsonOpt.isPresent()) {
            try {
                count = Integer.parseInt(jsonOpt.get().getString(JSON_KEY_COUNT));
            } catch (JSONException e) {
                Log.e(TAG, "get json key COUNT error, set count to 1");
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }
        } else {
            Log.e(TAG, "jsonOpt is null");
            return 0;
        }
        return count;
    }

    // 按异常事件中特定的字段的值检查
    private boolean isEventExceptionWithParam(RuleEngine.TestPara para, JSONObject jsonObject) {
        // A null para, a null JSON object or a missing key means no match; a JSON value that is
        // not a string is coerced to text by getString.
        if (para == null || jsonObject == null || !jsonObject.has(para.getKeyName())) {
            return false;
        }
        String keyValue;
        try {
            keyValue = jsonObject.getString(para.getKeyName());
        } catch (JSONException e) {
            Log.e(TAG, "json error");
            return false;
        }
        String valueType = para.getValueType();
        String logic = para.getLogic();
        // Numeric types compare by value; any valueType other than these and string falls through
        // to false.
        if (TYPE_INT.equals(valueType) || TYPE_LONG.equals(valueType)
                || TYPE_FLOAT.equals(valueType) || TYPE_DOUBLE.equals(valueType)) {
            if (keyValue != null) {
                // Numeric comparison via BigDecimal, so "10" and "10.0" compare equal. A value
                // that is not a decimal number makes the event not match.
                BigDecimal bigDecimal;
                BigDecimal thresholdBigDecimal;
                try {
                    bigDecimal = new BigDecimal(keyValue);
                    thresholdBigDecimal = new BigDecimal(para.getValue());
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException");
                    return false;
                }
                int compare = bigDecimal.compareTo(thresholdBigDecimal);
                return refreshHadRet(keyValue, compare, false, logic, null);
            }
        } else if (TYPE_STRING.equals(valueType)) {
            if (keyValue != null) {
                String strValue = para.getValue();
                // String comparison is lexicographic, so "9" sorts after "10"; strValue is passed
                // on so that eq uses equals.
                int compare = keyValue.compareTo(strValue);
                return refreshHadRet(keyValue, compare, false, logic, strValue);
            }
        }
        return false;
    }

    /**
     * Maps a compareTo result to the outcome of the named operator: lt, gt, le, ge and ne test the
     * sign of compare, while eq tests equality. An unknown operator returns hadRet unchanged, and
     * both callers pass false. Example: compare -1 gives false with ge and true with le.
     */
    private boolean refreshHadRet(String keyValue, int compare, boolean hadRet,
                                  String logic, String strValue) {
        switch (logic) {
            case LOGIC_TYPE_LT:
                if (compare < 0) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_GT:
                if (compare > 0) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_LE:
                if (compare <= 0) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_GE:
                if (compare >= 0) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_EQ:
                // A non-null strValue marks a string comparison, decided by equals; numeric
                // callers pass null and rely on compare being 0.
                if (strValue != null) {
                    hadRet = keyValue.equals(strValue);
                } else if (compare == 0) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_NE:
                if (compare != 0) {
                    hadRet = true;
                }
                break;
            default:
                break;
        }
        return hadRet;
    }

    /**
     * isAlarmParamListForPeriodCheckOk
     * 按指定的参数组合进行月和周的检测
     */
    public boolean isAlarmParamListForPeriodCheckOk(
            int count, int threshold, String qureyString, boolean versionCheck, List<RuleEngine.TestPara> paramList) {
        // An event counts only when every TestPara in paramList matches it, and the inner loop
        // stops at the first failure. Example: with threshold 2 and three events, two of which
        // satisfy all conditions, the result is true.
        List<Event> eventList = getEventList(count, qureyString, versionCheck);
        if ((eventList == null) || (eventList.size() == 0)) {
            return false;
        }

        if ((paramList == null) || (paramList.size() == 0)) {
            return false;
        }

        boolean isResultOk = false;
        int eventCount = 0;
        for (Event event : eventList) {
            Optional<JSONObject> jsonOpt = event.getParamJson();
            for (RuleEngine.TestPara testPara : paramList) {
                // An event without parameter JSON passes null, which fails every condition.
                isResultOk = isEventExceptionWithParam(testPara, jsonOpt.orElse(null));
                if (!isResultOk) {
                    break;
                }
            }
            if (isResultOk) {
                ++eventCount;
            }
        }

        if (eventCount >= threshold) {
            return true;
        }
        return false;
    }

    /**
     * alarmCheckForPeriod
     * 按事件按指定的周期(月、周)进行检测
     */
    public boolean alarmCheckForPeriod(
            int originNumber, int threshold, String qureyString, boolean versionCheck,
            RuleEngine.TestPara testPara) {
        // Counts matching events over the whole fetched window. Without testPara, DMD events add
        // their COUNT values, but the first non-DMD event sets the count to the list size and ends
        // the loop. Example: DMD events with COUNT 4 and 2 give 6, which meets threshold 5; if a
        // non-DMD event follows them in a list of three, the count becomes 3.
        List<Event> eventList = getEventList(originNumber, qureyString, versionCheck);
        if ((eventList == null) || (eventList.size() == 0)) {
            return false;
        }

        int eventCount = 0;
        for (Event event : eventList) {
            if (testPara == null) {
                boolean isDmdEvent = isDmdEvent(event);
                if (!isDmdEvent) {
                    eventCount = eventList.size();
                    break;
                } else {
                    eventCount += checkDmdEventCount(event);
                }
            } else {
                // With testPara, each matching event adds one whatever its COUNT.
                if (isEventExceptionWithParam(testPara, event.getParamJson().orElse(null))) {
                    ++eventCount;
                }
            }
        }

        if (eventCount >= threshold) {
            return true;
        }
        return false;
    }

    /**
     * alarmCheckForDaily
     * 按事件按指定的天检测
     */
    public boolean alarmCheckForDaily(
            int originNumber, int threshold, String qureyString, boolean versionCheck,
            RuleEngine.TestPara testPara) {
        // Buckets events by the day of month in their occurrence time, then compares the busiest
        // day's count with threshold. Example: threshold 3, with three events on day 5 and two on
        // day 6, gives true.
        int[] eventCountForPerDay = new int[DAILY_CHECK_PERIOD];
        List<Event> eventList = getEventList(originNumber, qureyString, versionCheck);
        if (eventList == null || eventList.size() == 0) {
            return false;
        }

        // 解析失败时沿用上一个事件的日期
        int day = 0;
        for (Event event : eventList) {
            String occurTime = event.getOccurrenceTime();
            // Occurrence times are FORMAT_TIME strings built in getEventListFromDb, so this slice
            // is the two-digit day.
            String extraDay = occurTime.substring(DAY_BEGIN, DAY_END);
            try {
                day = Integer.parseInt(extraDay);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }
            // When the first events fail to parse, day is still 0, so they are skipped along with
            // days outside 1 to 31.
            if (day <= 0 || day > 31) {
                continue;
            }
            if (testPara == null) {
                boolean isDmdEvent = isDmdEvent(event);
                if (isDmdEvent) {
                    // DMD events add their COUNT value to their day, as in alarmCheckForPeriod;
                    // other events add one.
                    eventCountForPerDay[day] += checkDmdEventCount(event);
                } else {
                    eventCountForPerDay[day]++;
                }
            } else {
                if (isEventExceptionWithParam(testPara, event.getParamJson().orElse(null))) {
                    eventCountForPerDay[day]++;
                }
            }
        }

        int maxCountForAllDay = 0;
        // Days 1 to 31 are scanned; slot 0 never receives counts.
        for (int dayIndex = 1; dayIndex <= 31; dayIndex++) {
            if (maxCountForAllDay < eventCountForPerDay[dayIndex]) {
                maxCountForAllDay = eventCountForPerDay[dayIndex];
            }
        }

        if (maxCountForAllDay >= threshold) {
            return true;
        }
        return false;
    }

    /**
     * 初始化eventMap
     */
    public void initEventMap() {
        // Discards any cached lists; after releaseEventMap, this must run before getEventList can
        // cache again.
        mEventMap = new HashMap<String, List<Event>>(MAX_SIZE);
    }

    /**
     * 清空并释放eventMap
     */
    public void releaseEventMap() {
        // Once the map is null, the lookup in getEventList throws inside its try block and the
        // generic handler returns an empty list, so every alarm check returns false until
        // initEventMap runs.
        if (mEventMap != null) {
            mEventMap.clear();
            mEventMap = null;
        }
    }

    /**
     * Fetches the events of one id from the event provider, starting at the time in queryString,
     * which has the form start&&end. Only start is passed, as the second selection argument after
     * the event id, and the selection clause is left null for the provider to read. A null cursor
     * or any caught exception returns an immutable empty list that is not cached, while a cursor
     * with no rows caches an empty list.
     */
    private List<Event> getEventList(Integer eventId, String queryString, boolean versionCheck) {
        List<Event> list = new ArrayList<>(INIT_LIST_SIZE);
        if ((queryString == null) || (EMPTY_STRING.equals(queryString))) {
            return list;
        } else if (queryString.split(SEPARATION).length != START_TIME_SIZE) {
            return list;
        }
        ContentResolver contentResolver = this.sContext.getContentResolver();
        Cursor cursor = null;
        Uri uri = ObtainEvent.EVENT_INFO_FLOW_URI;
        // In repair mode, when getRepairMode returns "true", the maintenance-mode flow URI is
        // queried instead.
        if (TRUE.equals(CommonUtils.getRepairMode())) {
            uri = ObtainEvent.MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
        }
        // versionCheck filtering needs the current system version, so without it no query is made.
        String versionName = DeviceInfo.getSystemVersionEx();
        if (null == versionName) {
            return list;
        }
        versionName = versionName.trim();
        try {
            String[] where = {String.valueOf(eventId), queryString.split(SEPARATION)[0]};
            // The key joins the event id, the whole query string and the version flag, so queries
            // that differ in either part are cached separately.
            String cacheKey = eventId + SEPARATION + queryString + versionCheck;
            if (mEventMap.get(cacheKey) != null) {
                return mEventMap.get(cacheKey);
            }
            cursor = contentResolver.query(uri, null, null, where, null);
            if (cursor == null) {
                return Collections.emptyList();
            }
            if (cursor.getCount() > 0) {
                list = getEventListFromDb(versionCheck, cursor, versionName);
            }
            mEventMap.put(cacheKey, list);
        } catch (SQLiteException e) {
            Log.e(TAG, "getEventList error happens.");
            return Collections.emptyList();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException happens.");
            return Collections.emptyList();
        } catch (Exception e) {
            Log.e(TAG, "cursor Exception");
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Turns each cursor row into an Event with a formatted occurrence time. With versionCheck,
     * rows whose VERSION_NAME is set and differs from versionName are skipped; rows without a
     * version, or a cursor without that column, are kept.
     */
    private static List<Event> getEventListFromDb(boolean versionCheck, Cursor cursor, String versionName)
            throws IllegalArgumentException, CursorIndexOutOfBoundsException,
            UnsupportedOperationException, StaleDataException {
        List<Event> eventListFromDb = new ArrayList<Event>(INIT_LIST_SIZE);
        int index = cursor.getColumnIndex(VERSION_NAME_ID);
        while (cursor.moveToNext()) {
            if (index >= 0) {
                String version = cursor.getString(index);
                if (versionCheck && (!NullUtil.isNull(version)) && (!version.equals(versionName))) {
                    continue;
                }
            } else {
                Log.e(TAG, "havn't version name");
            }
            int eventId = cursor.getInt(cursor.getColumnIndex(EVENT_ID));
            long occurrenceTime = cursor.getLong(cursor.getColumnIndex(OCCURRENCE_TIME));
            // The cutoff is the time 30 days ago, recomputed for each row.
            long nearlyMonthDate = DateUtil.dateStr2Lng((DateUtil.getDaysAgo(DEFAULT_NUM)), FORMAT_TIME);
            // 早于一个月前的值视为以秒存储，转换为毫秒
            if (occurrenceTime < nearlyMonthDate) {
                // Example: a stored 1,700,000,000 is below the millisecond cutoff and becomes
                // 1,700,000,000,000; values at or above the cutoff pass unchanged.
                occurrenceTime = occurrenceTime * UNIT_MILLI_SECONDS;
            }
            String dateStr = DateUtil.getDateString(occurrenceTime);
            String extra = cursor.getString(cursor.getColumnIndex(EXTRA));
            eventListFromDb.add(new Event(eventId, dateStr, extra));
        }
        return eventListFromDb;
    }

    /**
     * Appends a lower bound on occurrence_time, in epoch seconds, taken from the start part of
     * condition (before &&, in FORMAT_TIME). The bound is joined with "and" when the lowercase
     * word where occurs after the first character of oriSql; otherwise a where clause is added.
     * Example: "select * from t where a=1" becomes "select * from t where a=1 and occurrence_time
     * >S", where S is the start second.
     */
    public static String getSqlWithTime(String oriSql, String condition) {
        if (oriSql == null || condition == null) {
            Log.w(TAG, "getSqlWithTime input is null");
            return "";
        }
        long beginTime = DateUtil.dateStr2Lng(condition.split(SEPARATION)[0],
                FORMAT_TIME) / UNIT_MILLI_SECONDS;
        if (oriSql.indexOf(WHERE) > 0) {
            oriSql = oriSql + " and " + OCCURRENCE_TIME + " >" + String.valueOf(beginTime);
        } else {
            oriSql = oriSql + " where " + OCCURRENCE_TIME + " >" + String.valueOf(beginTime);
        }
        return oriSql;
    }

    // 创建缓存数据库
    public boolean isSuccessCreatePerfDb(
            List<Integer> eventIdList, List<Param> paramList, String tableName, String srcDbPath) {
        // Rebuilds tableName in the temporary database from recent source rows: it drops any old
        // table, reads the source rows, creates the table from paramList, then inserts the rows.
        // It returns true only when isSetedDataToTable reports success. mTempDb is closed only
        // after table creation succeeded, so after earlier failures it stays open and
        // isSuccessForUpdateDb reuses it.
        boolean isSuccessCreateDb = false;
        try {
            this.mTempDb = this.sContext.openOrCreateDatabase(
                    TEMP_DB_NAME, Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "open or create 'JankEventDb' Database fail");
            return false;
        }
        PerfDbHelper dbHelper = new PerfDbHelper(this.mTempDb);

        // 一、删除表（当表存在时）
        if (dbHelper.isTableExist(tableName)) {
            // A failed drop is only logged; the later CREATE TABLE then fails because the name is
            // still taken.
            if (!dbHelper.isSuccessDeleteTable(tableName)) {
                Log.e(TAG, "createJankDB : Delete all tables fail.");
            }
        }

        // 二、拷贝相关数据
        List<JSONObject> hiviewDatas = this.getHiviewDataByFilter(eventIdList, srcDbPath);
        if (!mIsPerfCheckSuc) {
            Log.e(TAG, "createJankDB : Step 2 get hiview DB data fail" + " isPerfCheckSuc is false");
        } else if (hiviewDatas == null || hiviewDatas.isEmpty()) {
            Log.e(TAG, "createJankDB : Step 2 get hiview DB fail-hiviewDatas is null");
        } else {

            // 三、创建性能数据表
            if (!dbHelper.isSuccessCreateTable(paramList, tableName)) {
                Log.e(TAG, "createJankDB : Step 3 Create table fail");
            } else {
                // 四、将从HiView获得的数据，以表的形式存在。
                isSuccessCreateDb = isSetedDataToTable(tableName, hiviewDatas);

                // 五、关闭数据库
                if (this.mTempDb != null) {
                    this.mTempDb.close();
                    this.mTempDb = null;
                }
            }
        }
        return isSuccessCreateDb;
    }

    /**
     * 从HiView数据库按事件ID筛选数据，转化为JSONObject类型的List
     */
    public List<JSONObject> getHiviewDataByFilter(List<Integer> eventIdList, String srcDbPath) {
        // Reads the extra and occurrence_time of matching events from the source database, opened
        // read-only at srcDbPath, and keeps the rows newer than the later of the parsed update and
        // reset times. It returns null and clears mIsPerfCheckSuc when the database cannot be
        // opened or lacks either event table; a failed query returns an empty list.
        PerfDbHelper dbHelper = new PerfDbHelper(null);
        Log.i(TAG, "dbPath:" + srcDbPath);
        SQLiteDatabase dbHiview = dbHelper.openDb(srcDbPath);
        if (dbHiview == null || !dbHelper.isTableExist("event_info")
                || !dbHelper.isTableExist("event_info_flow")) {
            mIsPerfCheckSuc = false;
            Log.e(TAG,
                    "hiview db not exist " + "or table " + "event_info" + " not exist "
                            + "or table " + "event_info_flow" + " not exist");
            return null;
        }

        List<JSONObject> hiviewDatas = new ArrayList<JSONObject>(INIT_LIST_SIZE);
        String subOcSql = "SELECT event_info.extra, event_info_flow.occurrence_time FROM event_info LEFT OUTER"
                + " JOIN event_info_flow ON event_info_flow.event_pid = event_info._ID WHERE ";
        String querySql = generateSql(eventIdList, subOcSql);
        FileParse parse = new FileParse();
        parse.parseLogService();
        long updateTimeLong = FileParse.getUpdateTime();
        // Both times are divided from milliseconds to seconds to match occurrence_time, and the
        // later one becomes the lower bound that queryDataSet applies.
        int updateTime = (int) (updateTimeLong / UNIT_MILLI_SECONDS);
        long resetTimeLong = FileParse.getResetTime();
        int resetTime = (int) (resetTimeLong / UNIT_MILLI_SECONDS);
        updateTime = updateTime > resetTime ? updateTime : resetTime;
        Cursor cursor = null;
        FaultVersionParse.getInstance();
        int versionId = FaultVersionParse.getFaultVersion();
        Log.i(TAG, "versionId:" + versionId);
        // A version id of 0 adds no version filter.
        if (versionId != 0) {
            querySql = querySql + " AND " + "event_info" + "." + "version_id"
                    + " = " + versionId;
        }
        try {
            cursor = dbHelper.rawQuery(querySql).orElse(null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                queryDataSet(hiviewDatas, cursor, updateTime);
            } else {
                Log.e(TAG, "cursor was null");
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "get all contact error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The source database is closed here on every path after it was opened.
            dbHiview.close();
        }
        return hiviewDatas;
    }

    /**
     * Appends the WHERE conditions to subOcSql. With ids, each id adds " OR event_info.event_id =
     * n", and replaceFirst turns the leading OR into an opening parenthesis, so ids 5 and 7 give
     * "( event_info.event_id = 5 OR event_info.event_id = 7)", limited to the last 30 days. An
     * empty list selects a fixed id range plus one single id, limited to the last 7 days.
     */
    private String generateSql(List<Integer> eventIdList, String subOcSql) {
        String subEventIdSql = "";
        final String querySql;
        if (!eventIdList.isEmpty()) {
            // 第一步 筛选日志事件
            int size = eventIdList.size();
            for (int index = 0; index < size; index++) {
                subEventIdSql = subEventIdSql + " OR " + "event_info" + "."
                        + "event_id" + " = " + eventIdList.get(index).intValue();
            }

            // 第二步 occurrence_time约束，大于月时间
            subEventIdSql = subEventIdSql.replaceFirst("OR", "(") + ")";
            String subPerSql = " AND " + "event_info_flow" + "."
                    + OCCURRENCE_TIME + " > " + ((System.currentTimeMillis() / UNIT_MILLI_SECONDS) - MONTH_TIME);
            querySql = subOcSql + subEventIdSql + subPerSql;
        } else {
            // 第一步 筛选日志事件
            subEventIdSql = subEventIdSql + "( " + "event_info" + "."
                    + "event_id" + " >= 902000000 AND "
                    + "event_info" + "."
                    + "event_id" + " < 902500000 OR "
                    + "event_info" + "."
                    + "event_id" + " = 902500007 ) ";

            // 第二步 occurrence_time,大于周时间
            String subPerSql = " AND " + "event_info_flow" + "."
                    + OCCURRENCE_TIME + " > " +
                    ((System.currentTimeMillis() / UNIT_MILLI_SECONDS) - WEEK_TIME);

            querySql = subOcSql + subEventIdSql + subPerSql;
        }
        return querySql;
    }

    /**
     * Expects the cursor to be on its first row already, hence the do-while. A continue in a
     * do-while still runs moveToNext, so skipped rows advance the cursor. Rows at or before
     * updateTime and rows with invalid JSON are dropped; the remaining rows get occurrence_time
     * added to their JSON.
     */
    private void queryDataSet(
            List<JSONObject> hiviewDatas, Cursor cursor, int updateTime) {
        do {
            String extra = cursor.getString(cursor.getColumnIndex(EXTRA));
            int time = cursor.getInt(cursor.getColumnIndex(OCCURRENCE_TIME));
            if (time > updateTime) {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    // 去掉总帧率相关信息
                    if (GAME_LAG_RATIO.equals(jsonObject.optString(CASE_NAME)) &&
                            TOTAL_COUNT.equals(jsonObject.optString(FIELD_NAME))) {
                        continue;
                    }
                    jsonObject.put(OCCURRENCE_TIME, time);
                    hiviewDatas.add(jsonObject);
                } catch (JSONException e) {
                    Log.e(TAG, "Json error.");
                }
            }
        } while (cursor.moveToNext());
    }

    /**
     * Inserts one row per JSON object into tableName on mTempDb inside a single transaction,
     * copying only keys that name a column. Returns false when infors is null or the table is
     * missing, and true otherwise. A SQLiteException inside the loop ends the transaction without
     * marking it successful, so SQLite rolls back every row inserted so far.
     */
    public boolean isSetedDataToTable(
            String tableName, List<JSONObject> infors) {
        if (infors == null) {
            Log.w(TAG, "isSetedDataToTable input is null");
            return false;
        }
        PerfDbHelper dbHelper = new PerfDbHelper(this.mTempDb);
        if (!dbHelper.isTableExist(tableName)) {
            return false;
        }
        // Column names come back lowercased and are matched against lowercased JSON keys.
        List<String> colNames = dbHelper.getAllColNameByTable(tableName);
        this.mTempDb.beginTransaction();
        try {
            for (JSONObject json : infors) {
                ContentValues values = new ContentValues();
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    updateValuesOfSetDataToTable(key, colNames, json, values);
                }
                this.mTempDb.insert(tableName, null, values);
            }
            this.mTempDb.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.e(TAG, "insert table failed");
        } finally {
            this.mTempDb.endTransaction();
        }
        return true;
    }

    /**
     * Keys are matched case-insensitively against the lowercased column names but stored under
     * their original spelling, which SQLite resolves case-insensitively.
     */
    private void updateValuesOfSetDataToTable(
            String key, List<String> colNames, JSONObject json, ContentValues values) {
        if ((colNames == null) || (!colNames.contains(key.toLowerCase(Locale.ROOT)))) {
            return;
        }
        try {
            Object valueObj = json.get(key);
            // Only Integer, Long, Double and String values are copied. Boolean values are
            // dropped, and their columns take their defaults.
            if (valueObj instanceof Integer) {
                values.put(key, (Integer) valueObj);
            } else if (valueObj instanceof Long) {
                values.put(key, (Long) valueObj);
            } else if (valueObj instanceof Double) {
                values.put(key, (Double) valueObj);
            } else if (valueObj instanceof String) {
                values.put(key, (String) valueObj);
            } else {
                Log.e(TAG, "hiView data type is not conventional");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json error!");
        }
    }

    // 打开或创建临时数据库
    public boolean isSuccessForUpdateDb(String dbName) {
        // Opens mTempDb only when no handle is held, using dbName, or JankEventDb.db when dbName
        // is null; an existing handle is kept even if it was opened under another name. Must
        // precede runSql, which closes the handle.
        if (this.mTempDb == null) {
            try {
                if (dbName == null) {
                    this.mTempDb = this.sContext.openOrCreateDatabase(
                            TEMP_DB_NAME, Context.MODE_PRIVATE, null);
                } else {
                    this.mTempDb = this.sContext.openOrCreateDatabase(
                            dbName, Context.MODE_PRIVATE, null);
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "open or create 'JankEventDb' Database fail");
                return false;
            }
        }
        return true;
    }

    /**
     * Runs querySql on mTempDb and fills Param values from its single result row. The original
     * list is returned when the cursor is null or has other than one row; after a SQLiteException,
     * paramListNt is returned as filled so far. mTempDb is closed and cleared in finally on every
     * path, so each call needs isSuccessForUpdateDb first.
     */
    public List<Param> runSql(String querySql, List<Param> paramList,
                              boolean isNormalization, Param intervalParam, Param deltaParam) {
        List<Param> paramListNt = new ArrayList<Param>(INIT_LIST_SIZE);
        PerfDbHelper dbHelper = new PerfDbHelper(this.mTempDb);
        Cursor cursor = null;
        try {
            cursor = this.mTempDb.rawQuery(querySql, null);
            if (cursor == null) {
                Log.d(TAG, "result from database is null");
                return paramList;
            } else if (cursor.getCount() != 1) {
                cursor.close();
                return paramList;
            } else {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    if (isNormalization) {
                        paramListNt = updateParamListOfNormalization(
                                paramList, dbHelper, cursor, intervalParam, deltaParam);
                    } else {
                        updateParamListOfNotNormalization(paramList, dbHelper, cursor, paramListNt);
                    }
                }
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
            if (this.mTempDb != null) {
                this.mTempDb.close();
                this.mTempDb = null;
            }
        }
        return paramListNt;
    }

    /**
     * Scales each value to a 30-day equivalent. intervalParam and deltaParam are read as int
     * seconds; both must be non-zero and differ by more than 1, or an empty list is returned. The
     * span counts whole days inclusively: 864,000 and 172,800 give |10 - 2| + 1 = 9 days, so an
     * int value 90 becomes 90 / 9 * 30 = 300 and a float 45.0 becomes 150.0.
     */
    private List<Param> updateParamListOfNormalization(
            List<Param> paramList, PerfDbHelper dbHelper, Cursor cursor, Param intervalParam, Param deltaParam) {
        List<Param> paramListNt = new ArrayList<Param>(INIT_LIST_SIZE);
        Object objectInterval = dbHelper.selectDb(cursor, intervalParam);
        Object objectDelta = dbHelper.selectDb(cursor, deltaParam);
        int firstInterval;
        int lastInterval;
        try {
            firstInterval = objectInterval == null ? 0 : (int) objectInterval;
            lastInterval = objectDelta == null ? 0 : (int) objectDelta;
        } catch (NumberFormatException e) {
            Log.e(TAG, "the param of Interval is exception.");
            return paramList;
        }
        if (firstInterval == 0 || lastInterval == 0 || Math.abs(firstInterval - lastInterval) == 1) {
            return paramListNt;
        }
        // 按天数归一化为每月的值
        int dozeDay = Math.abs((int) (firstInterval / DAY_TIME) - (int) (lastInterval / DAY_TIME)) + 1;
        int size = paramList.size();
        for (int index = 0; index < size; index++) {
            Param oneParam = paramList.get(index);
            Object object = dbHelper.selectDb(cursor, oneParam);
            if (object != null) {
                String paramType = oneParam.getType();
                switch (paramType) {
                    case TYPE_INT:
                    case TYPE_LONG:
                        // Integer division truncates before the multiply: 100 over 9 days gives
                        // 11, then 330.
                        int db = (int) object / dozeDay;
                        int monthDb = db * DEFAULT_NUM;
                        object = monthDb;
                        break;
                    case TYPE_FLOAT:
                        float df = (float) object / dozeDay;
                        float dfValue = df * (float) DEFAULT_NUM;
                        object = dfValue;
                        break;
                    case TYPE_DOUBLE:
                        double dd = (double) object / dozeDay;
                        double doubleValue = dd * DEFAULT_NUM;
                        object = doubleValue;
                        break;
                    default:
                        // Other types, string included, end up with the text "null", because
                        // String.valueOf of a null Object returns "null".
                        object = null;
                        break;
                }
                // Params are updated in place, so the caller's paramList sees the new values too;
                // a Param whose column read gives null keeps its old value.
                oneParam.setValue(String.valueOf(object));
            }
            paramListNt.add(oneParam);
        }
        return paramListNt;
    }

    /**
     * Copies each column's raw value into its Param as a string, in place, and appends every Param
     * to paramListNt in order.
     */
    private void updateParamListOfNotNormalization(
            List<Param> paramList, PerfDbHelper dbHelper, Cursor cursor, List<Param> paramListNt) {
        int size = paramList.size();
        for (int index = 0; index < size; index++) {
            Param oneParam = paramList.get(index);
            Object object = dbHelper.selectDb(cursor, oneParam);
            if (object != null) {
                oneParam.setValue(String.valueOf(object));
            }
            paramListNt.add(oneParam);
        }
    }

    /**
     * Wraps one SQLiteDatabase handle, given at construction or replaced by openDb, for table
     * checks, creation, dropping and typed column reads. isSuccessDeleteTable,
     * isSuccessCreateTable, rawQuery and getAllColNameByTable return false, null or an empty
     * Optional when the handle is null.
     */
    public class PerfDbHelper {
        private SQLiteDatabase mDb = null;

        public PerfDbHelper(SQLiteDatabase db) {
            this.mDb = db;
        }

        /**
         * Replaces the handle with a read-only connection; if opening fails, the previous handle
         * is returned, which is null for a helper built with null.
         */
        public SQLiteDatabase openDb(String dbPath) {
            try {
                this.mDb = SQLiteDatabase.openDatabase(dbPath, null,
                        SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                Log.e(TAG, "open DB failed");
            }
            return this.mDb;
        }

        public boolean isSuccessDeleteTable(String tableName) {
            if (tableName == null) {
                return false;
            }
            if (this.mDb == null) {
                return false;
            }
            // Table names cannot be bound as SQL parameters, so the trimmed name is concatenated
            // into the statement.
            String sql = "drop table " + tableName.trim();
            try {
                this.mDb.execSQL(sql);
                return true;
            } catch (SQLiteException e) {
                Log.e(TAG, "delete table failed");
            }
            return false;
        }

        /**
         * Builds CREATE TABLE from paramList: an _ID autoincrement key, then one column per Param
         * with its type as written. Example: (fps, int) and (scene, string) on table t give
         * "CREATE TABLE t (_ID integer primary key autoincrement, fps int NOT NULL DEFAULT 0,
         * scene string NOT NULL DEFAULT '');".
         */
        public boolean isSuccessCreateTable(List<Param> paramList, String tableName) {
            if (this.mDb == null) {
                return false;
            }

            StringBuffer sql = new StringBuffer(INIT_LIST_SIZE);
            sql.append("CREATE TABLE ");
            sql.append(tableName);
            sql.append(" (_ID integer primary key autoincrement");

            for (int index = 0, size = paramList.size(); index < size; ++index) {
                Param oneParam = paramList.get(index);
                sql.append(", ").append(oneParam.getKey()).append(" ").append(oneParam.getType());
                // The type is lowercased only to choose the default; float, double, varchar and
                // other types get no constraint.
                String paramType = oneParam.getType().toLowerCase(Locale.ENGLISH);
                if (TYPE_STRING.equals(paramType) || TYPE_TEXT.equals(paramType)) {
                    sql.append(" NOT NULL DEFAULT ''");
                }
                if (TYPE_INT.equals(paramType) ||
                        TYPE_LONG.equals(paramType) || TYPE_INTEGER.equals(paramType)) {
                    sql.append(" NOT NULL DEFAULT 0");
                }
            }
            sql.append(");");

            try {
                this.mDb.execSQL(sql.toString());
                return true;
            } catch (SQLiteException e) {
                Log.e(TAG, "create table failed");
            }
            return false;
        }

        public boolean isTableExist(String tableName) {
            if (tableName == null) {
                return false;
            }
            // Counts sqlite_master entries of type table with the trimmed name; a SQLiteException
            // yields false.
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name = ? ";
            int count = 0;
            Cursor cursor = null;
            try {
                cursor = this.mDb.rawQuery(sql, new String[] {tableName.trim()});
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
            return count > 0;
        }

        /**
         * Returns an empty Optional for null SQL, a missing handle or a failing query; the caller
         * must close any cursor it gets back.
         */
        public Optional<Cursor> rawQuery(String querySql) {
            if (querySql == null) {
                return Optional.empty();
            }
            Cursor cursor = null;
            if (this.mDb != null) {
                try {
                    cursor = this.mDb.rawQuery(querySql, null);
                } catch (SQLiteException e) {
                    Log.e(TAG, "select db content fail.");
                }
            }
            return Optional.ofNullable(cursor);
        }

        public List<String> getAllColNameByTable(String tableName) {
            ArrayList<String> colNameSet = null;
            if (this.mDb != null && isTableExist(tableName)) {
                colNameSet = new ArrayList<String>(INIT_LIST_SIZE);
                String sql = "PRAGMA table_info(" + tableName + ")";
                try {
                    Cursor cursor = this.mDb.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        colNameSet.add(name.toLowerCase(Locale.ROOT));
                    }
                    cursor.close();
                } catch (SQLiteException e) {
                    Log.e(TAG, "get table all colName fail");
                }
            }
            return colNameSet;
        }

        /**
         * Reads the column named by the trimmed param key from the cursor's current row, choosing
         * the getter by lowercased type. string, text and varchar give a String; int, integer and
         * long all give an Integer through getInt; float and double give a Float and a Double.
         * Unknown types, or a null cursor or param, give null.
         */
        public Object selectDb(Cursor cursor, Param param) {
            Object object = null;
            if (cursor != null && param != null) {
                try {
                    String paramType = param.getType().toString().trim().toLowerCase(Locale.ROOT);
                    String paramKey = param.getKey().toString().trim();
                    if (TYPE_STRING.equals(paramType) || TYPE_TEXT.equals(paramType)
                            || TYPE_CHAR.equals(paramType)) {
                        object = cursor.getString(cursor.getColumnIndex(paramKey));
                    } else if (TYPE_INT.equals(paramType) || TYPE_INTEGER.equals(paramType)
                            || TYPE_LONG.equals(paramType)) {
                        object = cursor.getInt(cursor.getColumnIndex(paramKey));
                    } else if (TYPE_FLOAT.equals(paramType)) {
                        object = cursor.getFloat(cursor.getColumnIndex(paramKey));
                    } else if (TYPE_DOUBLE.equals(paramType)) {
                        object = cursor.getDouble(cursor.getColumnIndex(paramKey));
                    } else {
                        Log.w(TAG, "illegal type");
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "select data error");
                }
            }
            return object;
        }
    }
    private static Context sContext = null;

    /**
     * Temporary database handle shared by the performance methods; isSuccessCreatePerfDb or
     * isSuccessForUpdateDb set it, and it is cleared where it is closed, in isSuccessCreatePerfDb
     * or runSql.
     */
    private SQLiteDatabase mTempDb = null;
}
