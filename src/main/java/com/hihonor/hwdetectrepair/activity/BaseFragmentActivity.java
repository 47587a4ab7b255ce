/*
 * Sets up every fragment-hosting screen the same way: before the framework creates the screen it
 * locks portrait when FoldScreenUtils reports no landscape support, after creation it fits the
 * decor view to the screen border, and on each resume it reapplies the language saved in the
 * "languageConfig" preferences. Subclasses that want neither of the two behaviours must clear the
 * protected flags before this onCreate runs, because both are read there.
 */
package com.hihonor.hwdetectrepair.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LanguageUtil;

/**
 * Base of the app's screens that host fragments: the same orientation, border and language
 * handling as commonlibrary.base.BaseActivity, on a FragmentActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected boolean mIsOrientationSeted = true;

    protected boolean mIsSuitBorder = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the portrait lock is already in place when the
        // framework creates the screen.
        if (!FoldScreenUtils.isSupportLandscape() && mIsOrientationSeted) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if (mIsSuitBorder) {
            BorderUiUtils.setRingArea(getWindow().getDecorView(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // With orientation handling off, the screen keeps whatever orientation it requested
        // itself.
        if (!mIsOrientationSeted) {
            return;
        }
        // The landscape check is read again on every configuration change, so a screen can switch
        // between free rotation (UNSPECIFIED) and the portrait lock while it is open.
        if (FoldScreenUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void changeLanguage() {
        SharedPreferences preferences = getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        String langCode = preferences.getString("langCode", "");
        String countryCode = preferences.getString("countryCode", "");
        // Both codes must be saved; a language without a country, or the reverse, leaves the
        // current language unchanged.
        if (!TextUtils.isEmpty(langCode) && !TextUtils.isEmpty(countryCode)) {
            LanguageUtil.changeLanguage(this, langCode, countryCode, null);
        }
    }
}
