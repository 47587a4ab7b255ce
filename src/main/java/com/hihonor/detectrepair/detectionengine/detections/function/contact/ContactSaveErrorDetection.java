/*
 * Checks SIM phonebook storage, but only for remote detection (flag 1). When SIM contacts are
 * allowed, it reads the phonebook record-size array of each inserted SIM in slot 0, or in slots 0
 * and 1. It adds the CONTACT_SAVE_ERROR fault and advice for a slot whose array holds 0 at index
 * 1. The module result is then set to 0.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.os.RemoteException;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.IIccPhoneBookManagerEx;

/**
 * 检测联系人存储错误
 */
public class ContactSaveErrorDetection extends AbstractDetection {
    private static final String TAG = "ContactSaveErrorDetection";

    private static final int SIM_COUNT_TWO = 2;

    private static final int SIM_COUNT_ONE = 1;

    private static final int MIN_RECORD_SIZES_LENGTH = 3;

    private static final String SIM_CONTACTS = "ro.config.sim_contacts_enabled";

    private static final String FAULT_ID_CONTACT_SAVE_ERROR = "849001027";

    private static final String ADVICE_ID_CONTACT_SAVE_ERROR = "549001027";

    private boolean mIsDetectSuccess = true;

    public ContactSaveErrorDetection(Context context, int detectionFlag) {
        super(context, detectionFlag);
        // Module name that AbstractDetection uses when it saves this detection's results.
        this.mModule = "CONTACT_SAVE_ERROR";
    }

    @Override
    public void startDetection() {
        // Every flag other than 1 returns before any result is written, including no updateResult
        // call.
        if (mDetectFlag != 1) {
            Log.i(TAG, "current detection is not remote detection");
            return;
        }
        // When SIM contacts are not allowed, result 0 is written with no fault and no SIM is read.
        if (!isSupportSimContacts()) {
            Log.i(TAG, "not support sim contacts");
            updateResult(0);
            return;
        }
        int simCount = SimCardUtils.getSimCount(mContext);
        if (simCount == SIM_COUNT_ONE) {
            detectSimContacts(0);
        } else if (simCount == SIM_COUNT_TWO) {
            detectSimContacts(0);
            detectSimContacts(1);
        } else {
            // A SIM count other than 1 or 2 skips the SIM checks, but result 0 is still written
            // below.
            Log.w(TAG, "sim count is not normal");
        }
        updateResult(0);
    }

    private void detectSimContacts(int slotId) {
        if (!SimCardUtils.isSimInsert(slotId, mContext)) {
            return;
        }
        try {
            int[] sizesArray = IIccPhoneBookManagerEx.getDefault().getRecordsSize(slotId);
            // Arrays shorter than 3 elements, or null, are ignored, so no fault is added for that
            // slot.
            if (sizesArray == null || sizesArray.length < MIN_RECORD_SIZES_LENGTH) {
                return;
            }
            // Only the element at index 1 is tested. A value of 0 adds the fault at display level
            // 3, and each affected slot adds it again.
            if (sizesArray[1] == 0) {
                saveFaultAndAdvice(FAULT_ID_CONTACT_SAVE_ERROR, ADVICE_ID_CONTACT_SAVE_ERROR,
                    3);
            }
        } catch (RemoteException e) {
            // A failed remote call is logged, and that slot gets no fault.
            Log.e(TAG, "detectSimContacts remote exception");
        }
    }

    private static boolean isSupportSimContacts() {
        boolean isChinaVersion = Utils.isChinaVersion();
        boolean isSupport = SystemPropertiesEx.getBoolean(SIM_CONTACTS, false);
        // Allowed outside the China version, or when the system property is true. An unset
        // property reads as false.
        return !isChinaVersion || isSupport;
    }

    /**
     * 获取检测结果
     *
     * @return mIsDetectSuccess
     */
    public boolean getDetectResult() {
        return mIsDetectSuccess;
    }
}
