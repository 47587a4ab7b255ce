/*
 * Holds one test's id, name and detection infos keyed by detect id, and reports which detect ids
 * have level "A". It also tracks per-test run dates in preferences, keyed by the test id.
 * obtainLastTestTime both reads and updates those keys, so calling it is not free of side effects.
 */
package com.hihonor.faulttreeengine.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class which hold fault test info
 *
 */
public class TestInfo {
    /**
     *
     * TEST_TIME_KEY_PREFIX
     */
    private static final String TEST_TIME_KEY_PREFIX = "test_time_";

    /**
     *  LAST_TEST_TIME_KEY_PREFIX
     */
    private static final String LAST_TEST_TIME_KEY_PREFIX = "last_test_time_";

    /**
     * Preference group name passed to every Utils preference call below; both time keys live under
     * it.
     */
    private static final String PREF_DDT_TEST_TIME = "ddt_test_time";

    /**
     *
     * Collection init size.
     */
    private static final int COLLECTION_INIT_SIZE = 32;

    /**
     * Test identifier
     */
    private int mTestId;

    /**
     * Test name.
     */
    private String mName;

    /**
     *
     * Alarm info list.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, DetectionInfo> mDetectInfoMap = new HashMap<>(COLLECTION_INIT_SIZE);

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
     * Get Test Detect Info.
     *
     * @param detectId detection id.
     * @return detection info for the id, or null
     */
    public DetectionInfo getDetectInfo(Integer detectId) {
        return mDetectInfoMap.get(detectId);
    }

    /**
     * Add Detection Info
     *
     * @param detectInfo detection info keyed by its detect id
     */
    public void addDetectInfo(DetectionInfo detectInfo) {
        // detectInfo must be non-null; a second info with the same detect id replaces the first.
        Integer detectId = detectInfo.getDetectId();
        mDetectInfoMap.put(detectId, detectInfo);
    }

    /**
     *
     * Get critical events.
     *
     * @return list of critical events
     */
    public List<Integer> getEventIdList() {
        List<Integer> eventIdList = new ArrayList<>(COLLECTION_INIT_SIZE);
        // Iterates a HashMap, so the returned order is not insertion order.
        for (Map.Entry<Integer, DetectionInfo> item : mDetectInfoMap.entrySet()) {
            int eventId = item.getKey();
            String level = item.getValue().getLevel();
            // The comparison ignores case, so "a" also matches; a null level is skipped rather
            // than throwing.
            if ("A".equalsIgnoreCase(level)) {
                eventIdList.add(eventId);
            }
        }

        return eventIdList;
    }

    /**
     * Get last testTime.
     *
     * @param context Context
     * @return String
     */
    public String obtainLastTestTime(Context context) {
        String testTimeKey = TEST_TIME_KEY_PREFIX + String.valueOf(mTestId);
        String lastTestTimeKey = LAST_TEST_TIME_KEY_PREFIX + String.valueOf(mTestId);
        String testTime = Utils.getPreferenceStringValue(context, PREF_DDT_TEST_TIME, testTimeKey);
        // A stored time from today means this test already ran today, so the saved previous-run
        // time is returned instead and nothing is written.
        if (!TextUtils.isEmpty(testTime) && DateUtil.isToday(testTime)) {
            testTime = Utils.getPreferenceStringValue(context, PREF_DDT_TEST_TIME,
                    lastTestTimeKey);
        } else {
            // On the first call of a day, the older stored time is moved to the last-time key
            // before the current date overwrites the test-time key.
            if (!TextUtils.isEmpty(testTime)) {
                Utils.setPreferenceStringValue(context, PREF_DDT_TEST_TIME, lastTestTimeKey,
                        testTime);
            }
            Utils.setPreferenceStringValue(context, PREF_DDT_TEST_TIME, testTimeKey,
                    DateUtil.getCurrentDateString());
        }

        // Returns the previous run's time, or the empty value read when no earlier run is stored.
        return testTime;
    }
}
