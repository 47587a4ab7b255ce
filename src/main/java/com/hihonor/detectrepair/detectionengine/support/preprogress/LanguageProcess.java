/*
 * Applies a language and country to the app through LanguageUtil and records both codes in the
 * private languageConfig preferences; the values are fixed at construction, and doProcess acts
 * only when both are non-empty.
 */
package com.hihonor.detectrepair.detectionengine.support.preprogress;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.utils.LanguageUtil;

/**
 * 切换语言并保存语言配置的前置处理
 *
 */
public class LanguageProcess implements Preprogress {

    private String mLanguage;

    private String mCountry;

    private Context mContext;


    public LanguageProcess(Context context, String language, String country) {
        mLanguage = language;
        mCountry = country;
        mContext = context;

    }


    @Override
    public void doProcess() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(
                "languageConfig", Context.MODE_PRIVATE).edit();
        // An empty language or country skips both the switch and the save, so any codes stored
        // earlier stay as they were.
        if (!TextUtils.isEmpty(mLanguage) && !TextUtils.isEmpty(mCountry)) {
            LanguageUtil.changeLanguage(mContext, mLanguage, mCountry, null);
            editor.putString("langCode", mLanguage);
            editor.putString("countryCode", mCountry);
            editor.commit();
        }
    }
}
