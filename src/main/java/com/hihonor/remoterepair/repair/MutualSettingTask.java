/*
 * Decides the result for a group of settings-screen repair types that mostly need the user to act,
 * so most paths return "manual" or an unsupport result. performRepairTaskResult works through the
 * airplane-mode, platform, app-presence and checkApplication gates first. getRepairResult then
 * picks an outcome by mData.getType(). isOrNotInstalled collects installed and missing packages
 * into two comma-separated buffers. Those buffers become a combined success/unsupport JSON result.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.MutualSettingUtil;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

public class MutualSettingTask extends RepairTask {

    private static final int AIR_MODE_ON = 1;

    private static final String TAG = MutualSettingTask.class.getSimpleName();

    private static final int DEFAULT_BUFFER_SIZE = 64;

    /**
     * Comma-joined package names. The unsupport buffer holds "package:code" pairs. The buffers are
     * filled only by appendSuccessName and appendUnsupportName and are not cleared between calls.
     */
    private StringBuffer mBufferSuccess;

    private StringBuffer mBufferUnsupport;

    private ParseRepairTask mParseRepairTask;

    public MutualSettingTask(Context context, RemoteRepairData data) {
        super(context, data);
        mBufferSuccess = new StringBuffer(DEFAULT_BUFFER_SIZE);
        mBufferUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);
        mParseRepairTask = ParseRepairTask.getInstances();
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }



    @Override
    protected String performRepairTaskResult() {
        String resultToJson = "";
        int airPlaneMode = 0;
        if (mContext != null) {
            // Reads the global airplane-mode flag, defaulting to 0. When mContext is null,
            // airplane mode is taken as off.
            airPlaneMode = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        }
        int airPlaneState = airPlaneMode == 1 ? AIR_MODE_ON : 0;
        int dataType = mData.getType();
        if (PlatformUtils.isDraPlatform()) {
            return concatenateResultToJson("unsupport", "199207000");
        }
        // The hotspot and dual-SIM setting types cannot be handled while airplane mode is on.
        boolean terminal = (dataType == RemoteRepairData.TYPE_REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH
                || dataType == RemoteRepairData.TYPE_REPAIR_SETTING_DUAL_SIM_SETTINGS);
        if (terminal && airPlaneState != 0) {
            return concatenateResultToJson("unsupport", "104201000");
        }
        // The WeChat search type needs both packages; a missing first package is reported before a
        // missing second one.
        if (dataType == RemoteRepairData.TYPE_REPAIR_MANUAL_APP_GALLERY_SEARCH_WECHAT) {
            AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
            boolean isTencentInstalled =
                    appInstalledSingle.isAppInstalled(mContext, "com.tencent.mm");
            boolean isMarketInstalled =
                    appInstalledSingle.isAppInstalled(mContext, "com.huawei.appmarket");
            if (!isTencentInstalled) {
                return concatenateResultToJson("unsupport", "147202000");
            }
            if (!isMarketInstalled) {
                return concatenateResultToJson("unsupport", "199207000");
            }
        }
        // checkApplication decides support from the task's data prop. A false result reports
        // unsupport before any type-specific handling.
        if (!MutualSettingUtil.checkApplication(mContext, mData.getDataProp())) {
            resultToJson = concatenateResultToJson("unsupport", "199207000");
        } else {
            resultToJson = getRepairResult();
        }
        return resultToJson;
    }

    private String getRepairResult() {
        String resultToJson = "";
        // Types not listed reach the default branch and return the empty string that resultToJson
        // started with.
        switch (mData.getType()) {
            case RemoteRepairData.TYPE_REPAIR_SETTING_DUAL_SIM_SETTINGS:
                resultToJson = isOrNotSimInsert();
                break;
            // isVersionSupport always returns false, so the battery-optimization type always reports
            // unsupport and the package check is never reached.
            case RemoteRepairData.TYPE_REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION:
                resultToJson = isVersionSupport() ? isOrNotInstalled(mData.getAssociatedItems())
                        : concatenateResultToJson("unsupport", "199207000");
                break;
            case RemoteRepairData.TYPE_REPAIR_SETTING_SOFTWARE_UPDATE:
            case RemoteRepairData.TYPE_REPAIR_SETTING_SYSTEM_OPTIMIZATION:
            case RemoteRepairData.TYPE_REPAIR_SETTING_ONE_KEY_SAVE_POWER:
            case RemoteRepairData.TYPE_REPAIR_SETTING_MANAGE_MANUALLY:
            case RemoteRepairData.TYPE_REPAIR_APP_GALLERY_SEARCH:
            case RemoteRepairData.TYPE_REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH:
                // These types need user action, so they report "manual" without touching any
                // setting.
                resultToJson = "manual";
                break;
            case RemoteRepairData.TYPE_REPAIR_MANUAL_APP_GALLERY_SEARCH_WECHAT:
                resultToJson = "manual";
                break;
            default:
                Log.i(TAG, "default repair");
                break;
        }
        return resultToJson;
    }

    private String concatenateResultToJson(String result, String errorCode) {
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(result, errorCode);
    }

    /**
     * 是否支持双卡
     *
     * @return String
     */
    public String isOrNotSimInsert() {
        // Dual-SIM settings are offered only when SimCardUtils.isDoubleOpened is true. Otherwise
        // the result is unsupport with 199207000.
        if (!SimCardUtils.isDoubleOpened(mContext)) {
            return concatenateResultToJson("unsupport", "199207000");
        }
        return "manual";
    }

    /**
     * 是否支持版本号
     *
     * @return boolean
     */
    private boolean isVersionSupport() {
        return false;
    }

    /**
     * 判断是否安装此应用
     *
     * @param associatedItemsList app的包名
     * @return String
     */
    public String isOrNotInstalled(List<String> associatedItemsList) {
        // A null package list fails with 199202000. An empty list gives success and unsupport
        // results built from two empty strings.
        if (associatedItemsList == null) {
            return concatenateResultToJson("fail", "199202000");
        }
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        // Each package is placed in exactly one buffer. For example, list [a, b] with only a
        // installed ends with success "a" and unsupport "b:147202000".
        for (String packageName : associatedItemsList) {
            if (appInstalledSingle.isAppInstalled(mContext, packageName)) {
                appendSuccessName(packageName);
            } else {
                appendUnsupportName(packageName, "147202000");
            }
        }
        return RepairResultToJsonUtil.generateSuccessAndUnsupportToJson(mBufferSuccess.toString(),
                mBufferUnsupport.toString());
    }

    private void appendUnsupportName(String packageName, String errorCode) {
        // Adds a comma only after the first entry, so the result has no leading or trailing
        // separator, e.g. "x:147202000,y:147202000".
        if (mBufferUnsupport.length() > 0) {
            mBufferUnsupport.append(",").append(packageName).append(":").append(errorCode);
        } else {
            mBufferUnsupport.append(packageName).append(":").append(errorCode);
        }
    }

    private void appendSuccessName(String packageName) {
        // Same separator rule as the unsupport buffer, producing e.g. "a,b".
        if (mBufferSuccess.length() > 0) {
            mBufferSuccess.append(",").append(packageName);
        } else {
            mBufferSuccess.append(packageName);
        }
    }
}
