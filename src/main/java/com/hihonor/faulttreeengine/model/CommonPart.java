/*
 * Picks device-specific performance thresholds from shared configuration and answers lookups on
 * it. isPerformanceSetThreshold writes the CPU, RAM, resolution and battery values into each
 * PerformanceCommon's system parameters. It then tests each entry's threshold items against those
 * values and copies the values of any item whose conditions all pass into that entry's threshold
 * map. getThresholdValue and getSystemValue later read those maps by entry name, so they return
 * device-specific values only after that call has run. The same holder also carries database file
 * and table settings, which getDefDbCommonPart looks up by name.
 */
package com.hihonor.faulttreeengine.model;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 公共部分的信息实体
 *
 */
public class CommonPart {
    private static final String TAG = "CommonPart";
    private static final int INIT_LIST_SIZE = 20;
    /**
     * Param keys that updatePerformanceCommon recognises; a Param whose key is none of these four
     * keeps its existing value.
     */
    private static final String CPU_NAME = "CPU_NAME";
    private static final String RAM_SIZE = "RAM_SIZE";
    private static final String BATTERY_DESIGN = "BATTFULL_DESIGN";
    private static final String RESOLUTION = "RESOLUTION";
    private static final String FLAVOR = "";
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String LOGIC_TYPE_IN = "in";

    /**
     * Must be set through setCombineCommon before any threshold method runs, because those methods
     * read it without a null check; getDefDbCommonPart alone returns empty when it is null.
     */
    private CombineCommonPart mCombineCommon;

    /**
     * 根据cpu名称、屏幕分辨率、电池容量判断满足公共数据中的哪一个阈值的集合
     */
    public boolean isPerformanceSetThreshold(
            String cpuName,
            String ram,
            String resolution,
            String battFullDesign

    ) {
        // If any device value is missing, no entry is updated and nothing is matched.
        if (cpuName == null || ram == null || resolution == null || battFullDesign == null) {
            return false;
        }
        boolean result = false;
        // Each entry gets the device values written in and is then matched. result stays true
        // once any entry has matched. An empty list returns
        // false.
        List<PerformanceCommon> performanceCommons = mCombineCommon.getThresholdHiviewList();
        for (PerformanceCommon performanceCommon : performanceCommons) {
            updatePerformanceCommon(performanceCommon, cpuName, ram, resolution, battFullDesign);
            // 判断是否存在满足你条件的阈值集合
            result = isHandleThresholdItemList(performanceCommon) || result;
        }
        return result;
    }

    private void updatePerformanceCommon(
            PerformanceCommon performanceCommon,
            String cpuName,
            String ram,
            String resolution,
            String battFullDesign

    ) {
        // A null map leaves the entry untouched, but isPerformanceSetThreshold still goes on to
        // test that entry's threshold items.
        if (performanceCommon.getSystemParamMap() == null) {
            return;
        }
        for (Map.Entry<String, Param> entry : performanceCommon.getSystemParamMap().entrySet()) {
            Param param = entry.getValue();
            // The switch is on the Param's own key, not on the map key, so a map entry is filled
            // whenever its Param carries one of the four keys.
            switch (param.getKey()) {
                case CPU_NAME:
                    param.setValue(cpuName);
                    break;
                case RAM_SIZE:
                    param.setValue(ram);
                    break;
                case RESOLUTION:
                    param.setValue(resolution);
                    break;
                case BATTERY_DESIGN:
                    param.setValue(battFullDesign);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断是否是处理阈值集合
     *
     * @param performanceCommon 阈值信息
     * @return 阈值集合是否符合条件
     */
    private boolean isHandleThresholdItemList(PerformanceCommon performanceCommon) {
        List<PerformanceCommon.ThresholdItem> thresholdItems = performanceCommon.getThresholdItemList();
        boolean isSetThreshold = false;
        // A PerformanceCommon with no threshold item list counts as matched but writes nothing; an
        // empty list gives false instead.
        if (thresholdItems == null) {
            return true;
        }
        for (PerformanceCommon.ThresholdItem thresholdItem : thresholdItems) {
            List<Logic> logicList = thresholdItem.getConditionList();
            if (logicList == null) {
                continue;
            }
            // The flag is passed through so it stays true once any item matches. Every item is
            // still tested, so when two items match and share a threshold id, the later item's
            // value is the one left in the map.
            isSetThreshold = isSetForThresholdItem(thresholdItem, logicList, performanceCommon, isSetThreshold);
        }
        return isSetThreshold;
    }

    private boolean isSetForThresholdItem(PerformanceCommon.ThresholdItem thresholdItem,
        List<Logic> logicList, PerformanceCommon performanceCommon, boolean isSetThreshold) {
        // index is declared outside the loop so that, after a break, it marks the failing
        // condition; it equals the list size only when no condition broke out.
        int index = 0;
        for (; index < logicList.size(); index++) {
            Logic logic = logicList.get(index);
            // 条件是"eq"且满足，检查下一条件
            if (LOGIC_TYPE_EQ.equals(logic.getLogic())) {
                String paramId = logic.getParamId();
                String value = logic.getValue();
                // eq compares the configured value with the device value that
                // updatePerformanceCommon wrote, using exact string equality.
                String systemValue = performanceCommon.getSystemParamMap().get(paramId).getValue();
                if (value.equals(systemValue)) {
                    continue;
                } else {
                    break;
                }
            }
            // 条件是"in"且满足，检查下一条件
            if (LOGIC_TYPE_IN.equals(logic.getLogic())) {
                String paramId = logic.getParamId();
                String systemValue = performanceCommon.getSystemParamMap().get(paramId).getValue();
                // in passes when the device value equals any entry of the configured set;
                // otherwise the loop stops at this condition.
                if (isCheckSet(systemValue, logic.getSetList())) {
                    continue;
                } else {
                    break;
                }
            }
        }
        // 所有的条件都检查过后，条件满足，找到正确的阈值
        if (index == logicList.size()) {
            isSetThreshold = true;
            // 将阈值实体中的阈值value值写入阈值map中对应ID的参数
            List<PerformanceCommon.Threshold> thresholdList = thresholdItem.getThresholdList();
            for (PerformanceCommon.Threshold thresholdOne : thresholdList) {
                String id = thresholdOne.getId();
                String value = thresholdOne.getValue();
                // Each threshold id is looked up in the entry's threshold map, and that Param
                // receives the new value in place.
                Param param = performanceCommon.getThresholdMap().get(id);
                param.setValue(value);
            }
        }
        return isSetThreshold;
    }

    /**
     * 通过阈值ID和阈值名称获取阈值
     */
    public String getThresholdValue(String thresholdID, String perName) {
        if (thresholdID == null || perName == null) {
            return "";
        }
        List<PerformanceCommon> performanceCommons = mCombineCommon.getThresholdHiviewList();
        PerformanceCommon resultCommon = null;
        // Only the first entry whose name equals perName is used; a later entry with the same name
        // is never read.
        for (PerformanceCommon performanceCommon : performanceCommons) {
            if (perName.equals(performanceCommon.getName())) {
                resultCommon = performanceCommon;
                break;
            }
        }
        if (resultCommon != null) {
            // Returns the value last written for this id by isSetForThresholdItem, or whatever the
            // map already held if no matching item wrote it.
            return resultCommon.getThresholdMap().get(thresholdID).getValue();
        }
        // If no entry has that name, the result is an empty string, the same as for a null
        // argument.
        return "";
    }

    /**
     * 通过系统参数ID获取系统参数值
     */
    public String getSystemValue(String systemID, String perName) {
        if (systemID == null || perName == null) {
            return "";
        }
        List<PerformanceCommon> performanceCommons = mCombineCommon.getThresholdHiviewList();
        PerformanceCommon resultCommon = null;
        for (PerformanceCommon performanceCommon : performanceCommons) {
            if (perName.equals(performanceCommon.getName())) {
                resultCommon = performanceCommon;
                break;
            }
        }
        if (resultCommon != null) {
            // Returns the device value that updatePerformanceCommon wrote for this parameter, or
            // the map's prior value if that call has not run.
            return resultCommon.getSystemParamMap().get(systemID).getValue();
        }
        return "";
    }

    /**
     * 判断payload值是否在set中
     */
    public boolean isCheckSet(String payload, List<String> set) {
        // The whole list is scanned without stopping at a match; a null set gives false, and so
        // does a null payload, because equals against null is false.
        boolean result = false;
        if (set != null) {
            for (String str : set) {
                // 如果set中的值能等于payload的值
                if (str.equals(payload)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean isHasThresholdCommonPart(String perName) {
        boolean result = false;
        List<PerformanceCommon> list = mCombineCommon.getThresholdHiviewList();
        // A null name or a null threshold list gives false rather than an exception.
        if (perName != null && list != null) {
            for (PerformanceCommon per : list) {
                if (perName.equals(per.getName())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * get DefDbTableCommon
     */
    public Optional<DefDbTableCommon> getDefDbCommonPart(String name) {
        if (name == null || mCombineCommon == null) {
            return Optional.empty();
        }
        List<DefDbTableCommon> list = mCombineCommon.getDefDbTableCommonList();
        if (list == null) {
            return Optional.empty();
        }
        DefDbTableCommon defDbTableCommon = null;
        // Null elements are skipped and the first matching name wins; if nothing matches, the
        // result is Optional.empty().
        for (DefDbTableCommon model : list) {
            if (model != null && name.equals(model.getName())) {
                defDbTableCommon = model;
                break;
            }
        }
        return Optional.ofNullable(defDbTableCommon);
    }

    public CombineCommonPart getCombineCommon() {
        return mCombineCommon;
    }

    public void setCombineCommon(
            CombineCommonPart combineCommon) {
        mCombineCommon = combineCommon;
    }

    /**
     * 合并阈值查询和数据库文件、表相关的公共数据
     */
    public static class CombineCommonPart {
        // 阈值查询需要的公共部分信息
        private List<PerformanceCommon> mThresholdHiviewList;
        // 数据库文件、表相关的公共数据
        private List<DefDbTableCommon> mDefDbTableCommonList;

        /**
         * Returns the stored list itself, so Param values written by CommonPart are seen by anyone
         * else holding this list.
         */
        public List<PerformanceCommon> getThresholdHiviewList() {
            return mThresholdHiviewList;
        }

        public void setThresholdHiviewList(
                List<PerformanceCommon> hiviewList) {
            mThresholdHiviewList = hiviewList;
        }

        public List<DefDbTableCommon> getDefDbTableCommonList() {
            return mDefDbTableCommonList;
        }

        public void setDefDbTableCommonList(
                List<DefDbTableCommon> defDbTableCommonList) {
            mDefDbTableCommonList = defDbTableCommonList;
        }
    }
}
