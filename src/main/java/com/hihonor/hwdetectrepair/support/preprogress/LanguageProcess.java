/*
 * Applies one language and country pair: when both are non-empty, doProcess passes them to
 * LanguageUtil.changeLanguage and then saves them under "langCode" and "countryCode" in the
 * private "languageConfig" preferences; otherwise it does nothing.
 */
package com.hihonor.hwdetectrepair.support.preprogress;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.utils.LanguageUtil;

/**
 * 语言切换逻辑
 */
public class LanguageProcess implements Preprogress {

    private String mLanguage;

    private String mCountry;

    private Context mContext;

    /**
     * create LanguageProcess instance
     *
     * @param context context
     * @param language language code
     * @param country country code
     */
    public LanguageProcess(Context context, String language, String country) {
        mLanguage = language;
        mCountry = country;
        mContext = context;
    }

    /**
     * doProcess
     */
    @Override
    public void doProcess() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Both codes must be non-empty; if either is null or empty nothing is changed or stored,
        // even though an editor was already opened.
        if (!TextUtils.isEmpty(mLanguage) && !TextUtils.isEmpty(mCountry)) {
            LanguageUtil.changeLanguage(mContext, mLanguage, mCountry, null);
            editor.putString("langCode", mLanguage);
            editor.putString("countryCode", mCountry);
            editor.commit();
        }
    }
}
