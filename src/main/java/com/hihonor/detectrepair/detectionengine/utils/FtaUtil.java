/*
 * Turns the FaultLevel field of a detection result's user-defined JSON into a numeric level: 0 for
 * Info, 1 for Error, 2 otherwise. It then maps that level to a result code, 0 or 1 passed through
 * and -3 for anything else.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FtaUtil class
 *
 */
public class FtaUtil {
    private static final String TAG = "FtaUtil";

    private static final String VALUE_ERROR = "Error";

    private static final String VALUE_INFO = "Info";

    private static final String KEY_FAULT_LEVEL = "FaultLevel";

    // Utility class
    private FtaUtil() {
    }

    /**
     * 获取错误级别
     *
     * @param detectionResult DetectionNormalResult
     * @return Level
     */
    public static int getFtaLevel(DetectionNormalResult detectionResult) {
        // Level 2 is returned for every fallback: empty user data, no FaultLevel key, an
        // unrecognised value or invalid JSON. For example, {"FaultLevel":"ERROR"} gives 1.
        int errorLevel = 2;
        if (NullUtil.isNull(detectionResult.getUserDefined())) {
            return errorLevel;
        }
        try {
            JSONObject object = new JSONObject(detectionResult.getUserDefined());
            if (!object.has(KEY_FAULT_LEVEL)) {
                return errorLevel;
            }
            String level = object.getString(KEY_FAULT_LEVEL);
            if (level == null) {
                return errorLevel;
            }
            if (VALUE_ERROR.equalsIgnoreCase(level)) {
                errorLevel = 1;
            } else if (VALUE_INFO.equalsIgnoreCase(level)) {
                errorLevel = 0;
            }
            return errorLevel;
        } catch (JSONException e) {
            Log.e(TAG, "json Info error! " + e.toString());
        }
        return 2;
    }

    /**
     * 获取Result
     *
     * @param errorLevel Error Level
     * @return Result
     */
    public static int getFtaResult(int errorLevel) {
        // Only levels 0 and 1 pass through unchanged; level 2 or any other value gives -3.
        int result = -3;
        if (errorLevel == 1) {
            result = 1;
        } else if (errorLevel == 0) {
            result = 0;
        }
        return result;
    }
}
