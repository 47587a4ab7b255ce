/*
 * Sends user-feedback click events to a remote reporting service through AccessCloudSDK, using one
 * shared instance from getInstance. init passes the SDK the endpoint, limits and base fields.
 * reportUserFeedback builds a top-level map from the base fields plus tid and uid. It nests inside
 * it a page map with page categories, ids and the entry source, then passes the whole map to
 * AccessCloudSDK.report. getInitMap stores the translation id in a field that getPageMap then
 * reads, so within a report the two run in that order.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils.hdc;

import android.content.res.Configuration;

import com.hihonor.bd.accesscloud.AccessCloudSDK;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneAssistantSPUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HdcFactory {
    private static final String TAG = "HdcFactory";
    private static final String METHOD = "/dap/batchReport";

    private static final String AT = "at";
    // report server, test or production
    private static final String URL = CountryUtils.isTestMode()
            ? "https://report-test.example"
            : "https://report.example";

    private static final String TID = "tid";
    private static final String AC = "ac";
    private static final String CONTENT = "content";
    private static final String ACTION_CODE = "actionCode";
    private static final String ACTION_NAME = "actionName";
    private static final String ACTION_RESULT = "result";
    private static final String EVENT_TYPE = "eventType";
    // click type
    private static final int EVENT_TYPE_CLICK = 2;
    // click ID
    private static final String ACTION_VIEW_CLICK = "VIEW_CLICK";
    private static final String FROM = "from";
    private static final String SINGLE_TEST = "singleTest";
    // limit count
    private static final int LIMIT_COUNT = 99;
    // limit times
    private static final int LIMIT_TIMES = 3;
    /**
     * volatile makes the instance assigned inside the synchronized block visible to threads that
     * take the unsynchronized fast path in getInstance.
     */
    private static volatile HdcFactory sInstance;
    private String mTranslationId = "";
    private String mTid = "";

    /**
     *  获取HdcFactory类对象
     *
     * @return HdcFactory类对象
     */
    public static HdcFactory getInstance() {
        if (sInstance == null) {
            synchronized (HdcFactory.class) {
                if (sInstance == null) {
                    sInstance = new HdcFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化
     */
    public void init() {
        // The full endpoint is the base URL followed by "/dap/batchReport"; LIMIT_COUNT 99 and
        // LIMIT_TIMES 3 are passed straight to the SDK.
        AccessCloudSDK.init(URL + METHOD, BaseApplication.getAppContext(), LIMIT_COUNT, LIMIT_TIMES);
        AccessCloudSDK.setDebug(CountryUtils.isTestMode());
        AccessCloudSDK.set(initBigdataMap());
    }

    /**
     * 用户反馈点击事件上报HDC
     *
     * @param stringRes 要显示的字符串
     * @param result    诊断结果
     */
    public void reportUserFeedback(int stringRes, Map<String, Object> result) {
        if (CountryUtils.isGlobal()) {
            // 海外不上报HDC
            return;
        }
        Map<String, Object> hdcInitMap = getInitMap();
        hdcInitMap.put(ACTION_CODE, ACTION_VIEW_CLICK);
        // The action name is resolved in the Chinese locale whatever the device language is, so
        // the reported label does not vary with user settings.
        hdcInitMap.put(ACTION_NAME, getStringCh(stringRes));
        Map<String, Object> pageMap = getPageMap();
        // The result map is nested only when present, while eventType is always set to 2, the
        // click type.
        if (!NullUtil.isNull(result)) {
            pageMap.put(ACTION_RESULT, result);
        }
        pageMap.put(EVENT_TYPE, EVENT_TYPE_CLICK);
        hdcInitMap.put(CONTENT, pageMap);
        AccessCloudSDK.report(hdcInitMap);
    }

    /**
     * Each call builds a new map, so keys added for one report do not leak into another.
     */
    private Map<String, Object> initBigdataMap() {
        Map<String, Object> bigdataMap = new HashMap<>();
        bigdataMap.put(AC, "APP_CODE_PLACEHOLDER");
        bigdataMap.put(AT, "10");
        return bigdataMap;
    }

    private Map<String, Object> getInitMap() {
        Map<String, Object> eventInitMap = initBigdataMap();
        // The detection number is only the fallback tid: a tid already stored in preferences wins,
        // and only when none is stored does the detection number (or null when absent) go out.
        mTranslationId = Utils.getDetectNumber(0).orElse(null);
        mTid = SharedPreferencesUtil.get(SharedPreferencesUtil.SP_SELF_DETECTION, TID, mTranslationId);
        eventInitMap.put(TID, mTid);
        String uid = SharedPreferencesUtil.get(SharedPreferencesUtil.SP_SELF_DETECTION,
                SharedPreferencesUtil.UID, "");
        // An unset uid preference yields "", and the key is added only when NullUtil does not
        // treat the value as null.
        if (!NullUtil.isNull(uid)) {
            eventInitMap.put("uid", uid);
        }
        return eventInitMap;
    }

    private Map<String, Object> getPageMap() {
        Map<String, Object> pageMap = new HashMap<>();
        pageMap.put("page_category_1", "service-homepage");
        pageMap.put("page_category_2", "smart-diagnosis");
        pageMap.put("translationId", mTranslationId);
        pageMap.put("cid", SharedPreferencesUtil.get(SharedPreferencesUtil.SP_SELF_DETECTION,
                SharedPreferencesUtil.CID, ""));
        // The phone-assistant source takes precedence over single-test, and when neither applies
        // the "from" key is absent.
        if (PhoneAssistantSPUtil.getFromPhoneAssistant()) {
            pageMap.put(FROM, "phoneAssistant");
        } else if (PhoneAssistantSPUtil.isSingleTest()) {
            pageMap.put(FROM, SINGLE_TEST);
        }
        return pageMap;
    }

    public static String getStringCh(int res) {
        Configuration configuration = BaseApplication.getAppContext().getResources().getConfiguration();
        // Copying the configuration leaves the application's own configuration unchanged; only the
        // derived context uses the "zh" locale.
        Configuration chCfg = new Configuration(configuration);
        chCfg.setLocale(new Locale("zh"));
        return BaseApplication.getAppContext().createConfigurationContext(chCfg).getResources().getString(res);
    }
}
