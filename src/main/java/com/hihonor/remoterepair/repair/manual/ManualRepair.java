/*
 * Subclasses supply an intent and, optionally, a package, and getIntent joins them and adds
 * FLAG_ACTIVITY_NEW_TASK. Both isSupport and repair first check through the package manager that
 * some activity resolves the intent, so an absent screen is skipped quietly. The new-task flag
 * lets a non-activity context, such as the application context, start the screen.
 */
package com.hihonor.remoterepair.repair.manual;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Base of the repairs the user finishes by hand in another app's screen; RemoteRepair.xml names
 * its subclasses by their simple names in this package. It plays the role that
 * com.hihonor.diagnosis.pluginsdk.ManualRepair plays for plugins; that class's abstract members are
 * package-private, so classes here cannot extend it.
 */
public abstract class ManualRepair {
    private static final String TAG = "ManualRepair";

    /**
     * Context the support check resolves the intent with.
     */
    protected Context mContext;

    /**
     * setContext
     *
     * @param context context
     */
    public void setContext(Context context) {
        // The application context is kept so this object never holds an activity. isSupport
        // resolves with it and returns false until setContext or repair has run.
        mContext = context.getApplicationContext();
    }

    /**
     * Opens the screen where the user finishes the repair.
     *
     * @param context context
     */
    public void repair(Context context) {
        // The intent is resolved against the application context, while the start itself uses the
        // caller's context.
        mContext = context.getApplicationContext();
        Intent intent = getIntent();
        // The check comes first so a missing screen is skipped without an exception. The catch
        // still covers an activity that disappears between the resolve and the start.
        if (isActivityExist(mContext, intent)) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "ActivityNotFoundException");
            }
        }
    }

    /**
     * Whether some activity answers the intent.
     *
     * @param context context
     * @param intent intent
     * @return true when it resolves
     */
    public static boolean isActivityExist(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are
        // the ones an implicit startActivity can reach.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * Whether the screen of this repair is on the phone.
     *
     * @return true when supported
     */
    public boolean isSupport() {
        return isActivityExist(mContext, getIntent());
    }

    /**
     * The intent that opens the repair screen.
     *
     * @return intent
     */
    public Intent getIntent() {
        Intent intent = createIntent();
        String packageName = getPackageName();
        // A null package leaves the intent implicit, open to any app that answers it.
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Package of the app that holds the repair screen.
     *
     * @return package name, or null for any
     */
    protected abstract String getPackageName();

    /**
     * Builds the intent of the repair screen.
     *
     * @return intent
     */
    protected abstract Intent createIntent();
}
