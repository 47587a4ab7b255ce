package com.hihonor.hwdetectrepair.remotediagnosis.ui.policy;

import android.text.TextUtils;

/**
 * One rendered policy element: view type, text and optional link data.
 */
public class PolicyTextViewData {
    private static final String EMPTY_STRING = "";
    private int mTextViewType;
    private String mTextString;
    private String mUrlText;
    private String mUrl;
    private String mUrlName;
    private boolean mHadUrl;

    public PolicyTextViewData(int textViewType) {
        super();
        mTextViewType = textViewType;
    }

    public String getTextString() {
        // Never returns null; a null or empty text becomes "".
        if (TextUtils.isEmpty(mTextString)) {
            return EMPTY_STRING;
        }
        return mTextString;
    }

    public void setTextString(String textString) {
        this.mTextString = textString;
    }

    public boolean isHadUrl() {
        return mHadUrl;
    }

    public void setHadUrl(boolean hadUrl) {
        this.mHadUrl = hadUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getTextViewType() {
        return mTextViewType;
    }

    public String getUrlText() {
        return mUrlText;
    }

    public void setUrlText(String urlText) {
        this.mUrlText = urlText;
    }

    /**
     * set the objects url name
     *
     * @param urlName the url name of an objects
     */
    public void setUrlName(String urlName) {
        this.mUrlName = urlName;
    }

    /**
     * get the url name of an object
     *
     * @return the url name of an object
     */
    public String getUrlName() {
        return this.mUrlName;
    }

    /**
     * copy the fields of another object
     *
     * @param data the object to copy from
     */
    public void clone(PolicyTextViewData data) {
        this.mTextViewType = data.getTextViewType();
        this.mTextString = data.getTextString();
        this.mHadUrl = data.isHadUrl();
        this.mUrl = data.getUrl();
        this.mUrlText = data.getUrlText();
        this.mUrlName = data.getUrlName();
    }

}
