/*
 * Handles a toggle of the default input method repair item: it stores the new checked state in
 * InputMethodUtil and then rebuilds the input method repair data from the given list.
 */
package com.hihonor.remoterepair.listener;

import android.content.Context;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repairutil.InputMethodUtil;

import java.util.List;

/**
 * 输入法默认选择
 */
public class InputMethodDefaultCheckListener implements RepairItemCheckListener {

    @Override
    public void onChecked(Context context, List<RemoteRepairData> remoteRepairDatas, boolean isChecked) {
        // A null context or a null or empty list makes the toggle do nothing, so the stored
        // selection flag stays unchanged.
        if (context == null || remoteRepairDatas == null || remoteRepairDatas.size() == 0) {
            return;
        }

        InputMethodUtil.setDefaultMethodSelected(isChecked);
        InputMethodUtil.initInputMethodRepairData(context, remoteRepairDatas);
    }
}
