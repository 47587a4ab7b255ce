/*
 * Finds a string resource ID from its field name by reflection, trying the app's R.string first
 * and then the detection engine's R.string, and returns -1 when neither has the field.
 */
package com.hihonor.hwdetectrepair.utils;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    private static final int INVALID_RESULT_ID = -1;

    private ResourceUtils() {
    }

    /**
     * A name present in both classes resolves to the app's ID, because the engine lookup runs only
     * after this one fails.
     */
    public static int findStringRes(String key) {
        try {
            return R.string.class.getField(key).getInt(R.string.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // cannot found field
            Log.e(TAG, "cannot found field");
        }
        return findEngineStringRes(key);
    }

    private static int findEngineStringRes(String key) {
        try {
            return com.hihonor.detectrepair.detectionengine.R.string.class.getField(key).getInt(com.hihonor.detectrepair.detectionengine.R.string.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // cannot found field
            Log.e(TAG, "cannot engine found field");
        }
        return INVALID_RESULT_ID;
    }

}
