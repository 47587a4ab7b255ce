package com.hihonor.remoterepair.repairutil;

import android.content.Context;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;

/**
 * 修复操作的函数式接口
 */
@FunctionalInterface
public interface InterfaceFunction {
    /**
     * HandleCommandID
     *
     * @param context context
     * @param data RemoteRepairData
     * @return int
     */
    int invoke(Context context, RemoteRepairData data);
}
