/*
 * Checks notepad installation, account login and cloud backup state, and for each check that fails
 * records a fault code and advice code pair through saveFaultAndAdvice. It then calls
 * updateResult(0) on every path. The notepad counts as present when either of two package names is
 * installed. The backup check runs only with a logged-in account, so one run records at most two
 * pairs.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.memorandum;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.utils.SysStatusUtil;
import com.hihonor.detectrepair.detectionengine.utils.ThirdPartyUtil;

/**
 * Memorandum
 */
public class MemorandumDetection extends AbstractDetection {
    private static final String TAG = "MemorandumDetection";

    /**
     * The installation check passes if either this package name or the next one is installed.
     */
    private static final String MEMORANDUM_PACKAGE_NAME = "com.example.android.notepad";

    private static final String MEMORANDUM_PACKAGE_NAME_N = "com.hihonor.notepad";

    /**
     * Each fault code below is saved together with the advice code that follows it.
     */
    private static final String MEMORANDUM_UNINSTALL_FAULT = "849005001";

    private static final String MEMORANDUM_UNINSTALL_ADVICE = "549005001";

    private static final String MEMORANDUM_OPEN_LOGIN_HW_ACCOUNT_FAULT = "849005003";

    private static final String MEMORANDUM_OPEN_LOGIN_HW_ACCOUNT_ADVICE = "549005003";

    private static final String MEMORANDUM_OPEN_HW_BACKUP_FAULT = "849005005";

    private static final String MEMORANDUM_OPEN_HW_BACKUP_ADVICE = "549005005";

    public MemorandumDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = TAG;
        mDetectFlag = detectFlag;
    }

    /**
     * Start detecting the memorandum
     */
    @Override
    public void startDetection() {
        // The second lookup runs only when the first package is not installed.
        boolean result = ThirdPartyUtil.isPkgInstalled(mContext, MEMORANDUM_PACKAGE_NAME)
                || ThirdPartyUtil.isPkgInstalled(mContext, MEMORANDUM_PACKAGE_NAME_N);
        if (!result) {
            // add notepad missing fault
            saveFaultAndAdvice(
                    MEMORANDUM_UNINSTALL_FAULT, MEMORANDUM_UNINSTALL_ADVICE, 3);
        }

        // open account check
        boolean loginHwAccount = SysStatusUtil.isLoginHwAccount(mContext);
        if (!loginHwAccount) {
            // add login account fault
            saveFaultAndAdvice(
                    MEMORANDUM_OPEN_LOGIN_HW_ACCOUNT_FAULT,
                    MEMORANDUM_OPEN_LOGIN_HW_ACCOUNT_ADVICE,
                    3);
        }

        // This mirrors the check above, so the login fault and the backup fault are never recorded
        // in the same run.
        if (loginHwAccount) {
            // A true result here means the backup fault is present and gets reported.
            boolean isBackupFault = SysStatusUtil.isCloudBackupFault(mContext);
            if (isBackupFault) {
                // add cloud backup fault
                saveFaultAndAdvice(
                        MEMORANDUM_OPEN_HW_BACKUP_FAULT,
                        MEMORANDUM_OPEN_HW_BACKUP_ADVICE,
                        3);
            }
        }

        updateResult(0);
    }
}
