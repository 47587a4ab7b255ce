/*
 * Targets the app that answers the main action in the gallery category. The intent is narrowed to
 * mPackageName when one was set; with none set, getIntent leaves the package open.
 */
package com.hihonor.remoterepair.repair.manual;

import android.content.Intent;

/**
 * Opens the gallery app, where the user stops hidden cached albums from showing.
 */
public class GalleryManualRepair extends ManualRepair {
    /**
     * Null until setPackageName runs, and null lets any gallery app answer.
     */
    private String mPackageName;

    /**
     * Package of the gallery app, set from the PackageName attribute of RemoteRepair.xml.
     *
     * @param packageName package name
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    protected String getPackageName() {
        return mPackageName;
    }

    @Override
    protected Intent createIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_GALLERY);
        return intent;
    }
}
