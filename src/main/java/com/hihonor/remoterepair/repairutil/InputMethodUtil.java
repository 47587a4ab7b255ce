/*
 * Reads and writes the system's default input method setting and works out which package
 * input-method repairs should target. An input method id is stored as "package/service", and its
 * package is the part before the first slash. A static flag decides whether getTargetPackage
 * returns the package of the region default or of the currently active method. initInputMethodFlag
 * sets that flag from the repair list, and setDefaultMethodSelected sets it directly.
 * initInputMethodFlag must therefore run before initInputMethodRepairData, or the update and clear
 * items are bound using a stale flag.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.provider.Settings;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 输入法工具类
 */
public class InputMethodUtil {
    private static final String TAG = "InputMethodUtil";

    private static final String EMPTY = "";

    // 表示中国大陆地区的字符串
    private static final String REGION_CN = "CN";

    // 默认拼音输入法
    private static final String DEFAULT_INPUTMETHOD_CHINA =
        "com.baidu.input_hihonor/com.baidu.input_huawei.ImeService";

    // 默认国际化输入法
    private static final String DEFAULT_INPUTMETHOD_OVERSEA =
        "com.touchtype.swiftkey/com.touchtype.KeyboardService";

    // 安全值
    private static final int SECURE_IME_ON = 1;

    private static final int MAP_SIZE = 1;

    private static final String SPLIT = "/";

    // 表示安全输入法数据库中的指定键值
    private static final String SECURE_DB_SWITHER = "secure_keyboard";

    // 地区信息
    private static final String SYSTEM_PROPERTIES_REGION = "ro.product.locale.region";

    /**
     * Process-wide flag read by getTargetPackage. True means repairs target the region default
     * input method instead of the current one. It keeps its value between calls until something
     * resets it.
     */
    private static boolean sDefaultMethodSelected = false;

    /**
     * get current input method
     *
     * @param context context
     * @return current input method
     */
    public static String getCurrentInputMethod(Context context) {
        if (context == null) {
            return "";
        }
        // Returns whatever the secure setting holds, which is null when the setting is unset.
        // getInputMethodPackage turns a null or empty value into an empty Optional.
        return Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    /**
     * get current input method package name
     *
     * @param context context
     * @return current input method package name
     */
    public static Optional<String> getCurrentInputMethodPackage(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        return getInputMethodPackage(getCurrentInputMethod(context));
    }

    /**
     * get default input method
     *
     * @return default input method
     */
    public static String getDefaultInputMethod() {
        // A region property of "CN", in any case, selects the China default. Any other value,
        // including an unset property read as the empty default, selects the overseas default.
        return REGION_CN.equalsIgnoreCase(SystemPropertiesEx.get(
            SYSTEM_PROPERTIES_REGION, EMPTY))
            ? DEFAULT_INPUTMETHOD_CHINA
            : DEFAULT_INPUTMETHOD_OVERSEA;
    }

    /**
     * get default input method package name
     *
     * @return default input method package name
     */
    public static Optional<String> getDefaultInputMethodPackage() {
        return getInputMethodPackage(getDefaultInputMethod());
    }

    private static Optional<String> getInputMethodPackage(String curInputMethod) {
        if (NullUtil.isNull(curInputMethod)) {
            return Optional.empty();
        }
        String packageName = curInputMethod;
        // Keeps only the part before the first slash; for example, "pkg.a/pkg.a.Svc" gives
        // "pkg.a". An id without a slash is taken as the package itself.
        if (curInputMethod.contains(SPLIT)) {
            packageName = curInputMethod.split(SPLIT)[0];
        }
        Log.i(TAG, "getInputMethodPackage: " + packageName);
        return Optional.ofNullable(packageName);
    }

    /**
     * Turn on the secure input method
     *
     * @param context context
     */
    public static void switchToSecureInputMethod(Context context) {
        if (context == null) {
            return;
        }
        // Writes the on value to the secure keyboard key in secure settings. Writing secure
        // settings requires the app to hold the system permission for it.
        Settings.Secure.putInt(context.getContentResolver(), SECURE_DB_SWITHER,
            SECURE_IME_ON);
    }

    /**
     * set default input method
     *
     * @param context conetxt
     */
    public static void setDefaultInputMethod(Context context) {
        if (context == null) {
            return;
        }
        // Overwrites the active input method with the region default from getDefaultInputMethod.
        // Nothing here checks whether that method is installed.
        Settings.Secure.putString(context.getContentResolver(),
            Settings.Secure.DEFAULT_INPUT_METHOD,
            getDefaultInputMethod());
    }

    /**
     * init InputMethodFlag
     *
     * @param repairList repair list
     */
    public static void initInputMethodFlag(List<RemoteRepairData> repairList) {
        // Resets the flag first, so a null list, or a list without the default-input-method type,
        // leaves it false instead of keeping an earlier run's value.
        sDefaultMethodSelected = false;
        if (repairList == null) {
            return;
        }
        for (RemoteRepairData data : repairList) {
            // One default-method item is enough; the loop stops at the first match.
            if (data.getType() == RemoteRepairData.TYPE_REPAIR_INPUT_METHOD_DEFAULT) {
                sDefaultMethodSelected = true;
                break;
            }
        }
    }

    /**
     * init InputMethod RepairData
     *
     * @param context context
     * @param allRepairDatas all repair list
     */
    public static void initInputMethodRepairData(Context context,
                                                 List<RemoteRepairData> allRepairDatas) {
        if (context == null || allRepairDatas == null) {
            return;
        }
        for (RemoteRepairData data : allRepairDatas) {
            int repairType = data.getType();
            // Only update and clear items are rebound. Other repair types in the list are left
            // unchanged.
            if (repairType == RemoteRepairData.TYPE_REPAIR_INPUT_METHOD_UPDATE
                    || repairType == RemoteRepairData.TYPE_REPAIR_INPUT_METHOD_CLEAR) {
                // When no target package is found, for example when no current input method is
                // set, the item keeps its previous associations.
                getTargetPackage(context).ifPresent(packageName -> {
                    // The same one-element list is used for both the associated items and the
                    // sub-items, and the map marks that single package true. Each update or clear
                    // item therefore points only at the target package.
                    List<String> target = Arrays.asList(packageName);
                    // 当前输入法和待修复项一一对应
                    Map<String, Boolean> newAssociatedItemsMap = new HashMap<>(MAP_SIZE);
                    newAssociatedItemsMap.put(packageName, true);
                    data.setAssociatedItems(target);
                    data.setAssociatedSubItems(target);
                    data.setNewAssociatedItems(newAssociatedItemsMap);
                });
            }
        }
    }

    /**
     * get target package
     *
     * @param context context
     * @return target package name
     */
    public static Optional<String> getTargetPackage(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        Log.i(TAG, "sDefaultMethodSelected: " + sDefaultMethodSelected);
        if (sDefaultMethodSelected) {
            return getDefaultInputMethodPackage();
        } else {
            return getCurrentInputMethodPackage(context);
        }
    }

    /**
     * set default method selected
     *
     * @param flag defualt flag
     */
    public static void setDefaultMethodSelected(boolean flag) {
        // Lets callers override the flag directly. The next getTargetPackage call reads the new
        // value, and the next initInputMethodFlag call resets it.
        InputMethodUtil.sDefaultMethodSelected = flag;
    }
}
