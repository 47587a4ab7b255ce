/*
 * Runs the automatic microphone detection synchronously, skipping tablets and any run that finds
 * the shared static lock already held, and maps the detection's return code to a record status.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.AutoAudioDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 完全自动的话筒检测
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class AudioDetectionTask extends DetectionTask {
    private static final String TAG = "AudioDetectionTask";

    /**
     * Fair lock shared by all instances so that only one microphone detection runs at a time.
     */
    private static ReentrantLock sReenTrantLock = new ReentrantLock(true);
    private AutoAudioDetection mDetection;
    /**
     * Holds the constructor's context for startDetection, alongside the inherited one.
     */
    private Context mContext;

    public AudioDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mContext = context;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        if (PlatformUtils.isTablet()) {
            record.setStatus(-1);
            return record;
        }
        // A busy lock yields status -1 at once instead of waiting for the other run to end.
        if (sReenTrantLock == null || sReenTrantLock.isLocked()) {
            Log.w(TAG, "AutoAudioDetection perform ignore");
            record.setStatus(-1);
            return record;
        }
        sReenTrantLock.lock();
        mDetection = new AutoAudioDetection();
        int ret = mDetection.startDetection(mContext);
        // 0 gives status 2, -1 passes through as -1, and any other code gives 3.
        if (ret == 0) {
            record.setStatus(2);
        } else if (ret == -1) {
            record.setStatus(-1);
        } else {
            record.setStatus(3);
        }
        sReenTrantLock.unlock();
        return record;
    }
}
