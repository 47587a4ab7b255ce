package com.hihonor.hwdetectrepair.fielddiagnosis.ui;

import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * The field detection screen as the presenter sees it.
 */
public interface FieldDetectViewInterface {
    /**
     * The detection items are loaded.
     *
     * @param items the items to show and run
     */
    void onItemsLoadComplete(List<FieldDetectionItem> items);

    /**
     * An automatic item began (result null) or ended.
     *
     * @param taskId detection name
     * @param resultRecord result, null when the item just began
     */
    void updateDetectionResult(String taskId, ResultRecord resultRecord);

    /**
     * The running automatic item is complete; the next one may start.
     */
    void onItemDetectComplete();

    /**
     * Every item has run.
     */
    void onBackStageDetectionFinished();

    /**
     * The log collection step changed state.
     *
     * @param detectName name of the log step
     * @param state item state
     */
    void updateLatDection(String detectName, int state);

    /**
     * An item changed state.
     *
     * @param detectName detection name
     * @param state item state
     */
    void updateDetectItem(String detectName, int state);

    /**
     * Sends a message to the connected PC.
     *
     * @param code transact code
     * @param message message text
     */
    void safeDetectTransaction2Pc(int code, String message);
}
