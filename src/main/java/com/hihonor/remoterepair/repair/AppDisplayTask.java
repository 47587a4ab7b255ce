/*
 * Applies one per-app display or notification setting, chosen by request type, to each package in
 * a repair request and reports per-package outcomes as JSON. performRepairTaskResult first rejects
 * the whole request when the device shape does not fit the type, then fetches the install helper
 * and passes each installed package to getRepairResult. getRepairResult picks the handler for the
 * type: heads-up banners on named notification channels, the draw-over-other-apps app op, a
 * fold-screen aspect ratio, notch-area use, or the full-screen maximum aspect ratio. Most handlers
 * write the setting and then read it back to decide success. Outcomes collect in three
 * comma-separated buffers that the add helpers share, and these are joined into the reply at the
 * end.
 */
package com.hihonor.remoterepair.repair;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.HwFoldScreenState;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;

import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.ShapeScreenUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.app.AppOpsManagerEx;
import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display & Screen
 */
public class AppDisplayTask extends RepairTask {
    private static final String TAG = "AppDisplayTask";

    private static final String NOTIFICATION_URI =
        "content://com.huawei.systemmanager.NotificationDBProvider/notificationCfg/";

    private static final String SETTINGS_STATE_PREFERENCE = "updateChannel";

    private static final String KEY_METHOD_RESULT = "result";

    private static final String KEY_UPDATE_CHANNEL_HEAD_UP_TYPE = "headUpType";

    private static final int VALUE_UPDATE_CHANNEL_HEAD_UP = 3;

    private static final int DEFAULT_LIST_SIZE = 10;

    private static final int DEFAULT_BUFFER_SIZE = 64;

    /**
     * OPEN and CLOSE serve both as the mapped request state and as the channel provider's result,
     * where CLOSE (0) means the update worked.
     */
    private static final int OPEN = 1;

    private static final int CLOSE = 0;

    private static final String BUNDLE_KEY_PACKAGE_NAME = "package_name";

    private static final String BUNDLE_KEY_CHANNEL_ID = "channelId";

    private static final String BUNDLE_KEY_TYPE = "type";

    private static final String BUNDLE_KEY_UID_NOTIFICATION_ITEM = "uid";

    private static final String EMPTY_STRING = "";

    /**
     * Fallback ratio used when the device max ratio or the fold full ratio cannot be read.
     */
    private static final float PRODUCT_FULL_SCREEN_ASPECT_RATIO = 2.0f;

    private static final float ASPECT_RATIO = 4.0f / 3.0f;

    private static final float FIT_SCREEN_DIS = 16.0f / 9.0f;

    /**
     * Tolerance for the float comparisons of aspect ratios in isMaxAspectRatio.
     */
    private static final float EPSINON = 1e-6f;

    private static final int ASPECT_RATIO_CASE_ONE = 1;

    private static final int ASPECT_RATIO_CASE_TWO = 2;

    private static final String STRING_MIN_ASPECT_RATIO = "minAspectRatio";

    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    private static final int DISPLAY_NOTCH_STATUS_DEFAULT = 0;

    /**
     * Combined provider result of the banner handler. It starts at 1, so when no call succeeds the
     * result is a failure, and it keeps its value between packages on the same instance.
     */
    private int mEnableSuccess = OPEN;

    private ParseRepairTask mParseRepairTask;

    /**
     * Assigned in performRepairTaskResult before the loop; getRepairResult needs it to be set.
     */
    private AppInstalledSingle mAppInstalledSingle;

    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    /**
     * Constructor
     *
     * @param context    Context
     * @param repairData RemoteRepairData
     */
    public AppDisplayTask(Context context, RemoteRepairData repairData) {
        super(context, repairData);
        mParseRepairTask = ParseRepairTask.getInstances();
        mPreProcessor = new SuperSavePreProcessor(repairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // A null or empty package list gives a fail result with a fixed code before any device
        // check runs.
        List<String> ids = mData.getAssociatedItems();
        if (NullUtil.isNull(ids)) {
            return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("fail", "199202000");
        }
        int type = mData.getType();
        // Device checks reject the whole request before any package is handled. Notch and
        // fold-only types need such a device, and the full-screen type is refused on fold
        // devices.
        if (type == RemoteRepairData.TYPE_REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY
                && !ShapeScreenUtil.isNotchScreenDevice()) {
            return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        if (type == RemoteRepairData.TYPE_REPAIR_SETTINGS_APP_DISPLAY_RATIO
                && !ShapeScreenUtil.isFoldScreenDevice()) {
            return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        if (type == RemoteRepairData.TYPE_REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY
                && ShapeScreenUtil.isFoldScreenDevice()) {
            return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("unsupport",
                    "199207000");
        }
        mAppInstalledSingle = AppInstalledSingle.getInstance();
        for (String packageName : ids) {
            if (!mAppInstalledSingle.isAppInstalled(mContext, packageName)) {
                addUnsupportPackageName(packageName, "147202000");
            } else {
                getRepairResult(packageName);
            }
        }
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    /**
     * State 1 maps to enable and any other state to disable for the banner, draw-over and
     * full-screen handlers, while the ratio and notch handlers receive the raw state. A missing
     * extension API or method is logged and leaves dealResult false, so the package is recorded as
     * failed, as is any type without a case.
     */
    private void getRepairResult(String packageName) {
        boolean dealResult = false;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            int uid = mAppInstalledSingle.getUid(packageManager, packageName);
            int state = mData.getState();
            int status = state == OPEN ? OPEN : CLOSE;
            boolean drawOnTopStatus = state == OPEN;
            switch (mData.getType()) {
                case RemoteRepairData.TYPE_REPAIR_SETTINGS_APP_BANNERS:
                    // Sub-items supply channel ids for this package only; if none are found, the
                    // package is unsupported rather than failed.
                    List<String> channelId = getChannelId(packageName, mData.getAssociatedSubItems());
                    if (NullUtil.isNull(channelId)) {
                        addUnsupportPackageName(packageName, "199202000");
                        return;
                    }
                    dealResult = setNotificationDbProvider(packageName, channelId, uid, status);
                    break;
                case RemoteRepairData.TYPE_REPAIR_SETTINGS_APP_DRAW_OVER_OTHER:
                    dealResult = setDrawOnTop(packageName, uid, drawOnTopStatus);
                    break;
                case RemoteRepairData.TYPE_REPAIR_SETTINGS_APP_DISPLAY_RATIO:
                    dealResult = setAppAspectRatio(packageName, state);
                    break;
                case RemoteRepairData.TYPE_REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY:
                    dealResult = displayNotchSettings(packageName, state);
                    break;
                case RemoteRepairData.TYPE_REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY:
                    // An app without a default full-screen setting is reported unsupported before
                    // any ratio is written.
                    if (!AppInstalledSingle.hasDefaultFullScreen(mContext, packageName)) {
                        addUnsupportPackageName(packageName, "199207000");
                        return;
                    }
                    dealResult = setAppMaxAspectRatio(packageName, drawOnTopStatus);
                    break;
                default:
                    Log.i(TAG, "default repair");
                    break;
            }
        } catch (NoExtAPIException e) {
            Log.e(TAG, "getDeviceMaxRatiorerror");
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError");
        }
        if (dealResult) {
            addSuccessPackageName(packageName);
        } else {
            addFailPackageName(packageName);
        }
    }

    private void addSuccessPackageName(String packageName) {
        if (mSucc.length() > 0) {
            mSucc = mSucc.append(",");
        }
        mSucc = mSucc.append(packageName);
    }

    private void addFailPackageName(String packageName) {
        if (mFail.length() > 0) {
            mFail = mFail.append(",");
        }
        mFail =
            mFail.append(packageName).append(":").append("199201000");
    }

    private void addUnsupportPackageName(String packageName, String result) {
        if (mUnsupport.length() > 0) {
            mUnsupport = mUnsupport.append(",");
        }
        mUnsupport = mUnsupport.append(packageName).append(":").append(result);
    }

    /**
     * Turns notifications on at app level only when they are currently off; a RemoteException is
     * logged and the caller goes on.
     */
    private void enabledNotification(String packageName, int uid) {
        IHwNotificationManager service = HwNotificationManagerEx.getNotificationManager();
        try {
            if (!service.areNotificationsEnabledForPackage(packageName, uid)) {
                service.setNotificationsEnabledForPackage(packageName, uid, true);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        }
    }

    /**
     * Calls the provider's updateChannel method with the package, uid, channel id, a fixed type of
     * 3 and the requested state under headUpType, and returns its "result" int. A null reply
     * returns 1, which the caller counts as failure; a reply without "result" unboxes null and
     * throws NullPointerException, which setNotificationDbProvider catches.
     */
    private int enabledChannelNotification(String packageName, int uid, String channelId, int type) {
        Log.i(TAG, "channelId:" + channelId);
        Bundle data = new Bundle();
        data.putString(BUNDLE_KEY_PACKAGE_NAME, packageName);
        data.putInt(BUNDLE_KEY_UID_NOTIFICATION_ITEM, uid);
        data.putString(BUNDLE_KEY_CHANNEL_ID, channelId);
        data.putInt(BUNDLE_KEY_TYPE, VALUE_UPDATE_CHANNEL_HEAD_UP);
        data.putInt(KEY_UPDATE_CHANNEL_HEAD_UP_TYPE, type);
        Uri uriTest = Uri.parse(NOTIFICATION_URI);
        ContentResolver resolver = mContext.getContentResolver();
        Bundle returnBundle = resolver.call(uriTest, SETTINGS_STATE_PREFERENCE, null, data);
        return returnBundle != null ? (Integer) returnBundle.get(KEY_METHOD_RESULT) : OPEN;
    }

    /**
     * When turning banners on, app notifications are enabled first, then every channel of the
     * package is mapped to its importance. Each requested id must exist and not be
     * IMPORTANCE_NONE; otherwise false is returned at once and later ids are not sent. Success
     * needs the OR of all provider results to be 0: results 0, 0 give true, while 0, 1 give false.
     * If an exception stops the loop, the return reflects whatever mEnableSuccess held, which can
     * come from an earlier package.
     */
    private boolean setNotificationDbProvider(String packageName, List<String> channelIds, int uid, int status) {
        if (status == OPEN) {
            enabledNotification(packageName, uid);
        }
        try {
            List<NotificationChannel> channels = getNotificationChannelsForPackage(packageName, uid);
            if (NullUtil.isNull(channels)) {
                return false;
            }
            Map<String, Integer> channelStatus = new HashMap<>(DEFAULT_BUFFER_SIZE);
            // Get the list of Channels
            for (NotificationChannel channel : channels) {
                channelStatus.put(channel.getId(), channel.getImportance());
            }
            if (NullUtil.isNull(channelIds)) {
                return false;
            }
            Log.i(TAG, "channels" + channelStatus.toString());
            int result = CLOSE;
            for (String id : channelIds) {
                if (channelStatus.get(id) == null || channelStatus.get(id) == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
                // The results are combined across calls, so the total stays 0 only if every call
                // returned 0. For example, any return of 1 makes the check fail.
                result |= enabledChannelNotification(packageName, uid, id, status);
                mEnableSuccess = result;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException");
        }
        return mEnableSuccess == CLOSE;
    }

    /**
     * Collects channel ids, in order, from every sub-item that names this package; duplicates are
     * kept and a null list gives an empty list.
     */
    private List<String> getChannelId(String packageName, List<String> associatedSubItems) {
        List<String> channelIds = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (NullUtil.isNull(associatedSubItems)) {
            return channelIds;
        }
        for (String subItem : associatedSubItems) {
            String[] ids = subChannelId(packageName, subItem);
            if (ids != null && ids.length > 0) {
                for (String id : ids) {
                    channelIds.add(id);
                }
            }
        }
        return channelIds;
    }

    /**
     * Returns an empty array unless the item contains this package name and a colon and the text
     * before its first colon equals the package name.
     */
    private String[] subChannelId(String packageName, String ids) {
        try {
            // Item format such as packageName:['fgh']
            if (ids == null || !ids.contains(packageName) || !ids.contains(":")) {
                return new String[0];
            }
            String[] idsArr = ids.split(":");
            if (idsArr.length <= 1) {
                return new String[0];
            }
            // For example com.a:["x","y"] splits into com.a and ["x","y"], loses its double quotes
            // to give [x,y], drops its first and last characters to give x,y, and splits into x
            // and y. Only the text between the first and second colon is used, single quotes stay
            // in place, and a body of one character yields a single empty id.
            if (idsArr[0].equals(packageName) && idsArr[1] != null) {
                // Remove the double quotes
                String id = idsArr[1].replace("\"", EMPTY_STRING);
                int length = id.length();
                // Remove the enclosing brackets
                id =
                    length > 1 ? id.substring(1, length - 1) :
                        EMPTY_STRING;
                // Split into channel ids
                return id.split(",");
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "StringIndexOutOfBoundsException");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException");
        }
        return new String[0];
    }

    /**
     * If the first lookup returns null, it is tried once more; a manager that is still null throws
     * NullPointerException, which setNotificationDbProvider catches. A RemoteException yields an
     * empty list, which the caller treats as failure.
     */
    private List<NotificationChannel> getNotificationChannelsForPackage(String pkg, int uid) {
        IHwNotificationManager notificationManager = HwNotificationManagerEx.getNotificationManager();
        try {
            if (notificationManager == null) {
                notificationManager = HwNotificationManagerEx.getNotificationManager();
            }
            return notificationManager.getNotificationChannelsForPackage(pkg, uid, false);
        } catch (RemoteException e) {
            Log.e(TAG, "getNotificationChannelsForPackage:RemoteException");
        }
        return Collections.emptyList();
    }

    /**
     * Writes allowed or errored mode for op 24, passing null when the service is not an
     * AppOpsManager. Success means the noted system-alert-window op now matches the requested
     * state.
     */
    private boolean setDrawOnTop(String packageName, int uid, boolean enable) {
        Object appOpsManager = mContext.getSystemService(Context.APP_OPS_SERVICE);
        AppOpsManagerEx.setMode(appOpsManager instanceof AppOpsManager ? (AppOpsManager) appOpsManager : null, 24, uid,
            packageName, enable ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        return getDrawOnTopStatus(packageName, uid) == enable;
    }

    // Get the draw-on-top status, enable：0,Disable：2
    private boolean getDrawOnTopStatus(String packageName, int uid) {
        Object appOpsManager = mContext.getSystemService(Context.APP_OPS_SERVICE);
        AppOpsManager mgr = appOpsManager instanceof AppOpsManager ? (AppOpsManager) appOpsManager : null;
        if (mgr == null) {
            return false;
        }
        return mgr.noteOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid,
            packageName) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Resets the global notch setting to 0 before writing the app's notch mode, ignoring whether
     * that reset worked; success means the app mode reads back equal to the raw request state.
     */
    private boolean displayNotchSettings(String packageName, int status) {
        isNotchStatusOpen(DISPLAY_NOTCH_STATUS_DEFAULT);
        PackageManagerEx.setAppUseNotchMode(packageName, status);
        return PackageManagerEx.getAppUseNotchMode(packageName) == status;
    }

    /**
     * Enabling writes the device max ratio and disabling writes 16:9; isMaxAspectRatio must then
     * match the request. For example, with a max of 2.0, disabling stores about 1.778, which is
     * neither 0 nor 2.0, so the check gives false and the disable counts as a success.
     */
    private boolean setAppMaxAspectRatio(String packageName, boolean state) {
        float hwDeviceMaxRatio = getHwDeviceMaxRatio();
        if (state) {
            PackageManagerEx.setApplicationMaxAspectRatio(packageName, hwDeviceMaxRatio);
        } else {
            PackageManagerEx.setApplicationMaxAspectRatio(packageName, FIT_SCREEN_DIS);
        }
        return isMaxAspectRatio(packageName) == state;
    }

    /**
     * getHwDeviceMaxRatio
     *
     * @return return float data
     */
    public float getHwDeviceMaxRatio() {
        // Starts at 2.0 so that a missing extension API still yields a usable ratio.
        float maxRatio = PRODUCT_FULL_SCREEN_ASPECT_RATIO;
        try {
            maxRatio = WindowManagerEx.getDeviceMaxRatio();
        } catch (NoExtAPIException e) {
            Log.e(TAG, "get Device Max Ratio error.");
        }
        return maxRatio;
    }

    /**
     * Clears the package's preferred activities before reading its stored max ratio.
     */
    private boolean isMaxAspectRatio(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        packageManager.clearPackagePreferredActivities(packageName);
        float applicationAspectRatio = PackageManagerEx.getApplicationMaxAspectRatio(packageName);
        // Determine whether to enter the full screen or restore the default by capturing float 0 and equal to maxRatio
        float hwDeviceMaxRatio = getHwDeviceMaxRatio();
        return Math.abs(applicationAspectRatio) < EPSINON || Math.abs(applicationAspectRatio - hwDeviceMaxRatio) < EPSINON;
    }

    /**
     * State 1 writes 16:9 and state 2 writes 4:3; any other state writes the fold screen's full
     * ratio, or 2.0 when the framework lacks that field. The result is the boolean returned by the
     * write, with no read-back.
     */
    private boolean setAppAspectRatio(String packageName, int state) {
        float imageRatio;
        try {
            imageRatio = HwFoldScreenState.getScreenFoldFullRatio();
        } catch (NoSuchFieldError e) {
            Log.e(TAG, "NoSuchFieldError:FWError");
            imageRatio = PRODUCT_FULL_SCREEN_ASPECT_RATIO;
        }
        switch (state) {
            case ASPECT_RATIO_CASE_ONE:
                // Full screen display
                imageRatio = FIT_SCREEN_DIS;
                break;
            case ASPECT_RATIO_CASE_TWO:
                // Standard screen display
                imageRatio = ASPECT_RATIO;
                break;
            default:
                Log.i(TAG, "default repair");
                break;
        }
        return setApplicationAspectRatio(packageName, imageRatio);
    }

    private boolean setApplicationAspectRatio(String packageName, float imageRatio) {
        return PackageManagerEx.setApplicationAspectRatio(packageName, STRING_MIN_ASPECT_RATIO, imageRatio);
    }

    /**
     * Writes the value to the display_notch_status secure setting and returns whether the write
     * succeeded; with no context or no resolver it returns false without writing.
     */
    private boolean isNotchStatusOpen(int status) {
        if (mContext == null) {
            return false;
        } else {
            ContentResolver resolver = mContext.getContentResolver();
            return resolver != null ? Settings.Secure.putInt(resolver, DISPLAY_NOTCH_STATUS, status) : false;
        }
    }
}
