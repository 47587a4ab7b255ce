/*
 * Holds one test's id, name and detect items keyed by detect id, and tracks when that test was
 * last run. obtainLastTestTime keeps two date strings per test id in the ddt_test_time preferences
 * and rolls them over once per day.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.DetectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this class indicates test info.
 */
public class TestInfo {
    /**
     * Keys are a prefix plus mTestId; for example, test id 7 gives "test_time_7" and
     * "last_test_time_7".
     */
    private static final String LAST_TEST_TIME_KEY_PREFIX = "last_test_time_";
    private static final String TEST_TIME_KEY_PREFIX = "test_time_";
    private static final String PREF_DDT_TEST_TIME = "ddt_test_time";
    private static final int COLLECTION_INIT_SIZE = 32;
    /**
     * TestId
     */
    private int mTestId;
    /**
     * test name
     */
    private String mName;
    /**
     * DetectInfos
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, DetectInfo> mDetectInfoMap = new HashMap<>(COLLECTION_INIT_SIZE);

    public int getTestId() {
        return mTestId;
    }

    public void setTestId(int testId) {
        this.mTestId = testId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Returns null for an unknown id.
     */
    public DetectInfo getDetectInfo(Integer detectId) {
        return mDetectInfoMap.get(detectId);
    }

    /**
     * add DetectInfo to mDetectInfoMap
     *
     * @param detectInfo detect info to add
     */
    public void addDetectInfo(DetectInfo detectInfo) {
        // A later DetectInfo with the same id replaces the earlier one.
        Integer detectId = detectInfo.getDetectId();
        mDetectInfoMap.put(detectId, detectInfo);
    }

    /**
     * get the detectIds of level A of the test
     *
     * @return List of detectId
     */
    public List<Integer> getEventIdList() {
        List<Integer> detectIdList = new ArrayList<>(COLLECTION_INIT_SIZE);
        // Order follows HashMap iteration, not insertion or id order.
        for (Map.Entry<Integer, DetectInfo> entry : mDetectInfoMap.entrySet()) {
            int detectId = entry.getKey();
            if ("A".equalsIgnoreCase(entry.getValue().getLevel())) {
                detectIdList.add(detectId);
            }
        }
        return detectIdList;
    }

    /**
     * obtain the test time from sharepreference and store the latest test time
     *
     * @param context the activity
     * @return The test time of the last test item
     */
    public String obtainLastTestTime(Context context) {
        String currentKey = TEST_TIME_KEY_PREFIX + mTestId;
        String lastKey = LAST_TEST_TIME_KEY_PREFIX + mTestId;
        String currentTestTime = Utils.getPreferenceStringValue(context, PREF_DDT_TEST_TIME, currentKey);
        String lastTestTime;
        // For id 7, the first run on day 1 stores day 1 and returns the empty value it read, and
        // later runs that day return the still-unset last time. The first run on day 2 moves day 1
        // into the last key, stores day 2 and returns day 1.
        if (!TextUtils.isEmpty(currentTestTime) && DateUtil.isToday(currentTestTime)) {
            lastTestTime = Utils.getPreferenceStringValue(context, PREF_DDT_TEST_TIME, lastKey);
        } else {
            if (!TextUtils.isEmpty(currentTestTime)) {
                Utils.setPreferenceStringValue(context, PREF_DDT_TEST_TIME, lastKey, currentTestTime);
            }
            // The current key is rewritten only on the first call of a new day, so same-day calls
            // make no writes.
            Utils.setPreferenceStringValue(context, PREF_DDT_TEST_TIME, currentKey, DateUtil.getCurrentDateString());
            lastTestTime = currentTestTime;
        }
        return lastTestTime;
    }
}
