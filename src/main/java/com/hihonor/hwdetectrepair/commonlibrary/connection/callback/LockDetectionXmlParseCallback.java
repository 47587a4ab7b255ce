package com.hihonor.hwdetectrepair.commonlibrary.connection.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备锁xml解析结果回调
 *
 */
public interface LockDetectionXmlParseCallback {
    /**
     * xml解析回调,获取检测项listLinkedHashMap内容
     *
     * @param policyName     检测项名称
     * @param attributeNames content中属性名称
     * @param parentIds     parent ids
     * @param policyItems         属性值列表
     */
    void onResult(String policyName, HashMap<String, String> attributeNames,
                  List<String> parentIds, ArrayList<String> policyItems);
}
