/*
 * Pairs a remote field string, fixed at construction and with no setter, with an associated-item
 * list that stays null until setAssociatedItems is called.
 */
package com.hihonor.diagnosis.pluginsdk;

import java.util.List;

public class RepairDiagnosisData {
    private String mRemoteField;
    private List<String> mAssociatedItems;

    public RepairDiagnosisData(String remoteField) {
        this.mRemoteField = remoteField;
    }


    public String getRemoteField() {
        return mRemoteField;
    }

    public List<String> getAssociatedItems() {
        return mAssociatedItems;
    }

    public void setAssociatedItems(List<String> mAssociatedItems) {
        this.mAssociatedItems = mAssociatedItems;
    }
}
