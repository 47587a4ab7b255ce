/*
 * Eager singleton that forwards each setup call to two separate ParametersUtils classes, one in
 * commonbase and one in commonlibrary, so both are initialized from the same Context.
 */
package com.hihonor.hwdetectrepair.taskmanageradapter;

import android.content.Context;

/**
 * 参数保存工具类
 *
 */
public class ParametersUtils {
    private static ParametersUtils sInstance = new ParametersUtils();

    private ParametersUtils() {
    }

    public static ParametersUtils getInstance() {
        return sInstance;
    }

    public void initLogFileDir(Context context) {
        // The delegates run in this order; if the first one throws, the second is not reached.
        com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils.initLogFileDir(context);
        com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils.initLogFileDir(context);
    }
    
    public void loadSharedPreferences(Context context) {
        com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils.loadSharedPreferences(context);
        com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils.loadSharedPreferences(context);
    }
}
