package com.hihonor.hwdetectrepair.commonlibrary.connection.callback;

/**
 * 泛型方法回调接口
 *
 */
public interface GenericCallback<T, R> {
    /**
     * 泛型方法回调方法
     *
     * @param value T type
     * @return R type
     */
    R satisfied(T value);
}
