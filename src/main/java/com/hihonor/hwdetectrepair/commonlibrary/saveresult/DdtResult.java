package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ddt result
 */
public class DdtResult {
    /**
     * Level codes stored on each ResultItem and used by addFaultItem to pick the map; each level
     * has its own map, so one fault id can sit under several levels at once.
     */
    private static final String TAG = "DdtResult";

    private static final int LVL_PASS = 0;
    private static final int LVL_ERR = 1;
    private static final int LVL_NFF = 2;
    private static final int LVL_INFO = 3;
    private static final int LVL_UNSURE = 4;

    private static final String EMPTY = "";

    /**
     * Initial capacity of the four advice maps and of the chart-other list.
     */
    private static final int DEFAULT_SIZE = 128;

    private static final int INIT_CAPACITY = 5;

    /**
     * Counters and extra text are plain fields set from outside; clear() puts them back to 0 and
     * the empty string.
     */
    private int mFailTimes = 0;

    private int mTestTimes = 0;

    private String mExtraString = EMPTY;

    /**
     * The chart lists start null and are built on first add, so their getters can return null
     * before any chart is added or after clear().
     */
    private List<DdtChart> mCharts = null;

    private List<DdtChartOther> mChartOthers = null;

    private List<XmlNode> mExtraCharts;

    /**
     * Fault id to item, one map per level; ConcurrentHashMap rejects null keys and values, so a
     * null fault id throws here.
     */
    private Map<String, ResultItem> mErrFaultAdvices = new ConcurrentHashMap<>(DEFAULT_SIZE);

    private Map<String, ResultItem> mInfoFaultAdvices = new ConcurrentHashMap<>(DEFAULT_SIZE);

    private Map<String, ResultItem> mNffFaultAdvices = new ConcurrentHashMap<>(DEFAULT_SIZE);

    private Map<String, ResultItem> mPassFaultAdvices = new ConcurrentHashMap<>(DEFAULT_SIZE);

    /**
     * clear the data
     */
    public void clear() {
        // Resets every counter, list and map, so one instance can be reused for the next run.
        mFailTimes = 0;
        mTestTimes = 0;
        mExtraString = EMPTY;
        mCharts = null;
        mChartOthers = null;
        // The extra chart list is emptied before being dropped, so a caller still holding the list
        // from getExtraCharts() sees it empty.
        if (mExtraCharts != null) {
            mExtraCharts.clear();
            mExtraCharts = null;
        }
        mErrFaultAdvices.clear();
        mInfoFaultAdvices.clear();
        mNffFaultAdvices.clear();
        mPassFaultAdvices.clear();
    }

    /**
     * add charts into list
     *
     * @param chart charts
     */
    void addExtraChart(XmlNode chart) {
        // Created lazily; getExtraCharts() returns null until the first chart is added.
        if (mExtraCharts == null) {
            mExtraCharts = new ArrayList<XmlNode>(INIT_CAPACITY);
        }
        mExtraCharts.add(chart);
    }

    /**
     * return charts
     *
     * @return charts
     */
    List<XmlNode> getExtraCharts() {
        // Returns the live list, not a copy, and null if no chart was added.
        return mExtraCharts;
    }

    /**
     * add error fault id
     *
     * @param faultId fault id
     */
    void addErrFaultId(String faultId) {
        // Always puts a fresh item, so any advice, repairs or extra text already recorded for this
        // id are replaced.
        ResultItem item = new ResultItem(faultId);
        item.setLevel(LVL_ERR);
        mErrFaultAdvices.put(faultId, item);
    }

    /**
     * add err fault item description
     *
     * @param faultId   fault id
     * @param extraDesc description
     */
    void addErrFaultDescExtra(@NonNull String faultId,
                              List<String> extraDesc) {
        // Each add method updates the existing item for the id, or creates one tagged with this
        // map's level; later calls build on earlier ones without losing data.
        if (mErrFaultAdvices.containsKey(faultId)) {
            ResultItem item = mErrFaultAdvices.get(faultId);
            item.setFaultExtraParas(extraDesc);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.setFaultExtraParas(extraDesc);
            item.setLevel(LVL_ERR);
            mErrFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add err advice item
     *
     * @param faultId  fault id
     * @param adviceId advice id
     */
    void addErrFaultAdvice(@NonNull String faultId, String adviceId) {
        // setAdviceId on an existing item overwrites its advice, unlike addAdviceExtra, which
        // adds.
        if (mErrFaultAdvices.containsKey(faultId)) {
            ResultItem item = mErrFaultAdvices.get(faultId);
            item.setAdviceId(adviceId);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.setAdviceId(adviceId);
            item.setLevel(LVL_ERR);
            mErrFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add advice err
     *
     * @param faultId    fault id
     * @param adviceId   advice id
     * @param extraParas advice information
     */
    void addErrFaultAdviceExtra(@NonNull String faultId, String adviceId,
                                List<String> extraParas) {
        if (mErrFaultAdvices.containsKey(faultId)) {
            ResultItem item = mErrFaultAdvices.get(faultId);
            item.addAdviceExtra(adviceId, extraParas);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addAdviceExtra(adviceId, extraParas);
            item.setLevel(LVL_ERR);
            mErrFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add Err repair
     *
     * @param faultId  fault id
     * @param repairId repair id
     * @param result   repair result
     */
    void addErrFaultRepairResult(@NonNull String faultId, String repairId,
                                 String result) {
        if (mErrFaultAdvices.containsKey(faultId)) {
            ResultItem item = mErrFaultAdvices.get(faultId);
            item.addRepairAdvice(repairId, result);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addRepairAdvice(repairId, result);
            item.setLevel(LVL_ERR);
            mErrFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add err repair description
     *
     * @param faultId    err fault id
     * @param repairDesc repair description
     * @param result     repair result
     */
    void addErrFaultRepairDesc(@NonNull String faultId,
                               String repairDesc, String result) {
        if (mErrFaultAdvices.containsKey(faultId)) {
            ResultItem item = mErrFaultAdvices.get(faultId);
            item.addRepairDesc(repairDesc, result);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addRepairDesc(repairDesc, result);
            item.setLevel(LVL_ERR);
            mErrFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add info fault id
     *
     * @param faultId fault id
     */
    void addInfoFaultId(@NonNull String faultId) {
        // Like addErrFaultId, this replaces any item already held for the id.
        ResultItem item = new ResultItem(faultId);
        item.setLevel(LVL_INFO);
        mInfoFaultAdvices.put(faultId, item);
    }

    /**
     * add info fault description
     *
     * @param faultId faultId
     * @param extra   extra description
     */
    void addInfoFaultDescExtra(@NonNull String faultId, List<String> extra) {
        if (mInfoFaultAdvices.containsKey(faultId)) {
            ResultItem item = mInfoFaultAdvices.get(faultId);
            item.setFaultExtraParas(extra);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.setFaultExtraParas(extra);
            item.setLevel(LVL_INFO);
            mInfoFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add info advice
     *
     * @param faultId  fault id
     * @param adviceId advice id
     */
    void addInfoFaultAdvice(@NonNull String faultId, String adviceId) {
        if (mInfoFaultAdvices.containsKey(faultId)) {
            ResultItem item = mInfoFaultAdvices.get(faultId);
            item.setAdviceId(adviceId);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.setAdviceId(adviceId);
            item.setLevel(LVL_INFO);
            mInfoFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add advice id
     *
     * @param faultId    fault id
     * @param adviceId   advice id
     * @param extraParas advice information
     */
    void addInfoFaultAdviceExtra(@NonNull String faultId, String adviceId,
                                 List<String> extraParas) {
        if (mInfoFaultAdvices.containsKey(faultId)) {
            ResultItem item = mInfoFaultAdvices.get(faultId);
            item.addAdviceExtra(adviceId, extraParas);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addAdviceExtra(adviceId, extraParas);
            item.setLevel(LVL_INFO);
            mInfoFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add info repair
     *
     * @param faultId  fault id
     * @param repairId repair id
     * @param result   repair result
     */
    void addInfoFaultRepairResult(@NonNull String faultId, String repairId,
                                  String result) {
        if (mInfoFaultAdvices.containsKey(faultId)) {
            ResultItem item = mInfoFaultAdvices.get(faultId);
            item.addRepairAdvice(repairId, result);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addRepairAdvice(repairId, result);
            item.setLevel(LVL_INFO);
            mInfoFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add info repair description
     *
     * @param faultId    info fault id
     * @param repairDesc repair description
     * @param result     repair result
     */
    void addInfoFaultRepairDesc(@NonNull String faultId,
                                String repairDesc, String result) {
        if (mInfoFaultAdvices.containsKey(faultId)) {
            ResultItem item = mInfoFaultAdvices.get(faultId);
            item.addRepairDesc(repairDesc, result);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addRepairDesc(repairDesc, result);
            item.setLevel(LVL_INFO);
            mInfoFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add nff fault id
     *
     * @param faultId fault id
     */
    void addNffFaultId(@NonNull String faultId) {
        // Like addErrFaultId, this replaces any item already held for the id.
        ResultItem item = new ResultItem(faultId);
        item.setLevel(LVL_NFF);
        mNffFaultAdvices.put(faultId, item);
    }

    /**
     * add nff fault description
     *
     * @param faultId  fault id
     * @param extraStr fault description
     */
    void addNffFaultDescExtra(@NonNull String faultId, List<String> extraStr) {
        if (mNffFaultAdvices.containsKey(faultId)) {
            ResultItem item = mNffFaultAdvices.get(faultId);
            item.setFaultExtraParas(extraStr);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.setFaultExtraParas(extraStr);
            item.setLevel(LVL_NFF);
            mNffFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add nff advice item
     *
     * @param faultId  fault id
     * @param adviceId advice id
     */
    void addNffFaultAdvice(@NonNull String faultId, String adviceId) {
        if (mNffFaultAdvices.containsKey(faultId)) {
            ResultItem item = mNffFaultAdvices.get(faultId);
            item.setAdviceId(adviceId);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.setAdviceId(adviceId);
            item.setLevel(LVL_NFF);
            mNffFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add advice id
     *
     * @param faultId    fault id
     * @param adviceId   advice id
     * @param extraParas advice information
     */
    void addNffFaultAdviceExtra(@NonNull String faultId, String adviceId,
                                List<String> extraParas) {
        if (mNffFaultAdvices.containsKey(faultId)) {
            ResultItem item = mNffFaultAdvices.get(faultId);
            item.addAdviceExtra(adviceId, extraParas);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addAdviceExtra(adviceId, extraParas);
            item.setLevel(LVL_NFF);
            mNffFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add Nff repair
     *
     * @param faultId  fault id
     * @param repairId repair id
     * @param result   repair result
     */
    void addNffFaultRepairResult(@NonNull String faultId, String repairId,
                                 String result) {
        if (mNffFaultAdvices.containsKey(faultId)) {
            ResultItem item = mNffFaultAdvices.get(faultId);
            item.addRepairAdvice(repairId, result);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addRepairAdvice(repairId, result);
            item.setLevel(LVL_NFF);
            mNffFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add Nff repair description
     *
     * @param faultId    nff fault id
     * @param repairDesc repair description
     * @param result     repair result
     */
    void addNffFaultRepairDesc(@NonNull String faultId,
                               String repairDesc, String result) {
        if (mNffFaultAdvices.containsKey(faultId)) {
            ResultItem item = mNffFaultAdvices.get(faultId);
            item.addRepairDesc(repairDesc, result);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addRepairDesc(repairDesc, result);
            item.setLevel(LVL_NFF);
            mNffFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add pass fault id
     *
     * @param faultId fault id
     */
    void addPassFaultId(@NonNull String faultId) {
        // Like addErrFaultId, this replaces any item already held for the id.
        ResultItem item = new ResultItem(faultId);
        item.setLevel(LVL_PASS);
        mPassFaultAdvices.put(faultId, item);
    }

    /**
     * add pass description
     *
     * @param faultId  fault id
     * @param extraStr fault description
     */
    void addPassFaultDescExtra(@NonNull String faultId, List<String> extraStr) {
        if (mPassFaultAdvices.containsKey(faultId)) {
            ResultItem item = mPassFaultAdvices.get(faultId);
            item.setFaultExtraParas(extraStr);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.setFaultExtraParas(extraStr);
            item.setLevel(LVL_PASS);
            mPassFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add pass advice item
     *
     * @param faultId  fault id
     * @param adviceId advice id
     */
    void addPassFaultAdvice(@NonNull String faultId, String adviceId) {
        if (mPassFaultAdvices.containsKey(faultId)) {
            ResultItem item = mPassFaultAdvices.get(faultId);
            item.setAdviceId(adviceId);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.setAdviceId(adviceId);
            item.setLevel(LVL_PASS);
            mPassFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add advice id
     *
     * @param faultId    fault id
     * @param adviceId   advice id
     * @param extraParas advice information
     */
    void addPassFaultAdviceExtra(@NonNull String faultId, String adviceId,
                                 List<String> extraParas) {
        if (mPassFaultAdvices.containsKey(faultId)) {
            ResultItem item = mPassFaultAdvices.get(faultId);
            item.addAdviceExtra(adviceId, extraParas);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addAdviceExtra(adviceId, extraParas);
            item.setLevel(LVL_PASS);
            mPassFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add pass repair
     *
     * @param faultId  fault id
     * @param repairId repair id
     * @param result   repair result
     */
    void addPassFaultRepairResult(@NonNull String faultId, String repairId,
                                  String result) {
        if (mPassFaultAdvices.containsKey(faultId)) {
            ResultItem item = mPassFaultAdvices.get(faultId);
            item.addRepairAdvice(repairId, result);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addRepairAdvice(repairId, result);
            item.setLevel(LVL_PASS);
            mPassFaultAdvices.put(faultId, item);
        }
    }

    /**
     * add pass repair description
     *
     * @param faultId    pass fault id
     * @param repairDesc repair description
     * @param result     repair result
     */
    void addPassFaultRepairDesc(@NonNull String faultId,
                                String repairDesc, String result) {
        if (mPassFaultAdvices.containsKey(faultId)) {
            ResultItem item = mPassFaultAdvices.get(faultId);
            item.addRepairDesc(repairDesc, result);
        } else {
            ResultItem item = new ResultItem(faultId);
            item.addRepairDesc(repairDesc, result);
            item.setLevel(LVL_PASS);
            mPassFaultAdvices.put(faultId, item);
        }
    }

    /**
     * return error fault advice
     *
     * @return Map<String, ResultItem>
     */
    Map<String, ResultItem> getErrFaultAdvice() {
        // Returns the live map, so changes by the caller show up here.
        return mErrFaultAdvices;
    }

    /**
     * return information fault advice
     *
     * @return Map<String, ResultItem>
     */
    Map<String, ResultItem> getInfoFaultAdvice() {
        return mInfoFaultAdvices;
    }

    /**
     * return nff fault advice
     *
     * @return Map<String, ResultItem>
     */
    Map<String, ResultItem> getNffFaultAdvice() {
        return mNffFaultAdvices;
    }

    /**
     * return pass fault advice
     *
     * @return Map<String, ResultItem>
     */
    Map<String, ResultItem> getPassFaultAdvice() {
        return mPassFaultAdvices;
    }

    /**
     * set error fault advice
     *
     * @param faultAdvice Map<String, ResultItem>
     */
    void setErrFaultAdvice(Map<String, ResultItem> faultAdvice) {
        // Swaps in the caller's map object itself; later adds go to that map, and a plain HashMap
        // would lose the concurrent behaviour.
        this.mErrFaultAdvices = faultAdvice;
    }

    /**
     * set information fault advice
     *
     * @param faultAdvice Map<String, ResultItem>
     */
    void setInfoFaultAdvice(Map<String, ResultItem> faultAdvice) {
        this.mInfoFaultAdvices = faultAdvice;
    }

    /**
     * set nff fault advice
     *
     * @param faultAdvice Map<String, ResultItem>
     */
    void setNffFaultAdvice(Map<String, ResultItem> faultAdvice) {
        this.mNffFaultAdvices = faultAdvice;
    }

    /**
     * set pass fault advice
     *
     * @param faultAdvice Map<String, ResultItem>
     */
    void setPassFaultAdvice(Map<String, ResultItem> faultAdvice) {
        this.mPassFaultAdvices = faultAdvice;
    }

    /**
     * return fail times
     *
     * @return int
     */
    public int getFailTimes() {
        return mFailTimes;
    }

    /**
     * return test times
     *
     * @return int
     */
    public int getTestTimes() {
        return mTestTimes;
    }

    /**
     * return extra string
     *
     * @return String
     */
    public String getExtraStr() {
        return mExtraString;
    }

    /**
     * add chart
     *
     * @param chart DdtChart
     */
    void addChart(DdtChart chart) {
        // Unlike the other chart lists, this one starts at the default ArrayList capacity.
        if (mCharts == null) {
            mCharts = new ArrayList<DdtChart>();
        }
        mCharts.add(chart);
    }

    /**
     * add chart other
     *
     * @param chartOther DdtChartOther
     */
    void addChart(DdtChartOther chartOther) {
        if (mChartOthers == null) {
            mChartOthers = new ArrayList<DdtChartOther>(DEFAULT_SIZE);
        }
        mChartOthers.add(chartOther);
    }

    /**
     * Live list or null, as with getExtraCharts().
     */
    List<DdtChartOther> getChartOthers() {
        return mChartOthers;
    }

    void setChartOthers(List<DdtChartOther> chartOthers) {
        this.mChartOthers = chartOthers;
    }

    /**
     * Merges sourceItem into desItem in place: advice is added, every repair entry is added, and
     * name and extra text are overwritten.
     */
    private void mergeItem(ResultItem desItem, ResultItem sourceItem) {
        if (desItem == null || sourceItem == null) {
            Log.d(TAG, "merge item is null");
            return;
        }
        // Ids are compared ignoring case; when they differ nothing is merged, though callers still
        // keep desItem under the key.
        if (!desItem.getFaultItemId()
                .equalsIgnoreCase(sourceItem.getFaultItemId())) {
            return;
        }
        // Name and extra text are copied last, so sourceItem's values win, including null ones.
        desItem.addAdviceItem(sourceItem.getAdvice());
        Map<String, RepairItem> map = sourceItem.getRepairAdvice();
        for (Map.Entry<String, RepairItem> entry : map.entrySet()) {
            desItem.addRepairItem(entry.getValue());
        }
        desItem.setFaultItemName(sourceItem.getFaultItemName());
        desItem.setFaultExtraParas(sourceItem.getFaultExtraParas());
    }

    /**
     * Sends the item to the map for its level, keyed by getKey() rather than the fault id.
     */
    void addFaultItem(ResultItem item) {
        if (item == null) {
            Log.w(TAG, "addFaultItem input is null");
            return;
        }
        String key = item.getKey();
        int level = item.getLevel();
        switch (level) {
            case LVL_PASS:
                getPassProcess(item, key);
                break;
            case LVL_ERR:
                getErrorProcess(item, key);
                break;
            case LVL_NFF:
                getNffProcess(item, key);
                break;
            // Items marked unsure are stored together with info items.
            case LVL_INFO:
            case LVL_UNSURE:
                getInfoProcess(item, key);
                break;
            // Any other level is logged and the item is dropped.
            default:
                Log.e(TAG, "level error");
                break;
        }
    }

    /**
     * When the key exists, the stored item takes the merge and stays in the map; otherwise the
     * incoming item is stored as is. The same pattern applies to each level below.
     */
    private void getErrorProcess(ResultItem item, String key) {
        ResultItem resultItem = item;
        boolean existKey = false;
        if (mErrFaultAdvices.containsKey(key)) {
            existKey = true;
            resultItem = mErrFaultAdvices.get(key);
            mergeItem(resultItem, item);
        }
        if (existKey) {
            mErrFaultAdvices.put(key, resultItem);
        } else {
            mErrFaultAdvices.put(key, item);
        }
    }

    private void getNffProcess(ResultItem item, String key) {
        ResultItem resultItem = item;
        boolean existKey = false;
        if (mNffFaultAdvices.containsKey(key)) {
            existKey = true;
            resultItem = mNffFaultAdvices.get(key);
            mergeItem(resultItem, item);
        }
        if (existKey) {
            mNffFaultAdvices.put(key, resultItem);
        } else {
            mNffFaultAdvices.put(key, item);
        }
    }

    private void getInfoProcess(ResultItem item, String key) {
        ResultItem resultItem = item;
        boolean existKey = false;
        if (mInfoFaultAdvices.containsKey(key)) {
            existKey = true;
            resultItem = mInfoFaultAdvices.get(key);
            mergeItem(resultItem, item);
        }
        if (existKey) {
            mInfoFaultAdvices.put(key, resultItem);
        } else {
            mInfoFaultAdvices.put(key, item);
        }
    }

    private void getPassProcess(ResultItem item, String key) {
        ResultItem resultItem = item;
        boolean existKey = false;
        if (mPassFaultAdvices.containsKey(key)) {
            existKey = true;
            resultItem = mPassFaultAdvices.get(key);
            mergeItem(resultItem, item);
        }
        if (existKey) {
            mPassFaultAdvices.put(key, resultItem);
        } else {
            mPassFaultAdvices.put(key, item);
        }
    }

    /**
     * set fail times
     *
     * @param failTimes int
     */
    public void setFailTimes(int failTimes) {
        this.mFailTimes = failTimes;
    }

    /**
     * set test times
     *
     * @param testTimes int
     */
    public void setTestTimes(int testTimes) {
        this.mTestTimes = testTimes;
    }

    /**
     * set extra string
     *
     * @param extraStr String
     */
    public void setExtraStr(String extraStr) {
        this.mExtraString = extraStr;
    }
}
