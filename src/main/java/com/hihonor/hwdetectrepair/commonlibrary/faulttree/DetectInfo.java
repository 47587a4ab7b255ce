/*
 * Holds one detect node of a fault tree as a plain mutable record: an integer id, function, input
 * and level strings, a child flag, and a map from output path to integer id. Values go in through
 * the setters and addOutput, and nothing is validated or derived.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faulttree;

import java.util.HashMap;
import java.util.Map;

/**
 * DetectInfo class including detect info.
 */
public class DetectInfo {
    private static final int DEFAULT_LIST_SIZE = 10;
    /**
     * detect id.
     */
    private int mDetectId;

    /**
     * function.
     */
    private String mFunc;

    /**
     * input.
     */
    private String mInput;

    /**
     * output.
     */
    private Map<String, Integer> mOutputMap;

    /**
     * level.
     */
    private String mLevel;

    /**
     * haschild.
     */
    private boolean mHasChild;

    public DetectInfo() {
        mOutputMap = new HashMap<>(DEFAULT_LIST_SIZE);
    }

    public int getDetectId() {
        return mDetectId;
    }

    public void setDetectId(int detectId) {
        mDetectId = detectId;
    }

    public String getFunc() {
        return mFunc;
    }

    public void setFunc(String func) {
        mFunc = func;
    }

    public String getInput() {
        return mInput;
    }

    public void setInput(String input) {
        mInput = input;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public boolean isHasChild() {
        return mHasChild;
    }

    public void setHasChild(boolean hasChild) {
        mHasChild = hasChild;
    }

    /**
     * Keyed by path in a HashMap, so adding the same path twice keeps only the later id, and a
     * null path is accepted as a key.
     */
    public void addOutput(String path, Integer id) {
        mOutputMap.put(path, id);
    }
}
