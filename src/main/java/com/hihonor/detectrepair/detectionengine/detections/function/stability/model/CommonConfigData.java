/*
 * Holds one configuration entry: the alarm ids it covers and a base time parsed from text. The
 * base time falls back to 50 when NullUtil reports the text as null or it is not an integer.
 * RuleDataUtils reads the ids and copies the base time into each tolerance record it builds.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * 故障参数配置信息
 *
 */
public class CommonConfigData {
    private static final int DEFAULT_BASE_TIME = 50;
    private static final String TAG = "CommonConfigData";
    private String[] mConfigIds;
    private int mBaseTime;

    public CommonConfigData(String[] configName, String baseTime) {
        this.mConfigIds = configName;
        if (NullUtil.isNull(baseTime)) {
            mBaseTime = DEFAULT_BASE_TIME;
        } else {
            try {
                mBaseTime = Integer.parseInt(baseTime);
            } catch (NumberFormatException e) {
                mBaseTime = DEFAULT_BASE_TIME;
                Log.e(TAG, "NumberFormatException");
            }
        }
    }

    public String[] getConfigId() {
        return mConfigIds;
    }

    public int getmBaseTime() {
        return mBaseTime;
    }
}
