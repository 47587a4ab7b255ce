/*
 * Holds one item's remote field name, fixed at construction, and a list of associated items set
 * later; the list stays null until setAssociatedItems is called and is stored exactly as given.
 */
package com.hihonor.remoterepair.parsetask;

import java.util.List;

/**
 * 子项相关诊断信息封装类
 *
 */
public class RepairDiagnosisData {

    /**远程接口字段
     *
     */
    private String mRemoteField;

    /**关联项列表
     *
     */
    private List<String> mAssociatedItems;

    public RepairDiagnosisData(String remote) {
        this.mRemoteField = remote;
    }

    public String getRemoteField() {
        return mRemoteField;
    }

    public List<String> getAssociatedItems() {
        return mAssociatedItems;
    }

    public void setAssociatedItems(List<String> associatedItems) {
        this.mAssociatedItems = associatedItems;
    }
}
