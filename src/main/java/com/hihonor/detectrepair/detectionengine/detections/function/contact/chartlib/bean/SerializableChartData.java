/*
 * Base class for the chart beans: it keeps the Android Context used for resource lookups and
 * requires serial(), which each bean delegates to its own static writer.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

/**
 *
 * 序列化父类
 *
 */
public abstract class SerializableChartData {
    protected Context mContext;

    public SerializableChartData(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     *
     * 序列化统一接口
     *
     * @return 返回序列化数据
     */
    public abstract Object serial();
}
