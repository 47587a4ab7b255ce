/*
 * Serializable state of one repair item: its name, prop, type, state and state text, the checked,
 * optimized and expanded flags, the result string and flag, package and associated-item
 * collections, sub-texts and an optional ManualRepair. ParseRepairTask builds it from XML with the
 * name-and-int constructor, then attaches the state text and manual repair. Except setState, which
 * also clears the state text, the accessors store and return fields directly. Arrays, lists and
 * maps are therefore shared with the caller, not copied.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteRepairData implements Serializable {
    /**
     * Zero, the default for both mType and the result flag; it equals
     * RepairRemoteParams.FLAG_REPAIR_RESULT_MANUAL.
     */
    private static final int DEFAULT_ID = 0;
    private static final String TAG = RemoteRepairData.class.getSimpleName();
    private static final int DEFAULT_MAP_SIZE = 8;
    private String mDataName;
    private String mDataProp;
    /**
     * The three package arrays are kept as the same array objects the caller passes in and gets
     * back, so edits on either side show on the other.
     */
    private String mFailPackages[];
    private String mSuccPackages[];
    private String mUnsupportPackages[];
    private String mAssociatedItem;
    private int mDisplayAction;
    private String mRepairResultStr;
    private int mRepairResultFlag;
    private String mRepairType;
    private String mRepairId;
    private String mDataStateText;
    /**
     * Null when the XML entry has no ManualRepair or its class could not be built.
     */
    private ManualRepair mManualRepair;
    /**
     * Items start checked; the other boolean flags start false.
     */
    private boolean mIsChecked = true;
    private boolean mIsOptimized;
    private boolean mIsExpand;
    private int mType = DEFAULT_ID;
    private String mTransactionId;
    private int mState;
    private boolean mIsRepairResult;
    private String mSecondaryText = "";
    /**
     * Created in every constructor, so setSubTextMaps never meets a null map.
     */
    private Map<Integer, String> mSubTextMaps;
    private List<String> mAssociatedItems;
    private List<String> mAssociatedSubItems;
    private Map<String, String> mNoInstalledAppNames;
    private Map<String, Boolean> mNewAssociatedItems;
    private int mPropValue;
    private String mExtra;

    public RemoteRepairData() {
        mRepairResultFlag = DEFAULT_ID;
        mSubTextMaps = new HashMap<>(DEFAULT_MAP_SIZE);
    }

    /**
     * The int passed as state is what getType later returns; prop becomes getDataProp, and the
     * result flag starts at 0.
     */
    public RemoteRepairData(String name, String prop, int state, int type) {
        mRepairResultFlag = DEFAULT_ID;
        mSubTextMaps = new HashMap<>(DEFAULT_MAP_SIZE);
        mDataProp = prop;
        mDataName = name;
        mType = state;
    }

    /**
     * Used by ParseRepairTask with the XML type attribute; prop becomes the empty string.
     */
    public RemoteRepairData(String name, int state) {
        this(name, "", state, DEFAULT_ID);
    }

    public RemoteRepairData(String name, String prop, int state) {
        this(name, prop, state, DEFAULT_ID);
    }

    /**
     * setSecondaryText
     *
     * @param context Context
     * @param subText String
     */
    public void setSecondaryText(Context context, String subText) {
        mSecondaryText = "";
    }

    /**
     * getSecondaryText
     *
     * @return SecondaryText
     */
    public String getSecondaryText() {
        return mSecondaryText;
    }

    public boolean getExpand() {
        return mIsExpand;
    }

    public void setExpand(boolean isExpand) {
        mIsExpand = isExpand;
    }

    public boolean isOptimized() {
        return mIsOptimized;
    }

    public void setOptimized(boolean optimized) {
        mIsOptimized = optimized;
    }

    public String getAssociatedItem() {
        return mAssociatedItem;
    }

    public void setAssociatedItem(String mAssociatedItem) {
        this.mAssociatedItem = mAssociatedItem;
    }

    public String[] getFailPackage() {
        return mFailPackages;
    }

    public void setFailPackage(String[] failPackages) {
        this.mFailPackages = failPackages;
    }

    public String[] getSuccPackage() {
        return mSuccPackages;
    }

    public void setSuccPackage(String[] succPackages) {
        this.mSuccPackages = succPackages;
    }

    public String[] getUnsupportPackage() {
        return mUnsupportPackages;
    }

    public void setUnsupportPackage(String[] unsupportPackages) {
        this.mUnsupportPackages = unsupportPackages;
    }

    public int getDisplayAction() {
        return mDisplayAction;
    }

    public void setDisplayAction(int mDisplayAction) {
        this.mDisplayAction = mDisplayAction;
    }

    public String getRepairResultStr() {
        return mRepairResultStr;
    }

    public void setRepairResultStr(String mRepairResultString) {
        this.mRepairResultStr = mRepairResultString;
    }

    public int getRepairResultFlag() {
        return mRepairResultFlag;
    }

    public void setRepairResultFlag(int mRepairResultFlag) {
        this.mRepairResultFlag = mRepairResultFlag;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String mTransactionId) {
        this.mTransactionId = mTransactionId;
    }

    public void setAssociatedItems(List<String> mAssociatedItems) {
        this.mAssociatedItems = mAssociatedItems;
    }

    public List<String> getAssociatedItems() {
        return mAssociatedItems;
    }

    public void setAssociatedSubItems(List<String> mAssociatedItems) {
        this.mAssociatedSubItems = mAssociatedItems;
    }

    public List<String> getAssociatedSubItems() {
        return mAssociatedSubItems;
    }

    public void setNewAssociatedItems(Map<String, Boolean> mAssociatedItems) {
        this.mNewAssociatedItems = mAssociatedItems;
    }

    public Map<String, Boolean> getNewAssociatedItems() {
        return mNewAssociatedItems;
    }

    public Map<String, String> getNoInstalledAppNames() {
        return mNoInstalledAppNames;
    }

    public void setNoInstalledAppNames(Map<String, String> noInstalledAppNames) {
        this.mNoInstalledAppNames = noInstalledAppNames;
    }

    public void setRepairId(String repairId) {
        mRepairId = repairId;
    }

    /**
     * getRepairId
     *
     * @return String
     */
    public String getRepairId() {
        return mRepairId;
    }

    public void setDataName(String dataName) {
        mDataName = dataName;
    }

    /**
     * getDataName
     *
     * @return String
     */
    public String getDataName() {
        return mDataName;
    }

    public void setRepairType(String repairType) {
        mRepairType = repairType;
    }

    /**
     * getRepairType
     *
     * @return String
     */
    public String getRepairType() {
        return mRepairType;
    }

    public void setDataProp(String dataProp) {
        mDataProp = dataProp;
    }

    /**
     * getDataProp
     *
     * @return String
     */
    public String getDataProp() {
        return mDataProp;
    }

    /**
     * getPropValue
     *
     * @return int
     */
    public int getPropValue() {
        return mPropValue;
    }


    public void setPropValue(String prop) {
        mPropValue = 0;
    }

    /**
     * setIsChecked
     *
     * @param check boolean
     */
    public void setIsChecked(Boolean check) {
        mIsChecked = check;
    }

    /**
     * getIsChecked
     *
     * @return boolean
     */
    public boolean getIsChecked() {
        return mIsChecked;
    }

    /**
     * setStateText
     *
     * @param stateText String
     */
    public void setStateText(String stateText) {
        mDataStateText = stateText;
    }

    /**
     * getStateText
     *
     * @return String
     */
    public String getStateText() {
        return mDataStateText;
    }

    public ManualRepair getManualRepair() {
        return mManualRepair;
    }

    public void setManualRepair(ManualRepair manualRepair) {
        mManualRepair = manualRepair;
    }

    /**
     * setState
     *
     * @param context Context
     * @param state Int
     */
    public void setState(Context context, int state) {
        mState = state;
        mDataStateText = "";
    }

    /**
     * getState
     *
     * @return int
     */
    public int getState() {
        return mState;
    }

    /**
     * getType
     *
     * @return int
     */
    public int getType() {
        return mType;
    }

    /**
     * getResult
     *
     * @return boolean
     */
    public boolean getResult() {
        return mIsRepairResult;
    }

    /**
     * Returns the live map, so changes made through it affect this object.
     */
    public Map<Integer, String> getSubTextMaps() {
        return mSubTextMaps;
    }

    /**
     * Adds or replaces the sub-text at index; an index used twice keeps only the latest text.
     */
    public void setSubTextMaps(int index, String subText) {
        mSubTextMaps.put(index, subText);
    }

    /**
     * setDataFromRemoteField
     *
     * @param jsonData String
     * @return boolean
     */
    public boolean setDataFromRemoteField(String jsonData) {
        return true;
    }
}
