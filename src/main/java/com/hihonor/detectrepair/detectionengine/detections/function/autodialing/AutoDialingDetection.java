/*
 * Detection module that reports a fault when the contacts speed-dial provider returns any rows.
 * startDetection runs only for detect flag 1 and asks isSpeedDialTableEmpty. If the table is not
 * empty, it records a fault/advice pair and a manual repair entry, then reports completion through
 * updateResult.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.autodialing;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * auto dialing detection
 *
 */
public class AutoDialingDetection extends AbstractDetection {
    private static final String TAG = "AutoDialingDetection";
    private static final String AUTO_DIALING_FAULT = "849004003";
    private static final String AUTO_DIALING_ADV = "549004003";
    private static final String REPAIR_CONTACTS_SPEED_DIAL = "REPAIR_MANUAL_CONTACTS_SPEED_DIAL";
    private static final String SPEED_DIAL_URI = "content://com.huawei.contacts.app/speed_dial";
    private static final String SPEED_DIAL_URI_EMUI8X = "content://com.hihonor.contacts.app/speed_dial";

    /**
     * constructor of AutoDialingDetection
     *
     * @param context    context
     * @param detectFlag detectFlag
     */
    public AutoDialingDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "AUTO_DIALING";
    }

    @Override
    public void startDetection() {
        // Any other flag value skips the check entirely and also skips updateResult.
        if (mDetectFlag != 1) {
            return;
        }

        if (!isSpeedDialTableEmpty()) {
            // The same fault id is used for both the advice and the repair record, both at level
            // 3.
            saveFaultAndAdvice(AUTO_DIALING_FAULT, AUTO_DIALING_ADV, 3);
            addFaultRepairResult(AUTO_DIALING_FAULT, REPAIR_CONTACTS_SPEED_DIAL, 3);
        }

        // Reached whether or not a fault was recorded, so status 0 here does not mean the table
        // was empty.
        updateResult(0);
    }

    /**
     * the function of this method is to judge whether the speed dial table is empty.
     *
     * @return boolean,返回一个bool变量
     */
    public boolean isSpeedDialTableEmpty() {
        Cursor cursor = null;
        Uri uri = Uri.parse(SPEED_DIAL_URI);
        ContentResolver resolver = mContext.getContentResolver();
        try {
            // Queries all columns and rows of SPEED_DIAL_URI only. A null cursor counts as an
            // empty table.
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return false;
            }
        } catch (SQLException exception) {
            // Only SQLException is caught, and the method then reports the table as empty, so a
            // failed query never raises a fault. Other runtime exceptions propagate to the caller.
            Log.e(TAG, "query table happened exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }
}
