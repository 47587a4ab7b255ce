/*
 * Scores one fault record. initWeightAlgorithm sorts the record's timestamps and computes a fault
 * density, in faults per thousand hours of observation, plus a fault level and its weight.
 * runWeightResult then multiplies the record weight, density, level weight and numeric attribute
 * through CommonAlgorithm and writes the result back to the record. The two calls share instance
 * state (count, density, level, level weight, repaired flag), so initWeightAlgorithm must run
 * first for the same record. The repair times given to the constructor decide the observation
 * window and whether older faults count as pre-repair.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.CommonAlgorithm;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultConfig;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.hihonor.detectrepair.detectionengine.detections.function.stability.model.RulesCheck;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 权重计算
 *
 */
public class WeightAlgorithm {
    private static final String TAG = "weightAlgorithm";
    /**
     * Read by getFaultDensity, so it must hold the timestamp count before density is computed.
     */
    private int mFaultCount;
    /**
     * Update and reset times both zero means no repair record. Density then uses a fixed window of
     * 90, and old faults are judged by age alone. Otherwise the later of the two times is the
     * repair time.
     */
    private long mUpdateTime;
    private long mResetTime;
    private int mFaultLevel;
    private double mFaultDensity;
    /**
     * Stays 0.0 unless a level rule matches, and then the weight product is 0.
     */
    private double mLevelWeight;
    private String mAttribute;
    /**
     * Set only when the newest fault is at or before a repair that is at least THREE_MONTH days
     * old.
     */
    private boolean mIsRepairedFlag;
    private CommonAlgorithm mComAlgorithm = new CommonAlgorithm();

    public WeightAlgorithm(long lastUpdateTime, long resetTime) {
        mUpdateTime = lastUpdateTime;
        mResetTime = resetTime;
    }

    /**
     * 设置初始化参数 得到算法值
     *
     * @param faultRecord 故障Record
     * @param rulesCheck  规则校验
     */
    public void initWeightAlgorithm(FaultRecord faultRecord, RulesCheck rulesCheck) {
        if (faultRecord == null || rulesCheck == null) {
            Log.e(TAG, "faultRecord /rulesCheck is null or empty");
            return;
        }
        // 初始化参数
        clear();
        // clear() already ran, so a record without timestamps leaves level, density and weight at
        // zero and its fault type unchanged.
        List<Long> timeStampList = faultRecord.getTimeList();
        if (timeStampList == null || timeStampList.isEmpty()) {
            Log.e(TAG, "no fault match, timeStampList is null or empty");
            return;
        }
        // 故障升序排列
        Collections.sort(timeStampList);
        // Sorting in place makes index 0 the earliest fault and the last index the newest, which
        // both helpers rely on. The count must be stored before the density call reads it.
        mFaultCount = timeStampList.size();
        mFaultDensity = getFaultDensity(timeStampList.get(0));
        // 故障等级参数匹配
        mFaultLevel = getFaultLevel(timeStampList, rulesCheck);
        // The computed level is written to the record as its fault type.
        faultRecord.setFaultType(mFaultLevel);
    }

    /**
     * 封装结果数据流对象
     *
     * @param faultRecord     故障记录
     * @param faultSuggestion 建议ID
     */
    public void runWeightResult(FaultRecord faultRecord, List<String> faultSuggestion) {
        if (faultRecord == null || faultSuggestion == null) {
            Log.e(TAG, "faultRecord /adviceId is null or empty");
            return;
        }
        // 判断故障属性是否为硬件故障
        setAttribute(faultRecord.getAttribute());
        double weightResult;
        try {
            // If mAttribute is null or not an integer, parseInt throws, and the record gets no
            // result, attribute, flag or suggestions. With FaultConfig's codes the factor is -1, 0
            // or 1, so a hardware fault gives a negative result and an attribute still unsure
            // gives zero.
            weightResult = mComAlgorithm.getWeightProduct(faultRecord.getWeight(), mFaultDensity, mLevelWeight,
                    Integer.parseInt(mAttribute));
            faultRecord.setAttribute(mAttribute);
            faultRecord.setResult(weightResult);
            faultRecord.setRepairedFlag(mIsRepairedFlag);
            faultRecord.setSuggestionId(faultSuggestion);
            Log.i(TAG, "EventID:" + faultRecord.getEventId() + " , FaultID:" + faultRecord.getFaultId()
                    + " ,faultLevel:" + faultRecord.getFaultType() + " ,mAttribute: " + mAttribute
                    + " , faultTimes:" + faultRecord.getCount()
                    + " ,result: " + weightResult);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
    }

    public String getAttribute() {
        return mAttribute;
    }

    /**
     * 判断故障属性
     *
     * @param faultAttribute 故障属性
     */
    public void setAttribute(String faultAttribute) {
        this.mAttribute = faultAttribute;
        // Only a non-empty attribute is checked against UNSURE with LEVEL0, which becomes
        // SOFTWARE; mFaultLevel must already be set by initWeightAlgorithm.
        if (!TextUtils.isEmpty(faultAttribute)) {
            if (faultAttribute.equals(FaultConfig.UNSURE) && mFaultLevel == FaultConfig.LEVEL0) {
                this.mAttribute = FaultConfig.SOFTWARE;
            }
        }
    }

    // 根据故障信息得到故障等级，并修改衰减系数
    private int getFaultLevel(List<Long> timeStampList, RulesCheck rulesCheck) {
        // The list is sorted ascending, so this is the newest fault.
        long lastTime = timeStampList.get(timeStampList.size() - 1);
        // 判断是否维修过
        if (mUpdateTime == 0 && mResetTime == 0) {
            // 最近一次故障距今超过半年则视为无效故障
            if (mComAlgorithm.getCurrentDayDiff(lastTime) > FaultConfig.SIX_MONTH) {
                // Without repair data, a newest fault more than SIX_MONTH days from now puts the
                // whole record at level 0 without rule matching.
                return FaultConfig.LEVEL0;
            }
        } else {
            // 判断是否为维修前的数据
            long repairTime = Math.max(mUpdateTime, mResetTime);
            if (mComAlgorithm.getCurrentDayDiff(repairTime) >= FaultConfig.THREE_MONTH
                    && lastTime <= repairTime) {
                // 维修已超过三个月且之后无新故障 则视作已维修过
                mIsRepairedFlag = true;
                return FaultConfig.LEVEL0;
            }
            // Together with the check above, any record whose newest fault is not after the repair
            // returns level 0. Only the THREE_MONTH age decides whether it is also flagged as
            // repaired.
            if (mComAlgorithm.getCurrentDayDiff(repairTime) < FaultConfig.THREE_MONTH
                    && lastTime <= repairTime) {
                // 维修后距离当前时间小于三个月 也为无效故障
                return FaultConfig.LEVEL0;
            } else {
                Log.i(TAG, "nothing to do !");
            }
        }
        // 进入规则匹配进入故障等级
        Optional<FaultLevelRule> optional = rulesCheck.checkFaultLevelRule(timeStampList);
        FaultLevelRule faultLevelRule = optional.orElse(null);
        // With no matching rule, mLevelWeight keeps the 0.0 set by clear().
        if (faultLevelRule == null) {
            Log.e(TAG, "No faultLevel match, rules check fail!");
            return FaultConfig.LEVEL0;
        }
        mLevelWeight = faultLevelRule.getFaultLevelWeight();
        return faultLevelRule.getFaultLevel();
    }

    // 得到故障密度值
    private double getFaultDensity(long earliestTime) {
        double observeTime;
        double diff;
        long currentTime = System.currentTimeMillis();
        // 判断是否维修过
        if (mUpdateTime == 0 && mResetTime == 0) {
            // 没有维修记录时观测期固定取90
            observeTime = 90d;
        } else {
            // 修复过 则以修复时间为起点
            long repairTime = Math.max(mUpdateTime, mResetTime);
            // 取修复时间与最早故障时间中较早者作为起点，换算为小时
            diff = currentTime - Math.min(repairTime, earliestTime);
            // Example: a repair 10.5 hours ago and an earliest fault 30 hours ago give a 30-hour
            // window. The earlier start is taken so faults before the repair stay inside the
            // window.
            observeTime = diff / 3600000.00d;
        }
        // 将不足一个小时的值折算成1个小时
        double ceil = Math.ceil(observeTime);
        // Partial hours round up. 5 faults over 10.5 hours give 5000 / 11 ≈ 454.5; with no repair
        // data, 5000 / 90 ≈ 55.6. A zero window yields 0 rather than a division by zero.
        return ceil != 0 ? mFaultCount * 1000L / ceil : 0;
    }

    /**
     * 设置故障次数
     *
     * @param faultCount 故障次数
     */
    public void setCount(int faultCount) {
        // initWeightAlgorithm overwrites this with the timestamp count and computes density
        // itself, so a value set here does not change a density already computed.
        this.mFaultCount = faultCount;
    }

    // 还原属性
    private void clear() {
        // Resets everything derived per record except the attribute and the repair times, so one
        // instance can score several records in turn.
        mFaultLevel = FaultConfig.LEVEL0;
        mLevelWeight = 0.00d;
        mFaultDensity = 0.00d;
        mFaultCount = 0;
        mIsRepairedFlag = false;
    }
}
