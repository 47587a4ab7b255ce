/*
 * Shows a privacy policy in one of two layouts, chosen by CountryUtils.isGlobal(). The global path
 * loads an HTML asset, fills in company, address, agency and date, drops centred lines, and
 * renders the result in a TextView with its own link spans. The other path lists PolicyContorl's
 * text views in a RecyclerView through PrivacyPolicyAdapter. PolicyContorl is shared state: its
 * hadOpenSeeMore() decides the orientation lock, whether rows are clickable, and link colour and
 * click behaviour, and it sets and restores the system bars across lifecycle callbacks.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryPrivacyRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.ui.policy.PolicyContorl;
import com.hihonor.hwdetectrepair.remotediagnosis.ui.policy.PrivacyPolicyAdapter;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.HtmlUtils;
import com.huawei.android.content.IntentExEx;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyPolicyActivity extends BaseActivity {
    private static final String TAG = "PrivacyPolicyActivity";
    private static final String POLICY_HTML = "privacy_policy.html";
    private static final String CLICKABLE = "clickable";
    /**
     * Added to the launching intent through IntentExEx.addHwFlags in cancelSplit, before
     * super.onCreate runs.
     */
    private static final int FLAG_HW_CANCEL_SPLIT = 8;
    private static final String PRIVACY_POLICY_UPDATE_FORMAT = "yyyy-MM-dd";
    /**
     * Parsed with PRIVACY_POLICY_UPDATE_FORMAT in initTextView, then shown again as a long date in
     * the locale returned by mContorl.checkLanguage().
     */
    private static final String RELEASE_DATE = "2021-03-01";
    private static final String EMPTY_STRING = "";
    private static final String COUNTRY_MY = "my";
    private static final String COUNTRY_SR = "sr";
    private static final String FILE_SEPARATOR = "/";

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    private String mHtmlFile;
    private String mGlobalHtmlFile = "privacy_global_policy.html";

    private TextView mWebTextView;
    private PolicyContorl mContorl;
    /**
     * Defaults for the global policy text, kept unless getData finds a CountryPrivacyRecord; they
     * are passed to String.format as company, address, agency, in that order.
     */
    private String mCompanyName = "Sample Corp.";
    private String mCompanyAddress = "1 Example Road, "
            + "Example City.";
    private String mDataAgency = "Office of the Privacy Commissioner for Personal Data, Hong Kong";

    /**
     * onCreate method
     *
     * @param savedInstanceState Bundle
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both this reset and cancelSplit's change to the intent happen before super.onCreate, so
        // they are in place when BaseActivity's creation code runs.
        mIsOrientationSeted = false;
        cancelSplit(getIntent());
        super.onCreate(savedInstanceState);
        if (CountryUtils.isGlobal()) {
            setContentView(R.layout.rd_activity_privacy_golbal_policy);
        } else {
            setContentView(R.layout.rd_activity_privacy_policy);
        }
        // mContorl must exist before initView, setTabletStatus and addWindowFlags, because all
        // three call it.
        mContorl = new PolicyContorl(this);
        getExtraInformation();
        initView();
        setTabletStatus();
        addWindowFlags();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The system bar is applied again on focus change, resume and configuration change;
        // onPause and onDestroy call setEnableStatusBarStatus to undo it.
        addWindowFlags();
        super.onWindowFocusChanged(hasFocus);
    }

    private void cancelSplit(Intent intent) {
        if (intent != null) {
            IntentExEx.addHwFlags(intent, FLAG_HW_CANCEL_SPLIT);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setTabletStatus();
        addWindowFlags();
    }

    private void setTabletStatus() {
        // Portrait is forced only when the fold screen does not support landscape and the device
        // is either not a tablet or see-more was opened. For example, a phone gets portrait, and a
        // tablet with see-more not opened gets unspecified.
        if (!FoldScreenUtils.isSupportLandscape() && ((!PlatformUtils.isTablet()) ||
            (mContorl.hadOpenSeeMore()))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void addWindowFlags() {
        mContorl.setSystemBar(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        addWindowFlags();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mContorl.setEnableStatusBarStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContorl.setEnableStatusBarStatus();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initView() {
        // On the global path getData runs before the empty-asset check; an empty path finishes the
        // activity and returns before the action bar is set up.
        String htmlString = null;
        if (CountryUtils.isGlobal()) {
            htmlString = HtmlUtils.getAssetPath(this, mGlobalHtmlFile, false);
            getData();
            if (TextUtils.isEmpty(htmlString)) {
                Log.e(TAG, "The privacy policy file is empty.");
                finish();
                return;
            }
        }
        initTextView();
        if (!CountryUtils.isGlobal()) {
            Intent intent = getIntent();
            if (intent == null) {
                Log.e(TAG, "intent is null");
                return;
            }
            // Rows are clickable only after see-more was opened, and then the CLICKABLE extra
            // decides, defaulting to true; otherwise the extra is ignored.
            boolean isClickable = true;
            if (mContorl.hadOpenSeeMore()) {
                isClickable = intent.getBooleanExtra(CLICKABLE, isClickable);
            } else {
                isClickable = false;
            }
            initAdapter(isClickable);
        } else {
            initViewByGlobalCountry(htmlString);
        }
        // getTitle() returns the empty title that getExtraInformation set whenever an intent was
        // present.
        ActionBar intentTitle = getActionBar();
        CharSequence title = getTitle();
        ViewUtils.initActionBar(intentTitle, title);
    }

    private void initViewByGlobalCountry(String htmlString) {
        getTextView();
        String privacyString = HtmlUtils.getStringFromHtmlFile(this, htmlString);
        // The template must take four positional arguments; the date comes from
        // mContorl.setDateString(null).
        String htmlStr = String.format(Locale.ROOT, privacyString, mCompanyName, mCompanyAddress,
            mDataAgency, mContorl.setDateString(null));
        // Lines that are empty or contain align="center" are dropped, and the rest are joined with
        // no separator before being parsed as HTML.
        String[] htmlList = htmlStr.split(System.lineSeparator());
        StringBuffer strBuffer = new StringBuffer();
        for (String item : htmlList) {
            if (!TextUtils.isEmpty(item) && !item.contains("align=\"center\"")) {
                strBuffer.append(item);
            }
        }
        setView(strBuffer);
    }

    /**
     * Gives the application context when the default language is Malay or Serbian, and otherwise a
     * configuration context using the locale from HtmlUtils.getLocaleConfig().
     */
    private Context getConfiguttion() {
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(HtmlUtils.getLocaleConfig());
        final String defaultLanguage = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        Context context;
        boolean isMalay = COUNTRY_MY.equals(defaultLanguage);
        boolean isSerbian = COUNTRY_SR.equals(defaultLanguage);
        if (isMalay || isSerbian) {
            context = getApplicationContext();
        } else {
            context = createConfigurationContext(config);
        }
        return context;
    }

    private void setView(StringBuffer strBuffer) {
        String htmlStr = strBuffer.toString();
        // Spans made by Html.fromHtml are removed so that only the NoUnderLineClickSpan instances
        // added below handle taps.
        Spanned sp = Html.fromHtml(htmlStr);
        SpannableStringBuilder ssb = new SpannableStringBuilder(sp);
        ClickableSpan[] urlspans = sp.getSpans(0, sp.length(), ClickableSpan.class);
        for (ClickableSpan span : urlspans) {
            ssb.removeSpan(span);
        }
        List<Pair<String, String>> linksList = new ArrayList<>();
        // Lazy groups capture the href value up to the first closing quote and angle bracket
        // (group 1) and the anchor text (group 2), read from the raw HTML rather than the parsed
        // text.
        String regex = "<a.*?href.*?=\"(.+?)\">(.+?)</a>";
        Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(strBuffer);
        while (m.find()) {
            linksList.add(new Pair<>(m.group(1), m.group(2)));
        }
        for (int i = 0; i < linksList.size(); i++) {
            Pair<String, String> link = linksList.get(i);
            // Each span goes on the last occurrence of the anchor text in the plain text, so two
            // links with the same text both map to that last position.
            int startIndex = sp.toString().lastIndexOf(link.second);
            int endIndex = startIndex + link.second.length();
            ssb.setSpan(
                new NoUnderLineClickSpan(PrivacyPolicyActivity.this, link.first), startIndex,
                endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Without LinkMovementMethod, taps would not reach the ClickableSpan handlers.
        mWebTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mWebTextView.setText(ssb);
    }

    @SuppressLint("StringFormatInvalid")
    private void initTextView() {
        if (CountryUtils.isGlobal()) {
            TextView titleView = findViewById(R.id.privacy_title_view);
            TextView updateData = findViewById(R.id.update_data);
            Configuration config = new Configuration(getResources().getConfiguration());
            titleView.setText(mContorl.matchLocaleString(R.string.rd_policy_title, config));
            // If parsing fails, dateSource stays null and the update-date line is left unset.
            SimpleDateFormat formatter = new SimpleDateFormat(PRIVACY_POLICY_UPDATE_FORMAT);
            Date dateSource = null;
            try {
                dateSource = formatter.parse(RELEASE_DATE);
            } catch (ParseException parseException) {
                Log.e(TAG, "ParseException");
            }
            if (dateSource != null) {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG,
                    mContorl.checkLanguage());
                String language = dateFormat.format(dateSource);
                String string = mContorl.matchLocaleString(R.string.rd_service_update_data,
                    config);
                // The update text gets a trailing newline, which adds space below it in the
                // TextView.
                String updateString = String.format(Locale.ROOT, string, language);
                if (updateData != null) {
                    updateData.setText(updateString + "\n");
                }
            }
            TextView seeMoreView = findViewById(R.id.see_more_text);
            setSeeMoreView(seeMoreView);
        } else {
            // The layout manager is set here and again in initAdapter, which also attaches the
            // adapter.
            mRecyclerView = findViewById(R.id.recylcler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    private void setSeeMoreView(TextView textView) {
        mContorl.setSeeMoreView(textView);
    }

    private void initAdapter(boolean isClickable) {
        // The adapter's rows come from the controller's text views, and it is given the controller
        // itself for row handling.
        mAdapter = new PrivacyPolicyAdapter(mContorl.getTextViews(), this, isClickable, mContorl);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getTextView() {
        mWebTextView = findViewById(R.id.web_text);
    }

    private void getData() {
        // With a null record, the default company, address and agency values stay in use.
        CountryPrivacyRecord infoRecord = CountryUtils.getCountryPrivacy(this);
        if (infoRecord != null) {
            mCompanyName = infoRecord.getCompany();
            mCompanyAddress = infoRecord.getAddress();
            mDataAgency = infoRecord.getOrganization();
        }
    }

    private void getExtraInformation() {
        Intent intent = getIntent();
        if (intent != null) {
            // Set only when an intent exists; the empty title then reaches the action bar through
            // initView.
            mHtmlFile = POLICY_HTML;
            setTitle(EMPTY_STRING);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * delete the underline of click text.
     */
    private class NoUnderLineClickSpan extends ClickableSpan {
        /**
         * The target URL and context are captured when the span is created in setView; drawing and
         * clicks then depend on the controller's see-more state.
         */
        private String mUrl;
        private Context mContext;

        private NoUnderLineClickSpan(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            // Before see-more is opened, links take the primary text colour so they look like body
            // text; afterwards they take the link colour. Underlines are always removed.
            int color = android.R.attr.textColorPrimary;
            if (!mContorl.hadOpenSeeMore()) {
                paint.setColor(ViewUtils.getColorByAttrId(mContext, color));
            } else {
                paint.setColor(ViewUtils.getColorByAttrId(mContext, android.R.attr.textColorLink));
            }
            paint.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Taps do nothing until see-more was opened; after that an ACTION_VIEW intent opens
            // mUrl, and a missing handler is only logged.
            if (!mContorl.hadOpenSeeMore()) {
                return;
            }
            if (widget instanceof TextView) {
                Log.i(TAG, "mUrl = " + mUrl);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Log.e(TAG, "activity not found");
                }
            }
        }
    }
}
