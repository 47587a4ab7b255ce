/*
 * Dispatch table from keys to InterfaceFunction handlers. add registers a handler, replacing any
 * earlier one for that key, and returns this for chaining. addAll merges another table, and
 * doFunction runs the handler for a key with a context and repair data.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FunctionMap<K> {
    private static final int INIT_CAPACITY = 16;
    private Map<K, InterfaceFunction> functionMap = new HashMap<>(INIT_CAPACITY);

    public FunctionMap() {
    }

    /**
     * The given map becomes the backing store itself, so changes made through either reference
     * show in both.
     */
    public FunctionMap(Map<K, InterfaceFunction> functionMap) {
        this.functionMap = functionMap;
    }

    public FunctionMap<K> add(K key, InterfaceFunction interfaceFunction) {
        functionMap.put(key, interfaceFunction);
        return this;
    }

    public void addAll(FunctionMap<K> otherFunctionMap) {
        functionMap.putAll(otherFunctionMap.functionMap);
    }

    /**
     * doFunction
     *
     * @param key     key
     * @param context context
     * @param data    RemoteRepairData
     * @return remoteResult, 2 when no function is registered for the key
     */
    public int doFunction(K key, Context context, RemoteRepairData data) {
        // A key with no registered handler yields 2 and runs nothing.
        if (functionMap.containsKey(key)) {
            return functionMap.get(key).invoke(context, data);
        } else {
            return 2;
        }
    }

    public int size() {
        return functionMap.size();
    }
}
