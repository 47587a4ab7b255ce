/*
 * Checks why an incoming call may not be shown: whether a third-party contacts app is in use and
 * whether do-not-disturb is on. Each hit saves a fault with its advice and a fault with its repair
 * action, both at level 3. The run then reports result 0 through updateResult either way.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.CommonDetectUtil;

/** 检测来电不显示 */
public class IncomingNotShowDetection extends AbstractDetection {
    private static final String CONTACT_IS_OPEN_NOT_DISTURB_ADV = "549004001";
    private static final String CONTACT_IS_OPEN_NOT_DISTURB_FAULT = "849004001";
    private static final String CONTACT_IS_USE_THIRD_CONTACT_ADV = "549004004";
    private static final String CONTACT_IS_USE_THIRD_CONTACT_FAULT = "849004004";
    private static final String REPAIR_SETTING_DEFAULT_APPS_PHONE = "REPAIR_SETTING_DEFAULT_APPS_PHONE";
    private static final String REPAIR_SETTING_NOT_DISTURB = "REPAIR_SETTING_NOT_DISTURB";
    private static final String TAG = "IncomingNotShowDetection";

    public IncomingNotShowDetection(Context context, int mDetectFlag) {
        super(context, mDetectFlag);
        this.mModule = "INCOMING_NOT_SHOWING";
        // Assigns the inherited flag again directly, after the base constructor has already
        // received it.
        this.mDetectFlag = mDetectFlag;
    }

    @Override
    public void startDetection() {
        // The two checks are independent; both can fire in one run, each adding its own fault,
        // advice and repair entries.
        if (CommonDetectUtil.isUseThirdAppContact(mContext)) {
            saveFaultAndAdvice(
                    CONTACT_IS_USE_THIRD_CONTACT_FAULT,
                    CONTACT_IS_USE_THIRD_CONTACT_ADV,
                    3);
            addFaultRepairResult(
                    CONTACT_IS_USE_THIRD_CONTACT_FAULT,
                    REPAIR_SETTING_DEFAULT_APPS_PHONE,
                    3);
        }
        if (CommonDetectUtil.isOpenNotDisturb(mContext)) {
            saveFaultAndAdvice(
                    CONTACT_IS_OPEN_NOT_DISTURB_FAULT,
                    CONTACT_IS_OPEN_NOT_DISTURB_ADV,
                    3);
            addFaultRepairResult(
                    CONTACT_IS_OPEN_NOT_DISTURB_FAULT,
                    REPAIR_SETTING_NOT_DISTURB,
                    3);
        }
        // Result 0 is reported whether or not a fault was saved, so the findings are carried only
        // by the saved fault, advice and repair entries.
        updateResult(0);
    }
}
