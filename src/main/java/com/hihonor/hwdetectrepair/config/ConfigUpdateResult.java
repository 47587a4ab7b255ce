package com.hihonor.hwdetectrepair.config;

/**
 * Result of a config update.
 *
 */
public class ConfigUpdateResult {
    /**
     * Plain holder; both values may be changed after construction by the setters.
     */
    private boolean mIsSuccess;
    /**
     * Free-form text beside the success flag; may be null, nothing here checks it.
     */
    private String mExtra;

    /**
     * update config result
     *
     * @param isSuccess is update config success
     * @param extra     extra
     */
    public ConfigUpdateResult(boolean isSuccess, String extra) {
        mIsSuccess = isSuccess;
        mExtra = extra;
    }

    /**
     * isSuccess
     *
     * @return boolean
     */
    public boolean isSuccess() {
        return mIsSuccess;
    }

    /**
     * setIsSuccess
     *
     * @param isSuccess isSuccess
     */
    public void setIsSuccess(boolean isSuccess) {
        mIsSuccess = isSuccess;
    }

    /**
     * getExtra
     *
     * @return String
     */
    public String getExtra() {
        return mExtra;
    }

    /**
     * setExtra
     *
     * @param extra extra
     */
    public void setExtra(String extra) {
        mExtra = extra;
    }
}
