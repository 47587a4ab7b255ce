/*
 * Serializable result of one detection task: its name, status, test and fail counts, extra text,
 * result items, fault-tree results and chart data. saveFaultTreeResultItems turns the fault-tree
 * root causes into result items. Equality and hashing use only the task name.
 */
package com.hihonor.diagnosis.pluginsdk;

import com.hihonor.faulttreeengine.FaultTreeResult;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 检测结果
 */
public class DetectionResult implements Serializable {
    private static final int INIT_CAPACITY = 8;

    /**
     * Starts as an empty string, not null, because equals calls equals on it directly.
     */
    private String mTaskName = "";
    private String mStatus = "";
    private int mTestTimes = 0;
    private int mFailTimes = 0;
    private String mExtraString = "";
    /**
     * Getters return these list objects and setters store the list they are given, so a caller's
     * changes show up in this result.
     */
    private List<ResultItem> mResultItems = new ArrayList<>(INIT_CAPACITY);
    private List<FaultTreeResult> mFaultTreeResults = new ArrayList<>(INIT_CAPACITY);
    private boolean mIsShowFaultTreeDetails;
    private List<IxmlNodeData> mDetectionCharts = new ArrayList<>(INIT_CAPACITY);

    public String getTaskName() {
        return mTaskName;
    }

    public void setTaskName(String taskName) {
        this.mTaskName = taskName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public int getTestTimes() {
        return mTestTimes;
    }

    public void setTestTimes(int testTimes) {
        this.mTestTimes = testTimes;
    }

    public int getFailTimes() {
        return mFailTimes;
    }

    public void setFailTimes(int failTimes) {
        this.mFailTimes = failTimes;
    }

    public String getExtraString() {
        return mExtraString;
    }

    public void setExtraString(String extraString) {
        this.mExtraString = extraString;
    }

    public List<ResultItem> getResultItems() {
        return mResultItems;
    }

    public void setResultItems(List<ResultItem> resultItems) {
        this.mResultItems = resultItems;
    }

    public List<FaultTreeResult> getFaultTreeResults() {
        return mFaultTreeResults;
    }

    public void setFaultTreeResults(List<FaultTreeResult> faultTreeResults) {
        this.mFaultTreeResults = faultTreeResults;
    }

    public void setIsShowFaultTreeDetails(boolean isShowFaultTreeDetails) {
        this.mIsShowFaultTreeDetails = isShowFaultTreeDetails;
    }

    public boolean isShowFaultTreeDetails() {
        return mIsShowFaultTreeDetails;
    }

    /**
     * 获取关联ixml的数据
     *
     * @return 关联ixml的数据
     */
    public List<IxmlNodeData> getDetectionCharts() {
        return mDetectionCharts;
    }

    /**
     * 保存fault tree resultItems
     */
    public void saveFaultTreeResultItems() {
        // Example: one root cause with suggestions [s1, s2] and repairs [r1, r2] gives one
        // LVL_INFO item with that fault id, suggestion s1, and two RepairItems for r1 and r2.
        List<FaultTreeResult> faultTreeResultList = getFaultTreeResults();
        if (NullUtil.isNull(faultTreeResultList)) {
            return;
        }
        // Each root cause of each fault-tree result becomes one ResultItem; the root cause list is
        // iterated unchecked, so it must not be null.
        for (FaultTreeResult faultTreeResult : faultTreeResultList) {
            List<FaultTreeResult.RootCauseResult> rootCauseResults = faultTreeResult.getRootCauseResultList();
            for (FaultTreeResult.RootCauseResult rootCauseResultItem : rootCauseResults) {
                ResultItem resultItem = new ResultItem();
                resultItem.setLevel(com.hihonor.diagnosis.pluginsdk.Constants.LVL_INFO);
                resultItem.setFaultDescriptionId(rootCauseResultItem.getFaultId());
                List<String> repairSuggestionIdList = rootCauseResultItem.getSuggestionIds();
                if (!NullUtil.isNull(repairSuggestionIdList)) {
                    // 取一条即可，取list第一条
                    resultItem.setRepairSuggestionId(repairSuggestionIdList.get(0));
                }
                // Whether an item is already present is decided by ResultItem's equals.
                if (!getResultItems().contains(resultItem)) {
                    // 避免重复添加相同的条目
                    getResultItems().add(resultItem);
                }
                List<String> repairIdList = rootCauseResultItem.getRepairIds();
                if (NullUtil.isNull(repairIdList)) {
                    continue;
                }
                // When the item was added above, the list holds this same object, so these repair
                // items appear in the list as well.
                for (String repairId : repairIdList) {
                    RepairItem repairItem = new RepairItem();
                    repairItem.setRepairId(repairId);
                    resultItem.getRepairItems().add(repairItem);
                }
            }
        }
    }

    public void setDetectionCharts(List<IxmlNodeData> ixmlDatas) {
        this.mDetectionCharts = ixmlDatas;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals a plain DetectionResult.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof DetectionResult)) {
            return false;
        }
        DetectionResult detectionResult = (DetectionResult) obj;
        // Only the task names are compared; status, counts and items are ignored.
        return this.mTaskName.equals(detectionResult.mTaskName);
    }

    @Override
    public int hashCode() {
        // Hashes the task name alone, in line with equals.
        return Objects.hash(mTaskName);
    }
}
