/*
 * Switches the device's NFC adapter on or off to match the state requested in the repair data,
 * using the NfcAdapterEx enable and disable calls. RepairTask.performRepair runs
 * performRepairTaskResult only after the SuperAirPreProcessor answers "SUPPORT". The method then
 * resolves NfcManager, takes its default adapter, and toggles only when the adapter's enabled
 * state differs from the requested one. A missing manager or adapter yields an "unsupport" JSON, a
 * false toggle yields a "fail" JSON, and otherwise the string "true" is returned.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.nfc.NfcAdapterEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NfcTask extends RepairTask {
    private static final String TAG = NfcTask.class.getSimpleName();

    private static final int DEFAULT_VALUE = -1;

    private static final String STRING_DISABLE = "disable";

    private static final String STRING_ENABLE = "enable";

    /**
     * Create NfcTask
     *
     * @param context context
     * @param data data
     */
    public NfcTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        // The preprocessor's answer decides in RepairTask.performRepair whether this task's repair
        // logic runs at all.
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        boolean repairSuccess = true;
        // A null or non-NfcManager service object leaves nfcManager null, which leads to the
        // unsupport result below.
        Object object = mContext.getSystemService(Context.NFC_SERVICE);
        NfcManager nfcManager = null;
        if (object instanceof NfcManager) {
            nfcManager = (NfcManager) object;
        }
        if (nfcManager == null) {
            Log.e(TAG, "nfcManager is null");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199201000");
        }
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        if (nfcAdapter == null) {
            Log.e(TAG, "nfcAdapter is null");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199201000");
        }
        // Any state other than STATE_SWITCH_ON (1) is treated as a request to turn NFC off, so
        // states 0 and -1 both disable. When the adapter is already in the requested state, no
        // call is made and repairSuccess stays true.
        int changeStatus = mData.getState();
        if (changeStatus == STATE_SWITCH_ON) {
            if (!nfcAdapter.isEnabled()) {
                repairSuccess = repairNfcF(nfcAdapter, true) && true;
            }
        } else {
            if (nfcAdapter.isEnabled()) {
                repairSuccess = repairNfcF(nfcAdapter, false) && true;
            }
        }
        if (!repairSuccess) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199201000");
        }
        Log.i(TAG, "repair stauts:" + String.valueOf(repairSuccess));
        // At this point repairSuccess is true, so this returns "true", which
        // RepairTask.repairResultSaver records as "succ".
        return String.valueOf(repairSuccess);
    }

    /**
     * Looks up a public no-argument method with the given name on the adapter's runtime class and
     * invokes it, returning its boolean result. A reflection failure is logged and yields false.
     */
    private boolean repairNfc(NfcAdapter nfcAdapter, String method) {
        Method openOrshutdown;
        boolean status = false;
        try {
            openOrshutdown = nfcAdapter.getClass().getMethod(method);
            status = (boolean) openOrshutdown.invoke(nfcAdapter);
        } catch (NoSuchMethodException noSuchMethodException) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException illegalAccessException) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException invocationTargetException) {
            Log.e(TAG, "InvocationTargetException");
        }
        return status;
    }

    /**
     * Returns the boolean from NfcAdapterEx.enable when isOpen is true, or from
     * NfcAdapterEx.disable otherwise, unchanged.
     */
    private boolean repairNfcF(NfcAdapter nfcAdapter, boolean isOpen) {
        boolean status;
        if (isOpen) {
            status = NfcAdapterEx.enable(nfcAdapter);
        } else {
            status = NfcAdapterEx.disable(nfcAdapter);
        }
        return status;
    }
}
