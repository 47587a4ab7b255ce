/*
 * Combines the main and sub SIM mobile network checks into one ResultRecord. asyncPerformDetection
 * starts a SIM check that reports back through setMultiSimTest, which stores two per-slot codes in
 * static state and opens a static ConditionVariable once told the check is complete.
 * formDetectionRecord blocks on that variable, maps each code into its own record and saves
 * per-item results with fault advice, then picks one record by which SIM test switches are
 * enabled. Because the codes and the condition variable are static, every instance of the task
 * shares them.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;
import android.os.ConditionVariable;
import android.telephony.MSimTelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.sim.SimDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * 主副卡移动网络检测
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class NetworkDetectionTask extends AsyncDetectionTask {
    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;
    /**
     * Index 0 holds the main SIM code and index 1 the sub SIM code; both start at -1 and keep the
     * last values written, even across runs.
     */
    private static int[] simCheckResults = {-1, -1};
    /**
     * Opened by setMultiSimTest when completed is true and closed in formDetectionRecord after the
     * SIM values are applied, so a later run waits for fresh results.
     */
    private static ConditionVariable conditionVariable = new ConditionVariable();
    /**
     * Fault level sent with the main SIM advice: 1 by default, raised to 3 when the main code is
     * -1.
     */
    private int mMainFaultLvl = 1;
    private SimDetection mDetection;

    public NetworkDetectionTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    /**
     * A call with completed false stores the codes but leaves waiting threads blocked until a
     * later call passes true.
     */
    public static void setMultiSimTest(int mainSim, int subSim, boolean completed) {
        simCheckResults[0] = mainSim;
        simCheckResults[1] = subSim;
        if (completed) {
            conditionVariable.open();
        }
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean notUsed) {
        // Blocks the calling thread until setMultiSimTest reports completion; no timeout is given
        // here.
        conditionVariable.block();
        ResultRecord resultRecordMainSim = new ResultRecord(getTaskId());
        ResultRecord resultRecordSubSim = new ResultRecord(getTaskId());
        // On the DRA platform the main record is returned with its default status, and no per-SIM
        // results are saved.
        if (PlatformUtils.isDraPlatform()) {
            return resultRecordMainSim;
        }
        // Both records start at status 2, so a SIM whose code is 0 keeps status 2 after
        // setSimValue.
        resultRecordMainSim.setStatus(2);
        resultRecordSubSim.setStatus(2);
        setSimValue(resultRecordMainSim, resultRecordSubSim);
        conditionVariable.close();
        return chooseResult(resultRecordMainSim, resultRecordSubSim);
    }

    /**
     * Single-SIM selection is checked first: if only the main switch is on, or parameters force
     * main only, the main record wins even when the sub record has status 3. If parameters force
     * both modes, main still wins.
     */
    private ResultRecord chooseResult(ResultRecord resultRecordMainSim, ResultRecord resultRecordSubSim) {
        if (checkMainSimOnly()) {
            return resultRecordMainSim;
        }
        if (checkSubSimOnly()) {
            return resultRecordSubSim;
        }
        return chooseDoubleSimResult(resultRecordMainSim, resultRecordSubSim);
    }

    // 双卡时优先返回失败的结果
    @NonNull
    private ResultRecord chooseDoubleSimResult(ResultRecord resultRecordMainSim, ResultRecord resultRecordSubSim) {
        // Example: main 2 and sub 3 returns the sub record; main -1 and sub 2 returns the main
        // record rewritten to 2; main -1 and sub -1 returns main at -1.
        if (resultRecordMainSim.getStatus() == 3) {
            return resultRecordMainSim;
        }
        if (resultRecordSubSim.getStatus() == 3) {
            return resultRecordSubSim;
        }
        if (resultRecordMainSim.getStatus() == -1 && resultRecordSubSim.getStatus() == 2) {
            resultRecordMainSim.setStatus(2);
        }
        return resultRecordMainSim;
    }

    /**
     * 设置结果值
     *
     * @param resultRecordMainSim 主卡记录结果
     * @param resultRecordSubSim 副卡记录结果
     */
    public void setSimValue(ResultRecord resultRecordMainSim, ResultRecord resultRecordSubSim) {
        int resultMainSim = 0;
        int resultSubSim = 0;
        String simItem = "main_sim";
        // 获取主卡检测结果
        int statusMainSim = simCheckResults[0];
        // Code 0 saves 0 for "main_sim" and leaves the record status as it was.
        if (statusMainSim == 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("main_sim", resultMainSim);
        } else {
            // On a Wi-Fi-only device any nonzero main code saves -1 and sets status -1, with no
            // fault advice.
            if (DetectUtil.isWifiOnly(mContext)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("main_sim",
                                -1);
                resultRecordMainSim.setStatus(-1);
            } else {
                resultMainSim = 1;
                mMainFaultLvl = 1;
                resultRecordMainSim.setStatus(3);
                resultRecordMainSim.addAutoItem(R.string.dt_auto_fail_mobiledata, 2);
                resultRecordMainSim.addAutoItem(R.string.dt_remarks, 3);
                resultRecordMainSim.addAutoItem(3, 4);

                // With detect flag 1, the advice and result are saved under "communication"
                // instead of "main_sim".
                if (mDetectFlag == 1) {
                    simItem = "communication";
                }
                // Code -1 downgrades the failure just recorded to status -1, saved result -1 and
                // fault level 3. Any other nonzero code keeps status 3, saved result 1 and level
                // 1; for example, code 5 gives status 3, saved 1, level 1.
                if (simCheckResults[0] == -1) {
                    mMainFaultLvl = 3;
                    resultRecordMainSim.setStatus(-1);
                    resultMainSim = -1;
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(simItem, "804001002",
                        "504001002", mMainFaultLvl);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(simItem, resultMainSim);
            }
        }

        // 获取副卡检测结果
        simItem = "sub_sim";
        int statusSubSim = simCheckResults[1];
        // Fault level for the sub SIM advice: 1 unless the sub code is -1.
        int mSubFaultLvl = 1;
        if (statusSubSim == 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("sub_sim", resultSubSim);
        } else {
            // A nonzero sub code counts as a failure only when the device reports exactly two
            // phone slots; otherwise the sub SIM is saved and marked -1.
            int simCard = MSimTelephonyManager.getDefault().getPhoneCount();
            if (simCard == MAX_PHONE_COUNT_DUAL_SIM) {
                resultRecordSubSim.setStatus(3);
                resultSubSim = 1;
                resultRecordSubSim.addAutoItem(R.string.dt_auto_fail_mobiledata, 2);
                resultRecordSubSim.addAutoItem(R.string.dt_remarks, 3);
                resultRecordSubSim.addAutoItem(3, 4);

                // Same downgrade as for the main SIM: code -1 gives status -1, saved result -1 and
                // fault level 3.
                if (simCheckResults[1] == -1) {
                    mSubFaultLvl = 3;
                    resultRecordSubSim.setStatus(-1);
                    resultSubSim = -1;
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(simItem, "804001002",
                        "504001002", mSubFaultLvl);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(simItem, resultSubSim);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(simItem, -1);
                resultRecordSubSim.setStatus(-1);
            }
        }
    }

    /**
     * 仅检测主卡，主卡存在副卡不存在  或者参数置为仅主卡
     *
     * @return 是否仅检测主卡
     */
    public static boolean checkMainSimOnly() {
        // True when the main switch is on and the sub switch is off, or whenever parameters force
        // main-only, whatever the switches say.
        return (checkMainSim() && !checkSubSim()) || ParametersUtils.isOnlyCheckMainSim();
    }

    /**
     * 仅检测副卡，副卡存在主卡不存在  或者参数置为仅副卡
     *
     * @return 是否仅检测副卡
     */
    public static boolean checkSubSimOnly() {
        // True when only the sub switch is on, or whenever parameters force sub-only.
        return (!checkMainSim() && checkSubSim()) || ParametersUtils.isOnlyCheckSubSim();
    }

    /**
     * 检测主卡在测项中是否开启
     *
     * @return 存在或开关开启为true
     */
    public static boolean checkMainSim() {
        return ParametersUtils.isItemValueOk("simTestSwitch");
    }

    /**
     * 检测副卡在测项中是否开启
     *
     * @return 存在或开关开启为true
     */
    public static boolean checkSubSim() {
        return ParametersUtils.isItemValueOk("subSimTestSwitch");
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new SimDetection();
        // Passes this task to the SIM check; formDetectionRecord cannot proceed until
        // setMultiSimTest is called with completed true.
        mDetection.checkSim(true, this);
    }

    @Override
    protected void finishTest() {
    }
}
