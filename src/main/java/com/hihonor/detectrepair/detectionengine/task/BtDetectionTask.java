/*
 * Runs the Bluetooth detection with this task as its listener, waits up to 60 000 ms for the
 * outcome, and on failure adds extra auto items to the record.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.bluetooth.BtDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * BT检测任务
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class BtDetectionTask extends AsyncDetectionTask {
    private BtDetection mDetection;

    /**
     * 构造方法,需要指定检测项Id
     *
     * @param context 上下文
     * @param taskId  检测项Id
     */
    public BtDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new BtDetection(mContext, mDetectFlag);
        mDetection.initTestBt();
        // Nothing here calls onTestComplete; the wait ends through the listener passed in or by
        // timeout.
        mDetection.startTestBt(this);
    }

    /**
     * 根据检测是否成功形成测试记录
     */
    @Override
    protected ResultRecord formDetectionRecord(boolean isDetectSucceed) {
        // 形成测试记录
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (isDetectSucceed) {
            resultRecord.setStatus(2);
        } else {
            // Three auto items are added in order: the Bluetooth failure text with 2, the remarks
            // text with 3, and the value 3 with 4.
            resultRecord.setStatus(3);
            int mStatusName = R.string.dt_remarks;
            resultRecord.addAutoItem(R.string.dt_auto_fail_bluetooth, 2);
            // 添加备注内容
            resultRecord.addAutoItem(mStatusName, 3);
            resultRecord.addAutoItem(3, 4);
        }
        return resultRecord;
    }

    @Override
    protected void finishTest() {
        // Still null when the wait ended before asyncPerformDetection created the detection.
        if (mDetection != null) {
            mDetection.finishTestBt(mContext);
        }
    }

    @Override
    protected long getWaitTime() {
        return 60 * 1000;
    }
}
