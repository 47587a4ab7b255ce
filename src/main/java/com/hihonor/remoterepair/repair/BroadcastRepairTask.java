/*
 * Asks another component to run a repair by sending a broadcast that requires a permission. The
 * broadcast carries the transaction id, repair id, property key and value, and a module name
 * chosen from the repair type; the task then waits for a reply on the same action. getRepairResult
 * sends the request, registers a fresh MyBroadcastReceiver, and sleeps in one-second steps up to
 * eight times, stopping early once the receiver has matched both ids and stored the reply's
 * result. performRepairTaskResult runs one such cycle when no associated packages are given, or
 * one per installed package, sorting packages into success, failure and unsupported lists that are
 * joined into JSON.
 */
package com.hihonor.remoterepair.repair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.AppInstalledSingle;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

public class BroadcastRepairTask extends RepairTask {
    private static final String TAG = "BroadcastRepairTask";
    /**
     * 维修action
     */
    private static final String BROADCAST_ACTION = "hihonor.intent.action.REPORT_REPAIR";

    /**
     * 检测方安全校验权限
     */
    private static final String BROADCAST_PERMISSION =
            "com.hihonor.hwdetectrepair.ACTIVITY_ACCESS";

    /**
     * Number of one-second sleeps, so each request waits at most about eight seconds for a reply.
     */
    private static final int DEFAULT_WAITING_TIME = 8;

    private static final int DEFAULT_MILLISECOND = 1000;

    /**
     * Initial capacity of each result buffer; the buffers grow as needed.
     */
    private static final int DEFAULT_BUFFER_SIZE = 128;

    /**
     * Module names sent in the "module" extra; getModule maps each broadcast repair type to one of
     * them.
     */
    private static final String MODULE_CALENDAR = "calendar";
    private static final String MODULE_CAMERA = "camera";
    private static final String MODULE_CLOCK = "clock";
    private static final String MODULE_CONTACTS = "contacts";
    private static final String MODULE_EMAIL = "email";
    private static final String MODULE_GALLERY = "gallery";
    private static final String MODULE_INCALL = "incall";
    private static final String MODULE_LAUNCHER = "launcher";
    private static final String MODULE_MMS = "mms";
    private static final String MODULE_NOTEPAD = "notepad";
    private static final String MODULE_SETTINGS = "settings";
    private static final String MODULE_SYSTEM_MANAGER = "systemmanager";
    private static final String MODULE_WEATHER = "weather";

    /**
     * Extra keys used both in the outgoing request and when reading the reply.
     */
    private static final String STRING_TID = "tid";
    private static final String STRING_RID = "rid";
    private static final String STRING_TYPE = "type";
    private static final String STRING_KEY = "key";
    private static final String STRING_VALUE = "value";
    private static final String STRING_EXTRA = "extra";
    private static final String STRING_MODULE = "module";
    private static final String STRING_RESULT = "result";
    private static final String STRING_TRUE = "true";
    private static final String STRING_FALSE = "false";

    /**
     * The two ids are copied from mData before each request so the receiver can match replies to
     * it.
     */
    private String mRepairId;
    private String mTransactionId;
    /**
     * Reply result shared between the receiver and the waiting loop; reset to "false" before every
     * request.
     */
    private String mResult;
    private ParseRepairTask mParseRepairTask;

    /**
     * Comma-separated lists; success entries are bare package names, while failure and unsupported
     * entries take the form "package:code".
     */
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    // 软件维修超时计数
    private int mCount = 0;

    /**
     * Set by the receiver when a matching reply arrives; checked after each one-second sleep.
     */
    private boolean mIsEndFlag = false;
    private MyBroadcastReceiver mBroadcastReceiver;

    public BroadcastRepairTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
        mParseRepairTask = ParseRepairTask.getInstances();
    }

    @Override
    protected String performRepairTaskResult() {
        List<String> packageNameList = mData.getAssociatedItems();
        if (packageNameList == null || packageNameList.size() == 0) {
            // With no packages the raw reply string is returned, such as "true" or "false",
            // instead of the JSON lists.
            return getRepairResult();
        }
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        for (String packageName : packageNameList) {
            // 目标App已安装，执行维修
            if (appInstalledSingle.isAppInstalled(mContext, packageName)) {
                // Each installed package costs its own full request-and-wait cycle; any result
                // other than exactly "true" is recorded as a failure.
                String isRepairSuccess = getRepairResult();
                if (STRING_TRUE.equals(isRepairSuccess)) {
                    addSuccessPackageName(packageName);
                } else {
                    addFailPackageName(packageName);
                }
            } else {
                // 目标App不支持维修
                addUnsupportPackageName(packageName, "147202000");
            }
        }
        // Example: "a" succeeded, "b" failed and "c" is missing, giving fail "b:199201000",
        // success "a" and unsupported "c:147202000".
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(),
                mUnsupport.toString());
    }

    private String getRepairResult() {
        // Resetting state here stops a flag or result from an earlier cycle, such as a previous
        // package, carrying into this one.
        mResult = STRING_FALSE;
        mCount = 0;
        mIsEndFlag = false;
        mTransactionId = mData.getTransactionId();
        mRepairId = mData.getRepairId();
        // 发送指定维修广播
        Intent broadcastIntent = new Intent(BROADCAST_ACTION);
        broadcastIntent.putExtra(STRING_TID, mTransactionId);
        broadcastIntent.putExtra(STRING_RID, mRepairId);
        // Type and extra are always sent empty; only key, value, ids and module carry data.
        broadcastIntent.putExtra(STRING_TYPE, "");
        broadcastIntent.putExtra(STRING_KEY, mData.getDataProp());
        broadcastIntent.putExtra(STRING_VALUE, mData.getPropValue());
        broadcastIntent.putExtra(STRING_EXTRA, "");
        broadcastIntent.putExtra(STRING_MODULE, getModule());
        // Only receivers holding BROADCAST_PERMISSION get the request.
        mContext.sendBroadcast(broadcastIntent, BROADCAST_PERMISSION);

        // 监听远程维修广播
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        // The permission argument limits replies to senders holding BROADCAST_PERMISSION.
        mContext.registerReceiver(mBroadcastReceiver, filter, BROADCAST_PERMISSION, null);
        // Each pass sleeps first and then checks the flag, so a reply at 2.5 s ends the loop after
        // the third sleep. An interrupted sleep does not advance mCount.
        while (mCount < DEFAULT_WAITING_TIME) {
            try {
                Thread.sleep(DEFAULT_MILLISECOND);
                mCount += 1;
            } catch (InterruptedException e) {
                Log.e(TAG, "Threadsleeperror");
            }
            if (mIsEndFlag) {
                break;
            }
        }
        if (mBroadcastReceiver != null) {
            // Unregistering here ties each receiver to a single cycle; the next call creates a new
            // one.
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        // "false" when no matching reply came in time; otherwise the reply's result extra, which
        // getStringExtra returns as null if the reply lacks it.
        return mResult;
    }

    /**
     * 根据维修类型获取维修模块名称
     *
     * @return 模块名称，未知类型返回空字符串
     */
    private String getModule() {
        String module;
        switch (mData.getType()) {
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_SETTINGS:
                module = MODULE_SETTINGS;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_SYSTEM_MANAGER:
                module = MODULE_SYSTEM_MANAGER;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_LAUNCHER:
                module = MODULE_LAUNCHER;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_WEATHER:
                module = MODULE_WEATHER;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_CLOCK:
                module = MODULE_CLOCK;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_IN_CALL:
                module = MODULE_INCALL;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_MMS:
                module = MODULE_MMS;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_CONTACTS:
                module = MODULE_CONTACTS;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_NOTEPAD:
                module = MODULE_NOTEPAD;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_EMAIL:
                module = MODULE_EMAIL;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_CALENDAR:
                module = MODULE_CALENDAR;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_CAMERA:
                module = MODULE_CAMERA;
                break;
            case RemoteRepairData.TYPE_REPAIR_BROADCAST_GALLERY:
                module = MODULE_GALLERY;
                break;
            default:
                Log.i(TAG, "default module");
                module = "";
                break;
        }
        return module;
    }

    private void addSuccessPackageName(String packageName) {
        if (mSucc.length() > 0) {
            mSucc = mSucc.append(",");
        }
        // append returns the same buffer, so the reassignment keeps the same object.
        mSucc = mSucc.append(packageName);
    }

    private void addFailPackageName(String packageName) {
        if (mFail.length() > 0) {
            mFail = mFail.append(",");
        }
        // Every failure gets the same fixed code, whatever the reply said.
        mFail = mFail.append(packageName).append(":").append("199201000");
    }

    private void addUnsupportPackageName(String packageName, String errorCode) {
        if (mUnsupport.length() > 0) {
            mUnsupport = mUnsupport.append(",");
        }
        // Unlike the failure list, the code here comes from the caller.
        mUnsupport = mUnsupport.append(packageName).append(":").append(errorCode);
    }

    /**
     * An inner class so it can write mResult and mIsEndFlag of the enclosing task.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "received in MyBroadcastReceiver");
            String transactionId = intent.getStringExtra(STRING_TID);
            String repairId = intent.getStringExtra(STRING_RID);
            String typeStr = intent.getStringExtra(STRING_TYPE);
            String module = intent.getStringExtra(STRING_MODULE);
            String key = intent.getStringExtra(STRING_KEY);
            String value = intent.getStringExtra(STRING_VALUE);
            String extra = intent.getStringExtra(STRING_EXTRA);
            // A reply counts only when both ids equal the ones sent; a missing extra is null and
            // so never matches.
            if (mTransactionId.equals(transactionId) && mRepairId.equals(repairId)) {
                mResult = intent.getStringExtra(STRING_RESULT);
                // The result is stored before the flag, so the waiting loop finds it at its next
                // check.
                mIsEndFlag = true;
            }
        }
    }
}
