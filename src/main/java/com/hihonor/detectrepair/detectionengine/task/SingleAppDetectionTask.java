/*
 * Checks one app whose name and package are read from the "SingleAppInfo" preferences. If the app
 * is installed, it runs permission, basic-info, known-fault and crash detections, then folds their
 * results into one item result under the module "SingleAppDetection". The crash detection reports
 * back through the inner TaskListener. asyncPerformDetection blocks in onTestBegin until that
 * listener's onTestComplete fires or 60 seconds pass, and only then aggregates. mModule and
 * initialDetections must be set up before any detection starts or any result is saved.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.AppCrashDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.PermissionCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.AppBasicInfoDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.KnownFaultDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description The Single App Detection Task to support single App Detection
 *
 */
public class SingleAppDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "SingleAppDetectionTask";
    /**
     * Serves as the fault id for both the description and the advice.
     */
    private static final String FAULT_ID_APP_UNINSTALLED = "847001029";
    private static final String ADVICE_ID_APP_UNINSTALLED = "547001029";
    /**
     * Only a capacity hint: saveFinalResult adds three entries and the list grows.
     */
    private static final int INITIAL_SIZE = 2;
    /**
     * 1 if any detection failed, -1 if the three file checks were all -1, otherwise 0.
     */
    private int mFinalResult;
    private String mSingleAppName;
    private String mSingleAppPackage;
    private AppBasicInfoDetection mBasicInfoDetection;
    private KnownFaultDetection mKnownFaultDetection;
    private AppCrashDetection mAppCrashDetection;
    private PermissionCheck mPermissionCheck;
    private String mModule;

    public SingleAppDetectionTask(Context context, String hardwareId, int reportId) {
        super(context, hardwareId, reportId);
    }

    @Override
    protected void asyncPerformDetection() {
        // Set first because every save and every detection constructor takes the module name.
        mModule = "SingleAppDetection";
        mSingleAppName = Utils.getPreferenceStringValue(mContext, "SingleAppInfo", "singleAppName");
        mSingleAppPackage = Utils.getPreferenceStringValue(mContext, "SingleAppInfo", "singleAppPackage");
        // A missing name or package records -1 and fails the task, and no detection is built.
        if (NullUtil.isNull(mSingleAppPackage) || NullUtil.isNull(mSingleAppName)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                    -1);
            onTestComplete(false);
            return;
        }
        if (!isAppInstalled(mContext, mSingleAppPackage)) {
            // Records the uninstalled fault, with the app name as extra text, and result 0, then
            // reports failure.
            saveAppUninstalledFault();
            onTestComplete(false);
            return;
        }
        initialDetections();
        mPermissionCheck.startPermissionDetection(mModule);
        mBasicInfoDetection.startDetection();
        mKnownFaultDetection.startDetection();

        // Crash detection is given this listener before it starts, so its completion can wake the
        // wait below.
        TaskListener taskListener = new TaskListener();
        mAppCrashDetection.initAppCrash(taskListener);
        mAppCrashDetection.startAppCrashDetection();
        // Blocks this thread, with a null module name, until crash detection completes or the
        // 60-second wait ends.
        taskListener.onTestBegin(null);
        // Runs after the wait ends by completion, timeout or interrupt; on timeout the crash
        // detection's current result is read as it stands.
        saveFinalResult();
        // Released only after saveFinalResult has read the permission result.
        mPermissionCheck.resetResources();
    }

    private void saveAppUninstalledFault() {
        List<String> extraContentList = new ArrayList<>(INITIAL_SIZE);
        extraContentList.add(mSingleAppName);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule, FAULT_ID_APP_UNINSTALLED,
                extraContentList, 3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule, FAULT_ID_APP_UNINSTALLED,
                ADVICE_ID_APP_UNINSTALLED, 3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                0);
    }

    private void initialDetections() {
        mBasicInfoDetection = new AppBasicInfoDetection(mContext, mDetectFlag, mModule, mSingleAppPackage,
                mSingleAppName);
        mKnownFaultDetection = new KnownFaultDetection(mContext, mDetectFlag, mModule, mSingleAppPackage);
        mAppCrashDetection = new AppCrashDetection(mContext, mDetectFlag, mFaultTreeInstance, mModule,
                mSingleAppPackage);
        mPermissionCheck = new PermissionCheck(mContext, mDetectFlag, mFaultTreeInstance, mSingleAppPackage);
    }

    private void saveFinalResult() {
        List<Integer> integerList = new ArrayList<>(INITIAL_SIZE);
        integerList.add(mBasicInfoDetection.getResult());
        integerList.add(mKnownFaultDetection.getResult());
        integerList.add(mAppCrashDetection.getResult());
        int permissionResult = mPermissionCheck.getResult();
        // A 1 from any of the three or from permissions wins; otherwise -1 only when all three are
        // -1, whatever the permission result. For example, [-1, -1, -1] with permission 0 gives
        // -1, and [0, -1, -1] gives 0.
        if (integerList.contains(1) || permissionResult == 1) {
            mFinalResult = 1;
        } else if (isNa(integerList)) {
            mFinalResult = -1;
        } else {
            mFinalResult = 0;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mFinalResult);
        // Only a final 0 reports the task as passed.
        if (mFinalResult == 0) {
            onTestComplete(true);
        } else {
            onTestComplete(false);
        }
    }

    /**
     * True only when every entry is -1; one entry of 0 or 1 makes it false.
     */
    private boolean isNa(List<Integer> integerList) {
        boolean isAllFileCheckFailed = true;
        for (Integer result : integerList) {
            if (result != -1) {
                isAllFileCheckFailed = false;
            }
        }
        return isAllFileCheckFailed;
    }

    private boolean isAppInstalled(Context context, String packageName) {
        boolean installed;
        try {
            // Flags 0 request basic info only; NameNotFoundException is caught below and means the
            // app is not installed.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            installed = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            return false;
        }
        return installed;
    }

    private class TaskListener implements TaskListenerInterface {
        private final Object mAsyncLock = new Object();
        /**
         * Set under the lock, so a completion that arrives before onTestBegin is not lost.
         */
        private boolean mIsComplete = false;

        @Override
        public void onTestBegin(String moduleName) {
            try {
                synchronized (mAsyncLock) {
                    // Bounded wait so a crash detection that never completes cannot block the task
                    // forever; a completion that arrives before the wait starts skips it.
                    if (!mIsComplete) {
                        mAsyncLock.wait(60000L);
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt is logged and not re-raised, and aggregation continues.
                Log.e(TAG, "InterruptedException");
            }
        }

        @Override
        public void onTestComplete(boolean hasPassed) {
            // Saves the crash outcome for the single-app result and frees its resources before
            // waking the waiting thread.
            if (mAppCrashDetection != null) {
                mAppCrashDetection.saveResultForSingleAppDetection(hasPassed);
                mAppCrashDetection.resetResources();
            }
            // notifyAll under the same lock as the wait, paired with the flag, releases the
            // blocked onTestBegin.
            synchronized (mAsyncLock) {
                mIsComplete = true;
                mAsyncLock.notifyAll();
            }
        }
    }
}
