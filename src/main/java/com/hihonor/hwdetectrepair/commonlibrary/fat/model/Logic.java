package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * Model for N or more fault conditions
 *
 */
public class Logic {
    //alarmId、cmdCode、hiviewCode
    private String mType;
    /**
     * Logic operator as a string; this class does not parse or check it.
     */
    private String mLogic;
    private String mParamId;
    private String mValue;

    /**
     * List of fault codes; null until setSetList. Exposed through getSetList and setSetList.
     */
    private List<String> mList;

    /**
     * get list of fault codes
     *
     * @return list of fault codes
     */
    public List<String> getSetList() {
        // Returns the stored list itself, shared with the caller.
        return mList;
    }

    /**
     * set list of fault codes
     *
     * @param setList list of fault codes
     */
    public void setSetList(List<String> setList) {
        mList = setList;
    }

    /**
     * get type of fault codes
     *
     * @return alarmId、cmdCode、hiviewCode
     */
    public String getType() {
        return mType;
    }

    /**
     * set type of fault tree
     *
     * @param type alarmId、cmdCode、hiviewCode
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * get type of logic
     *
     * @return type of logic
     */
    public String getLogic() {
        return mLogic;
    }

    /**
     * set type of logic
     *
     * @param logic type of logic
     */
    public void setLogic(String logic) {
        mLogic = logic;
    }

    /**
     * get param id of logic
     *
     * @return param id of logic
     */
    public String getParamId() {
        return mParamId;
    }

    /**
     * set param id of logic
     *
     * @param paramId param id of logic
     */
    public void setParamId(String paramId) {
        mParamId = paramId;
    }

    /**
     * get value of logic
     *
     * @return value of logic
     */
    public String getValue() {
        return mValue;
    }

    /**
     * set value of logic
     *
     * @param value value of logic
     */
    public void setValue(String value) {
        mValue = value;
    }
}
