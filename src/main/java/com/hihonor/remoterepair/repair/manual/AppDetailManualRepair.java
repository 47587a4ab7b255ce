/*
 * Builds the intent for the system app-details screen and returns no package, so
 * ManualRepair.getIntent leaves the target open to whichever app answers the action. With no
 * package name set, the intent carries no data URI.
 */
package com.hihonor.remoterepair.repair.manual;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app details screen of one app, where the user clears its data or changes its
 * permissions.
 */
public class AppDetailManualRepair extends ManualRepair {
    private static final String PACKAGE_SCHEME = "package";

    private String mJumpPackName;

    /**
     * The app whose details are opened.
     *
     * @param packageName package name
     */
    public void setJumpPackName(String packageName) {
        mJumpPackName = packageName;
    }

    @Override
    protected String getPackageName() {
        return null;
    }

    @Override
    protected Intent createIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        if (mJumpPackName != null) {
            // For a package name p the data becomes the URI package:p, which is the form the
            // details screen uses to pick the app.
            intent.setData(Uri.fromParts(PACKAGE_SCHEME, mJumpPackName, null));
        }
        return intent;
    }
}
