/*
 * Supplies the contacts app's package name and the class names of two of its screens for contact
 * repair tasks.
 */
package com.hihonor.remoterepair.repairutil;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * 联系人处理辅类<br>
 *
 */
public class ContactRepairUtil {
    /**
     * config contact packagename on SystemPropertiesEx
     */
    private static final String HW_RO_PACKAGENAME_CONTACTS = "ro.packagename.contacts";

    /**
     * 手机联系人恢复界面
     */
    private static final String ACTIVITY_CONTACTS_RECYCLE =
        "com.android.contacts.hap.activities.ContactsRecycleActivity";

    /**
     * 手机联系人恢复界面
     */
    private static final String ACTIVITY_CONTACTS_RECYCLE_9X =
            "com.android.contacts.hap.activities.ContactsRecycleBinActivity";
    private static final String ACTIVITY_EXTRA_CONTACTS_PREFERENCE =
        "com.android.contacts.preference.ExtraContactsPreferenceActivity";

    /**
     * 默认联系人包名
     */
    public static final String DEFAULT_CONTACT_PACKAGE = "com.hihonor.contacts";

    /**
     * 空字符串
     */
    public static final String EMPTY_STRING = "";

    /**
     * The class has only static members, so no instances are created.
     */
    private ContactRepairUtil() {
    }

    /**
     * 联系人包名
     *
     * @return 联系人包名
     */
    public static final String getContactPkgName() {
        // The package name comes from the ro.packagename.contacts system property and falls back
        // to com.hihonor.contacts when that property is unset.
        return SystemPropertiesEx.get(HW_RO_PACKAGENAME_CONTACTS, DEFAULT_CONTACT_PACKAGE);
    }

    /**
     * 联系人恢复界面
     *
     * @return 联系人恢复界面类名
     */
    public static final String getContactsRecycleActivity() {
        // The class name is fixed and is not checked against the installed contacts package.
        return ACTIVITY_CONTACTS_RECYCLE;
    }

    /**
     * 联系人附加设置界面
     *
     * @return 联系人附加设置界面类名
     */
    public static final String getExtraContactsPreferenceActivity() {
        return ACTIVITY_EXTRA_CONTACTS_PREFERENCE;
    }
}
