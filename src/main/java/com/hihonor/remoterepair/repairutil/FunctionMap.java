package com.hihonor.remoterepair.repairutil;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import java.util.Map;

/**
 * 函数映射类，将键值映射到对应的函数
 * @param <K> 键值的类型，比如String
 */
public class FunctionMap<K> {
    /**
     * The map passed in is used directly, not copied, so add() also changes the caller's map.
     */
    private Map<K, InterfaceFunction> functionMap;

    public FunctionMap(@NonNull Map<K, InterfaceFunction> functionMap) {
        this.functionMap = functionMap;
    }

    /**
     * 向函数映射类中增加映射
     * @param key     键值
     * @param handler 该键值对应的处理函数
     * @return 当前函数映射总类
     */
    public FunctionMap<K> add(@NonNull K key, @NonNull InterfaceFunction handler) {
        // Adding a key that already exists replaces the earlier handler. The method returns this
        // so calls can be chained.
        functionMap.put(key, handler);
        return this;
    }

    /**
     * 根据键值执行对应的函数
     * @param key     键值
     * @param context 应用上下文
     * @param data    传递数据
     * @return 执行结果，其中若不存在该键值的映射，返回NORMAL_DISPLAY
     */
    public int doFunction(@NonNull K key, @NonNull Context context, @NonNull RemoteRepairData data) {
        // Unmapped keys default to NORMAL_DISPLAY, which means an item with no filter is always
        // shown.
        return functionMap.containsKey(key) ? functionMap.get(key).invoke(context, data) : DisplayFilter.NORMAL_DISPLAY;
    }
}
