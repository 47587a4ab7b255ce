/*
 * Collects a plugin's detection output into one DetectionResult, created in the constructor and
 * returned by getDetectionResult. Each add method builds a ResultItem from ids, a level and
 * optional extras or repair ids, and appends it unless the list already holds an equal item.
 * Equality means the same fault id plus the same fault extras, so a later item that differs only
 * in suggestion or level is dropped and the first one stays. Repair items created here start with
 * an empty result string, extra text is joined with single spaces, and the two counters change by
 * read-then-write on the shared result.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.List;

/**
 * 检测结果保存类
 *
 */
public class ResultSaver {
    private static final String TAG = "ResultSaver";
    /**
     * 结果集实例
     */
    private DetectionResult mDetectionResult;

    /**
     * 空字符串
     */
    private static final String EMPTY_STRING = "";

    /**
     * 单个空格字符串
     */
    private static final String SPACE_STRING = " ";

    public ResultSaver() {
        // Each saver owns one DetectionResult for its whole life; every add and count method
        // writes into it.
        mDetectionResult = new DetectionResult();
    }

    /**
     * 设置任务名
     */
    public void setTaskName(String taskName) {
        mDetectionResult.setTaskName(taskName);
    }

    /**
     * 获取检测结果实例
     *
     * @return 检测结果实例
     */
    public DetectionResult getDetectionResult() {
        return mDetectionResult;
    }

    /**
     * 添加修复结果项。用于插件检测完成后，将检测结果保存在{@link #mDetectionResult} 实例中。
     *
     * @param faultDescriptionId 故障描述
     * @param repairSuggetionId 修复建议
     * @param level 自修复、手动修复
     * @param repairIdArray 故障对应的修复项Id
     */
    public void addRepairResultItem(String faultDescriptionId, String repairSuggetionId, int level,
        List<String> repairIdArray) {
        if (mDetectionResult == null) {
            return;
        }
        ResultItem itemProp = new ResultItem();
        itemProp.setFaultDescriptionId(faultDescriptionId);
        itemProp.setRepairSuggestionId(repairSuggetionId);
        itemProp.setLevel(level);
        // When NullUtil reports the id list as missing, the item gets no repair items; otherwise
        // each id becomes a RepairItem whose result is "".
        if (!NullUtil.isNull(repairIdArray)) {
            for (String id : repairIdArray) {
                RepairItem item = new RepairItem();
                item.setRepairId(id);
                item.setRepairResult(EMPTY_STRING);
                itemProp.getRepairItems().add(item);
            }
        }
        // contains relies on ResultItem.equals, so an item whose fault id matches an existing
        // entry with no fault extras is not added, even if its suggestion or repair ids differ.
        if (!mDetectionResult.getResultItems().contains(itemProp)) {
            mDetectionResult.getResultItems().add(itemProp);
        }
    }

    /**
     * 添加已存储完毕的ResultItem，不需要再次装载fault等信息
     *
     * @param itemProp 结果子项
     */
    public void addResultItem(ResultItem itemProp) {
        if (mDetectionResult == null) {
            return;
        }
        // The item is stored by reference, so changes made to it after adding show up in the
        // result.
        if (!mDetectionResult.getResultItems().contains(itemProp)) {
            mDetectionResult.getResultItems().add(itemProp);
        }
    }

    /**
     * 生成检测插件中的故障建议
     *
     * @param faultDescriptionId 故障id
     * @param adviceId 建议id
     * @param level 自修复、手动修复
     * @return ResultItem
     */
    public ResultItem generateFaultAdvice(String faultDescriptionId, String adviceId, int level) {
        // Builds the item without storing it; the caller can pass it to addResultItem.
        ResultItem item = new ResultItem();
        item.setLevel(level);
        item.setFaultDescriptionId(faultDescriptionId);
        item.setRepairSuggestionId(adviceId);
        return item;
    }

    /**
     * 添加检测插件中的故障建议
     *
     * @param faultDescriptionId 故障id
     * @param adviceId 建议id
     * @param level 自修复、手动修复
     */
    public void addFaultAdvice(String faultDescriptionId, String adviceId, int level) {
        if (mDetectionResult == null) {
            return;
        }
        ResultItem item = new ResultItem();
        item.setLevel(level);
        item.setFaultDescriptionId(faultDescriptionId);
        item.setRepairSuggestionId(adviceId);
        // No extras are set here, so duplicates are judged on fault id alone.
        if (!mDetectionResult.getResultItems().contains(item)) {
            mDetectionResult.getResultItems().add(item);
        }
    }

    /**
     * 添加检测插件中的故障建议，带有扩展字段
     *
     * @param faultDescriptionId 故障描述Id
     * @param adviceId 建议Id
     * @param level 自修复、手动修复
     * @param faultExtra 故障的扩展字段
     * @param adviceExtra 建议的扩展字段
     */
    public void addFaultAdviceWithFaultExtra(String faultDescriptionId, String adviceId,
        int level, List<String> faultExtra, List<String> adviceExtra) {
        if (mDetectionResult == null) {
            return;
        }
        ResultItem item = new ResultItem();
        item.setLevel(level);
        item.setFaultDescriptionId(faultDescriptionId);
        item.setRepairSuggestionId(adviceId);
        // An extras list that NullUtil reports as missing leaves the field null, which joins to ""
        // and compares like no extras at all.
        if (!NullUtil.isNull(faultExtra)) {
            item.setFaultDescriptionExtraParam(faultExtra);
        }
        if (!NullUtil.isNull(adviceExtra)) {
            item.setRepairSuggestionExtraParam(adviceExtra);
        }
        if (!mDetectionResult.getResultItems().contains(item)) {
            mDetectionResult.getResultItems().add(item);
        }
    }

    /**
     * 添加检测插件中的故障建议，带有故障扩展字段和修复项Id
     *
     * @param faultDescriptionId 故障描述Id
     * @param adviceId 建议Id
     * @param level 自修复、手动修复
     * @param faultExtra 故障的扩展字段
     * @param repairIds 修复项id
     */
    public void addFaultAdviceWithFaultExtraAndRepairId(String faultDescriptionId,
        String adviceId, int level, List<String> faultExtra, List<String> repairIds) {
        if (mDetectionResult == null) {
            return;
        }
        ResultItem item = new ResultItem();
        item.setFaultDescriptionId(faultDescriptionId);
        item.setRepairSuggestionId(adviceId);
        item.setLevel(level);
        if (!NullUtil.isNull(faultExtra)) {
            item.setFaultDescriptionExtraParam(faultExtra);
        }
        // Each id becomes a RepairItem with a "" result, as in addRepairResultItem; the ids don't
        // affect the duplicate check.
        if (!NullUtil.isNull(repairIds)) {
            for (String id : repairIds) {
                RepairItem repairItem = new RepairItem();
                repairItem.setRepairId(id);
                repairItem.setRepairResult(EMPTY_STRING);
                item.getRepairItems().add(repairItem);
            }
        }
        if (!mDetectionResult.getResultItems().contains(item)) {
            mDetectionResult.getResultItems().add(item);
        }
    }

    /**
     * 追加检测插件结果中的其他信息
     *
     * @param extra 额外的字符串信息
     */
    public void amendExtraString(String extra) {
        // Nothing changes when extra is null or empty.
        if (mDetectionResult == null || TextUtils.isEmpty(extra)) {
            Log.e(TAG, "can't amend extra, null parameters!");
            return;
        }
        String str = mDetectionResult.getExtraString();
        // Appends with one space: an existing "a" plus "b" gives "a b"; an empty or null existing
        // string is replaced by extra alone.
        if (!TextUtils.isEmpty(str)) {
            str += SPACE_STRING + extra;
        } else {
            str = extra;
        }
        mDetectionResult.setExtraString(str);
    }

    /**
     * 添加图表
     *
     * @param charts 图表实例
     */
    public void addChart(IxmlNodeData charts) {
        // Appends the chart as given, with no duplicate or null check.
        mDetectionResult.getDetectionCharts().add(charts);
    }

    /**
     * 失败数量自增加1
     */
    public void failedCountPlusOne() {
        // Only the failure count moves; a failed test that should also count as a test needs
        // totalTestCountPlusOne too.
        int num = mDetectionResult.getFailTimes();
        mDetectionResult.setFailTimes(num + 1);
    }

    /**
     * 测试次数自增加1
     */
    public void totalTestCountPlusOne() {
        int num = mDetectionResult.getTestTimes();
        mDetectionResult.setTestTimes(num + 1);
    }

    /**
     * 设置失败次数
     *
     * @param failTimes 失败次数
     */
    public void setFailTimes(int failTimes) {
        // Overwrites the counter, replacing any increments made so far.
        mDetectionResult.setFailTimes(failTimes);
    }

    /**
     * 设置测试次数
     *
     * @param testTimes 测试次数
     */
    public void setTestTimes(int testTimes) {
        mDetectionResult.setTestTimes(testTimes);
    }
}
