/*
 * Narrows the inherited app-clearing task to the input method package. When InputMethodUtil yields
 * a target package, it becomes the only associated item before delegating to the superclass;
 * otherwise the existing associated items are kept.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repairutil.InputMethodUtil;

import java.util.Arrays;

public class InputMethodClearTask extends ClearCatchAppTask {
    public InputMethodClearTask(@NonNull Context context, @NonNull RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
    }

    @Override
    protected String performRepairTaskResult() {
        InputMethodUtil.getTargetPackage(mContext).ifPresent(
            targetPackage-> mData.setAssociatedItems(Arrays.asList(targetPackage)));
        return super.performRepairTaskResult();
    }
}
