/*
 * Runs the remote repair for contacts settings, choosing the action from the request type:
 * clearing the contacts app's user data, or reporting the notification-switch type as unsupported.
 * Clearing looks up a static clearApplicationUserData(String, IPackageDataObserver) on
 * ActivityManagerEx by reflection and calls it. It then blocks on a one-shot latch until the
 * observer callback stores the outcome in mRepairResult. Any reflection failure or interruption
 * replaces the result with the unsupported JSON, and SuperSavePreProcessor from the constructor
 * handles preprocessing.
 */
package com.hihonor.remoterepair.repair;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.ContactRepairUtil;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ContactRepairTask extends RepairTask {
    private static final String TAG = ContactRepairTask.class.getSimpleName();

    private static final String ACTIVITY_MANAGER_PACKAGE = "android.app.ActivityManager";

    private static final String ACTIVITY_MANAGER_EX_PACKAGE = "com.huawei.android.app.ActivityManagerEx";

    private static final String CLEAR_APPLICATION_USER_DATA_METHOD = "clearApplicationUserData";

    private static final int DEFAULT_LIST_SIZE = 64;

    private static final int DEFAULT_COUNT_DOWN_COUNT = 1;

    private RemoteRepairData mData;

    /**
     * Shared result slot. It is written by the observer callback ("true" or "false") or by
     * writeFailOrUnSupportResult, and stays null when the request type matches neither case.
     */
    private String mRepairResult;

    /**
     * Count of one, created once per task instance. Once counted down it stays open, so a second
     * await on the same instance returns at once.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(DEFAULT_COUNT_DOWN_COUNT);

    public ContactRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        this.mData = data;
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // A type outside both cases leaves mRepairResult untouched, so a fresh task returns null.
        switch (mData.getType()) {
            case RemoteRepairData.TYPE_REPAIR_SETTINGS_CONTACTS_CLEAR_DATA:
                clearContactData();
                break;
            case RemoteRepairData.TYPE_REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH:
                writeFailOrUnSupportResult();
                break;
            default:
                break;
        }
        return mRepairResult;
    }

    /**
     * Replaces mData's associated items with a one-element list holding the contacts package, then
     * delegates to AllowNotificationTask and keeps its result.
     */
    private String changeContactNotificationSwitch() {
        List<String> associatedItems = new ArrayList<>(DEFAULT_LIST_SIZE);
        associatedItems.add(ContactRepairUtil.getContactPkgName());
        mData.setAssociatedItems(associatedItems);
        AllowNotificationTask allowNotificationTask = new AllowNotificationTask(mContext, mData);
        mRepairResult = allowNotificationTask.performRepair();
        return mRepairResult;
    }

    private void writeFailOrUnSupportResult() {
        mRepairResult = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
    }

    private void clearContactData() {
        ActivityManager am = null;
        if (mContext.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager) {
            am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
        try {
            Class<?> activityManagerEx = Class.forName(ACTIVITY_MANAGER_EX_PACKAGE);
            Method clearDataMethod = activityManagerEx.getMethod(CLEAR_APPLICATION_USER_DATA_METHOD,
                    String.class, IPackageDataObserver.class);
            // The callback records succeeded as "true" or "false" before releasing the latch that
            // the calling thread waits on, so the result is set when await returns.
            IPackageDataObserver observer = new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    mRepairResult = String.valueOf(succeeded);
                    mCountDownLatch.countDown();
                }
            };
            // The null target makes reflection treat the method as static.
            clearDataMethod.invoke(null, ContactRepairUtil.getContactPkgName(), observer);
            // Blocks with no timeout until the observer counts down.
            mCountDownLatch.await();
        } catch (NoSuchMethodException e) {
            writeFailOrUnSupportResult();
            Log.e(TAG, "NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            writeFailOrUnSupportResult();
            Log.e(TAG, "ClassNotFoundException");
        } catch (IllegalAccessException e) {
            writeFailOrUnSupportResult();
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            writeFailOrUnSupportResult();
            Log.e(TAG, "InvocationTargetException");
        } catch (InterruptedException e) {
            writeFailOrUnSupportResult();
            Log.e(TAG, "InterruptedException");
        } finally {
            // Counting down here covers every exit path, including exceptions thrown before await.
            // After a normal callback the count is already zero, so this call does nothing.
            mCountDownLatch.countDown();
        }
    }
}
