/*
 * Represents one fault found by a detection: its fault-description id and content, the suggested
 * repair's id and content, optional extra-parameter lists for each, the repair items linked to the
 * fault, and a level. Four string methods join a list with a separator the caller chooses, for
 * flat output. Equality and hashing use only the fault-description id and the fault extras joined
 * with ";", which lets ResultSaver skip duplicates; suggestion, level and repair items play no
 * part in that.
 */
package com.hihonor.diagnosis.pluginsdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 检测结果中的子节点
 *
 */
public class ResultItem implements Serializable {
    /**
     * 故障描述id
     */
    private String mFaultDescriptionId;

    /**
     * 故障描述content
     */
    private String mFaultContent;

    /**
     * 故障描述结果对应的扩展字符串
     */
    private List<String> mFaultDescriptionExtraParams;

    /**
     * 修复建议Id
     */
    private String mRepairSuggestionId;

    /**
     * 修复建议content
     */
    private String mRepairSuggestionContent;

    /**
     * 修复建议结果对应的扩展字符串
     */
    private List<String> mRepairSuggestionExtraParams;

    /**
     * 故障所对应的修复项
     */
    private List<RepairItem> mRepairItems;

    /**
     * 故障修复方式
     */
    private int mLevel;

    /**
     * 默认字符串长度
     */
    private static final int DEFAULT_STR_LEN = 20;

    /**
     * The two extra-parameter lists stay null until set, unlike the string fields and the
     * repair-item list, so callers of their raw getters must handle null.
     */
    public ResultItem() {
        this.mFaultDescriptionId = "";
        this.mFaultContent = "";
        this.mRepairSuggestionId = "";
        this.mRepairSuggestionContent = "";
        this.mRepairItems = new ArrayList<>(0);
        mLevel = 0;
    }

    public String getFaultDescriptionId() {
        return mFaultDescriptionId;
    }

    public void setFaultDescriptionId(String faultDescriptionId) {
        this.mFaultDescriptionId = faultDescriptionId;
    }

    public String getRepairSuggestionId() {
        return mRepairSuggestionId;
    }

    public void setRepairSuggestionId(String repairSuggestionId) {
        this.mRepairSuggestionId = repairSuggestionId;
    }

    public List<RepairItem> getRepairItems() {
        return mRepairItems;
    }

    /**
     * 获取故障对应的修复项Id字符串
     *
     */
    public String getRepairItemIdStr(String separator) {
        // Joins each item's repair id, with the separator only between entries: ids a, b and c
        // with "," give "a,b,c". A null or empty list gives "".
        if (mRepairItems == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(DEFAULT_STR_LEN);
        int size = mRepairItems.size();
        for (int index = 0; index < size; index++) {
            builder.append(mRepairItems.get(index).getRepairId());
            if (index < size - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * 获取故障对应的修复建议扩展字段
     *
     */
    public String getRepairSuggestionExtraParamStr(String separator) {
        // Same join as getRepairItemIdStr; a null or empty list returns "" at once.
        if (mRepairSuggestionExtraParams == null || mRepairSuggestionExtraParams.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(DEFAULT_STR_LEN);
        int size = mRepairSuggestionExtraParams.size();
        for (int index = 0; index < size; index++) {
            builder.append(mRepairSuggestionExtraParams.get(index));
            if (index < size - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * 获取故障对应的故障描述扩展字段
     *
     */
    public String getFaultDescriptionExtraParamStr(String separator) {
        if (mFaultDescriptionExtraParams == null || mFaultDescriptionExtraParams.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(DEFAULT_STR_LEN);
        int size = mFaultDescriptionExtraParams.size();
        for (int index = 0; index < size; index++) {
            builder.append(mFaultDescriptionExtraParams.get(index));
            if (index < size - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * 获取故障对应的修复项状态值字符串
     *
     * @return 故障对应的修复项状态
     */
    public String getRepairItemResultStr(String separator) {
        // Joins each repair item's result the same way; items built by ResultSaver carry "" as
        // their result, so two of them joined with ";" give ";".
        if (mRepairItems == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(DEFAULT_STR_LEN);
        int size = mRepairItems.size();
        for (int index = 0; index < size; index++) {
            builder.append(mRepairItems.get(index).getRepairResult());
            if (index < size - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * Stores the list by reference; passing null makes both repair-item join methods return "".
     */
    public void setRepairItems(List<RepairItem> repaireItems) {
        this.mRepairItems = repaireItems;
    }

    public String getFaultContent() {
        return mFaultContent;
    }

    public void setFaultContent(String faultContent) {
        this.mFaultContent = faultContent;
    }

    public List<String> getFaultDescriptionExtraParam() {
        return mFaultDescriptionExtraParams;
    }

    public void setFaultDescriptionExtraParam(List<String> faultDescriptionExtraParams) {
        this.mFaultDescriptionExtraParams = faultDescriptionExtraParams;
    }

    public String getRepairSuggestionContent() {
        return mRepairSuggestionContent;
    }

    public void setRepairSuggestionContent(String repairSuggestionContent) {
        this.mRepairSuggestionContent = repairSuggestionContent;
    }

    public List<String> getRepairSuggestionExtraParam() {
        return mRepairSuggestionExtraParams;
    }

    public void setRepairSuggestionExtraParam(List<String> repairSuggestionExtraParams) {
        this.mRepairSuggestionExtraParams = repairSuggestionExtraParams;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof ResultItem)) {
            return false;
        }
        ResultItem other = (ResultItem) obj;
        // Items are equal when their fault ids match and their fault extras join to the same ";"
        // string; a null extras list and an empty one both give "", so they compare equal.
        return this.mFaultDescriptionId.equals(other.mFaultDescriptionId)
            && getFaultDescriptionExtraParamStr(";")
            .equals(other.getFaultDescriptionExtraParamStr(";"));
    }

    @Override
    public int hashCode() {
        // Built from the same two values that equals compares, which keeps hashCode consistent
        // with equals.
        return Objects.hash(mFaultDescriptionId, getFaultDescriptionExtraParamStr(";"));
    }
}
