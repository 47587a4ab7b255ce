/*
 * Prepares the privacy policy screen. On construction it loads the policy XML asset through
 * PolicyLoader, caches the parsed records and checks startup guide mode once. Later calls fill the
 * title, date and "see more" views with strings in the language chosen by checkLanguage, which
 * prefers a stored language code over the device locale. The startup guide flag is fixed at
 * construction and decides two things: whether "see more" is shown, and whether setSystemBar hides
 * the system bars. setEnableStatusBarStatus turns the status bar back on afterwards.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui.policy;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.HtmlUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.PrivacyPolicyUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PolicyContorl {
    private static final String DATE = "2021-09-30";
    private static final String EMPTY_STRING = "";
    private static final String PRIVATE_POLICY_XML = "privacy_policy.xml";
    private static final String HTML = "html/";
    private static final String FILE_SEPARATOR = "/";
    private static final String PRIVACY_POLICY_UPDATE_FORMAT = "yyyy-MM-dd";
    private static final String DATA_AND_PRIVACY_PACKAGE_NAME = "com.hihonor.systemmanager";
    private static final String DATA_AND_PRIVACY_CALSS_NAME = "com.huawei.dataprivacycenter.MainActivity";
    /**
     * Starts true and is overwritten once in initData. False means startup guide mode, where "see
     * more" is hidden and setSystemBar takes effect.
     */
    private boolean mIsOpenSeeMore = true;
    private static final String TAG = "PolicyContorl";
    private static final String LANGUAGE_ES = "es";
    private static final String LANGUAGE_ZH = "zh";
    private static final String LANGUAGE_EN = "en";
    private static final String LANGUAGE_GB = "gb";
    private static final String COUNTRY_ES = "es";
    private static final String SANS_MEDIUM = "sans-serif-medium";
    private static final String LANGUAGE_HK = "HK";
    private static final String LANGUAGE_MO = "MO";
    private static final String COUNTRY_MY = "my";
    private static final String COUNTRY_SR = "sr";
    private static final String LANGUAGE_TW = "TW";
    private static final String LANGUAGE_IN = "in";
    private static final String LANGUAGE_JV = "jv";
    private static final String LANGUAGE_ID = "id";
    private static final String LANGUAGE_BN = "bn";
    private static final String LANGUAGE_BD = "bd";
    private static final String COUNTRY_EQUAL = "country=";
    private static final String LANGUAGE_EQUAL = "&language=";
    private static final String LANGUAGE_ZH_HANT = "zh-Hant-";
    private static final String LEFT_PARENTHESES = "(";
    private static final String RIGHT_PARENTHESES = ")";
    private PolicyLoader mLoader;
    /**
     * Records produced by the loader. The list is null when the asset path is empty and empty when
     * the asset cannot be opened or parsed.
     */
    private List<PolicyTextViewData> mTextViewData;
    private PrivacyPolicyUtil policyUtil = new PrivacyPolicyUtil();
    private Context mContext;

    public PolicyContorl(@NonNull Context context) {
        mContext = context;
        // Parsing runs on the constructing thread, so building this object does the asset I/O
        // immediately.
        initData();
    }

    private void initData() {
        mLoader = new PolicyLoader(mContext);
        // An empty path makes loaderXml return at once, so getTextViews then returns null.
        String fileName = HtmlUtils.getAssetPath(mContext, PRIVATE_POLICY_XML, false);
        // load xml and cache xml data
        mLoader.loaderXml(fileName);
        // Must come after loaderXml, because the loader only builds its list inside that call.
        mTextViewData = mLoader.getTextViewData();
        obtainOobeMode();
    }

    /**
     * "See more" is only offered outside the startup guide (oobe) mode
     */
    private void obtainOobeMode() {
        mIsOpenSeeMore = !policyUtil.isStartupGuideMode(mContext);
    }

    private boolean needUseEnLanguage(String country, String language) {
        if (LANGUAGE_BN.equals(language) && LANGUAGE_BD.equalsIgnoreCase(country)) {
            return true;
        }
        return LANGUAGE_IN.equalsIgnoreCase(country);
    }

    private String getPrivacyPolicyAssetPath(String fileName) {
        String htmlFolderRelativePath = EMPTY_STRING;
        if (TextUtils.isEmpty(fileName)) {
            return htmlFolderRelativePath;
        }

        final AssetManager assetManager = mContext.getAssets();
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);

        String folderName;
        if (needUseEnLanguage(country, language)) {
            folderName = HtmlUtils.getAssetFolderName(assetManager, LANGUAGE_EN, LANGUAGE_GB, fileName);
        } else if (LANGUAGE_ES.equalsIgnoreCase(country)) {
            folderName = HtmlUtils.getAssetFolderName(assetManager, LANGUAGE_ES, COUNTRY_ES, fileName);
        } else if (LANGUAGE_JV.equals(language) && LANGUAGE_ID.equalsIgnoreCase(country)) {
            // Javanese in Indonesia uses the Indonesian assets
            folderName = HtmlUtils.getAssetFolderName(assetManager, LANGUAGE_IN, EMPTY_STRING, fileName);
        } else {
            folderName = HtmlUtils.getAssetFolderName(assetManager, country, EMPTY_STRING, fileName);
        }

        if (TextUtils.isEmpty(folderName)) {
            Log.w(TAG, "folderName is empty.");
            htmlFolderRelativePath = folderName;
        } else {
            htmlFolderRelativePath = HTML + folderName + FILE_SEPARATOR + fileName;
        }
        return htmlFolderRelativePath;
    }

    private String getPrivacyPolicyUrl() {
        String consumerUrl = UrlConfigUtils.getUrlFromAssetsByKey("consumerUrl");
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
        String fullTag;
        if (LANGUAGE_ZH.equalsIgnoreCase(language) && (LANGUAGE_TW.equalsIgnoreCase(country)
                || LANGUAGE_MO.equalsIgnoreCase(country) || LANGUAGE_HK.equalsIgnoreCase(country))) {
            fullTag = LANGUAGE_ZH_HANT + country;
        } else {
            fullTag = language;
        }
        return consumerUrl + COUNTRY_EQUAL + country + LANGUAGE_EQUAL + fullTag;
    }

    public List<PolicyTextViewData> getTextViews() {
        return mTextViewData;
    }

    /**
     * check the support language.
     *
     * @return the Locale
     */
    public Locale checkLanguage() {
        // The language code is resolved first, then mapped onto the few locales the policy strings
        // support.
        Context context = mContext;
        SharedPreferences sp = context.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        String language;
        if (sp != null) {
            // A stored "langCode" wins over the device locale. An empty or missing value falls
            // through to Locale.getDefault().
            language = sp.getString("langCode", EMPTY_STRING);
            if (TextUtils.isEmpty(language)) {
                language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
            }
        } else {
            language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        }
        // Javanese is mapped to a bare "in" locale before the array checks, so it never reaches
        // them.
        if (language.equals(LANGUAGE_JV.toLowerCase(Locale.ENGLISH))) {
            return new Locale(LANGUAGE_IN);
        }

        // The Spanish array is checked before the English one, so a code listed in both arrays
        // yields "es".
        String[] esLauArr = context.getResources().getStringArray(R.array.match_language_es);
        for (String s : esLauArr) {
            if (language.equals(s.toLowerCase(Locale.ENGLISH))) {
                return new Locale(LANGUAGE_ES);
            }
        }

        String[] enLauArr = context.getResources().getStringArray(R.array.match_language_en);
        for (String s : enLauArr) {
            if (language.equals(s.toLowerCase(Locale.ENGLISH))) {
                return new Locale(LANGUAGE_EN);
            }
        }
        // No match returns the full default locale, country included, while the matched cases
        // return language-only locales.
        return Locale.getDefault();
    }

    /**
     * Gets a string resource in the supported language.
     *
     * @return the string
     */
    public String matchLocaleString(int resId, @NonNull Configuration configuration) {
        // The passed configuration is changed in place, so the caller's object keeps the chosen
        // locale after this call.
        configuration.setLocale(checkLanguage());
        // Resources of the derived context resolve resId in that locale, independent of the
        // activity's current locale.
        Context maLaContext = mContext.createConfigurationContext(configuration);
        return maLaContext.getString(resId);
    }

    /**
     * Sets up the "see more" view.
     */
    @SuppressLint("ApkUidMismatch")
    public void setSeeMoreView(@NonNull TextView seeMoreView) {
        Resources res = mContext.getResources();
        Configuration configuration = res.getConfiguration();
        seeMoreView.setText(matchLocaleString(R.string.rd_service_see_more, configuration));
        // Requires both non-guide mode and API level 29 or higher; failing either hides the view
        // instead of leaving it without a click handler.
        if (mIsOpenSeeMore && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            seeMoreView.setOnClickListener(view ->
            {
                Intent intent = new Intent();
                // An explicit component is targeted, so the click does nothing visible when that
                // package or activity is absent on the device.
                intent.setClassName(DATA_AND_PRIVACY_PACKAGE_NAME, DATA_AND_PRIVACY_CALSS_NAME);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A missing target is only logged; the view stays visible and clickable.
                    Log.e(TAG, "activity not found");
                }
            });
        } else {
            seeMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the title and date views.
     */
    public void setTitleView(@NonNull TextView titleView, @NonNull TextView dateView) {
        Resources res = mContext.getResources();
        Configuration configuration = res.getConfiguration();
        titleView.setText(matchLocaleString(R.string.rd_policy_title, configuration));
        // setDateString writes into dateView itself; its returned string is not needed here.
        setDateString(dateView);
    }

    /**
     * setDateString
     *
     * @param dateView            textView
     * @return String
     */
    @SuppressLint("NewApi")
    public String setDateString(TextView dateView) {
        // Parses a String into a date/time using the specified format.
        SimpleDateFormat sdf = new SimpleDateFormat(PRIVACY_POLICY_UPDATE_FORMAT);
        Date date = null;
        try {
            // DATE is a fixed constant, so a ParseException would only come from a mismatch
            // between it and the pattern; date then stays null and nothing is shown.
            date = sdf.parse(DATE);
        } catch (ParseException e) {
            Log.e(TAG, "ParseException");
        }
        String str = "";
        if (date != null) {
            // LONG style spells out the month in the chosen locale. For example, an English locale
            // gives a month name followed by day and year rather than digits.
            str = DateFormat.getDateInstance(
                    DateFormat.LONG, checkLanguage()).format(date);
            Resources res = mContext.getResources();
            Configuration configuration = res.getConfiguration();
            // The resource string acts as the format pattern and takes the formatted date as its
            // single argument.
            String ss = matchLocaleString(R.string.rd_service_update_data, configuration);
            // Locale.ROOT stops the format call itself from localizing anything further; the date
            // text is already localized.
            String updateString = String.format(Locale.ROOT,
                    ss, str);
            // A null view is allowed, so the method can also be used just to obtain the date text.
            if (dateView != null) {
                dateView.setText(updateString);
            }
        }
        // Returns only the date part, not the full sentence, and returns an empty string when
        // parsing failed.
        return str;
    }

    /**
     * hadOpenSeeMore
     *
     * @return boolean
     */
    public boolean hadOpenSeeMore() {
        return mIsOpenSeeMore;
    }

    public void setSystemBar(Window window) {
        // Outside startup guide mode the bars are left untouched.
        if (mIsOpenSeeMore) {
            Log.i(TAG, "not found oobe mode");
            return;
        }
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }

        // The status bar is disabled before the bars are hidden and the window flag is added;
        // setEnableStatusBarStatus is the counterpart to call on leaving.
        policyUtil.disableStatusBar(mContext);
        policyUtil.hideSystemBars(window);
        DetectHelper.addHwWindowFlag(window, false);
    }

    public void setEnableStatusBarStatus() {
        // enable the status bar again
        policyUtil.enableStatusBar(mContext);
    }

    /**
     * add url string
     *
     * @param originalString the combined string
     * @param addedString the added string
     * @param denotedString the denoted string
     * @return the combined url string
     */
    public String addUrlString(String originalString, String addedString, String denotedString) {
        // Empty input returns originalString as is. A non-empty original with an empty addition is
        // also returned unchanged.
        if (TextUtils.isEmpty(originalString) || TextUtils.isEmpty(addedString)) {
            return originalString;
        }
        // Every occurrence of denotedString gets the addition appended in parentheses. For
        // example, ("see the policy", "link", "policy") gives "see the policy(link)".
        return originalString.replace(denotedString, denotedString + LEFT_PARENTHESES
                + addedString + RIGHT_PARENTHESES);
    }

    private Context getConfiguttion() {
        // "my" and "sr" use the application context instead of a localized one
        Configuration config = new Configuration(mContext.getResources().getConfiguration());
        config.setLocale(HtmlUtils.getLocaleConfig());

        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        Context mContext1;
        if (COUNTRY_MY.equals(language) || COUNTRY_SR.equals(language)) {
            mContext1 = mContext.getApplicationContext();
        } else {
            mContext1 = mContext.createConfigurationContext(config);
        }
        return mContext1;
    }
}
