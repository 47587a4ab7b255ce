/*
 * Keeps a single registry that maps each result name to a per-module record of fault advice and
 * charts. getInstance lazily creates the one instance. initModule fills the registry once, with an
 * empty inner DdtResult for every name in the ParametersUtils result item array. addNffAdvice
 * passes through addFaultAdvice, which calls initModule itself, so callers need no setup step
 * first. Charts, by contrast, are stored only for names that are already registered. Each inner
 * record keeps one map per level, from fault id to a list whose first element is the level code
 * and whose remaining elements are the distinct indexes added.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DdtResultSaver
 */
public class DdtResultSaver {
    /**
     * Self-detection type
     */
    public static final int SELF_DETECTION_TYPE = 0;

    /**
     * Remote-detection type
     */
    public static final int REMOTE_DETECTION_TYPE = 1;

    /**
     * Side-detection type
     */
    public static final int SIDE_DETECTION_TYPE = 2;

    private static final String TAG = "DDTResultSaver";

    private static final String EMPTY_STRING = "";

    private static final String LEFT_BRACKET_STRING = "[";

    private static final String RIGHT_BRACKET_STRING = "]";

    private static final int LVL_PASS = 0;

    private static final int LVL_ERR = 1;

    private static final int LVL_NFF = 2;

    private static final int LVL_INFO = 3;

    private static final int DEFAULT_SIZE = 128;

    /**
     * Created on first getInstance call and reused afterwards.
     */
    private static DdtResultSaver sDdtResultSaver;

    /**
     * Static flag that limits initModule to a single fill; once it is set, later calls leave the
     * registry unchanged.
     */
    private static boolean sIsInited = false;

    /**
     * LinkedHashMap keeps the names in the order they were read from the result item array.
     */
    private Map<String, DdtResult> mResultSavers = new LinkedHashMap<>(DEFAULT_SIZE);

    private DdtResultSaver() {
    }

    /**
     * get the single instance
     *
     * @return the DdtResultSaver instance
     */
    public static synchronized DdtResultSaver getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (sDdtResultSaver == null) {
            sDdtResultSaver = new DdtResultSaver();
        }
        return sDdtResultSaver;
    }

    /**
     * initialize module list
     */
    public void initModule() {
        if (!sIsInited) {
            String name;
            // The array must be initialized before its size is read, or the loop would run over
            // stale or empty content.
            ParametersUtils.initResultItemArray();
            int size = ParametersUtils.getResultItemArray().size();
            for (int i = 0; i < size; i++) {
                name = ParametersUtils.getResultItemArray().get(i);
                DdtResult result = new DdtResult();
                // If a name appears twice in the array, the later put replaces the earlier record
                // with a fresh empty one.
                mResultSavers.put(name, result);
            }
            sIsInited = true;
        }
    }

    /**
     * add nff advice item
     *
     * @param ddtName caps_self/mboard_self/fp_self...
     * @param faultId fault id
     * @param result  index
     */
    public void addNffAdvice(String ddtName, String faultId, String result) {
        // A null or empty fault id is dropped before any lookup or initialization happens.
        if ((faultId == null) || faultId.isEmpty()) {
            return;
        }
        addFaultAdvice(ddtName, faultId, result, LVL_NFF);
    }

    /**
     * save chart as xml result
     *
     * @param resultName result name
     * @param chart      DdtChart
     */
    public void addChart(@NonNull String resultName, DdtChart chart) {
        // Unknown names are ignored silently. This method does not call initModule, so a chart
        // added before the registry is filled is lost.
        if (mResultSavers.containsKey(resultName)) {
            mResultSavers.get(resultName).addChart(chart);
        }
    }

    /**
     * save chart as xml result
     *
     * @param resultName result name
     * @param chartOther DdtChartOther
     */
    public void addChart(@NonNull String resultName, DdtChartOther chartOther) {
        if (mResultSavers.containsKey(resultName)) {
            mResultSavers.get(resultName).addChart(chartOther);
        }
    }

    /**
     * Stores one advice index under a fault id in the record of the named module, in the map
     * chosen by level.
     */
    private void addFaultAdvice(@NonNull String nameSaver, String faultId, String result, int level) {
        // Filling the registry first lets the lookup below find any registered name, even on the
        // very first call.
        initModule();
        DdtResult ddtResult = mResultSavers.get(nameSaver);

        // A name not in the result item array has no record, so the advice is discarded.
        if (ddtResult == null) {
            return;
        }

        String mFaultId = faultId;
        String index = result;
        // When NullUtil reports the result as null, the fault id is bracketed and an empty index
        // is stored. For example, fault id 803 with a null result is stored under key "[803]" with
        // index "".
        if (NullUtil.isNull(result)) {
            mFaultId = LEFT_BRACKET_STRING + faultId + RIGHT_BRACKET_STRING;
            index = EMPTY_STRING;
        }
        // Level values 1, 2, 3 and 0 select the err, nff, info and pass maps. Any other value is
        // only logged.
        if (level == LVL_ERR) {
            ddtResult.addErrFaultAdvice(mFaultId, index);
        } else if (level == LVL_NFF) {
            ddtResult.addNffFaultAdvice(mFaultId, index);
        } else if (level == LVL_INFO) {
            ddtResult.addInfoFaultAdvice(mFaultId, index);
        } else if (level == LVL_PASS) {
            ddtResult.addPassFaultAdvice(mFaultId, index);
        } else {
            Log.e(TAG, "faultLvl error ");
        }
        // ddtResult already came from this map, so this put stores the same object under the same
        // name.
        mResultSavers.put(nameSaver, ddtResult);
    }

    /**
     * Non-static inner record; inside this file its name shadows the top-level DdtResult class of
     * the same package.
     */
    public class DdtResult {
        private Map<String, List<String>> mErrFaultAdvices = new HashMap<>(DEFAULT_SIZE);

        private Map<String, List<String>> mInfoFaultAdvices = new HashMap<>(DEFAULT_SIZE);

        private Map<String, List<String>> mNffFaultAdvices = new HashMap<>(DEFAULT_SIZE);

        private Map<String, List<String>> mPassFaultAdvices = new HashMap<>(DEFAULT_SIZE);

        private List<DdtChart> mCharts = null;

        private List<DdtChartOther> mChartOthers = null;

        /**
         * Index-to-name pairs written by addFaultId.
         */
        private Map<String, String> mFaultIds = new HashMap<>(DEFAULT_SIZE);

        private Map<String, String> mRepairIds = new HashMap<>(DEFAULT_SIZE);

        private Map<String, List<String>> mFaultParas = new HashMap<>(DEFAULT_SIZE);

        private Map<String, List<String>> mFaultAdviceParas = new HashMap<>(DEFAULT_SIZE);

        private Map<String, List<String>> mFaultAdviceIds = new HashMap<>(DEFAULT_SIZE);

        /**
         * clear the data
         */
        public void clear() {
            // Chart lists go back to null, so the next addChart creates them again.
            mCharts = null;
            mChartOthers = null;
            mErrFaultAdvices.clear();
            mInfoFaultAdvices.clear();
            mNffFaultAdvices.clear();
            mPassFaultAdvices.clear();
            mFaultIds.clear();
            mRepairIds.clear();
            mFaultParas.clear();
            mFaultAdviceParas.clear();
            mFaultAdviceIds.clear();
        }

        /**
         * add error fault advice
         *
         * @param faultId faultId
         * @param result  index
         */
        public void addErrFaultAdvice(@NonNull String faultId, String result) {
            // For an existing id, the index is appended only if absent. For example, adding "2",
            // "5" and then "2" again under one id yields ["1", "2", "5"].
            if (mErrFaultAdvices.containsKey(faultId)) {
                List<String> indexs = mErrFaultAdvices.get(faultId);
                if (!indexs.contains(result)) {
                    indexs.add(result);
                }
            } else {
                // A new list starts with "1", the error level code, followed by the first index.
                List<String> indexs = new ArrayList<>(DEFAULT_SIZE);
                indexs.add("1");
                indexs.add(result);
                mErrFaultAdvices.put(faultId, indexs);
            }
        }

        /**
         * add info fault advice
         *
         * @param faultId faultId
         * @param result  index
         */
        public void addInfoFaultAdvice(@NonNull String faultId, String result) {
            if (mInfoFaultAdvices.containsKey(faultId)) {
                List<String> indexs = mInfoFaultAdvices.get(faultId);
                if (!indexs.contains(result)) {
                    indexs.add(result);
                }
            } else {
                List<String> indexs = new ArrayList<>(DEFAULT_SIZE);
                // "3" is the info level code, matching LVL_INFO.
                indexs.add("3");
                indexs.add(result);
                mInfoFaultAdvices.put(faultId, indexs);
            }
        }

        /**
         * add nff fault advice
         *
         * @param faultId faultId
         * @param result  index
         */
        public void addNffFaultAdvice(@NonNull String faultId, String result) {
            if (mNffFaultAdvices.containsKey(faultId)) {
                List<String> indexs = mNffFaultAdvices.get(faultId);
                if (!indexs.contains(result)) {
                    indexs.add(result);
                }
            } else {
                List<String> indexs = new ArrayList<>(DEFAULT_SIZE);
                // "2" is the nff level code, matching LVL_NFF.
                indexs.add("2");
                indexs.add(result);
                mNffFaultAdvices.put(faultId, indexs);
            }
        }

        /**
         * add pass fault advice
         *
         * @param faultId faultId
         * @param result  index
         */
        public void addPassFaultAdvice(@NonNull String faultId, String result) {
            if (mPassFaultAdvices.containsKey(faultId)) {
                List<String> indexs = mPassFaultAdvices.get(faultId);
                if (!indexs.contains(result)) {
                    indexs.add(result);
                }
            } else {
                List<String> indexs = new ArrayList<>(DEFAULT_SIZE);
                // "0" is the pass level code, matching LVL_PASS.
                indexs.add("0");
                indexs.add(result);
                mPassFaultAdvices.put(faultId, indexs);
            }
        }

        /**
         * add chart
         *
         * @param chart DdtChart
         */
        public void addChart(DdtChart chart) {
            if (mCharts == null) {
                // Created on first use, so mCharts stays null until a chart is added.
                mCharts = new ArrayList<DdtChart>(DEFAULT_SIZE);
            }
            mCharts.add(chart);
        }

        /**
         * add chart
         *
         * @param chartOther DdtChartOther
         */
        public void addChart(DdtChartOther chartOther) {
            if (mChartOthers == null) {
                mChartOthers = new ArrayList<DdtChartOther>(DEFAULT_SIZE);
            }
            mChartOthers.add(chartOther);
        }

        /**
         * add fault id
         *
         * @param index         index
         * @param faultItemName fault item name
         */
        public void addFaultId(@NonNull String index, String faultItemName) {
            // Adding the same index again replaces the earlier name.
            mFaultIds.put(index, faultItemName);
        }

        /**
         * return repair ids
         *
         * @return repair ids
         */
        public Map<String, String> getRepairIds() {
            // Returns the live map, so changes made by the caller affect this record.
            return mRepairIds;
        }
    }
}
