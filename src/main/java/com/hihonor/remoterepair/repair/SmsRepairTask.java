/*
 * Runs one messaging repair chosen by the data type. The options are clearing the SMS app's data
 * through a reflective ActivityManagerEx call, switching the do-not-disturb interruption filter,
 * enabling the SMS app's notifications through AllowNotificationTask, or checking whether the SMS
 * package is the default SMS app. Results are "true"/"false" strings, "manual", the delegated
 * task's string, or an empty string for other types. clearData blocks the calling thread on a
 * latch until the package-data observer reports back. The reported outcome stays in
 * mIsClearDataSucceed for getClearDataState.
 */
package com.hihonor.remoterepair.repair;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.provider.Telephony;

import com.hihonor.detectrepair.detectionengine.utils.SmsRepairUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirPreProcessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * repair for message
 *
 */
public class SmsRepairTask extends RepairTask {
    private static final String TAG = "SmsRepairTask";

    /**
     * One count, released by the observer callback, or by the finally block on any exit.
     */
    private static final int DEFAULT_COUNT_DOWN = 1;

    /**
     * Initial capacity only; openSmsNotification adds a single package name.
     */
    private static final int DEFAULT_LIST_SIZE = 3;

    private static final String EMPTY_STRING = "";

    private static final String MANAGER_CLASS_NAME = "com.huawei.android.app.ActivityManagerEx";

    private static final String MANAGER_CLASS_NAME_OLD = "android.app.ActivityManager";

    private static final int OPEN = 1;

    private static final String CLEAR_DATA_METHOD_NAME = "clearApplicationUserData";

    /**
     * Written by the observer callback and read after the latch wait; stays false until a callback
     * reports success.
     */
    private boolean mIsClearDataSucceed = false;

    /**
     * constructor function
     *
     * @param context context
     * @param data    RemoteRepairData
     */
    public SmsRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        String result;

        // The four MMS types are handled; any other type returns an empty string.
        switch (mData.getType()) {
            case RemoteRepairData.TYPE_REPAIR_MMS_CLEAR_DATA:
                result = String.valueOf(clearData());
                break;
            case RemoteRepairData.TYPE_REPAIR_MMS_NOT_DISTURB:
                result = String.valueOf(onPreferenceClose());
                break;
            case RemoteRepairData.TYPE_REPAIR_MMS_NOTIFICATIONS_SWITCH:
                result = openSmsNotification();
                break;
            case RemoteRepairData.TYPE_REPAIR_MMS_TO_DEFAULT:
                // When the SMS package is not the default, "manual" is returned and the default is
                // left unchanged.
                result = isDefaultMmsApp() ? String.valueOf(true)
                        : "manual";
                break;
            default:
                result = EMPTY_STRING;
        }
        return result;
    }

    /**
     * Replaces mData's associated items with just the SMS package name, then runs
     * AllowNotificationTask on the same data object and returns its result verbatim. The
     * replacement stays visible to anyone else holding mData.
     */
    private String openSmsNotification() {
        List<String> list = new ArrayList<>(DEFAULT_LIST_SIZE);
        list.add(SmsRepairUtil.getSmsPkgName());
        mData.setAssociatedItems(list);
        return new AllowNotificationTask(mContext, mData).performRepair();
    }

    private boolean onPreferenceClose() {
        Object obj = mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager notificationManager = null;
        if (obj instanceof NotificationManager) {
            notificationManager = (NotificationManager) obj;
        }
        // Without policy access the settings screen for granting it is opened and false is
        // returned, with the filter left unchanged.
        if (notificationManager == null) {
            return false;
        } else if (!notificationManager.isNotificationPolicyAccessGranted()) {
            Intent intent;
            intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
            mContext.startActivity(intent);
            return false;
        }
        // State 1 sets INTERRUPTION_FILTER_NONE, which suppresses all interruptions; any other
        // state restores INTERRUPTION_FILTER_ALL.
        if (mData.getState() == OPEN) {
            notificationManager.setInterruptionFilter(
                    NotificationManager.INTERRUPTION_FILTER_NONE);
        } else {
            notificationManager.setInterruptionFilter(
                    NotificationManager.INTERRUPTION_FILTER_ALL);
        }

        return true;
    }

    /**
     * Clears the SMS package's data and waits for the result. If any exception is thrown before
     * the callback runs, the method returns the current mIsClearDataSucceed, which is false on a
     * fresh instance.
     */
    private boolean clearData() {
        Object obj = mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager activityManager = null;
        final CountDownLatch mCountDownLath = new CountDownLatch(DEFAULT_COUNT_DOWN);
        if (obj instanceof ActivityManager) {
            activityManager = (ActivityManager) obj;
        }

        if (activityManager == null) {
            Log.e(TAG, "activityManager is null");
            return false;
        }
        try {
            // Class.forName throws ClassNotFoundException rather than returning null, so a missing
            // class ends in that catch.
            Class clazz = Class.forName(MANAGER_CLASS_NAME);
            if (NullUtil.isNull(clazz)) {
                return false;
            }
            Method method = clazz.getMethod(CLEAR_DATA_METHOD_NAME,
                    String.class, IPackageDataObserver.class);
            if (!NullUtil.isNull(method)) {
                // Static invocation (null receiver); the anonymous observer stores the reported
                // success and releases the latch.
                method.invoke(null, SmsRepairUtil.getSmsPkgName(),
                        new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(String packageName, boolean succeeded) {
                                mIsClearDataSucceed = succeeded;
                                mCountDownLath.countDown();
                            }
                        });
                // Waits with no timeout, so the thread stays blocked until onRemoveCompleted runs.
                mCountDownLath.await();
            } else {
                return false;
            }

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        } finally {
            // Releases the latch on every exit path; counting down a latch already at zero has no
            // effect.
            mCountDownLath.countDown();
        }

        return mIsClearDataSucceed;
    }

    /**
     * Returns the last reported clear-data outcome; false until a clearData call is reported as
     * successful.
     */
    public boolean getClearDataState() {
        return mIsClearDataSucceed;
    }

    /**
     * If the self is the default mms app
     *
     * @return true if default mms app is the self, false else
     */
    public boolean isDefaultMmsApp() {
        if (NullUtil.isNull(mContext)) {
            return false;
        }
        String packageName = Telephony.Sms.getDefaultSmsPackage(mContext);
        if (NullUtil.isNull(packageName)) {
            return false;
        }
        // Case-insensitive comparison; a null default SMS package already returned false above.
        return packageName.equalsIgnoreCase(SmsRepairUtil.getSmsPkgName());
    }
}
