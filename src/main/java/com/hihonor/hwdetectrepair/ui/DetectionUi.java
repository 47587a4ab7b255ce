/*
 * Callback contract for a detection screen: it is told when the item records load, when one task's
 * ResultRecord changes, when detection finishes with SelfDetectResult entries, and when results
 * should be uploaded.
 */
package com.hihonor.hwdetectrepair.ui;

import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.records.DetectionRecord;

import java.util.List;

public interface DetectionUi {
    void onDetectionFinish(List<SelfDetectResult> results);
    void onItemsLoadComplete(List<DetectionRecord> records);
    void onUploadDetectionResult();
    void updateDetectionResult(String taskName, ResultRecord resultRecord);
}
