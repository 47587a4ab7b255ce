/*
 * Base activity that, on supported devices, locks to portrait at creation and again on each
 * configuration change, and can fit the decor view to the screen border. On every resume it
 * reapplies the language saved in the "languageConfig" preferences. Subclasses switch orientation
 * handling or border fitting off through the two protected flags.
 */
package com.hihonor.hwdetectrepair.commonlibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LanguageUtil;

/**
 * Layout base class
 *
 */
public class BaseActivity extends Activity {
    /**
     * Subclasses clear this to leave orientation alone. It is read in onCreate and
     * onConfigurationChanged, so it must be set before super.onCreate runs.
     */
    protected boolean mIsOrientationSeted = true;

    protected boolean mIsSuitBorder = true;

    @Override
    protected void onResume() {
        super.onResume();
        changeLanguage();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Requested before super.onCreate, so the activity starts in portrait rather than rotating
        // after creation.
        if (!FoldScreenUtils.isSupportLandscape() && mIsOrientationSeted) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(bundle);
        if (mIsSuitBorder) {
            View rootView = getWindow().getDecorView();
            BorderUiUtils.setRingArea(rootView, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (!mIsOrientationSeted) {
            return;
        }
        // Devices that support landscape get an unspecified orientation, releasing the portrait
        // lock; all others stay in portrait.
        if (FoldScreenUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void changeLanguage() {
        // Runs on every resume, so a language saved while this activity was in the background is
        // applied when it returns.
        SharedPreferences preferences = getSharedPreferences("languageConfig",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            String langCode = preferences.getString("langCode", "");
            String countryCode = preferences.getString("countryCode", "");
            // Both codes must be non-empty; a language without a country, or the reverse, is
            // ignored.
            if (!TextUtils.isEmpty(langCode) && !TextUtils.isEmpty(countryCode)) {
                LanguageUtil.changeLanguage(this, langCode, countryCode, null);
            }
        }
    }
}
