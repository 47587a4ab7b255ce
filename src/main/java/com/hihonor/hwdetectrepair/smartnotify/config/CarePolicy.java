/*
 * Holds one care-notification policy as plain strings: service- and user-profile names and values,
 * the join rule between them, the handle type, H5, deep and action URLs, and the notification
 * title, content and extra info. Fields are filled either one by one through the setters or all at
 * once from a JSON object by initCarePolicyFromJsonObject. The class implements Serializable, so
 * whole policies can be written and read with Java serialization.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: CarePolicy, the care notify policy
 */
public class CarePolicy implements Serializable {
    /**
     * Fixed so that serialized policies can still be read back after compatible changes to the
     * class; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = -6023561835716111678L;
    private static final String TAG = "CarePolicy";
    /**
     * Each field stays null until initCarePolicyFromJsonObject or its setter assigns it.
     */
    private String mServiceProfileNames = null;
    private String mServiceProfileValues = null;
    private String mUserProfileNames = null;
    private String mUserProfileValues = null;
    private String mServiceProfileUpJoin = null;
    private String mHandleType = null;
    // h5 url
    private String mCareUrlH5 = null;
    // deep url
    private String mCareUrlDp = null;
    private String mActionUrl = null;
    private String mNotifyTitle = null;
    private String mNotifyContent = null;
    private String mExtraInfo = null;

    public String getServiceProfileNames() {
        return mServiceProfileNames;
    }

    public void setServiceProfileNames(String serviceProfileNames) {
        this.mServiceProfileNames = serviceProfileNames;
    }

    public String getServiceProfileValues() {
        return mServiceProfileValues;
    }

    public void setServiceProfileValues(String serviceProfileValues) {
        this.mServiceProfileValues = serviceProfileValues;
    }

    public String getUserProfileNames() {
        return mUserProfileNames;
    }

    public void setUserProfileNames(String userProfileNames) {
        this.mUserProfileNames = userProfileNames;
    }

    public String getUserProfileValues() {
        return mUserProfileValues;
    }

    public void setUserProfileValues(String userProfileValues) {
        this.mUserProfileValues = userProfileValues;
    }

    public String getServiceProfileUpJoin() {
        return mServiceProfileUpJoin;
    }

    public void setServiceProfileUpJoin(String serviceProfileUpJoin) {
        this.mServiceProfileUpJoin = serviceProfileUpJoin;
    }

    public String getHandleType() {
        return mHandleType;
    }

    public void setHandleType(String handleType) {
        this.mHandleType = handleType;
    }

    public String getCareUrlH5() {
        return mCareUrlH5;
    }

    public void setCareUrlH5(String careUrlH5) {
        this.mCareUrlH5 = careUrlH5;
    }

    public String getCareUrlDp() {
        return mCareUrlDp;
    }

    public void setCareUrlDp(String careUrlDp) {
        this.mCareUrlDp = careUrlDp;
    }

    public String getActionUrl() {
        return mActionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.mActionUrl = actionUrl;
    }

    public String getNotifyTitle() {
        return mNotifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.mNotifyTitle = notifyTitle;
    }

    public String getNotifyContent() {
        return mNotifyContent;
    }

    public void setNotifyContent(String notifyContent) {
        this.mNotifyContent = notifyContent;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    /**
     * init Care notify Policy data
     *
     * @param jsonObject json data
     */
    public void initCarePolicyFromJsonObject(JSONObject jsonObject) {
        // When this check fails the method returns and leaves every field as it was.
        if (NullUtil.isNull(jsonObject)) {
            Log.e(TAG, "jsonObject null or isEmpty");
            return;
        }
        try {
            // optString gives an empty string for a missing key instead of throwing, so these
            // optional keys never abort the parse.
            mHandleType = jsonObject.optString("handle_type");
            mNotifyTitle = jsonObject.optString("notify_title");
            mNotifyContent = jsonObject.optString("notify_content");
            // get throws JSONException when the key is missing, and toString turns any value into
            // text, for example a JSON array into its JSON text. Fields are assigned in order, so
            // a missing sp_key leaves handle type, title and content already updated and the later
            // fields unchanged.
            mServiceProfileNames = jsonObject.get("sp_key").toString();
            mServiceProfileValues = jsonObject.get("sp_value").toString();
            mUserProfileNames = jsonObject.get("up_key").toString();
            mUserProfileValues = jsonObject.get("up_value").toString();
            mServiceProfileUpJoin = jsonObject.optString("sp_up_join");
            mCareUrlH5 = jsonObject.optString("care_url_h5");
            mCareUrlDp = jsonObject.optString("care_url_dp");
            mActionUrl = jsonObject.optString("action_url");
            mExtraInfo = jsonObject.optString("extra_info");
        } catch (JSONException e) {
            // The exception is only logged, so a caller cannot tell a partial update from a
            // complete one.
            Log.e(TAG, "JSONException");
        }
    }
}
