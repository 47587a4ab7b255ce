package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.CommonAlgorithm;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * CorrelationDetection
 *
 */
public class CorrelationDetection {
    protected static final String TAG = "CorrelationDetection";

    private static final int DEFAULT_LIST_SIZE = 10;

    private static final String COMMA_STR = ",";

    private Context mContext;

    /**
     * cached fault times per correlation ID
     */
    private Map<String, List<Long>> mCorrelationMap = new HashMap<>(DEFAULT_LIST_SIZE);
    private String mEventId;

    /**
     * test information by correlation ID
     */
    private Map<Integer, TestInfo> mInfoMap;

    /**
     * CorrelationDetection
     *
     * @param context Context
     */
    public CorrelationDetection(Context context) {
        this.mContext = context;
    }

    /**
     * initialization the information list Map
     *
     * @param testInfoMap test information by correlation ID
     */
    public void initCorrelationDetection(Map<Integer, TestInfo> testInfoMap) {
        if (testInfoMap == null || testInfoMap.isEmpty()) {
            Log.e(TAG, "correlation ID map is empty");
            return;
        }
        mInfoMap = testInfoMap;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    /**
     * Correlation detection main method
     * 1.correlation ID influence detection
     * 2.algorithm to determine the software failure or hardware failure
     *
     * @param record FaultRecord
     */
    public void runCorrelationDetection(FaultRecord record) {
        if (record == null) {
            Log.e(TAG, "faultRecord isn't existence");
            return;
        }
        List<Long> tempList = new ArrayList<>(DEFAULT_LIST_SIZE);
        String correlation = record.getCorrelationModule();
        if (TextUtils.isEmpty(correlation)) {
            Log.i(TAG, "correlation module is null or empty");
            return;
        }
        // The module string is a comma separated list of correlation IDs; each is looked up as an
        // integer key in mInfoMap.
        String[] correlations = correlation.split(COMMA_STR);
        for (String item : correlations) {
            if (mCorrelationMap.containsKey(item)) {
                // from the correlation ID information list,get fault times
                tempList.addAll(mCorrelationMap.get(item));
            } else {
                // get the all association id list,and directly to calculate the fault time of the list
                List<Long> resultList = getCorrelationIdTimeList(item);
                // An empty list is cached too, so a failed lookup is not retried.
                if (resultList != null) {
                    mCorrelationMap.put(item, resultList);
                    tempList.addAll(resultList);
                }
            }
        }
        // judgment function fault, software problem attribute value will be set to "1",otherwise set directly to "-1"
        int bit = 1;
        // No correlated fault times: only the unset attribute "0" becomes software "1"; "-1" stays
        // as it is.
        if (tempList.size() <= 0) {
            if (record.getAttribute().equals("0")) {
                record.setAttribute("1");
                Log.i(TAG, "software fault");
            }
            return;
        }
        // Sorting ascending then reversing gives newest first, which delimitAttribute relies on.
        Collections.sort(tempList);
        Collections.reverse(tempList);
        boolean flag = delimitAttribute(tempList);
        if (flag) {
            // A record already hardware gets fault type 5 instead of a second attribute change.
            if (record.getAttribute().equals("-1")) {
                // level 3 attribution of the original hardware attributes, then changes to level 5 hardware
                record.setFaultType(5);
            } else {
                record.setAttribute("-1");
            }
            Log.i(TAG, "hardware fault");
        } else if (record.getAttribute().equals("0")) {
            record.setAttribute(bit + "");
            Log.i(TAG, "software fault");
        }
    }

    /**
     * get associated with ID time list
     *
     * @param item correlation ID
     * @return List
     */
    private List<Long> getCorrelationIdTimeList(String item) {
        List<Long> timeList = new ArrayList<>(DEFAULT_LIST_SIZE);
        FaultTimesList time = new FaultTimesList(mContext);
        List<Integer> correlationList = null;
        if (mInfoMap != null) {
            correlationList = obtainCorrelationEventList(mInfoMap, item);
        }
        if (correlationList == null) {
            Log.e(TAG, "correlationList is null");
            return Collections.emptyList();
        }
        int size = correlationList.size();
        for (int index = 0; index < size; index++) {
            List<Long> temp = time.getFaultTimesList(correlationList.get(index), null);
            if (temp != null && !temp.isEmpty()) {
                timeList.addAll(temp);
            }
        }
        return timeList;
    }

    /**
     * obtain the correlation ID event list
     *
     * @param infoMap test information by correlation ID
     * @param item correlation ID
     * @return List
     */
    private List<Integer> obtainCorrelationEventList(Map<Integer, TestInfo> infoMap, String item) {
        TestInfo info = null;
        try {
            info = infoMap.get(Integer.parseInt(item));
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException");
        }
        if (info == null) {
            return Collections.emptyList();
        }
        return info.getEventIdList();
    }

    /**
     * Distinguish between software and hardware attributes,if true hardware ,false software
     *
     * @param tempList fault times, newest first
     * @return boolean
     */
    private boolean delimitAttribute(List<Long> tempList) {
        // Hardware needs a fault under 14 days old (bitOne) plus an older one between 14 and 30
        // days (bitTwo); an entry 30 or more days old stops the scan.
        boolean bitOne;
        boolean bitTwo = false;
        CommonAlgorithm commonAlgorithm = new CommonAlgorithm();

        ListIterator<Long> iterator = tempList.listIterator();
        // The list is non-empty here because the caller returns early on an empty list.
        long time = iterator.next();
        bitOne = commonAlgorithm.getCurrentDayDiff(time) < 14;
        while (iterator.hasNext()) {
            time = iterator.next();
            if (commonAlgorithm.getCurrentDayDiff(time) >= 14
                && commonAlgorithm.getCurrentDayDiff(time) < 30) {
                bitTwo = true;
                break;
            } else if (commonAlgorithm.getCurrentDayDiff(time) < 30) {
                Log.i(TAG, "nothing to do !");
            } else {
                break;
            }
        }
        if (bitOne && bitTwo) {
            // Steps the iterator back so deduceTime starts at the 14 to 30 day fault; a result
            // under 5 keeps it software.
            time = iterator.previous();
            if (commonAlgorithm.deduceTime(iterator) < 5) {
                return false;
            }
            return true;
        }
        return false;
    }
}
