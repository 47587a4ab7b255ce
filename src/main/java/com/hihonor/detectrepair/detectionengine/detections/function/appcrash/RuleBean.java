/*
 * Holder of a screen type and expected value pair; both are set once in the constructor and only
 * read back.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

/**
 * One display rule of the server's shaped screen config: the screen type it is for and the value
 * the app is expected to show.
 */
public class RuleBean {
    private String mType;
    private String mValue;

    public RuleBean(String type, String value) {
        mType = type;
        mValue = value;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }
}
