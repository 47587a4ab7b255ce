/*
 * Checks the contact cloud state and saves a fault/advice pair for each problem found: contacts in
 * the recycle bin, no account login, contact cloud sync disabled while logged in, and corrupted
 * contacts. Unlike the call-name check, it runs whatever the detect flag is. The recycle-bin fault
 * is also linked to a manual repair key. The result is then updated with 0.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.hihonor.detectrepair.detectionengine.utils.SysStatusUtil;

/**
 * 云端联系人故障
 *
 */
public class CloudContactsErrorDetection extends AbstractDetection {
    private static final String TAG = "CloudContactsErrorDetection";

    private static final String CONTACT_IS_IN_RECYCLE_FAULT = "849001005";

    private static final String CONTACT_IS_IN_RECYCLE_ADV = "549001005";

    private static final String CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_FAULT = "849001009";

    private static final String CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_ADV = "549001009";

    private static final String CONTACT_IS_OPEN_HW_CLOUD_FAULT = "849001010";

    private static final String CONTACT_IS_OPEN_HW_CLOUD_ADV = "549001010";

    private static final String CONTACT_IS_CONTACTS_CORRUPTED_FAULT = "849001024";

    private static final String CONTACT_IS_CONTACTS_CORRUPTED_ADV = "549001024";

    private static final String REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED = "REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED";

    /**
     * detect contact error detection constructor
     *
     * @param mContext mContext
     * @param detectFlag detectFlag
     */
    public CloudContactsErrorDetection(Context mContext, int detectFlag) {
        super(mContext, detectFlag);
        mModule = "CLOUD_CONTACTS_ERROR";
        mDetectFlag = detectFlag;
    }

    @Override
    public void startDetection() {
        if (CommonDetectUtil.isExitContactInRecycleBin(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_IN_RECYCLE_FAULT, CONTACT_IS_IN_RECYCLE_ADV, 3);
            // Links the recycle-bin fault ID to the manual recently-deleted repair key under the
            // same level.
            addFaultRepairResult(CONTACT_IS_IN_RECYCLE_FAULT, REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED, 3);
        }
        // The login state is read once and reused. A logged-out device gets only the login fault,
        // because the cloud-sync check is reached only when logged in.
        boolean isLoginHwAccount = SysStatusUtil.isLoginHwAccount(mContext);
        if (!isLoginHwAccount) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_FAULT, CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_ADV, 3);
        }
        if (isLoginHwAccount && !CommonDetectUtil.isEnableContactCloud(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_HW_CLOUD_FAULT, CONTACT_IS_OPEN_HW_CLOUD_ADV, 3);
        }
        // This check is independent of the account state, so its fault can be saved alongside
        // either account fault.
        if (CommonDetectUtil.isContactsCorrupted(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_CONTACTS_CORRUPTED_FAULT, CONTACT_IS_CONTACTS_CORRUPTED_ADV, 3);
        }
        updateResult(0);
    }
}
