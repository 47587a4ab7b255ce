package com.hihonor.hwdetectrepair.commonlibrary.utils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http error utility.
 */
public class HttpErrorUtil {
    private static final String ERROR_STR = "error";
    private static final String TAG = "HttpErrorUtil";

    private HttpErrorUtil() {
    }

    /**
     * getErrorForJson. error status and code formatted to json string
     *
     * @param netError network error
     * @return String
     */
    public static String getErrorForJson(NetError netError) {
        // Produces {"status":"error","error_code":<code>}; a null netError throws
        // NullPointerException.
        JSONObject object = new JSONObject();
        try {
            object.put("status", ERROR_STR);
            object.put("error_code", netError.getErrorCode());
        } catch (JSONException ex) {
            Log.e(TAG, "occur json error.");
        }
        return object.toString();
    }
}
