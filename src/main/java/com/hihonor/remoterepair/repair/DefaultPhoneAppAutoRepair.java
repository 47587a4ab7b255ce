/*
 * Checks whether the default dialer is the system dialer package and reports "true" if so,
 * otherwise "manual". It changes no settings.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telecom.TelecomManager;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;

public class DefaultPhoneAppAutoRepair extends RepairTask {
    private static final String CONTACT_PACKAGE = "com.hihonor.contacts";

    public DefaultPhoneAppAutoRepair(Context context, RemoteRepairData data) {
        super(context, data);
        this.mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // equals is called on the system package, so a null default dialer from TelecomManager
        // compares false and yields "manual".
        if (getSystemContactPackage().equals(getDefaultDialerPackage())) {
            return String.valueOf(true);
        } else {
            return "manual";
        }
    }

    /**
     * Takes the first system-only activity that handles ACTION_DIAL. If there is no match or its
     * activityInfo is null, it falls back to the ro.packagename.contacts property with
     * CONTACT_PACKAGE as the default.
     */
    private String getSystemContactPackage() {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        final List<ResolveInfo> resolveInfoList = mContext.getPackageManager()
                .queryIntentActivities(dialIntent, PackageManager.MATCH_SYSTEM_ONLY);
        if (!resolveInfoList.isEmpty()) {
            ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;
            if (null != activityInfo) {
                return activityInfo.packageName;
            }
        }
        return SystemPropertiesEx.get("ro.packagename.contacts", CONTACT_PACKAGE);
    }

    private String getDefaultDialerPackage() {
        String pkgName = "";
        // When the telecom service is missing, the empty pkgName is returned.
        if (mContext.getSystemService(Context.TELECOM_SERVICE) instanceof TelecomManager) {
            TelecomManager tcm = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
            pkgName = tcm.getDefaultDialerPackage();
        }
        return pkgName;
    }
}
