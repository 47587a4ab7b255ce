/*
 * Keeps per-caller usage counters in a private SharedPreferences file and sends them as IMonitorEx
 * events once more than a week has passed since the last upload. Each record is stored under the
 * caller's key as a pipe-separated string, "type|count" or "type|count|successes", and the private
 * getters split it back apart with splitCallerToArray. The same file also holds the last upload
 * time under its own key, which the parsing helpers skip. One shared instance and one shared
 * editor are used, and every write is committed at once.
 */
package com.hihonor.hwdetectrepair.smartnotify.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BigDecimalUtils;
import com.huawei.android.util.IMonitorEx;

import java.util.Iterator;
import java.util.Map;

public class ReportDataUtils {
    private static final String TAG = "ReportDataUtils";

    private static final String SEPARATOR = "|";

    private static final String PATH_SEPARATOR = "/";

    private static final String REPORT_DATA_BUFFER_NAME = "report_data_buffer_name";

    private static final String REPORT_DATA_UPLOAD_TIME = "report_data_upload_time";

    private static final int UPLOAD_CALLER_ID = 907602001;

    private static final int UPLOAD_INTERFACE_ID = 907602002;

    private static final String BROAD_CAST_CALLER_PARAMS = "callerName";

    private static final String INTERFACE_CALLER_PARAMS = "interfaceName";

    private static final String INTERFACE_CALL_COUNTS = "callCounts";

    private static final String INTERFACE_CALL_SUCC_COUNTS = "succCounts";

    private static final String EMPTY_STRING = "";

    /**
     * Regex character class matching a literal pipe, since a bare "|" passed to String.split would
     * be read as an empty alternation.
     */
    private static final String SQUARE_BRACKETS_AND_SEPARATOR = "[|]";

    private static final String DOWNLOAD_FILE_INTERFACE = "download_file_interface";

    private static final int END_FLAG = -1;

    /**
     * Milliseconds in an hour, as a double so the elapsed time is converted to fractional hours.
     */
    private static final double ONE_HOUR = 1000.0 * 60 * 60;

    /**
     * One week expressed in hours (168).
     */
    private static final int TIME_OF_ONE_WEEK = 24 * 7;

    private static final int STRING_BUFFER_SIZE = 16;

    private static final int CALLER_TYPE_COUNT = 2;

    private static final int INTERFACE_COUNTS = 3;

    private static final int CALLER_TYPE_INDEX = 0;

    private static final int CALLER_COUNT_INDEX = 1;

    private static final int INTERFACE_COUNT_INDEX = 2;

    private static final int CALLER_SUCC_COUNT = 3;

    private static final int DEFAULT_VALUE = 0;

    private static final short UPLOAD_CALLER_NAME = 0;

    private static final short UPLOAD_CALL_COUNTS = 1;

    private static final short UPLOAD_SUCC_COUNTS = 2;

    private static final short UPLOAD_INTERFACE_NAME = 0;

    private static final String OVER = "gt";

    private static final double ONE_OFFSET = 1.0;

    public static final String TYPE_OF_BROADCAST_NAME = "broadcast";

    public static final String TYPE_OF_INTERFACE_NAME = "interface";

    private Context mContext;

    /**
     * Created by the first getInstance call, which fixes the context used from then on.
     */
    private static ReportDataUtils sReportDataUtils;

    private SharedPreferences mReportPreference;

    /**
     * A single editor shared by all writes; each write commits it at once.
     */
    private SharedPreferences.Editor mReportEditor;

    private ReportDataUtils(Context context) {
        mContext = context;
        mReportPreference = mContext.getSharedPreferences(REPORT_DATA_BUFFER_NAME,
            Context.MODE_PRIVATE);
        mReportEditor = mReportPreference.edit();
    }

    /**
     * get instance
     *
     * @return instance obj
     */
    public static ReportDataUtils getInstance(@NonNull Context context) {
        // Locking on the class keeps two threads from creating separate instances; a context
        // passed after the first call is ignored.
        synchronized (ReportDataUtils.class) {
            if (sReportDataUtils == null) {
                sReportDataUtils = new ReportDataUtils(context);
            }
            return sReportDataUtils;
        }
    }

    /**
     * save data into buffer
     *
     * @param key caller name
     * @param value caller value
     */
    public void saveBufferData(@NonNull String key, @NonNull String value) {
        // The count stored for this key plus one, so a key with no record starts at 1.
        int count = getCallerCount(key);
        count++;
        StringBuffer content = new StringBuffer(STRING_BUFFER_SIZE);
        // The format depends on the type already stored; on the first save nothing is stored yet,
        // so only "value|count" is written.
        String p = getCallerNameParams(key);
        // if not interface caller, only buffer callcounts
        if (INTERFACE_CALLER_PARAMS.equals(p)) {
            // Interface records keep their earlier success count, e.g. "interface|4|2" becomes
            // "interface|5|2".
            int succCount = getSuccessCount(key);
            content.append(value).append(SEPARATOR).append(count).append(SEPARATOR).append(succCount);
        } else {
            content.append(value).append(SEPARATOR).append(count);
        }

        mReportEditor.putString(key, content.toString());
        mReportEditor.commit();
    }

    /**
     * upload data to hiview
     */
    public void uploadReportData() {
        // Order matters: the events are sent first, clearValue then wipes every record including
        // the upload time, and only then is the new time stored, so the clear cannot erase it.
        if (isReportData2Hiview()) {
            sendReportDatas();
            clearValue();
            updateUploadTime(System.currentTimeMillis());
        }
    }

    /**
     * success counts
     *
     * @param key caller name
     */
    public void addSuccCounts(@NonNull String key) {
        // Rewrites the record with its call count unchanged and its success count raised by one;
        // the first field becomes the interface parameter name, which getCallerNameParams still
        // treats as an interface record.
        StringBuffer result = new StringBuffer(STRING_BUFFER_SIZE);
        int count = getCallerCount(key);
        int succs = getInterfaceCounts(key);
        result.append(INTERFACE_CALLER_PARAMS).append(SEPARATOR).append(count).append(SEPARATOR)
            .append(succs);

        mReportEditor.putString(key, result.toString());
        mReportEditor.commit();
    }

    /**
     * get interface success counts
     *
     * @param callerName interface name
     * @return interface success counts
     */
    private int getInterfaceCounts(String callerName) {
        // Returns the stored success count plus one: a two-field record gives 1, "interface|5|2"
        // gives 3, and any other field count gives 0.
        String[] result = splitCallerToArray(callerName);
        int counts = 0;
        if (result.length == CALLER_TYPE_COUNT) {
            Log.i(TAG, "datas has no succ count");
        } else if (result.length == CALLER_TYPE_COUNT + 1) {
            // An unparsable third field leaves counts at 0, so the method still returns 1.
            try {
                counts = Integer.parseInt(result[INTERFACE_COUNT_INDEX]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "format success count error");
            }
        } else {
            Log.i(TAG, "datas index fault");
            return 0;
        }

        return counts + 1;
    }

    private boolean isReportData2Hiview() {
        long lastReportTime = getUploadTime();
        // With no stored time (default 0), the first call only stamps the current time and returns
        // false, so the first upload comes one week later.
        if (lastReportTime == 0) {
            updateUploadTime(System.currentTimeMillis());
            return false;
        }

        if (moreThanOneWeek(lastReportTime)) {
            return true;
        }

        Log.i(TAG, "is not over one week");
        return false;
    }

    private boolean moreThanOneWeek(long lastUploadTime) {
        // A negative interval, from a clock set back, never counts as a week having passed.
        long timeInterval = System.currentTimeMillis() - lastUploadTime;
        if (timeInterval < 0) {
            return false;
        }
        // Converts milliseconds to hours: 604,800,000 ms is 168.0 hours and 608,400,000 ms is
        // 169.0 hours, which is then checked against 168 with the "gt" mode of
        // BigDecimalUtils.isDoubleCompare.
        double diff = timeInterval * ONE_OFFSET / ONE_HOUR;
        return BigDecimalUtils.isDoubleCompare(diff, TIME_OF_ONE_WEEK, OVER);
    }

    private void sendReportDatas() {
        // Only the keys are used here; each record is read again through splitCallerToArray, and
        // the upload-time key yields an empty type, so the skip below drops it.
        Map<String, String> reportMap = (Map<String, String>) mReportPreference.getAll();
        Iterator<Map.Entry<String, String>> iter = reportMap.entrySet().iterator();
        // One stream is opened for each event type and reused for every matching record; both are
        // closed after the loop.
        IMonitorEx.EventStreamEx broadcastEvent = IMonitorEx.openEventStream(UPLOAD_CALLER_ID);
        IMonitorEx.EventStreamEx interfaceEvent = IMonitorEx.openEventStream(UPLOAD_INTERFACE_ID);

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String bufferName = entry.getKey();
            String p = getCallerNameParams(bufferName);
            if (TextUtils.isEmpty(p)) {
                continue;
            }
            // Any non-empty type other than broadcast is sent as an interface event.
            if (BROAD_CAST_CALLER_PARAMS.equals(p)) {
                sendBroadEvent(broadcastEvent, bufferName);
            } else {
                sendInterfaceEvent(interfaceEvent, bufferName);
            }
        }
        IMonitorEx.closeEventStream(broadcastEvent);
        IMonitorEx.closeEventStream(interfaceEvent);
    }

    private void sendBroadEvent(IMonitorEx.EventStreamEx broadcastEvent, String bufferName) {
        // A null stream means nothing is sent for this record.
        if (broadcastEvent != null) {
            int counts = getCallerCount(bufferName);
            // Records with a zero or unreadable call count are not sent.
            if (counts == 0) {
                return;
            }
            broadcastEvent.setParam(broadcastEvent, BROAD_CAST_CALLER_PARAMS, bufferName);
            broadcastEvent.setParam(broadcastEvent, INTERFACE_CALL_COUNTS, counts);
            IMonitorEx.sendEvent(broadcastEvent);
        }
    }

    private void sendInterfaceEvent(IMonitorEx.EventStreamEx interfaceEvent, String bufferName) {
        if (interfaceEvent != null) {
            int callCount = getCallerCount(bufferName);
            // Interface records with no calls are skipped, like broadcast ones.
            if (callCount == 0) {
                return;
            }
            int succCount = getSuccessCount(bufferName);
            interfaceEvent.setParam(interfaceEvent, INTERFACE_CALLER_PARAMS, bufferName);
            interfaceEvent.setParam(interfaceEvent, INTERFACE_CALL_COUNTS, callCount);
            interfaceEvent.setParam(interfaceEvent, INTERFACE_CALL_SUCC_COUNTS, succCount);
            IMonitorEx.sendEvent(interfaceEvent);
        }
    }

    private int getCallerCount(String bufferName) {
        String[] result = splitCallerToArray(bufferName);
        if (result.length == 0) {
            return 0;
        }

        // A one-field record has no count, so 0 is returned; an unparsable count also gives 0.
        int counts = DEFAULT_VALUE;
        try {
            if (result.length > 1) {
                counts = Integer.parseInt(result[CALLER_COUNT_INDEX]);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "format int error");
            counts = 0;
        }
        return counts;
    }

    private int getSuccessCount(String bufferName) {
        String[] result = splitCallerToArray(bufferName);
        if (result.length == 0) {
            return 0;
        }

        int succCount = DEFAULT_VALUE;
        // Only a three-field record holds a success count, at the last index; other records give
        // 0.
        if (result.length == CALLER_SUCC_COUNT) {
            try {
                succCount = Integer.parseInt(result[CALLER_SUCC_COUNT - 1]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "number format at int error");
            }
        }
        return succCount;
    }

    private String getCallerNameParams(String bufferName) {
        String callerType = getCallerType(bufferName);
        if (TextUtils.isEmpty(callerType)) {
            return EMPTY_STRING;
        }

        if (TYPE_OF_BROADCAST_NAME.equals(callerType)) {
            return BROAD_CAST_CALLER_PARAMS;
        }
        return INTERFACE_CALLER_PARAMS;
    }

    /**
     * Returns the stored record split on the pipe, e.g. "broadcast|3" becomes ["broadcast", "3"].
     * The result is empty for an empty key, the upload-time key, a missing record, or a record
     * with no pipe. String.split drops trailing empty fields, so "broadcast|" gives one element.
     */
    private String[] splitCallerToArray(String bufferName) {
        String[] result = new String[0];
        if (TextUtils.isEmpty(bufferName)) {
            return result;
        }

        if (REPORT_DATA_UPLOAD_TIME.equals(bufferName)) {
            return result;
        }

        String content = mReportPreference.getString(bufferName, EMPTY_STRING);
        if (TextUtils.isEmpty(content)) {
            return result;
        }

        if (content.contains(SEPARATOR)) {
            result = content.split(SQUARE_BRACKETS_AND_SEPARATOR);
        }
        return result;
    }

    /**
     * The first field of the record is its type; an empty result from the split gives an empty
     * string.
     */
    private String getCallerType(String bufferName) {
        String[] result = splitCallerToArray(bufferName);

        if (result.length == 0) {
            return EMPTY_STRING;
        }

        if (result.length > 0) {
            return result[CALLER_TYPE_INDEX];
        }
        return EMPTY_STRING;
    }

    private void updateUploadTime(long uploadTime) {
        mReportEditor.putLong(REPORT_DATA_UPLOAD_TIME, uploadTime);
        mReportEditor.commit();
    }

    private long getUploadTime() {
        return mReportPreference.getLong(REPORT_DATA_UPLOAD_TIME, 0);
    }

    /**
     * get buffer name for downloading file
     *
     * @param packageName package name
     * @return buffer name
     */
    public String getBufferName(String packageName) {
        // A null name gives an empty string, not the prefix alone.
        if (packageName == null) {
            return EMPTY_STRING;
        }
        int index = packageName.lastIndexOf(PATH_SEPARATOR);
        String subStr = EMPTY_STRING;
        if (index != END_FLAG) {
            // The substring keeps the slash, so "com/app/file" gives
            // "download_file_interface/file"; a name with no slash gives just the prefix.
            subStr = packageName.substring(index, packageName.length());
        }
        StringBuffer bufferName = new StringBuffer(STRING_BUFFER_SIZE);
        bufferName.append(DOWNLOAD_FILE_INTERFACE).append(subStr);
        return bufferName.toString();
    }

    /**
     * Clears every key in the preference file, the upload time included.
     */
    private void clearValue() {
        mReportEditor.clear();
        mReportEditor.commit();
    }
}
