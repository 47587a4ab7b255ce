package com.hihonor.hwdetectrepair.commonlibrary.connection;

/**
 * Carries an int error code and a message for HttpCallBack.fail, and renders them as
 * "NetError{errorCode=<code>,msg=<msg>}".
 */
public class NetError {
    private static final String ERROR_CODE = "errorCode";
    private static final String MSG = "msg";
    private static final String NET_ERROR = "NetError";
    private static final String LEFT_BRACE = "{";
    private static final String RIGHT_BRACE = "}";
    private static final char EQUAL = '=';
    private static final char COMMA = ',';
    /**
     * Only the builder's starting size; it grows as needed for longer messages.
     */
    private static final int DEFAULT_INITIAL_CAPACITY = 16;

    private int mErrorCode;

    private String mMsg;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    @Override
    public String toString() {
        // With code 3 and message "timeout" this yields "NetError{errorCode=3,msg=timeout}"; a
        // null message prints as "null".
        return new StringBuilder(DEFAULT_INITIAL_CAPACITY)
                .append(NET_ERROR)
                .append(LEFT_BRACE)
                .append(ERROR_CODE).append(EQUAL).append(mErrorCode).append(COMMA)
                .append(MSG).append(EQUAL).append(mMsg)
                .append(RIGHT_BRACE)
                .toString();
    }
}
