/*
 * Runs the contact checks for detection flags 1 and 2 and records each finding as a fault/advice
 * ID pair through the result saver that DetectResultSaverFactory returns for mDetectFlag.
 * startDetection first checks the contacts recycle bin. saveResult then runs the device checks:
 * multi-user, private user, third-party contacts app, call log size, call log merge setting,
 * account login, cloud sync and backup, and SIM contact support and presence. It then writes
 * result 0 for the test item. Last, recycle-bin records from the last 30 days are read and
 * filtered, and ContactDataProcessor turns them into a chart that is stored when it is a
 * DdtChartOther. The public is* methods only read system state and can be called on their own.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.hihonor.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.model.HwDetectContact;
import com.hihonor.detectrepair.detectionengine.utils.PrivacyUtil;
import com.hihonor.detectrepair.detectionengine.utils.SysStatusUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * 描述: 检测联系人相关内容
 */
public class ContactDetection {
    /**
     * 用于查询联系人数据库中的删除联系人表
     */
    private static final String RECYCLE = "recycle";

    /**
     * Contact model 成员变量
     */
    private static final String SYNC_FIELD = "sync1";

    private static final String ACTION_FIELD = "action";

    private static final String DELETE_PACKAGE_FIELD = "delete_package";

    /**
     * 联系人删除时间
     */
    private static final String DELETED_TIME_FIELD = "delete_time";

    /**
     * 通话记录最大上限
     */
    private static final int ADDRESS_BOOK_UPPER_LIMIT = 2000;

    /**
     * 按联系人排序时:#数据数值
     */
    private static final int SORT_BY_CONTACT = 1;

    /**
     * 最近删除的天数
     */
    private static final int RECENT_DELETE_DAY = 30;

    /**
     * 最小的用户个数
     */
    private static final int MIN_USER_COUNT = 1;

    /**
     * 合法操作范围最小值
     */
    private static final int CONTACT_ACTION_MIX = 1;

    /**
     * 合法操作范围最大值
     */
    private static final int CONTACT_ACTION_MAX = 3;

    /**
     * 同步最小值
     */
    private static final int SYNC_MIN = 20281;

    /**
     * 同步最大值
     */
    private static final int SYNC_MAX = 20283;

    /**
     * 缺省操作模式
     */
    private static final int CONTACT_DEFAULT_TYPE = 0;

    /**
     * 联系人是否存在回收站
     */
    private static final String CONTACT_IS_IN_RECYCLE_FAULT = "849001005";

    private static final String CONTACT_IS_IN_RECYCLE_ADV = "549001005";

    /**
     * "有MultiUser模式"
     */
    private static final String CONTACT_IS_SUPPORT_MULTI_USER_FAULT = "849001002";

    private static final String CONTACT_IS_SUPPORT_MULTI_USER_ADV = "549001002";

    private static final String CONTACT_IS_PRIVAVY_USER_FAULT = "849001003";

    private static final String CONTACT_IS_PRIVAVY_USER_ADV = "549001003";

    /**
     * 使用的是第三方联系人APP
     */
    private static final String CONTACT_IS_USE_THIRD_CONTACT_FAULT = "849001004";

    private static final String CONTACT_IS_USE_THIRD_CONTACT_ADV = "549001004";

    /**
     * 通话记录达到最大记录数
     */
    private static final String CONTACT_IS_UPPER_LIMIT_RECORD_FAULT = "849001007";

    private static final String CONTACT_IS_UPPER_LIMIT_RECORD_ADV = "549001007";

    /**
     * 是否按联系人方式排序 ;
     */
    private static final String CONTACT_IS_ORDER_BY_CONTACT_FAULT = "849001008";

    private static final String CONTACT_IS_ORDER_BY_CONTACT_ADV = "549001008";

    /**
     * 没有登录华为账号的错误
     */
    private static final String CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_FAULT = "849001009";

    private static final String CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_ADV = "549001009";

    /**
     * 开启华为账号云同步的错误
     */
    private static final String CONTACT_IS_OPEN_HW_CLOUD_FAULT = "849001010";

    private static final String CONTACT_IS_OPEN_HW_CLOUD_ADV = "549001010";

    private static final String CONTACT_IS_OPEN_HW_BACKUP_FAULT = "849001011";

    private static final String CONTACT_IS_OPEN_HW_BACKUP_ADV = "549001011";

    /**
     * 联系人SIM卡不支持的错误
     */
    private static final String CONTACT_IS_SUPPORT_SIM_CONTACTS_FAULT = "849001019";

    private static final String CONTACT_IS_SUPPORT_SIM_CONTACTS_ADV = "549001019";

    private static final String CONTACT_IS_EXIT_SIM_CONTACTS_FAULT = "849001020";

    private static final String CONTACT_IS_NO_ADV = "549001020";

    /**
     * 删除记录列表的初始容量
     */
    private static final int CAPACITY_SIZE = 100;

    private static final String TAG = ContactDetection.class.getSimpleName();

    /**
     * 通话记录合并方式的设置项
     */
    private static final String CALL_LOG_MERGE_TYPE_NAME = "call_log_merge_type";

    private static final String ACCOUNT_DELETED_PACKAGE_NAME = "account_deleted";

    private static final String CONTACT_PACKAGE_NAME = "com.hihonor.contacts";

    private static final String CONFIG_SIM_CONTACTS_ENABLED = "ro.config.sim_contacts_enabled";

    /**
     * Call log provider URI; isUpCallRecordLimit queries it without projection or selection, only
     * to count every row.
     */
    private static final Uri CONTACT_CALL_RECORD_URL = Uri.parse("content://call_log/calls");

    private Context mContext;

    /**
     * Picks the result saver for every write and gates startDetection, which runs only for the
     * values 1 and 2.
     */
    private int mDetectFlag;

    /**
     * Key under which every fault, advice, chart and test-item result of this class is saved;
     * always the simple class name.
     */
    private String mContactDetectionName;

    public ContactDetection(Context context, int detectFlag) {
        this.mContext = context;
        this.mDetectFlag = detectFlag;
        mContactDetectionName = ContactDetection.class.getSimpleName();
    }

    public void startDetection() {
        Log.d(TAG, "startDetection " + mDetectFlag);
        // Any other flag value returns here before anything is saved or queried.
        if (mDetectFlag != 1
            && mDetectFlag != 2) {
            return;
        }
        if (CommonDetectUtil.isExitContactInRecycleBin(mContext)) {
            // The recycle-bin finding is saved with display level 2; every finding from saveResult
            // uses level 3.
            saveFaultAndAdvice(CONTACT_IS_IN_RECYCLE_FAULT, CONTACT_IS_IN_RECYCLE_ADV,
                2);
        }
        saveResult();
        Log.i(TAG, "startDetection --------- chart");
        // Gets the filtered recycle-bin records of the last RECENT_DELETE_DAY days. The processor
        // receives the same day window again.
        List<HwDetectContact> datas = getDeleteRecords();
        // 进行筛选后的图表数据
        Object o =
            ContactDataProcessor.getInstance(mContext).process(mContext, datas, RECENT_DELETE_DAY);
        // Only a DdtChartOther result is stored as a chart. A null or other return type adds no
        // chart, and the faults saved above still stand.
        if (o != null && o instanceof DdtChartOther) {
            DdtChartOther chartOther = (DdtChartOther) o;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addChart(mContactDetectionName, chartOther);
        }
    }

    private void saveResult() {
        // Each check below runs on its own and may add its own fault. Several can fire in one run,
        // and none stops the later ones.
        if (isUseMultiUser()) {
            saveFaultAndAdvice(CONTACT_IS_SUPPORT_MULTI_USER_FAULT,
                CONTACT_IS_SUPPORT_MULTI_USER_ADV, 3);
        }
        if (isExitPrivacyUser()) {
            saveFaultAndAdvice(CONTACT_IS_PRIVAVY_USER_FAULT, CONTACT_IS_PRIVAVY_USER_ADV,
                3);
        }
        // 是否使用第三方联系人应用
        if (CommonDetectUtil.isUseThirdAppContact(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_USE_THIRD_CONTACT_FAULT, CONTACT_IS_USE_THIRD_CONTACT_ADV,
                3);
        }
        // 上限
        if (isUpCallRecordLimit()) {
            saveFaultAndAdvice(CONTACT_IS_UPPER_LIMIT_RECORD_FAULT,
                CONTACT_IS_UPPER_LIMIT_RECORD_ADV, 3);
        }
        if (isSortByContacts()) {
            saveFaultAndAdvice(CONTACT_IS_ORDER_BY_CONTACT_FAULT, CONTACT_IS_ORDER_BY_CONTACT_ADV,
                3);
        }
        // 没有登录华为账号的错误
        boolean isLoginHy = SysStatusUtil.isLoginHwAccount(mContext);
        // The cloud sync and cloud backup checks below depend on isLoginHy, so a device with no
        // account login gets only the login fault from this group.
        if (!isLoginHy) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_FAULT,
                CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_ADV, 3);
        }
        // 没有开启华为账号联系人同步
        if (isLoginHy && !CommonDetectUtil.isEnableContactCloud(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_HW_CLOUD_FAULT, CONTACT_IS_OPEN_HW_CLOUD_ADV,
                3);
        }
        // 上次云备份是否失败
        if (isLoginHy && SysStatusUtil.isCloudBackupFault(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_HW_BACKUP_FAULT, CONTACT_IS_OPEN_HW_BACKUP_ADV,
                3);
        }
        if (!isSupportSimContacts()) {
            saveFaultAndAdvice(CONTACT_IS_SUPPORT_SIM_CONTACTS_FAULT,
                CONTACT_IS_SUPPORT_SIM_CONTACTS_ADV, 3);
        }
        // Adds a fault when no inserted SIM holds contacts, and also when no SIM is present at
        // all, because isExistSimContacts returns false for a count of 0.
        if (!isExistSimContacts(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_EXIT_SIM_CONTACTS_FAULT, CONTACT_IS_NO_ADV,
                3);
        }
        // Result 0 is written after all checks, whatever number of faults were added above.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem(mContactDetectionName, 0);
    }

    /**
     * 保存故障及对应的建议
     *
     * @param faultId 故障ID
     * @param adviceId 建议ID
     * @param displayModule 显示级别
     */
    private void saveFaultAndAdvice(String faultId, String adviceId, int displayModule) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultAdvice(mContactDetectionName, faultId, adviceId, displayModule);
    }

    /**
     * 获取联系人删除记录
     *
     * @return 删除记录
     */
    private List<HwDetectContact> getDeleteRecords() {
        // Collects the records that pass the filters. The list is returned even when empty, and
        // also when the query fails.
        List<HwDetectContact> deletedContacts = new ArrayList<>(CAPACITY_SIZE);
        String[] deleteColumns =
            new String[] {ACTION_FIELD, DELETE_PACKAGE_FIELD, SYNC_FIELD, DELETED_TIME_FIELD};
        // Keeps only recycle rows whose deleted column is 0 and whose delete_time is later than
        // the cutoff, which is passed as a bound argument.
        String selection = "deleted" + "=0" + " AND " + DELETED_TIME_FIELD + " > ?";
        Cursor cursor = null;
        try {
            // The cutoff is the millisecond time of the date 30 days back. A row whose delete_time
            // equals the cutoff is excluded, because the comparison is strictly greater.
            Date date = DateUtil.getDaysAgoDate(RECENT_DELETE_DAY);
            String[] selectionArgs = {String.valueOf(date.getTime())};
            cursor = mContext.getContentResolver()
                .query(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, RECYCLE), deleteColumns, selection,
                    selectionArgs, "display_name" + " COLLATE " + "LOCALIZED ASC");
            // A null cursor from the provider yields an empty list.
            if (cursor == null) {
                return deletedContacts;
            }
            while (cursor.moveToNext()) {
                HwDetectContact deletedContact = new HwDetectContact();
                int action = cursor.getInt(cursor.getColumnIndex(ACTION_FIELD));
                String deletePackage = cursor.getString(cursor.getColumnIndex(DELETE_PACKAGE_FIELD));
                int sync = cursor.getInt(cursor.getColumnIndex(SYNC_FIELD));
                long time = cursor.getLong(cursor.getColumnIndex(DELETED_TIME_FIELD));
                deletedContact.setmAction(action);
                deletedContact.setmDeleteTime(time);
                deletedContact.setmSync1(sync);
                deletedContact.setmDeletePackage(deletePackage);
                // The record is dropped when isValidDeleteContact returns false. Otherwise it is
                // kept only if its delete package resolves to an installed app.
                if (!isValidDeleteContact(deletedContact)) {
                    continue;
                }
                if (isAppInstalled(mContext, deletePackage)) {
                    deletedContacts.add(deletedContact);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException");
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deletedContacts;
    }

    /**
     * Returns true only when PackageManager finds package info for the name with flags 0.
     * NameNotFoundException is logged and yields false.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            installed = pm.getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            Log.e(TAG, "NameNotFoundException");
        }
        return installed;
    }

    /**
     * 删除的Contact具有有效性
     *
     * @param deletedContact 联系人
     * @return 具有有效性返回true，不具有有效性返回false
     */
    private boolean isValidDeleteContact(HwDetectContact deletedContact) {
        // Returns false (record dropped) in two cases. First, sync1 lies in SYNC_MIN..SYNC_MAX and
        // the delete package is either of the two names in isValidDeletePackage. Second, the
        // action lies outside 1..3 and the package equals CONTACT_PACKAGE_NAME. Example: sync1
        // 20282 with ACCOUNT_DELETED_PACKAGE_NAME is dropped, and so is action 5 with
        // CONTACT_PACKAGE_NAME. Action 2 with CONTACT_PACKAGE_NAME and sync1 0 is kept.
        if (isValidSync(deletedContact) && isValidDeletePackage(deletedContact)) {
            return false;
        }
        if (isValidAction(deletedContact) && CONTACT_PACKAGE_NAME.equals(
            deletedContact.getmDeletePackage())) {
            return false;
        }
        return true;
    }

    /**
     * 操作类型范围检测
     *
     * @param deletedContact 联系人
     * @return 操作类型不在合法范围内为true，否则为false
     */
    private boolean isValidAction(HwDetectContact deletedContact) {
        // True when the action is outside the inclusive range
        // CONTACT_ACTION_MIX..CONTACT_ACTION_MAX. For example, 0 and 4 give true, while 1, 2 and 3
        // give false.
        return deletedContact.getmAction() < CONTACT_ACTION_MIX
            || deletedContact.getmAction() > CONTACT_ACTION_MAX;
    }

    /**
     * 同步源合法性检测
     *
     * @param deletedContact 联系人
     * @return 合法为true，不合法为false
     */
    private boolean isValidSync(HwDetectContact deletedContact) {
        // Both bounds are inclusive, so 20281, 20282 and 20283 give true, and 20280 or 20284 give
        // false.
        return deletedContact.getmSync1() >= SYNC_MIN && deletedContact.getmSync1() <= SYNC_MAX;
    }

    /**
     * 删除的 推测的包名合法性
     *
     * @param deletedContact 联系人
     * @return 合法为true，不合法为false
     */
    private boolean isValidDeletePackage(HwDetectContact deletedContact) {
        // Exact, case-sensitive string match. A null package gives false.
        return CONTACT_PACKAGE_NAME.equals(deletedContact.getmDeletePackage()) ||
            ACCOUNT_DELETED_PACKAGE_NAME.equals(deletedContact.getmDeletePackage());
    }

    /**
     * 是否按联系人方式排序 1: 按联系人排序,0：按时间排序
     */
    public boolean isSortByContacts() {
        // A missing setting reads as CONTACT_DEFAULT_TYPE (0). Only the value 1 counts as sorting
        // by contact; any other value gives false.
        int callLogMergeType = Settings.System
            .getInt(mContext.getContentResolver(), CALL_LOG_MERGE_TYPE_NAME, CONTACT_DEFAULT_TYPE);
        if (callLogMergeType == SORT_BY_CONTACT) {
            return true;
        }
        return false;
    }

    /**
     * 查询通话记录数是否达到上限
     */
    public boolean isUpCallRecordLimit() {
        // Counts every call log row, so 2000 rows give true and 1999 give false. The early return
        // still runs the finally block, so the cursor is closed on every path.
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                .query(CONTACT_CALL_RECORD_URL, null, null, null, "date" + " DESC");
            if (cursor != null && cursor.getCount() >= ADDRESS_BOOK_UPPER_LIMIT) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            // A failed query is logged and reported as under the limit.
            Log.i(TAG, "isUpCallRecordLimit IllegalArgumentException happens ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 判断是否有私密用户
     */
    public boolean isExitPrivacyUser() {
        // True exactly when PrivacyUtil returns a present private user.
        Optional<UserInfoEx> privateUser = PrivacyUtil.getPrivacyUser(mContext);
        if (privateUser.orElse(null) != null) {
            return true;
        }
        return false;
    }

    /**
     * 是否使用多用户
     */
    public boolean isUseMultiUser() {
        // Below API level 24, or when the platform reports no multi-user support, the check gives
        // false without counting accounts. Otherwise it needs at least 2 account users.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean supportsMultipleUsers = UserManager.supportsMultipleUsers();
            if (supportsMultipleUsers) {
                return PrivacyUtil.getAccountUserCount(mContext) > MIN_USER_COUNT;
            }
        }
        return false;
    }

    /**
     * 是否支持导入联系人sim条目
     */
    public boolean isSupportSimContacts() {
        // Outside the China version SIM contacts always count as supported. On the China version
        // the system property decides, and it defaults to false when unset.
        boolean isChinaVersion = Utils.isChinaVersion();
        if (!isChinaVersion) {
            return true;
        }
        return SystemPropertiesEx.getBoolean(CONFIG_SIM_CONTACTS_ENABLED, false);
    }

    /**
     * 判断SIM是否存在联系人
     */
    public boolean isExistSimContacts(Context context) {
        // A SIM count of 0 or less gives false at once.
        int simCount = SimCardUtils.getSimCount(context);
        if (simCount <= 0) {
            return false;
        }
        if (simCount == 1) {
            // With one SIM only slot 0 is checked, using the single-card provider URI
            // (isDoubleCard false).
            return isSimContactsExistBySimId(context, 0, false);
        }
        // 双SIM卡中只要有一个卡存在SIM联系人，就提示存在联系人
        boolean isSim1SupportContacts = isSimContactsExistBySimId(context, 0, true);
        if (isSim1SupportContacts) {
            return true;
        }
        boolean isSim2SupportContacts = isSimContactsExistBySimId(context, 1, true);
        if (isSim2SupportContacts) {
            return true;
        }
        return false;
    }

    /**
     * 判断指定卡槽的SIM卡是否插入且存在联系人
     */
    private boolean isSimContactsExistBySimId(Context context, int slotId, boolean isDoubleCard) {
        // 根据单双卡获取对应的SIM联系人URI
        if (SimCardUtils.isSimInsert(slotId, context)) {
            // The provider URI is queried only for an inserted card. An empty slot gives false
            // without any query.
            Uri uri = SimCardUtils.getProviderUri(isDoubleCard, slotId);
            int simContactNum = SimCardUtils.querySimContactsNumByUri(context, uri);
            if (simContactNum > 0) {
                return true;
            }
        }
        return false;
    }
}
