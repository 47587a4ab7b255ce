package com.hihonor.remoterepair.listener;

import android.content.Context;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import java.util.List;

/**
 * 修复项的选择监听处理接口
 *
 */
public interface RepairItemCheckListener {

    /**
     * 数据变更处理
     *
     * @param context
     * @param remoteRepairDatas
     * @param isChecked
     */
    void onChecked(Context context, List<RemoteRepairData> remoteRepairDatas, boolean isChecked);
}
