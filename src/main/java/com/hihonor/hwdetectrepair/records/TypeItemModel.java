/*
 * Holds a mutable checked flag beside a fixed type name, so a list row can toggle its tick in
 * place without the item being replaced.
 */
package com.hihonor.hwdetectrepair.records;

/**
 * One question type on the feedback page: its name and whether the user ticked it.
 */
public class TypeItemModel {
    private boolean mIsChecked;

    private String mTypeName;

    public TypeItemModel(boolean isChecked, String typeName) {
        mIsChecked = isChecked;
        mTypeName = typeName;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public String getTypeName() {
        return mTypeName;
    }
}
