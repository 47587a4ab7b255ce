/*
 * Decides whether each remote-repair setting item is shown, and in what mode, by returning an int
 * code: 0 hides the item, 2 shows it normally, and 1 marks a switch-on or power-save variant. Most
 * filters combine the item's RemoteRepairData (its state, associated items, repair id or data
 * property) with live device state read from Settings, system properties, TelephonyManager and the
 * vendor HwTelephonyManager. Several filters build on others: filterForSimCard feeds the data
 * roaming, network carrier and airplane SIM filters, and isAirMode gates most telephony items. The
 * only instance state is the TelephonyManager cached by hasSimCard.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.ShapeScreenUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.SettingRepairTask;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;

public class DisplayFilter {
    private static final String TAG;
    /**
     * 整数无效值
     */
    private static final int INVALID_VALUE = -1;
    private static final int STATE_MODE_OFF = 0;
    private static final int STATE_MODE_ON = 1;
    private static final int STATE_SWITCH_ON = 1;

    /**
     * Display codes returned by the filters; POWER_SAVE_ON and SMART_REPAIR share the value 1 with
     * STATE_SWITCH_ON, so a caller cannot tell them apart by value alone.
     */
    public static final int HIDED = 0;
    public static final int POWER_SAVE_ON = 1;
    public static final int NORMAL_DISPLAY = 2;
    public static final int SMART_REPAIR = 1;

    private static final String KEY_SMART_POWER = "persist.sys.smart_power";

    static {
        TAG = DisplayFilter.class.getName();
    }

    /**
     * Set by hasSimCard from the system service and kept across calls; no other method reads it.
     */
    private TelephonyManager mTelephonyManager;

    /**
     * 过滤WLAN关闭时
     *
     * @return 返回显示模式
     */
    public int filterForWlanOff(@NonNull Context context, @NonNull RemoteRepairData data) {
        boolean superPowerState = SystemPropertiesEx.getBoolean("sys.super_power_save", false);
        int show = isAirMode(context) ? HIDED : NORMAL_DISPLAY;
        // When super power save is off, the data state is ignored and only airplane mode decides.
        // When it is on, a state of 0 also hides the item. Example: airplane mode off, super power
        // save on and state 0 gives 0; with super power save off the same input gives 2.
        int resultShow = data.getState() != HIDED ? show : HIDED;

        return superPowerState ? resultShow : show;
    }

    /**
     * 过滤 移动数据漫游
     *
     * @return 返回显示模式
     */
    public int filterForDataRoaming(@NonNull Context context, @NonNull RemoteRepairData data) {
        int configInfo = filterForSimCard(context, data);
        int show = data.getState() == STATE_SWITCH_ON ? STATE_SWITCH_ON : HIDED;
        // Outside airplane mode the item shows normally (2). In airplane mode it reports 1 when
        // the switch state is 1 and hides otherwise. Example: a qualifying SIM, airplane mode on
        // and state 1 gives 1.
        int resultShow = isAirMode(context) ? show : NORMAL_DISPLAY;
        // Any SIM result other than 2 overrides the airplane logic and hides the item.
        return (configInfo == NORMAL_DISPLAY) ? resultShow : HIDED;
    }

    /**
     * 过滤 自动时区校正
     *
     * @return 返回显示模式
     */
    public int filterForAutoTimeZone(@NonNull Context context) {
        return isChildMode(context) ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 过滤 笔记本磁吸无屏解锁
     *
     * @return 返回显示模式
     */
    public int filterForNoteBraAutoScreen(@NonNull Context context) {
        return SettingRepairTask.isMagazineUnlockForbidden(context) ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 过滤 网络选择和运营商
     */
    public int filterForNetworkCarrier(@NonNull Context context, @NonNull RemoteRepairData data) {
        // Computed first but returned only after the state, airplane and carrier checks all pass,
        // so a surviving item takes the SIM check's result.
        int configInfo = filterForSimCard(context, data);
        int infoState = data.getState();
        //1.移动网络未打开
        if (infoState == HIDED) {
            return HIDED;
        }
        //2.飞行模式下
        if (isAirMode(context)) {
            return HIDED;
        }

        //3.双卡：存在cdma网络时隐藏
        if (data.getAssociatedItems() != null && data.getAssociatedItems().size() == 2) {
            if (isCdmaNetwork(context)) {
                return HIDED;
            }
        } else if (data.getAssociatedItems() != null && data.getAssociatedItems().size() == 1) {//4.单卡：对应的卡为中国电信时隐藏
            if (data.getAssociatedItems().contains("SIM1")) {
                if (isChinaTelecom(0)) {
                    return HIDED;
                }
            } else {
                if (isChinaTelecom(1)) {
                    return HIDED;
                }
            }
        }
        return configInfo;
    }

    /**
     * 过滤 是否有卡+飞行模式
     */
    public int filterForAirSimCard(Context context, @NonNull RemoteRepairData data) {
        if (context == null) {
            return HIDED;
        }
        boolean isHasSimCard = hasSimCard(context);
        // Reads the System setting wifi_to_pdp, with -1 when it is absent. In airplane mode the
        // item hides only when the data state equals that value and otherwise reports 1. Example:
        // setting absent, state 0 and airplane mode on gives 1.
        int airModeType = Settings.System.getInt(context.getContentResolver(), "wifi_to_pdp", -1);
        int configState = data.getState() == airModeType ? HIDED : STATE_SWITCH_ON;
        int showInfo = isAirMode(context) ? configState : NORMAL_DISPLAY;
        // Without a SIM the item is hidden whatever the airplane mode.
        return isHasSimCard ? showInfo : HIDED;
    }

    /**
     * 过滤 数据连接（是否有卡+飞行模式+天际通）
     */
    public int filterForDataConn(Context context, @NonNull RemoteRepairData data) {
        if (context == null) {
            return HIDED;
        }
        boolean isHasSimCard = hasSimCard(context);
        // In airplane mode this reports 1 only when the state is nonzero and isVSimEnabled is
        // false; outside airplane mode the item shows normally.
        int configState = data.getState() != HIDED && !isMobileInSkyMode() ? STATE_SWITCH_ON : HIDED;
        int showInfo = isAirMode(context) ? configState : NORMAL_DISPLAY;
        return isHasSimCard ? showInfo : HIDED;
    }

    /**
     * 过滤 VoLTE
     *
     * @return 返回显示模式
     */
    public int filterVolteHd(Context context) {
        // Airplane mode hides the item; otherwise the SimCardUtil support check chooses between 2
        // and 0. The double 4G and APN reset filters below follow the same pattern.
        return isAirMode(context) ? HIDED : (SimCardUtil.isSupportVolteHd(context) == true ? NORMAL_DISPLAY : HIDED);
    }

    /**
     * 过滤 双4G
     *
     * @return 返回显示模式
     */
    public int filterDouble4G(Context context) {
        return isAirMode(context) ? HIDED : (SimCardUtils.isSupportDouble4G(context) == true ? NORMAL_DISPLAY : HIDED);
    }

    /**
     * 过滤 恢复APN默认配置
     *
     * @return 返回显示模式
     */
    public int filterApnResetToDefault(Context context, RemoteRepairData data) {
        return isAirMode(context) ? HIDED : (SimCardUtil.isSupportApnResetToDefault(context, data) == true ? NORMAL_DISPLAY : HIDED);
    }

    /**
     * 过滤 飞行模式
     *
     * @return 返回显示模式
     */
    public int filterForAir(Context context) {
        return isAirMode(context) ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 过滤刘海屏
     */
    public int filterForNotchDisplay(Context context, RemoteRepairData data) {
        // Non-notch devices and items without associated apps are hidden before AssociatedAppUtil
        // decides; its result is returned unchanged.
        if (!ShapeScreenUtil.isNotchScreenDevice()) {
            return HIDED;
        }

        if (data.getAssociatedItems() == null) {
            return HIDED;
        }

        return AssociatedAppUtil.filterForApp(context, data);
    }

    /**
     * 过滤 联网应用（仅关联微信时）
     */
    public int filterForNetworkedApps(@NonNull Context context, @NonNull RemoteRepairData data) {
        List<String> appNames = data.getAssociatedItems();
        if (appNames == null) {
            return HIDED;
        }
        // Applies only when the associated list is exactly the single package com.tencent.mm; a
        // list holding that package plus another hides the item.
        if (appNames.contains("com.tencent.mm") && appNames.size() == 1) {
            return AssociatedAppUtil.filterForApp(context, data);
        }
        return HIDED;
    }

    /**
     * 过滤 微信
     */
    public int filterForWeChat(@NonNull Context context, @NonNull RemoteRepairData data) {
        // Only a result of exactly 2 from AssociatedAppUtil shows the item; any other code,
        // including 1, becomes 0.
        if (AssociatedAppUtil.filterForApp(context, data) == NORMAL_DISPLAY) {
            List<String> appNames = data.getAssociatedItems();
            if (appNames != null) {
                appNames.size();
            }
            return NORMAL_DISPLAY;
        }
        return HIDED;
    }

    /**
     * 微信与应用市场同时安装时显示
     */
    public int filterForWeChatUpdate(Context context) {
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        boolean isWeChatInstalled = appInstalledSingle.isAppInstalled(context, "com.tencent.mm");
        boolean isAppMarketInstalled = appInstalledSingle.isAppInstalled(context, "com.huawei.appmarket");
        // Both packages must be installed; either one alone hides the item.
        if (isWeChatInstalled && isAppMarketInstalled) {
            return NORMAL_DISPLAY;
        }
        return HIDED;
    }

    /**
     * 过滤：应用全面屏显示，折叠屏设备不显示
     */
    public int filterForAppFullScreen(Context context, RemoteRepairData data) {
        // Foldable devices hide this item, while filterForAppDisplayRatio applies the opposite
        // fold test.
        if (ShapeScreenUtil.isFoldScreenDevice()) {
            return HIDED;
        }

        List<String> appNames = data.getAssociatedItems();
        if (NullUtil.isNull(appNames)) {
            return HIDED;
        }

        // count is computed before the loop. The item shows only when count is above 0 and at
        // least one associated package has default full screen. Example: count 2, with the second
        // of three packages qualifying, gives 2; count 0 gives 0 even if every package qualifies.
        int count = AssociatedAppUtil.filterForApp(context, data);
        boolean isDefaultFullScreen = false;
        for (String pkgName : appNames) {
            if (AppInstalledSingle.hasDefaultFullScreen(context, pkgName)) {
                isDefaultFullScreen = true;
                break;
            }
        }
        return isDefaultFullScreen && count > HIDED ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * 过滤：应用显示比例，仅折叠屏设备显示
     */
    public int filterForAppDisplayRatio(Context context, RemoteRepairData data) {
        if (!ShapeScreenUtil.isFoldScreenDevice()) {
            return HIDED;
        }

        if (data.getAssociatedItems() == null) {
            return HIDED;
        }

        return AssociatedAppUtil.filterForApp(context, data);
    }

    /**
     * 过滤系统组件优化
     */
    public int filterForSystemComponents(Context context) {
        // Reads component_name from the private component_names preferences, defaulting to empty;
        // the item shows only when NullUtil does not flag that string.
        String packNames = context.getSharedPreferences("component_names", Context.MODE_PRIVATE).getString("component_name", "");
        return NullUtil.isNull(packNames) ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 过滤 计步显示，需存在健康应用且支持计步传感器
     */
    public int filterForShowStepCount(Context context) {
        if (DeviceInfoUtil.isHwHealthPackageExist(context) && DeviceInfoUtil.isSupportStandStepCounter(context)) {
            return NORMAL_DISPLAY;
        }

        return HIDED;
    }

    /**
     * 过滤 一键节电
     */
    public int filterForOneKeySavePower(Context context, RemoteRepairData data) {
        if (context == null || data == null) {
            return HIDED;
        }
        int show = HIDED;
        // The data property names the application to check; the item shows only when
        // MutualSettingUtil.checkApplication reports it.
        boolean isInstalled = MutualSettingUtil.checkApplication(context, data.getDataProp());
        if (isInstalled) {
            show = NORMAL_DISPLAY;
        }
        return show;
    }

    /**
     * 过滤 APP权限，Banners，开关
     */
    public int filterForAppBanners() {
        // Fixed result, independent of device state; the constant filters below work the same way
        // with their own fixed code.
        return NORMAL_DISPLAY;
    }

    /**
     * 保持Wlan连接开关
     */
    public int filterForKeepWlanDuringSleep() {
        return HIDED;
    }

    /**
     * 过滤省电模式
     *
     * @param data 其中data.getState()存放省电模式的值
     * @return 非省电模式时为{@link DisplayFilter#NORMAL_DISPLAY}
     */
    public int filterForPowerSaveMode(@NonNull RemoteRepairData data) {
        // Outside power-save mode the item shows (2). In power-save mode a state of 0 hides it and
        // any other state gives 1. Example: power save on with state 3 gives 1.
        int result = data.getState() == HIDED ? HIDED : POWER_SAVE_ON;
        return isPowerSaveMode() == false ? NORMAL_DISPLAY : result;
    }

    /**
     * 过滤 数据总是在工作
     *
     * @return 0: 隐藏
     */
    public int filterForDataAlwaysOn(@NonNull Context context, @NonNull RemoteRepairData data) {
        return HIDED;
    }

    /**
     * 过滤 智能推荐
     *
     * @return 0: 隐藏
     */
    public int filterForSmartNotifications() {
        return HIDED;
    }

    /**
     * 过滤空闲时间补充电量
     *
     * @return 1: 省电模式，2: 显示
     */
    public int filterForSleepTime() {
        return isPowerSaveMode() ? POWER_SAVE_ON : NORMAL_DISPLAY;
    }

    /**
     * 过滤 智能耗电
     *
     * @return 0: 隐藏
     */
    public int filterForIgnoreBatteryOptimized(@NonNull Context context, @NonNull RemoteRepairData data) {
        return HIDED;
    }

    /**
     * 过滤 双时钟设置
     *
     * @param context 应用的上下文环境
     * @return 0: 隐藏，2: 显示
     */
    public int filterForDoubleClock(@NonNull Context context) {
        return DualClocksUtil.isSupport(context) ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * 过滤指纹
     *
     * @param data key为fp_take_photo表示指纹拍照，fp_answer_call表示指纹接打电话
     * @return 最终的显示模式，0: 隐藏，2: 显示
     */
    public int filterForFingerPrint(@NonNull RemoteRepairData data) {
        // Only the two fingerprint shortcut keys can be hidden, and only on devices
        // FingerprintManagerUtils reports as supported; every other data property shows. Example:
        // fp_answer_call on such a device gives 0.
        int statedata = "fp_take_photo".equals(data.getDataProp())
                || "fp_answer_call".equals(data.getDataProp()) ? NORMAL_DISPLAY : HIDED;
        if (statedata == NORMAL_DISPLAY && FingerprintManagerUtils.isSupportFingerprint()) {
            return HIDED;
        }
        return NORMAL_DISPLAY;
    }

    /**
     * 过滤 是否有卡
     *
     * @return 是否有卡显示状态
     */
    public int filterForSimCard(@NonNull Context context, @NonNull RemoteRepairData data) {
        List<String> items = data.getAssociatedItems();
        boolean isSimIn1 = SimCardUtils.isSimInsert(0, context);
        boolean isSimIn2 = SimCardUtils.isSimInsert(1, context);

        // For every repair id other than REPAIR_SETTINGS_ACTIVE_SIMCARD_ON, an inserted card also
        // needs a sub state of 1. A failed lookup returns -1, so that card counts as absent.
        if (!"REPAIR_SETTINGS_ACTIVE_SIMCARD_ON".equals(data.getRepairId())) {
            isSimIn1 = SimCardUtils.isSimInsert(0, context) && getSimSubState(0) == 1;
            isSimIn2 = SimCardUtils.isSimInsert(1, context) && getSimSubState(1) == 1;
        }

        // One item requires its named slot (SIM1 is slot 0, SIM2 is slot 1). Two items require
        // both slots. A null list or any other size hides the item. Example: items [SIM2] with
        // slot 1 inserted and sub state 1 gives 2.
        if (items != null && items.size() == 1) {
            boolean containsSimOne = items.contains("SIM1") && isSimIn1;
            boolean containsSimTwo = items.contains("SIM2") && isSimIn2;
            boolean skip = containsSimOne || containsSimTwo;
            return skip ? NORMAL_DISPLAY : HIDED;
        } else if (items != null && items.size() == 2) {
            boolean skip = isSimIn1 && isSimIn2;
            return skip ? NORMAL_DISPLAY : HIDED;
        }
        return HIDED;
    }

    /**
     * 过滤 是否支持飞行模式
     *
     * @return 是否有卡显示状态
     */
    public int filterForAirSimVersion(@NonNull Context context, @NonNull RemoteRepairData data) {
        int show = filterForAirDoubleSim(context, data);
        // A state of 0 hides the item before the SIM and airplane result is used.
        return data.getState() == HIDED ? HIDED : show;
    }

    /**
     * 过滤 是否支持飞行模式双卡
     *
     * @return 是否有卡显示状态
     */
    public int filterForAirDoubleSim(@NonNull Context context, @NonNull RemoteRepairData data) {
        int show = filterForSimCard(context, data);
        // Shows only when the SIM check passes and airplane mode is off; every other combination
        // gives 0.
        show = show == NORMAL_DISPLAY && isAirMode(context) == false ? NORMAL_DISPLAY : HIDED;
        return show == NORMAL_DISPLAY ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * 过滤 显示流量
     *
     * @return 显示流量显示状态
     */
    public int filterForDisplayTraffic() {
        // Global builds hide traffic display; other builds show it.
        return CountryUtils.isGlobal() ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 过滤 4G（有可用卡、非天际通、非飞行模式关闭状态）
     */
    public int filterFor4gAir(@NonNull Context context, @NonNull RemoteRepairData data) {
        boolean isSetSimCard = isSimCardSettable(context);
        // Hidden when no slot has an active card, when a virtual SIM is on, or when airplane mode
        // is on with state 0; otherwise 2. Example: airplane mode on, state 1 and an active card
        // gives 2.
        int configState = isAirMode(context) && (data.getState() == HIDED) ? HIDED : NORMAL_DISPLAY;
        int showInfo = isMobileInSkyMode() ? HIDED : configState;
        return isSetSimCard ? showInfo : HIDED;
    }

    /**
     * 过滤 单键盘
     */
    public int filterForSingleKeyboard() {
        return HIDED;
    }

    /**
     * 过滤 移动数据始终开启
     */
    public int filterForMobileDataAlwaysOn() {
        return NORMAL_DISPLAY;
    }

    /**
     * EMUI版本号
     */
    public int filterForEmuiVersion(@NonNull String sysVer) {
        return NORMAL_DISPLAY;
    }

    /**
     * gps模式
     */
    public int filterForGpsMode() {
        return HIDED;
    }

    /**
     * 联系人推送通知
     */
    public int filterForContactNotification() {
        return HIDED;
    }

    /**
     * 判断是否为飞行模式
     *
     * @return 是否为飞行模式
     */
    public static boolean isAirMode(@NonNull Context context) {
        if (context == null) {
            return false;
        }
        // A null context counts as not in airplane mode; the global airplane flag counts only when
        // it equals 1, and an unset flag defaults to 0.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * 判断是否为青少年模式
     *
     * @return 是否为青少年模式
     */
    public static boolean isChildMode(@NonNull Context context) {
        if (context == null) {
            return false;
        }
        // The Secure setting childmode_status must equal 1; an unset setting defaults to 0.
        return Settings.Secure.getInt(context.getContentResolver(), "childmode_status", 0) == 1;
    }

    /**
     * 是否为省电模式
     *
     * @return 是否为省电模式
     */
    public static boolean isPowerSaveMode() {
        // Reads persist.sys.smart_power with a default of 0; only the value 1 counts as power
        // save.
        return SystemPropertiesEx.getInt(KEY_SMART_POWER, 0) == 1;
    }

    /**
     * 是否有卡
     *
     * @param context 应用上下文环境
     * @return 是否有卡
     */
    public boolean hasSimCard(Context context) {
        if (context == null) {
            return false;
        }
        // Refreshes the cached manager on each call. If the service is not a TelephonyManager and
        // none was cached earlier, the method reports true.
        Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) object;
        }
        if (mTelephonyManager != null) {
            int state = mTelephonyManager.getSimState();
            // Only absent and unknown states count as no card; other states, such as a locked
            // card, still report true.
            if (state == TelephonyManager.SIM_STATE_ABSENT
                    || state == TelephonyManager.SIM_STATE_UNKNOWN) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否存在cdma网络
     *
     * @param context 应用程序上下文环境
     * @return true 存在
     */
    public static boolean isCdmaNetwork(Context context) {
        return CdmaNetwork.getInstance().haveCdmaNetwork(context);
    }

    /**
     * 是否设置了SIM卡
     *
     * @param context 应用程序上下文环境
     * @return true 已设置
     */
    public boolean isSimCardSettable(Context context) {
        // A slot counts only when it is inserted and its sub state is 1; either slot is enough.
        boolean skip1 = SimCardUtils.isSimInsert(0, context) && getSimSubState(0) == 1;
        boolean skip2 = SimCardUtils.isSimInsert(1, context) && getSimSubState(1) == 1;
        return skip1 || skip2;
    }

    /**
     * 判断当前运营商是否为中国电信
     */
    private boolean isChinaTelecom(int slotId) {
        boolean ret = false;
        // Catching these errors lets builds without the vendor telephony API fall back to false
        // instead of crashing; isMobileInSkyMode does the same.
        try {
            ret = HwTelephonyManager.getDefault().isChinaTelecom(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "judge if is china telecom error.");
        }
        return ret;
    }

    private boolean isMobileInSkyMode() {
        boolean ret = false;
        try {
            ret = HwTelephonyManager.getDefault().isVSimEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "judge if is VSIM enabled error.");
        }
        return ret;
    }

    // 获取网卡状态
    private int getSimSubState(int slotId) {
        // Starts at INVALID_VALUE (-1), so a missing vendor API never matches the sub state 1 that
        // callers require.
        int ret = INVALID_VALUE;
        try {
            ret = HwTelephonyManager.getDefault().getSubState(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sim sub state error.");
        }
        return ret;
    }

    /**
     * 过滤USB调试
     */
    public int filterForUsbDebug(Context context, RemoteRepairData data) {
        if (context == null || data == null) {
            return HIDED;
        }

        // A missing setting reads as -1 and so counts as enabled; only an explicit 0 hides the
        // item.
        boolean isDebugEnable = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, -1) != 0;
        if (!isDebugEnable) {
            return HIDED;
        }

        // Manufacture mode and a state of 1 also hide the item.
        if (DeviceInfoUtil.isManufactureMode()) {
            return HIDED;
        }

        if (1 == data.getState()) {
            return HIDED;
        }
        return NORMAL_DISPLAY;
    }

    /**
     * 过滤 夜间护眼模式
     */
    public static int filterNightMode() {
        // Shows only when the EMUI SDK level is 20 or higher.
        return Utils.getEmuiSdkInt() < 20 ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * 过滤 护眼模式 / 自然护眼
     */
    public int filterNaturalColor() {
        // Shows when Utils reports display feature 23 as supported; filterColorAdjust does the
        // same with feature 11.
        return Utils.isSupportDisplayFeature(23) ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * 过滤 护眼模式 / 色彩调节
     */
    public int filterColorAdjust() {
        return Utils.isSupportDisplayFeature(11) ? NORMAL_DISPLAY : HIDED;
    }
}
