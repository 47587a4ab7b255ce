/*
 * Base for reflection-driven checks: a subclass declares no-argument methods marked with Detect,
 * and startDetections calls each one. A true return counts as a found fault, and the annotation's
 * fault, advice and optional repair ids are recorded through the result saver chosen by
 * mDetectFlag. After those methods, the startDetection hook runs, then the accumulated mResult is
 * written as the module's result. Every save is keyed by mModule, which this class never assigns
 * itself.
 */
package com.hihonor.detectrepair.detectionengine.detections.function;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.DetectConstants;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public abstract class AbstractDetection {
    private static final String TAG = "AbstractDetection";

    protected String mModule;

    protected int mDetectFlag;

    protected Context mContext;

    /**
     * Result written for the module at the end of startDetections; it stays 0 unless a level-1
     * fault is found.
     */
    private int mResult = 0;

    public AbstractDetection(Context context, int detectFlag) {
        this.mContext = context;
        this.mDetectFlag = detectFlag;
    }

    /**
     * startDetections
     */
    public void startDetections() {
        // getDeclaredMethods covers only methods declared by the runtime subclass itself, not
        // inherited ones, and its order is unspecified, so annotated methods must not depend on
        // running in a given order.
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method method : methods) {
            Detect annotation = method.getAnnotation(Detect.class);
            if (annotation != null) {
                // Lets private annotated methods be invoked.
                method.setAccessible(true);
                try {
                    Object object = method.invoke(this);
                    // Non-Boolean returns, including the null from a void method, are ignored; an
                    // exception thrown inside a method is logged and the loop goes on to the next
                    // one.
                    if (object instanceof Boolean) {
                        detect((boolean) object, annotation);
                    }
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "Illegal Access");
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "Invocation Target");
                }
            }
        }
        // Runs after all annotated methods and before the result update, so faults it saves still
        // precede the final result write.
        startDetection();
        updateResult(mResult);
    }

    /**
     * startDetection
     */
    public void startDetection() {
    }

    /**
     * saveFaultAndAdvice
     *
     * @param faultId faultId
     * @param adviceId adviceId
     * @param level level
     */
    protected void saveFaultAndAdvice(String faultId, String adviceId, int level) {
        DetectResultSaverFactory.getDetectResultSaver(
                        mDetectFlag)
                .addFaultAdvice(mModule, faultId, adviceId, level);
    }

    /**
     * addFaultDescExtra
     *
     * @param faultId faultId
     * @param descList descList
     * @param level level
     */
    protected void addFaultDescExtra(String faultId, List<String> descList, int level) {
        DetectResultSaverFactory.getDetectResultSaver(
                        mDetectFlag)
                .addFaultDescExtra(mModule, faultId, descList, level);
    }

    /**
     * addFaultRepairResult
     *
     * @param faultId faultId
     * @param repairId repairId
     * @param level level
     */
    protected void addFaultRepairResult(String faultId, String repairId, int level) {
        DetectResultSaverFactory.getDetectResultSaver(
                        mDetectFlag)
                .addFaultRepairResult(mModule, faultId, repairId, "", level);
    }

    /**
     * updateResult
     *
     * @param detectResult detectResult
     */
    protected void updateResult(int detectResult) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(mModule, detectResult);
    }

    protected void detect(boolean detectResult, Detect detect) {
        if (detect != null) {
            detect(
                    detectResult,
                    detect.faultId(),
                    detect.adviceId(),
                    detect.repairId(),
                    detect.level());
        }
    }
    /**
     * detect
     *
     * @param detectResult detectResult
     * @param faultId faultId
     * @param adviceId adviceId
     * @param repairId repairId
     * @param level level
     */
    protected void detect(
            boolean detectResult, String faultId, String adviceId, String repairId, int level) {
        if (detectResult) {
            saveFaultAndAdvice(faultId, adviceId, level);
            // A null or empty repairId, which is the annotation default, means no repair entry is
            // added.
            if (!TextUtils.isEmpty(repairId)) {
                addFaultRepairResult(faultId, repairId, level);
            }
            // Only level 1 changes mResult; for example, a fault at the default level 3 is saved
            // but leaves mResult at 0.
            if (level == 1) {
                mResult = DetectConstants.DETECT_RESULT_1;
            }
        }
    }
}
