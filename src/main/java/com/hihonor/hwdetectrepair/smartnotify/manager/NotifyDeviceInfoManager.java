/*
 * Decides whether background smart-detection notifications apply to this device by matching a
 * NotifyDeviceInfo configuration against device details read once when the single instance is
 * created. isNotifyEnableForDevice runs three checks joined by AND. Device type and product each
 * need an exact match in a '|'-separated list. The system version must satisfy at least one
 * '|'-separated "op:value" item, compared as doubles. An empty list string passes everything,
 * while a null one fails.
 */
package com.hihonor.hwdetectrepair.smartnotify.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.connection.DeviceVersionInfo;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;

/**
 * 判断后台智能检测的通知是否启用
 */
public class NotifyDeviceInfoManager {
    private static final String TAG = "NotifyDeviceInfoManager";
    /**
     * String.split takes a regex, so the pipe must be escaped; a bare "|" would split between
     * every character.
     */
    private static final String SPLITOR = "\\|";
    /**
     * Each version item is an operator, a colon and a number, e.g. "ge:MagicUI4.0".
     */
    private static final String EXPRESS_SPLITOR = ":";
    private static final String EQUAL = "eq"; // equal。等于
    private static final String NOT_EQUAL = "ne"; // not equal, 不等于
    private static final String LESS_EQUAL = "le"; // less or equal. 小于等于
    private static final String GREATER_EQUAL = "ge";//greater or equal 大于或者等于
    private static final String LESS = "lt"; // less than 小于
    private static final String GREATER = "gt"; // greater than 大于
    private static final String EMUI_STR = "MagicUI";
    private static NotifyDeviceInfoManager sNotifyDeviceInfoManager;// 本类唯一实例
    // 设备信息类
    private DeviceVersionInfo mDeviceVersionInfo = null;

    private NotifyDeviceInfoManager(Context context) {
        // Device details are captured once, so later getInstance calls with another Context reuse
        // these same values.
        this.mDeviceVersionInfo = DeviceVersionInfo.getInstance(context);
    }

    /**
     * 获取一个NotifyDeviceInfoManager实例
     *
     * @param context 本应用Context
     * @return 获取一个NotifyDeviceInfoManager实例
     */
    public static NotifyDeviceInfoManager getInstance(@NonNull Context context) {
        // The class lock ensures only one instance is created even when threads call this at the
        // same time.
        synchronized (NotifyDeviceInfoManager.class) {
            if (sNotifyDeviceInfoManager == null) {
                sNotifyDeviceInfoManager = new NotifyDeviceInfoManager(context);
            }
            return sNotifyDeviceInfoManager;
        }
    }

    /**
     * 判断本设备对象是否能够设置智能检测通知
     *
     * @param notifyDeviceInfo 通知信息对象
     * @return 是否启用
     */
    public boolean isNotifyEnableForDevice(NotifyDeviceInfo notifyDeviceInfo) {
        if (notifyDeviceInfo == null) {
            return false;
        }
        // Evaluation stops at the first failing check. Example: type "phone|tablet", product "",
        // version "ge:MagicUI4.0" on a tablet at 5.0 gives true.
        return isConfigEnable(mDeviceVersionInfo.getDeviceType(),
                notifyDeviceInfo.getDeviceType())
                && isConfigEnable(mDeviceVersionInfo.getSimpleProductInfo(),
                notifyDeviceInfo.getProductionInfo())
                && isEmuiVersionEnable(mDeviceVersionInfo.getEmuiVersion(),
                notifyDeviceInfo.getEmuiVersion());
    }

    /**
     * 判断是否满足emui的通知条件
     *
     * @param notEmuiVer 当前机型的emui版本信息
     * @param emuiConfig emui版本范围配置字符串
     * @return 是满足emui的通知条件。
     */
    private boolean isEmuiVersionEnable(String notEmuiVer, String emuiConfig) {
        boolean result = false;
        // Unlike the empty config, a null config or a null device version fails outright.
        if (notEmuiVer == null) {
            return result;
        } else if (emuiConfig == null) {
            return result;
        } else if ("".equals(emuiConfig)) {
            // 如果配置为空，表示支持所有emui
            result = true;
            return result;
        }
        String[] emuiItems = emuiConfig.split(SPLITOR);
        // Items are OR-ed and the loop stops at the first match; with
        // "lt:MagicUI3.0|ge:MagicUI5.0" a device at 4.0 fails both and gets false.
        for (String emuiExpress : emuiItems) {
            if (emuiExpress == null) {
                continue;
            }
            if (parseEmuiExpress(notEmuiVer, emuiExpress)) {
                // 在某个emui版本范围内，则返回 true
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 分析emui表达式
     *
     * @param notEmuiVer 当前emui值
     * @param express    通知emui支持的表达式
     * @return 是否在emui支持的表达式内
     */
    private boolean parseEmuiExpress(String notEmuiVer, String express) {
        boolean result = false;

        try {
            // 当前用户emui的版本号
            double userValue = Double.valueOf(notEmuiVer);
            // Only the first two pieces are read; an item without a colon fails before any
            // comparison.
            String[] members = express.split(EXPRESS_SPLITOR);
            if (members.length < 2) {
                return false;
            }
            // 去除emui，比较大小的值
            String compareValue = members[1].replace(EMUI_STR, "");
            double compareNumberValue = Double.valueOf(compareValue);

            // An unknown operator, such as "GE" in upper case, falls to default and leaves the
            // result false.
            switch (members[0]) {
                case EQUAL:
                    // eq and ne compare numbers. Device "5" matches both "eq:MagicUI5.0" and
                    // "eq:MagicUI5".
                    result = userValue == compareNumberValue;
                    break;
                case NOT_EQUAL:
                    result = userValue != compareNumberValue;
                    break;
                case LESS_EQUAL:
                    result = userValue <= compareNumberValue;
                    break;
                case GREATER_EQUAL:
                    result = userValue >= compareNumberValue;
                    break;
                case LESS:
                    result = userValue < compareNumberValue;
                    break;
                case GREATER:
                    result = userValue > compareNumberValue;
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException exception) {
            Log.e(TAG, "convert emuiVer to double error");
        }

        return result;
    }

    /**
     * 判断配置中知否支持本机型
     *
     * @param notValue            单板信息。
     * @param notNotificationInfo 配置中，支持的单板信息
     * @return 本单板信息是否支持单板配置信息
     */
    private boolean isConfigEnable(String notValue, String notNotificationInfo) {
        boolean result = false;
        if (notNotificationInfo == null) {
            Log.e(TAG, "config info is null");
            return result;
        } else if ("".equals(notNotificationInfo)) {
            // 字符串为空表示配置支持所有单板
            result = true;
            return result;
        }

        // 配置信息不为空
        String[] typeItems = notNotificationInfo.split(SPLITOR);
        for (String item : typeItems) {
            if (item == null) {
                continue;
            }
            // The match is exact and case-sensitive: "ALP|BLA" accepts "BLA" but not "bla", and a
            // null device value never matches.
            if (item.equals(notValue)) {
                // 本机型在配置列表支持的范围内，结果为true
                result = true;
                break;
            }
        }
        return result;
    }
}
