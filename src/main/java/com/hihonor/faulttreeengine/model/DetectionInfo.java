/*
 * Holds one health-check statement: its id, the Func it runs with an input, a level, a child flag,
 * and a map from output names to error ids filled through addOutput. The map has no getter, so
 * outputs can only be written here.
 */
package com.hihonor.faulttreeengine.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 健康语句执行对应的实体
 *
 */
public class DetectionInfo {
    private static final int DEFAULT_LIST_SIZE = 10;
    //健康语句的主键ID
    private int mDetectId;
    //Func对象的ID
    private String mFunc;
    //Func的输入
    private String mInput;
    //Func的输出
    private Map<String, Integer> mOutputMap;
    //范围错误1、轻微错误2、普通错误3、严重错误4
    private String mLevel;
    //当前检测项是否有子检测
    private boolean mHasChild;

    public DetectionInfo() {
        // Because the map is created here, addOutput never meets a null map.
        mOutputMap = new HashMap<String, Integer>(DEFAULT_LIST_SIZE);
    }

    public int getDetectId() {
        return mDetectId;
    }

    public void setDetectId(int detectId) {
        this.mDetectId = detectId;
    }

    public String getFunc() {
        return mFunc;
    }

    public void setFunc(String mFunc) {
        this.mFunc = mFunc;
    }

    public String getInput() {
        return mInput;
    }

    public void setInput(String mInput) {
        this.mInput = mInput;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String mLevel) {
        this.mLevel = mLevel;
    }

    public boolean isHasChild() {
        return mHasChild;
    }

    public void setHasChild(boolean mHasChild) {
        this.mHasChild = mHasChild;
    }

    public void addOutput(String name, Integer errorId) {
        // A repeated name replaces the error id stored earlier.
        mOutputMap.put(name, errorId);
    }
}
