/*
 * Switches the input method according to the repair type, either to the secure input method or
 * back to the default one through InputMethodUtil, and then reports success.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.InputMethodUtil;

public class InputMethodRepairTask extends RepairTask {
    private static final String TAG = "InputMethodRepairTask";

    private static final String RESULT_SUCCESS = "true";

    public InputMethodRepairTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        Log.i(TAG, "performRepairTask:" + mData.getType());
        // Other types do nothing, yet still report success.
        switch (mData.getType()) {
            case RemoteRepairData.TYPE_REPAIR_INPUT_METHOD_SECURE:
                InputMethodUtil.switchToSecureInputMethod(mContext);
                break;
            case RemoteRepairData.TYPE_REPAIR_INPUT_METHOD_DEFAULT:
                InputMethodUtil.setDefaultInputMethod(mContext);
                break;
            default:
                break;
        }
        // The constant "true" is returned for every type, so the result string does not depend on
        // what the InputMethodUtil calls did.
        return RESULT_SUCCESS;
    }
}
