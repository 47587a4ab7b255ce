/*
 * Single-method handler that FunctionMap.doFunction invokes, returning an int result.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;

@FunctionalInterface
public interface InterfaceFunction {
    int invoke(Context context, RemoteRepairData repairData);
}
