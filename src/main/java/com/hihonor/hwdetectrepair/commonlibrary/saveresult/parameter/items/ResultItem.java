/*
 * Collects what is recorded for one detected fault: its id and name, extra parameters, a level, at
 * most one AdviceItem, and RepairItem entries keyed by repair id. The advice and repair setters
 * create entries on demand, so callers may supply ids, descriptions and results in any order. The
 * string getters join parameters, repair ids and repair results with ";" through
 * CommonUtils.spliceStrings. getKey combines the fault id with its joined parameters, which
 * separates the same fault raised with different parameters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result item info
 */

public class ResultItem {
    private static final String TAG = "ResultItem";
    private static final String EMPTY_STRING = "";
    private static final String SEMICOLON_STRING = ";";
    private static final int DEFAULT_LIST_SIZE = 10;
    private String mFaultItemName = EMPTY_STRING;
    private String mFaultItemId = EMPTY_STRING;
    private AdviceItem mAdvice;
    /**
     * The level is 3 until setLevel is called, and setLevel enforces no range.
     */
    private int mLevel = 3;
    /**
     * This is a HashMap, so getRepairIdStr and getRepairResultStr list entries in hash order, not
     * insertion order. Both walk the same map, so their positions line up as long as the map is
     * not changed between the two calls.
     */
    private Map<String, RepairItem> mRepairAdvices = new HashMap<>(DEFAULT_LIST_SIZE);
    private List<String> mFaultExtraParas = new ArrayList<>(DEFAULT_LIST_SIZE);

    public ResultItem(String faultItemId) {
        this(faultItemId, null);
    }

    public ResultItem(String faultItemId, List<String> faultExtraParas) {
        mFaultItemId = faultItemId;
        // A null list keeps the initial empty list. Otherwise the entries are copied, so later
        // changes to the caller's list do not affect this item.
        if (faultExtraParas == null) {
            return;
        }
        mFaultExtraParas.addAll(faultExtraParas);
    }

    /**
     * get unique key for faultId & parameter.
     *
     * @return unique key
     */
    public String getKey() {
        // No separator is placed between the fault id and the joined parameters.
        return mFaultItemId + getFaultExtraParasStr();
    }

    public String getFaultItemName() {
        return mFaultItemName;
    }

    public void setFaultItemName(String faultItemName) {
        mFaultItemName = faultItemName;
    }

    public String getFaultItemId() {
        return mFaultItemId;
    }

    public void setFaultItemId(String faultItemId) {
        mFaultItemId = faultItemId;
    }

    public AdviceItem getAdvice() {
        return mAdvice;
    }

    public String getAdviceStr() {
        if (mAdvice != null) {
            return mAdvice.getAdvice();
        }
        return "";
    }

    public String getAdviceIdStr() {
        if (mAdvice != null) {
            return mAdvice.getAdviceId();
        }
        return "";
    }

    public void setAdviceId(String advice) {
        // Only a different id replaces the advice; the same id keeps the existing item along with
        // its text and extra parameters.
        if (mAdvice == null || !mAdvice.getAdviceId().equals(advice)) {
            mAdvice = new AdviceItem(advice);
        }
    }

    /**
     * With a matching id, the existing advice keeps its text and takes the new list. Otherwise a
     * fresh AdviceItem replaces it, dropping any earlier text. In both cases the list is stored as
     * given, not copied.
     */
    public void addAdviceExtra(String adviceId, List<String> paraList) {
        if (mAdvice != null && mAdvice.getAdviceId().equals(adviceId)) {
            mAdvice.setAdviceExtraParas(paraList);
        } else {
            mAdvice = new AdviceItem(adviceId);
            mAdvice.setAdviceExtraParas(paraList);
        }
    }

    public Map<String, RepairItem> getRepairAdvice() {
        return mRepairAdvices;
    }

    public void setRepairAdvice(Map<String, RepairItem> repairAdvices) {
        mRepairAdvices = repairAdvices;
    }

    public List<String> getFaultExtraParas() {
        return mFaultExtraParas;
    }

    public String getFaultExtraParasStr() {
        return CommonUtils.spliceStrings(mFaultExtraParas, SEMICOLON_STRING);
    }

    public void setFaultExtraParas(List<String> faultExtraParas) {
        mFaultExtraParas = faultExtraParas;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * Creates the RepairItem on first use of repairId. addRepairDesc fills the description of the
     * same entry, so the two calls may come in either order and still end up in one item.
     */
    public void addRepairAdvice(String repairId, String result) {
        if (mRepairAdvices.containsKey(repairId)) {
            mRepairAdvices.get(repairId).setResult(result);
        } else {
            RepairItem item = new RepairItem(repairId);
            item.setResult(result);
            mRepairAdvices.put(repairId, item);
        }
    }

    /**
     * Works like addRepairAdvice but sets the description field; an existing entry keeps its
     * result.
     */
    public void addRepairDesc(String repairId, String desc) {
        if (mRepairAdvices.containsKey(repairId)) {
            mRepairAdvices.get(repairId).setRepair(desc);
        } else {
            RepairItem item = new RepairItem(repairId);
            item.setRepair(desc);
            mRepairAdvices.put(repairId, item);
        }
    }

    public String getAdviceParasStr() {
        if (mAdvice != null) {
            return mAdvice.getAdviceExtraParasStr();
        }
        return "";
    }

    public List<String> getAdviceParas() {
        if (mAdvice != null) {
            return mAdvice.getAdviceExtraParas();
        }
        // Returns null when no advice exists, unlike the string getters, which return "".
        return null;
    }

    public String getRepairIdStr() {
        List<String> repairIdList = new ArrayList<>(DEFAULT_LIST_SIZE);
        // Ids are taken from the stored items rather than from the map keys.
        for (Map.Entry<String, RepairItem> entry : mRepairAdvices.entrySet()) {
            repairIdList.add(entry.getValue().getRepairId());
        }
        return CommonUtils.spliceStrings(repairIdList, SEMICOLON_STRING);
    }

    public String getRepairResultStr() {
        List<String> repairResultList = new ArrayList<>(DEFAULT_LIST_SIZE);
        for (Map.Entry<String, RepairItem> entry : mRepairAdvices.entrySet()) {
            repairResultList.add(entry.getValue().getResult());
        }
        return CommonUtils.spliceStrings(repairResultList, SEMICOLON_STRING);
    }

    /**
     * add advice item
     *
     * @param adviceItem object
     */
    public void addAdviceItem(AdviceItem adviceItem) {
        if (adviceItem == null) {
            Log.w(TAG, "advice item is null");
            return;
        }
        String keyId = adviceItem.getAdviceId();
        // An advice whose id matches the current one is ignored, so the earlier item and its text
        // remain; a different id replaces the current advice.
        if (mAdvice == null || !mAdvice.getAdviceId().equals(keyId)) {
            mAdvice = adviceItem;
        }
    }

    /**
     * add repair item
     *
     * @param repairItem object
     */
    public void addRepairItem(RepairItem repairItem) {
        if (repairItem == null) {
            Log.w(TAG, "addRepairItem input is null");
            return;
        }
        String keyId = repairItem.getRepairId();
        // The first item stored for a repair id wins and later ones with that id are dropped,
        // unlike addRepairAdvice, which updates the existing entry.
        if (!mRepairAdvices.containsKey(keyId)) {
            mRepairAdvices.put(keyId, repairItem);
        }
    }
}
