/*
 * Reads the provisioning and setup-complete settings to detect the setup guide, and sets status
 * bar and window flags that block the pull-down shade and hide the system bars. Both status bar
 * calls go through StatusBarManager.disable with a single flag, DISABLE_EXPAND or DISABLE_NONE, so
 * enableStatusBar undoes what disableStatusBar set. Every method returns quietly on null input.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.utils;

import android.app.StatusBarManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Helpers of the privacy policy screens: whether the phone is still in its first-start guide,
 * and keeping the status bar and the system bars out of the way while the policy is shown there.
 */
public class PrivacyPolicyUtil {
    private static final String TAG = "PrivacyPolicyUtil";

    private static final String STATUS_BAR_SERVICE = "statusbar";

    /**
     * Whether the phone has not finished its first-start guide yet.
     *
     * @param context context
     * @return true while the setup guide runs
     */
    public boolean isStartupGuideMode(Context context) {
        if (context == null) {
            return false;
        }
        // A default of 1 makes a missing setting count as done, so only an explicit 0 reports
        // guide mode.
        int provisioned = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        int setupComplete = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.USER_SETUP_COMPLETE, 1);
        // Either value at 0 is enough: e.g. provisioned 1 with setup complete 0 returns true.
        return provisioned == 0 || setupComplete == 0;
    }

    /**
     * Stops the status bar from being pulled down.
     *
     * @param context context
     */
    public void disableStatusBar(Context context) {
        setStatusBar(context, StatusBarManager.DISABLE_EXPAND);
    }

    /**
     * Lets the status bar be pulled down again.
     *
     * @param context context
     */
    public void enableStatusBar(Context context) {
        setStatusBar(context, StatusBarManager.DISABLE_NONE);
    }

    /**
     * Hides the status and navigation bars of the window.
     *
     * @param window window to show full screen
     */
    public void hideSystemBars(Window window) {
        if (window == null) {
            return;
        }
        // The visibility value is replaced, not added to, so any other flags on the decor view are
        // cleared; with IMMERSIVE_STICKY a swipe shows the bars only briefly before they hide
        // again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void setStatusBar(Context context, int what) {
        if (context == null) {
            return;
        }
        // The service is looked up by its name string, and the result is checked with instanceof
        // because it may be null or of another type.
        Object service = context.getSystemService(STATUS_BAR_SERVICE);
        if (!(service instanceof StatusBarManager)) {
            Log.e(TAG, "no status bar service");
            return;
        }
        // disable needs a system permission; without it a SecurityException is thrown, which is
        // only logged, and the bar stays as it was.
        try {
            ((StatusBarManager) service).disable(what);
        } catch (SecurityException e) {
            Log.e(TAG, "status bar not changed");
        }
    }
}
