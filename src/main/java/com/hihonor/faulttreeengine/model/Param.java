package com.hihonor.faulttreeengine.model;

import java.io.Serializable;

/**
 * One parameter of a rule, as declared by a param element: its id, its key (the column or field
 * name) and its value type. The value is filled in while the rule runs.
 */
public class Param implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;

    private String mKey;

    private String mType;

    private String mValue;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
