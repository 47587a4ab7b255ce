package com.hihonor.hwdetectrepair.commonlibrary.utils.hdc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;

/**
 * Static helpers over private SharedPreferences files; every getter falls back to its default when
 * no app context exists.
 */
public class SharedPreferencesUtil {
    public static final String SP_SELF_DETECTION = "sp_self_detection";
    public static final String USER_FEED_BACK = "user_feed_back";
    public static final String COUNTRY_KEY = "countryCode";
    public static final String LANGUAGE_KEY = "langCode";
    public static final String UID = "uid";
    public static final String TID = "tid";
    public static final String CID = "cid";

    private SharedPreferencesUtil() {
    }

    /**
     * Get SharedPreferences object
     *
     * @param key SharedPreferences key
     * @return SharedPreferences object
     */
    public static SharedPreferences getSharedPreferences(String key) {
        // Before the application context is set, this returns null, so setters do nothing and
        // getters return the default.
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * Set a string value in SharedPreferences
     *
     * @param name    SharedPreferences name
     * @param key     SharedPreferences key
     * @param content SharedPreferences content
     */
    public static void set(String name, String key, String content) {
        SharedPreferences pref = getSharedPreferences(name);
        // A null value is never written, so an existing entry stays when the new content is
        // missing.
        if (content == null || pref == null) {
            return;
        }
        // apply() writes asynchronously; a read in the same process still sees the value at once.
        pref.edit().putString(key, content).apply();
    }

    /**
     * Get a string value from SharedPreferences
     *
     * @param name         SharedPreferences name
     * @param key          SharedPreferences key
     * @param defaultValue SharedPreferences defaultValue
     * @return stored value, or defaultValue
     */
    public static String get(String name, String key, String defaultValue) {
        SharedPreferences pref = getSharedPreferences(name);
        if (pref != null) {
            return pref.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * setBoolean
     *
     * @param name     name
     * @param userRule userRule
     * @param content  content
     */
    public static void setBoolean(String name, String userRule, boolean content) {
        SharedPreferences pref = getSharedPreferences(name);
        if (pref != null) {
            pref.edit().putBoolean(userRule, content).apply();
        }
    }

    /**
     * getBoolean
     *
     * @param name  name
     * @param rule  rule
     * @param defaultValue defaultValue
     * @return boolean
     */
    public static boolean getBoolean(String name, String rule, boolean defaultValue) {
        SharedPreferences pref = getSharedPreferences(name);
        if (pref != null) {
            return pref.getBoolean(rule, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * setLong.
     *
     * @param name    name
     * @param rule    rule
     * @param content content
     */
    public static void setLong(String name, String rule, long content) {
        SharedPreferences pref = getSharedPreferences(name);
        if (pref != null) {
            pref.edit().putLong(rule, content).apply();
        }
    }

    /**
     * getLong
     *
     * @param name name
     * @param rule rule
     * @param defaultValue defaultValue
     * @return long
     */
    public static long getLong(String name, String rule, long defaultValue) {
        SharedPreferences pref = getSharedPreferences(name);
        if (pref != null) {
            return pref.getLong(rule, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * setTidFromPhoneService
     *
     * @param intent intent
     */
    public static void setTidFromPhoneService(Intent intent) {
        // Copies cid, uid and tid from the intent into sp_self_detection. Each value is written
        // only when it differs from the stored one, and a missing extra leaves the stored value
        // unchanged because set ignores null.
        if (intent == null) {
            return;
        }
        // 当前cid若不相等，则更新cid
        if (!get(SP_SELF_DETECTION, SharedPreferencesUtil.CID, "")
                .equals(intent.getStringExtra(SharedPreferencesUtil.CID))) {
            set(SP_SELF_DETECTION, SharedPreferencesUtil.CID,
                    intent.getStringExtra(SharedPreferencesUtil.CID));
        }
        // 当前uid若不相等，则更新uid
        if (!get(SP_SELF_DETECTION, SharedPreferencesUtil.UID, "")
                .equals(intent.getStringExtra(SharedPreferencesUtil.UID))) {
            set(SP_SELF_DETECTION, SharedPreferencesUtil.UID,
                    intent.getStringExtra(SharedPreferencesUtil.UID));
        }
        // 当前tid若不相等，则更新tid
        if (!get(SP_SELF_DETECTION, SharedPreferencesUtil.TID,
                "").equals(intent.getStringExtra(SharedPreferencesUtil.TID))) {
            set(SP_SELF_DETECTION, SharedPreferencesUtil.TID,
                    intent.getStringExtra(SharedPreferencesUtil.TID));
        }
    }
}
