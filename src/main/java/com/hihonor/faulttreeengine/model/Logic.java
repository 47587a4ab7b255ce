package com.hihonor.faulttreeengine.model;

import java.util.List;

/**
 * Plain holder for one parsed condition; it has no behaviour of its own.
 */
public class Logic {

    /**
     * setlist
     */
    private List<String> mList;

    /**
     * type
     */
    private String mType;

    /**
     * logic
     */
    private String mLogic;

    /**
     * param id
     */
    private String mParamId;

    /**
     * value
     */
    private String mValue;

    /**
     * gets out set list
     *
     * @return List[String]
     */
    public List<String> getSetList() {
        // Returns the stored list by reference; it may be null if never set.
        return mList;
    }

    /**
     * setter functions
     *
     * @param setList list
     */
    public void setSetList(List<String> setList) {
        // The list is kept by reference, not copied.
        this.mList = setList;
    }

    /**
     * gets out type
     *
     * @return String
     */
    public String getType() {
        return mType;
    }

    /**
     * setter functions
     *
     * @param type string
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * gets out logic
     *
     * @return String
     */
    public String getLogic() {
        return mLogic;
    }

    /**
     * setter functions
     *
     * @param logic string
     */
    public void setLogic(String logic) {
        this.mLogic = logic;
    }

    /**
     * gets out param id
     *
     * @return String
     */
    public String getParamId() {
        return mParamId;
    }

    /**
     * setter functions
     *
     * @param paramId string
     */
    public void setParamId(String paramId) {
        this.mParamId = paramId;
    }

    /**
     * gets out value
     *
     * @return String
     */
    public String getValue() {
        return mValue;
    }

    /**
     * setter functions
     *
     * @param value string
     */
    public void setValue(String value) {
        this.mValue = value;
    }
}
