/*
 * Counts how many of a repair task's associated packages resolve to an installed app label, and
 * cuts process-style names down to their package part.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import java.util.List;

/**
 * 应用相关辅助类
 **/
public class AssociatedAppUtil {
    private static final String TAG = "AssociatedAppUtil";

    private AssociatedAppUtil() {
    }

    /**
     * 过滤应用关联项处理
     *
     * @param context 上下文环境
     * @param repairData 任务
     * @return RUN_RESULT_NO_ASSOCIATED 无应用或者应用不支持，RUN_RESULT_CLOSE_APP任务需要关闭当前应用的魂环
     **/
    public static int filterForApp(Context context, RemoteRepairData repairData) {
        if (null == context) {
            return 0;
        }
        List<String> appList = repairData.getAssociatedItems();
        if (NullUtil.isNull(appList)) {
            return 0;
        }
        // A package counts when its label lacks the "unsupport" prefix that getApplicationName
        // returns for unknown packages. For example, two items with one installed gives 1, so the
        // method returns 2.
        int result = 0;
        for (String appName : appList) {
            if (!AppInstalledSingle.getInstance()
                    .getApplicationName(context, appName)
                    .startsWith("unsupport")) {
                result++;
            }
        }
        // Only two codes are produced: 0 for a null context, an empty list or no resolvable
        // package, and 2 otherwise.
        if (result == 0) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * 根据输入判定包名，如果包含“:”则需要对"："前面的字符串几何需要处理
     *
     * @param name 输入数据
     * @return 获取包名
     */
    public static String getPackageName(String name) {
        try {
            if (name != null && name.contains(":")) {
                String[] packageArray = name.split(":");
                // For "com.example.app:remote" this yields "com.example.app". For ":" alone, split
                // returns an empty array, so the input is returned unchanged.
                if (packageArray.length > 0) {
                    return packageArray[0];
                }
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "IllegalArgumentException");
        }
        catch (StringIndexOutOfBoundsException ex) {
            Log.e(TAG, "StringIndexOutOfBoundsException");
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException");
        }
        return name;
    }
}
