/*
 * Resolves device-specific performance thresholds from a combined set of common parts and looks up
 * def db table commons by name. isPerformanceSetThreshold writes the device's CPU name, RAM size,
 * resolution and battery design into each performance common's system parameters, then walks its
 * threshold items. An item whose conditions all hold copies its threshold values into that
 * common's threshold map. getThresholdValue and getSystemValue later read those mutated maps from
 * the first common with the given name, so they see device and threshold values only after
 * isPerformanceSetThreshold has run. All lookups share the single CombineCommonPart set through
 * setCombineCommon.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class CommonPart {
    private static final int INIT_LIST_SIZE = 20;
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String LOGIC_TYPE_IN = "in";
    private static final String CPU_NAME = "CPU_NAME";
    private static final String RAM_SIZE = "RAM_SIZE";
    private static final String RESOLUTION = "RESOLUTION";
    private static final String BATTERY_DESIGN = "BATTFULL_DESIGN";
    private static final String FLAVOR = "";
    private static final String TAG = "CommonPart";
    /**
     * Must be set before any lookup except getDefDbCommonPart, which alone returns empty when it
     * is null.
     */
    private CombineCommonPart mCombineCommon;

    public CombineCommonPart getCombineCommon() {
        return mCombineCommon;
    }

    public void setCombineCommon(CombineCommonPart combineCommon) {
        this.mCombineCommon = combineCommon;
    }

    /**
     * isPerformanceSetThreshold
     *
     * @param cpuName Cpu Name
     * @param ramSize The Ram Size
     * @param resolution The display resolution
     * @param batteryDesign Battery design
     * @return boolean
     */
    public boolean isPerformanceSetThreshold(String cpuName, String ramSize,
                                             String resolution, String batteryDesign) {
        // A null for any of the four device values returns false before any common is touched.
        boolean isSetThreShold = false;
        if (cpuName == null || ramSize == null || resolution == null || batteryDesign == null) {
            return isSetThreShold;
        }
        PerformanceCommon tempCommon;
        // Every performance common gets the device values written into it; the result stays true
        // once any entry has matched.
        for (PerformanceCommon common : mCombineCommon.getThresholdHiviewList()) {
            tempCommon = common;
            updatePerformanceCommon(tempCommon, cpuName, ramSize, resolution, batteryDesign);
            // The handler sits left of || so it runs for every common, even after an earlier one
            // has already matched.
            isSetThreShold = isHandleThresholdItemList(tempCommon) || isSetThreShold;
        }
        return isSetThreShold;
    }

    /**
     * Matches on each Param's own key rather than the map key and overwrites its value in place,
     * so the change is visible through the shared common. Params with other keys keep their
     * values.
     */
    private void updatePerformanceCommon(PerformanceCommon common,
                                         String cpuName,
                                         String ramSize,
                                         String resolution,
                                         String batteryDesign) {
        if (common.getSystemParamMap() == null) {
            return;
        }
        for (Map.Entry<String, Param> tempParamEntry : common.getSystemParamMap().entrySet()) {
            Param item = tempParamEntry.getValue();
            switch (item.getKey()) {
                case CPU_NAME:
                    item.setValue(cpuName);
                    break;
                case RAM_SIZE:
                    item.setValue(ramSize);
                    break;
                case RESOLUTION:
                    item.setValue(resolution);
                    break;
                case BATTERY_DESIGN:
                    item.setValue(batteryDesign);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null item list counts as set, so such a common makes the caller return true. An item with
     * no condition list is skipped without affecting the result.
     */
    private boolean isHandleThresholdItemList(PerformanceCommon common) {
        List<PerformanceCommon.ThresholdItem> thresholdItemList = common.getThresholdItemList();
        if (thresholdItemList == null) {
            return true;
        }
        boolean isSetThreShold = false;
        List<Logic> conditionList;
        for (PerformanceCommon.ThresholdItem item : thresholdItemList) {
            conditionList = item.getConditionList();
            if (conditionList == null) {
                continue;
            }
            // The running flag is passed in and handed back unchanged on a miss, so once any item
            // matches the method returns true.
            isSetThreShold = isSetForThresholdItem(item, conditionList,
                    common, isSetThreShold);
        }
        return isSetThreShold;
    }

    private boolean isSetForThresholdItem(PerformanceCommon.ThresholdItem item,
                                          List<Logic> conditionList,
                                          PerformanceCommon common,
                                          boolean isSetThreShold) {
        // Walks the conditions in order and breaks on the first that fails. Logic types other than
        // "eq" and "in" are not tested and count as passing.
        int index = 0;
        int size = conditionList.size();
        Logic logic;
        while (index < size) {
            logic = conditionList.get(index);
            if (LOGIC_TYPE_EQ.equals(logic.getLogic())) {
                String key = logic.getParamId();
                // "eq" compares the condition's value with the system param for its param id,
                // which must be present in the map.
                String result = common.getSystemParamMap().get(key).getValue();
                if (!(logic.getValue().equals(result))) {
                    break;
                }
            }

            if (LOGIC_TYPE_IN.equals(logic.getLogic())) {
                String key = logic.getParamId();
                String result = common.getSystemParamMap().get(key).getValue();
                if (!isCheckSet(result, logic.getSetList())) {
                    break;
                }
            }
            index++;
        }
        // Reaching the end means every condition held, and an empty list also gets here. Example:
        // conditions [eq CPU_NAME "A", in RAM_SIZE ["4","6"]] with CPU "A" and RAM "6" give index
        // 2 == size 2. Each threshold id in the item is then written with its value, and a later
        // matching item overwrites the same id.
        if (index == conditionList.size()) {
            String setParmaId;
            for (PerformanceCommon.Threshold threshold : item.getThresholdList()) {
                setParmaId = threshold.getId();
                common.getThresholdMap().get(setParmaId).setValue(threshold.getValue());
            }
            isSetThreShold = true;
        }
        return isSetThreShold;
    }

    /**
     * getThresholdValue
     *
     * @param key threshold key
     * @param commonName commonName
     * @return String
     */
    public String getThresholdValue(String key, String commonName) {
        // Null arguments, or no common with that name, give the empty string.
        if (key == null || commonName == null) {
            return "";
        }
        List<PerformanceCommon> tempList = mCombineCommon.getThresholdHiviewList();
        PerformanceCommon result = null;

        for (PerformanceCommon th : tempList) {
            if (commonName.equals(th.getName())) {
                result = th;
                break;
            }

        }
        if (result != null) {
            // Reads the threshold map as updated by isSetForThresholdItem; the key must be present
            // in that map.
            return result.getThresholdMap().get(key).getValue();
        } else {
            return "";
        }

    }

    /**
     * getSystemValue
     *
     * @param key system param key
     * @param commonName commonName
     * @return String
     */
    public String getSystemValue(String key, String commonName) {
        if (key == null || commonName == null) {
            return "";
        }
        List<PerformanceCommon> tempList = mCombineCommon.getThresholdHiviewList();
        PerformanceCommon result = null;
        for (PerformanceCommon th : tempList) {
            if (commonName.equals(th.getName())) {
                result = th;
                break;
            }

        }
        if (result != null) {
            // Returns the device value written by updatePerformanceCommon for the four known keys,
            // or the configured value for any other key; the key must be present.
            return result.getSystemParamMap().get(key).getValue();
        } else {
            return "";
        }

    }

    /**
     * isCheckSet
     *
     * @param id common id
     * @param setList common set list
     * @return boolean
     */
    public boolean isCheckSet(String id, List<String> setList) {
        // Calls equals on each list entry, so a null id never matches. The whole list is scanned,
        // so duplicates change nothing, and a null list gives false.
        boolean isChthreShold = false;
        if (setList != null) {
            for (String tempId : setList) {
                if (tempId.equals(id)) {
                    isChthreShold = true;
                }
            }
        }
        return isChthreShold;
    }

    /**
     * Check threshold has a common part
     *
     * @param name PerformanceCommon name
     * @return boolean has true, else false
     */
    public boolean isHasThresholdCommonPart(String name) {
        List<PerformanceCommon> commonList = mCombineCommon.getThresholdHiviewList();
        boolean isHasCommon = false;
        if (name != null && commonList != null) {
            for (PerformanceCommon common : commonList) {
                if (name.equals(common.getName())) {
                    isHasCommon = true;
                    break;
                }
            }
        }
        return isHasCommon;
    }

    /**
     * Get DefDbTableCommon
     *
     * @param name DefDbTableCommon's getName
     * @return Optional<DefDbTableCommon>
     */
    public Optional<DefDbTableCommon> getDefDbCommonPart(String name) {
        Optional<DefDbTableCommon> tagableCommonOpt = Optional.empty();
        // Unlike the other lookups, this one returns empty for a missing combined part as well as
        // for a null name or a null table list.
        if (name == null || mCombineCommon == null) {
            return tagableCommonOpt;
        }
        DefDbTableCommon defDbTableCommon = null;
        List<DefDbTableCommon> defDbCommontList = mCombineCommon.getDefDbTableCommonList();
        if (defDbCommontList == null) {
            return Optional.empty();
        }
        for (DefDbTableCommon defDbCommon : defDbCommontList) {
            // Null entries are skipped, and the first entry with an equal name wins.
            if (defDbCommon != null && name.equals(defDbCommon.getName())) {
                defDbTableCommon = defDbCommon;
                break;
            }
        }
        tagableCommonOpt = Optional.ofNullable(defDbTableCommon);

        return tagableCommonOpt;
    }

    public static class CombineCommonPart {
        private List<PerformanceCommon> mThresholdHiviewList;
        private List<DefDbTableCommon> mDefDbTableCommonList;

        public List<PerformanceCommon> getThresholdHiviewList() {
            return mThresholdHiviewList;
        }

        public void setThresholdHiviewList(List<PerformanceCommon> thresholdHiviewList) {
            this.mThresholdHiviewList = thresholdHiviewList;
        }

        public List<DefDbTableCommon> getDefDbTableCommonList() {
            return mDefDbTableCommonList;
        }

        public void setDefDbTableCommonList(List<DefDbTableCommon> defDbTableCommonList) {
            this.mDefDbTableCommonList = defDbTableCommonList;
        }
    }
}
