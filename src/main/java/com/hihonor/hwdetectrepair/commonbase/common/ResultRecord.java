package com.hihonor.hwdetectrepair.commonbase.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recording the detection item result
 *
 */

public class ResultRecord {
    /**
     * Status values stored by setStatus; STAT_UNDETECT below is the only negative one.
     */
    public static final int STAT_IDLE = 0;
    public static final int STAT_DETECTING = 1;
    public static final int STAT_SUCCEED = 2;
    public static final int STAT_FAILED = 3;
    public static final int STAT_UNCOMPLETED = 4;
    public static final int STAT_UNSUPPORT = 5;
    /**
     * INDEX_ADVICE and INDEX_SUB_ADVICE are keys for addItem and getItem.
     */
    public static final int INDEX_ADVICE = 2;
    public static final int INDEX_SUB_ADVICE = 3;
    public static final int FORMAT_COUNT_0 = 0;
    public static final int FORMAT_COUNT_2 = 2;
    public static final int FORMAT_COUNT_3 = 3;
    public static final int FORMAT_COUNT_4 = 4;
    public static final int INDEX_OF_PARAMS_1 = 1;
    public static final int INDEX_OF_PARAMS_2 = 2;
    public static final int INDEX_OF_PARAMS_3 = 3;
    public static final int INDEX_OF_PARAMS_4 = 4;
    public static final int INDEX_FORMAT_COUNT = 4;
    private static final int ADVICES_MAP_SIZE = 10;
    public static final int STAT_UNDETECT = -1;
    /**
     * Both advice maps are keyed by index, so a second add with the same index replaces the
     * earlier entry.
     */
    private Map<Integer, Integer> mAutoAdvices = new HashMap<>(ADVICES_MAP_SIZE);
    private Map<Integer, String> mAdvices = new HashMap<>(ADVICES_MAP_SIZE);
    /**
     * Grows with every setRepairItems call and is never cleared here.
     */
    private List<String> mRepairItems = new ArrayList<>();
    private String mContent;
    private String mTaskName;
    private String mFaultId;
    private String mRepairId;
    private int mStatus;

    public ResultRecord() {
    }

    /**
     * Construction method
     *
     * @param item fault item index name
     */
    public ResultRecord(String item) {
        this.mTaskName = item;
    }

    /**
     * Set status
     *
     * @param status the status
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * Get status
     *
     * @return the status
     */
    public int getStatus() {
        return this.mStatus;
    }

    /**
     * Set fault
     *
     * @param faultId the fault id
     */
    public void setFaultId(String faultId) {
        this.mFaultId = faultId;
    }

    /**
     * Get fault
     *
     * @return the fault id
     */
    public String getFaultId() {
        return this.mFaultId;
    }

    /**
     * Set to repair
     *
     * @param repairId the repair id
     */
    public void setRepairId(String repairId) {
        this.mRepairId = repairId;
    }

    /**
     * Get to repair
     *
     * @return the repair id
     */
    public String getRepairId() {
        return this.mRepairId;
    }

    /**
     * Set repairItems
     *
     * @param item the items
     */
    public void setRepairItems(String item) {
        // Appends rather than replaces, so calling it twice with the same item stores a duplicate.
        mRepairItems.add(item);
    }

    /**
     * Get repairItems
     *
     * @return the repair items
     */
    public List<String> getRepairItems() {
        // Returns the live list, so changes made by callers show up in this record.
        return this.mRepairItems;
    }

    /**
     * Get mAdvices
     *
     * @return mAdvices
     */
    public Map<Integer, String> getmAdvices() {
        // Returns the live map, not a copy.
        return this.mAdvices;
    }

    /**
     * Set mContent
     *
     * @param content the content
     */
    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * Get mContent
     *
     * @return the content
     */
    public String getContent() {
        return this.mContent;
    }

    /**
     * Add an advice item
     *
     * @param item the item
     * @param index the index
     */
    public void addItem(String item, int index) {
        mAdvices.put(index, item);
    }

    /**
     * Get an advice item
     *
     * @param index the index
     * @return the item
     */
    public String getItem(int index) {
        // A missing index yields an empty string, never null.
        if (mAdvices.containsKey(index)) {
            return mAdvices.get(index);
        }
        return "";
    }

    /**
     * Get mAutoAdvices
     *
     * @return the mAutoAdvices
     */
    public Map<Integer, Integer> getmAutoAdvices() {
        return this.mAutoAdvices;
    }

    /**
     * Add an auto advice item
     *
     * @param autoItem the autoItem
     * @param index the index
     */
    public void addAutoItem(int autoItem, int index) {
        mAutoAdvices.put(index, autoItem);
    }

    @Override
    public String toString() {
        // Only the name and status are printed; advices, content and ids are left out.
        StringBuffer buf = new StringBuffer();
        buf.append("mName").append(" : ").append(mTaskName).append(", ");
        buf.append("mStatus").append(" : ").append(mStatus).append(", ");
        return buf.toString();
    }
}
