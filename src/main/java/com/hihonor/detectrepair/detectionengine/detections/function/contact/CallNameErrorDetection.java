/*
 * Flags contact problems behind the call-name check: a privacy user exists, a contact has no name,
 * or one phone number maps to more than one display name. Each check that holds saves its fault
 * and advice ID pair, and then the result is updated with 0. The two contact checks query the
 * contacts provider directly, and the privacy check delegates to PrivacyUtil.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.utils.PrivacyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 通话询问姓名错误
 *
 */
public class CallNameErrorDetection extends AbstractDetection {
    private static final String TAG = "CallNameErrorDetection";

    private static final String DISPLAY_NAME = "display_name";

    private static final String HAS_NAME = "0";

    /**
     * Selects contacts whose has_name column is 0. The selection is a literal string with no
     * selection arguments.
     */
    private static final String QUERY_HAS_NAME_SELECTION = "has_name =  " + HAS_NAME;
    /**
     * MIMETYPE ID is 5 , represent phone_v2
     */
    private static final String MIMETYPE_ID_PHONE_V2 = "5";

    private static final String DATA1 = "data1";

    /**
     * Each fault ID starting with 849 pairs with an advice ID starting with 549 that has the same
     * remaining digits.
     */
    private static final String CONTACT_IS_PRIVAVY_USER_FAULT = "849001003";

    private static final String CONTACT_IS_PRIVAVY_USER_ADV = "549001003";

    private static final String FAULT_ID_SUPPORT_CALL_NAME_ERROR = "849001017";

    private static final String ADVICE_ID_SUPPORT_CALL_NAME_ERROR = "549001017";

    private static final String FAULT_ID_SUPPORT_CALL_MORE_NAME = "849001018";

    private static final String ADVICE_ID_SUPPORT_CALL_MORE_NAME = "549001018";

    /**
     * This is only the HashMap's initial capacity. The map grows past it as more numbers are
     * added.
     */
    private static final int MAP_SIZE = 10;

    /**
     * detect contact error detection constructor
     *
     * @param mContext mContext
     * @param detectFlag detectFlag
     */
    public CallNameErrorDetection(Context mContext, int detectFlag) {
        super(mContext, detectFlag);
        mModule = "CALL_NAME_ERROR";
    }

    @Override
    public void startDetection() {
        // 此项仅适用于远程检测，否则直接返回
        if (mDetectFlag != 1) {
            Log.i(TAG, "current detection is not remote detection");
            return;
        }
        // The three checks are independent, so one run can save up to three fault/advice pairs.
        if (isExitPrivacyUser()) {
            saveFaultAndAdvice(CONTACT_IS_PRIVAVY_USER_FAULT, CONTACT_IS_PRIVAVY_USER_ADV, 3);
        }
        if (isExitNoNameContact()) {
            saveFaultAndAdvice(FAULT_ID_SUPPORT_CALL_NAME_ERROR, ADVICE_ID_SUPPORT_CALL_NAME_ERROR, 3);
        }
        if (isExitMoreNameContact()) {
            saveFaultAndAdvice(FAULT_ID_SUPPORT_CALL_MORE_NAME, ADVICE_ID_SUPPORT_CALL_MORE_NAME, 3);
        }
        // This runs whether or not any fault was saved. It is skipped only by the non-remote early
        // return.
        updateResult(0);
    }

    /**
     * is exit privacy user
     *
     * @return true is exit privacy user
     */
    public boolean isExitPrivacyUser() {
        return PrivacyUtil.isExitPrivacyUser(mContext);
    }

    /**
     * 是否包含联系人为空的情况
     *
     * @return true is exit no name contact
     */
    public boolean isExitNoNameContact() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        boolean result = false;
        boolean isWrongCount = false;
        // Try-with-resources closes the cursor. A query exception is not caught here, so it
        // propagates out of startDetection.
        try (Cursor cursor = mContext.getContentResolver().query(uri, null, QUERY_HAS_NAME_SELECTION, null,
                null)) {
            // A null cursor leaves the result false. Otherwise a single matched row is enough to
            // return true.
            if (null != cursor) {
                int count = cursor.getCount();
                isWrongCount = count > 0;
            }
            result = isWrongCount;
        }
        return result;
    }

    /**
     * 是否包含一号多显的情况
     *
     * @return true is exit more name contact
     */
    public boolean isExitMoreNameContact() {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        boolean isWrong = false;
        Map<String, String> map = new HashMap<>(MAP_SIZE);
        // Reads phone rows only (mimetype_id 5) and excludes rows whose account_type is the VoIP
        // service account.
        try (Cursor cursor = mContext.getContentResolver().query(uri, null,
                "mimetype_id = " + MIMETYPE_ID_PHONE_V2 + " and account_type"
                    + " != " + "'com.huawei.hwvoipservice.account'", null, null)) {
            // Returns false for a null or empty cursor. Returning inside the try block still
            // closes the cursor.
            if (null == cursor || cursor.getCount() == 0) {
                return false;
            }
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex(DATA1));
                if (NullUtil.isNull(number)) {
                    continue;
                }
                // Numbers are compared after hyphens and spaces are removed, so "138-0000 1111"
                // and "13800001111" are keyed as the same number. Other differences, such as a
                // country prefix, still produce separate keys.
                String formatNumber = number.replace("-", "").replace(" ", "");
                String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                if (map.containsKey(formatNumber)) {
                    // The first name stored for a number wins; a later row with a different name,
                    // including a null name, flags the number as showing more than one name and
                    // stops the scan. A null first name is compared like any other name.
                    if (Objects.equals(map.get(formatNumber), name)) {
                        continue;
                    } else {
                        isWrong = true;
                        break;
                    }
                }
                map.put(formatNumber, name);
            }
        }
        return isWrong;
    }
}
