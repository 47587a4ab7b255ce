/*
 * Reports a contact display fault when the device has no account login and the contacts recycle
 * bin holds at least one row that matches SELECTION. The module result is then set to 0.
 * startDetection calls SysStatusUtil.isLoginHwAccount first, so isDeleteByHwAccount runs its
 * provider query only when the user is logged out.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.utils.SysStatusUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 描述: 检测联系人显示错误
 */
public class ContactShowDetection extends AbstractDetection {
    /**
     * 用于查询联系人数据库中的删除联系人表
     */
    private static final String RECYCLE = "recycle";

    private static final String DELETE_PACKAGE_FIELD = "delete_package";

    private static final String FAULT_ID_CONTACT_SHOW_ERROR = "849001026";

    private static final String ADVICES_ID_CONTACT_SHOW_ERROR = "549001026";

    private static final String TAG = ContactShowDetection.class.getSimpleName();

    /**
     * Matches recycle rows whose action is 13 and whose delete package is one of the two listed
     * package names.
     */
    private static final String SELECTION =
        "action" + "=" + "13" + " AND " + DELETE_PACKAGE_FIELD
            + " in (\"com.huawei.hidisk\", \"com.hihonor.contacts.sync\")";

    public ContactShowDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "CONTACT_SHOW_ERROR";
    }

    @Override
    public void startDetection() {
        boolean isLoginHy = SysStatusUtil.isLoginHwAccount(mContext);
        // The && short-circuits, so a logged-in device never queries the recycle bin.
        if (!isLoginHy && isDeleteByHwAccount()) {
            saveFaultAndAdvice(FAULT_ID_CONTACT_SHOW_ERROR, ADVICES_ID_CONTACT_SHOW_ERROR,
                3);
        }
        // Result 0 is written whether or not the fault was added.
        updateResult(0);
    }

    /**
     * 是否存在通过华为账号删除的联系人记录
     */
    public boolean isDeleteByHwAccount() {
        boolean mIsDeleteByAccount = false;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, RECYCLE);
            cursor = mContext.getContentResolver()
                .query(uri, new String[] {DELETE_PACKAGE_FIELD}, SELECTION, null, "");
            // One matching row is enough to return true.
            if (cursor != null && cursor.moveToNext()) {
                mIsDeleteByAccount = true;
            }
        } catch (IllegalArgumentException e) {
            // Both exceptions are logged and leave the result false, and the finally block still
            // closes the cursor.
            Log.d(TAG, "IllegalArgumentException");
        } catch (NullPointerException e) {
            Log.d(TAG, "no HwAccount delete record");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mIsDeleteByAccount;
    }
}
