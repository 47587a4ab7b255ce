/*
 * Sends HTTP requests and reports each result through an HttpCallBack, either succ with the
 * response body or fail with a NetError. syncUpload builds a signed form body: it adds appID,
 * signs the sorted parameters with a key loaded from assets, and posts to mBaseUrl plus the method
 * path. The first time a signed request or a fault-tree request runs with a non-empty base URL,
 * checkBaseUrl asks the server at /faultcheck/checkURL for a replacement base URL. The app-upgrade
 * and store methods take full URLs and skip signing. Every path that gets a connection hands it to
 * processRspInfo, which writes the body into the shared mResponseInfo field.
 */
package com.hihonor.hwdetectrepair.commonbase.connection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpParams;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetWorkConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.HmacStrBuilder;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.PartialDecoder;
import com.hihonor.hwdetectrepair.commonbase.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Establishes the HTTPS connection and sends the requested URL to the server.
 */
public class HttpsNetworkConnector implements NetWorkConnector {
    private static final int LIST_SIZE = 10;
    private static final int CONNECTION_STATUS_SUCC = 200;
    private static final String UTF_8 = "utf-8";
    private static final String TAG = "HttpsNetworkConnector";
    private static final int BUFFER_SIZE = 1024;
    private static final int KEY_INDEX = 0;
    private static final int ENC_INDEX = 1;
    /**
     * Upper limit on the characters getStreamInfo collects, 100 * 1024 * 1024 = 104,857,600; a
     * response longer than this is reported as a failure.
     */
    private static final int MAX_STREAM_LEN = 100 * 1024 * 1024;
    private static final int INITIAL_CAPACITY_THREE = 3;
    private static final String VALUE_PROPERTY_PARAM = "application/json";
    private static final String KEY_CONTENT_TYPE = "Content-Type";
    private static final String PROPERTY_CHARSET = "Charset";
    private static final String KEY_ACCEPT = "Accept";
    private static final String VALUE_ACCEPT = "*/*";
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final String KEY_CONTENT_LENGTH = "Content-Length";
    private static final String VALUE_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String IO_EXCEPTION_MSG = "io error";
    private static final String URL_EXCEPTION_MSG = "Malformed URL Exception";
    private static final String READING_OR_WRITING_TO_SERVER_FAILED = "reading or writing to server failed";
    private static final String OCCUR_EXCEPTION_MSG = "occur exception";
    private static final String QUESTION = "?";
    private static final String DEFAULT_AND = "&";
    private static final String DEFAULT_EQUAL = "=";
    /**
     * Put into every signed request as the appID parameter and also passed to the signature
     * builder, so the server sees the same value in both places.
     */
    private static final String DEFAULT_APP_ID = "900001";
    private static final String EMPTY_STRING = "";
    private static final int DEFAULT_LIST_SIZE = 16;
    private static final int STRING_BUFFER_SIZE = 16;
    private static final char AND = '&';
    private static final char EQUAL = '=';
    private static final int DEFAULT_BUFFER_SIZE = 128;
    private static final int DEFAULT_STRING_BUILD_LEN = 1024;
    private static final int STRING_BUILDER_SIZE = 16;
    /**
     * getChannelSecret needs at least this many asset entries, because it reads both index 0
     * (KEY_INDEX) and index 1 (ENC_INDEX).
     */
    private static final int MIN_INDEX = 2;
    private static final int DEFAULT_VALUE = -1;

    /**
     * Used to read the country code in checkBaseUrl and to load the signing-key asset in
     * getChannelSecret.
     */
    private Context mContext;

    /**
     * Body of the most recent response read by getStreamInfo. Each read overwrites it, and
     * processRspInfo passes it to succ only when the read succeeded.
     */
    private String mResponseInfo = EMPTY_STRING;

    /**
     * Use the property to record base url
     */
    private String mBaseUrl;

    /**
     * When the URL is updated, the value is true.
     */
    private boolean mIsUpdatedUrl;

    /**
     * Holds only the connection opened by syncConnectInner. The public closeConnection()
     * disconnects whatever is stored here, so it has no effect on connections opened by the other
     * request methods.
     */
    private HttpsURLConnection mConnection;

    /**
     * Parameterized constructor.
     *
     * @param context Context
     * @param type    type
     */
    public HttpsNetworkConnector(Context context, int type) {
        // mIsUpdatedUrl starts false, so the first syncUpload or syncFaultTree call on this
        // instance runs the base-URL check once.
        this.mContext = context;
        mIsUpdatedUrl = false;
        // type 3 is the smart notify part
        if (type == 3) {
            mBaseUrl = CountryUtils.getUrl(type);
        } else {
            mBaseUrl = CountryUtils.getUrl();
        }
        // Logs only whether a URL was found, never the URL itself.
        if (type == 3) {
            if (mBaseUrl == null || EMPTY_STRING.equals(mBaseUrl)) {
                Log.d(TAG, "smartnotify url for des or upload: no url");
            } else {
                Log.d(TAG, "smartnotify url for des or upload: has url");
            }
        }
    }

    /**
     * Parameterized constructor.
     *
     * @param context context
     * @param url     the base url
     */
    public HttpsNetworkConnector(Context context, String url) {
        this.mContext = context;
        // A URL given here is still subject to checkBaseUrl, which can replace it on the first
        // signed request.
        this.mBaseUrl = url;
        mIsUpdatedUrl = false;
    }

    /**
     * Parameterized constructor.
     *
     * @param context Context
     */
    public HttpsNetworkConnector(Context context) {
        this(context, CountryUtils.getUrl());
    }

    /**
     * check base url from server, the first request was to ask for the base url.
     */
    private void checkBaseUrl() {
        // The check runs at most once per instance, and only when there is a base URL to send it
        // to. It is skipped entirely for a null or empty base.
        if (mIsUpdatedUrl || mBaseUrl == null || mBaseUrl.isEmpty()) {
            return;
        }
        // The flag is set before the nested syncUpload because syncUpload calls checkBaseUrl
        // again; with the flag already true, that inner call returns at once instead of recursing.
        // The flag stays true even if the check fails, so there is no retry.
        mIsUpdatedUrl = true;
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
        String countryCode = CountryUtils.getCountryCode(mContext);
        try {
            // The code is Base64-encoded with URL_SAFE, NO_WRAP and NO_PADDING, so it has no '+',
            // '/', '=' or newline. For example, "FR" becomes "RlI". If UTF-8 is unsupported, the
            // plain country code is sent instead.
            byte[] byteArray = countryCode.getBytes(UTF_8);
            byteArray = Base64.encode(byteArray, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            countryCode = new String(byteArray, StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
        }
        params.put("countryCode", countryCode);
        // request server to get url
        syncUploadCheckUrl(params);
    }

    /**
     * A successful response goes to updateBaseUrl. A fail callback or a timeout is only logged and
     * leaves mBaseUrl as it was.
     */
    private void syncUploadCheckUrl(Map<String, String> params) {
        try {
            syncUpload("/faultcheck/checkURL", params, new HttpCallBack() {
                @Override
                public void succ(String response) {
                    updateBaseUrl(response);
                }

                @Override
                public void fail(NetError error) {
                    Log.e(TAG, "connect server error.");
                }
            });
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "Socket Timeout.");
        }
    }

    /**
     * Update base url
     */
    private void updateBaseUrl(String response) {
        // Expects a body shaped like {"status":"Succ","data":{"url":"..."}}, with the status
        // compared case-insensitively. A missing "data" object makes getJSONObject throw, which is
        // caught below and leaves the base URL unchanged.
        if (response == null || response.isEmpty()) {
            Log.d(TAG, "receive empty message from server.");
            return;
        }
        try {
            // Parse json
            JSONObject jsonObj = new JSONObject(response);
            String status = jsonObj.optString("status", EMPTY_STRING);
            // Judging status information
            if ("Succ".equalsIgnoreCase(status)) {
                JSONObject urlMap = jsonObj.getJSONObject("data");
                String url = urlMap.optString("url", EMPTY_STRING);
                if (url == null || url.isEmpty()) {
                    Log.d(TAG, "The url doesn't need to change.");
                    return;
                }
                // From here on, every mBaseUrl + method request on this instance goes to the
                // server-supplied base.
                mBaseUrl = url;
            } else {
                Log.e(TAG, "check url fail.");
            }
        } catch (JSONException e) {
            Log.e(TAG, "can not create json.");
        }
    }

    @Override
    public void syncUpload(String method, Map<String, String> params, HttpCallBack callBack)
        throws SocketTimeoutException {
        // A null jsonObject means nothing is appended after the signature and timestamp.
        syncUpload(method, params, null, callBack);
    }

    @Override
    public void syncUpload(String method, Map<String, String> params, String jsonObject, HttpCallBack callBack)
        throws SocketTimeoutException {
        // The lock is held for the whole request, including network I/O, so calls on one instance
        // run one at a time. The nested syncUpload made by checkBaseUrl enters the same monitor
        // again, which Java's reentrant monitors allow.
        synchronized (this) {
            checkBaseUrl();
            long timestamp = System.currentTimeMillis();
            Log.d(TAG, "sync post start, method : " + method + " time : " + timestamp);
            String signature;
            String appId = DEFAULT_APP_ID;
            // This writes into the caller's map, so the map must be non-null and mutable. appID is
            // added before formatting so that it is both signed and sent in the body.
            params.put("appID", appId);
            try {
                // The signature covers only the map entries, not the jsonObject text or the path.
                // getChannelSecret returns an empty key when the asset has fewer than two entries.
                String formatForSignature = fomatForSignature(params);
                String key = getChannelSecret();
                signature = HmacStrBuilder.getAprPostSign(method, appId, key, formatForSignature, timestamp);
                signature = URLEncoder.encode(signature, DEFAULT_CHARSET);
                String urlAdress = mBaseUrl + method;
                // Body layout: encoded params, then "&signature=...&timestamp=...", then the raw
                // jsonObject text if one is given. The signature is URL-encoded before it goes
                // into the body.
                String rspStr = encodeParamsToUrl(params) + DEFAULT_AND + "signature" + DEFAULT_EQUAL
                    + signature + DEFAULT_AND + "timestamp" + DEFAULT_EQUAL + timestamp;
                // The JSON text is appended unencoded after an '&', so it sits outside the signed
                // parameters.
                if (jsonObject != null && !jsonObject.isEmpty()) {
                    rspStr += DEFAULT_AND + jsonObject;
                }
                syncConnectInner(urlAdress, "POST", rspStr, callBack);
            } catch (UnsupportedEncodingException | GeneralSecurityException exception) {
                Log.e(TAG, "generate signature failed");
                NetError error = new NetError();
                error.setErrorCode(2);
                error.setMsg(exception.toString());
                callBack.fail(error);
                return;
            }
        }
    }

    /**
     * Here method is a full URL, not a path under mBaseUrl. The body is posted as JSON without a
     * signature or base-URL check, under the same instance lock as syncUpload.
     */
    public void syncUploadAppUpgrade(String method, String jsonObject, HttpCallBack callBack)
        throws SocketTimeoutException {
        synchronized (this) {
            try {
                syncConnectAppUpgradeInner(method, "POST", jsonObject, callBack);
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "Exception");
                NetError error = new NetError();
                error.setErrorCode(2);
                error.setMsg(OCCUR_EXCEPTION_MSG);
                callBack.fail(error);
            }
        }
    }

    @Override
    public void syncFaultTree(String method, String postMethod, String jsonObject, HttpCallBack callBack)
        throws SocketTimeoutException {
        // Unlike syncUpload, this path does not take the instance lock.
        renewFaultTreeConnection(method, postMethod, jsonObject, callBack);
    }

    /**
     * Opens an HTTPS connection to urlAddress and writes postMethod as the request body when it is
     * non-null. If the type conversion yields null, the method returns without calling either
     * callback. Error codes are 1 for a malformed URL, 2 for I/O and 3 for anything else.
     */
    private void syncConnectAppUpgradeInner(String urlAddress, String method, String postMethod,
        HttpCallBack callBack) throws SocketTimeoutException {
        NetError lastError = new NetError();
        boolean isFailed = false;
        OutputStreamWriter writer = null;
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(urlAddress);
            urlConnection = Utils.safeTypeConvert(url.openConnection(), HttpsURLConnection.class).orElse(null);
            if (urlConnection == null) {
                return;
            }
            setConnectParams(urlConnection, method);
            // The explicit connect comes after setConnectParams, because request properties must
            // be set before the connection is made.
            urlConnection.connect();
            if (postMethod != null) {
                writer = new OutputStreamWriter(urlConnection.getOutputStream(), DEFAULT_CHARSET);
                writer.append(postMethod);
                writer.flush();
                // syncConnectClose closes the writer again in finally, which covers the path where
                // append or flush throws before this line.
                writer.close();
            }

            // processRspInfo calls succ or fail itself. isFailed only records exceptions thrown
            // before or during this call, so a request produces at most one callback from each
            // source.
            processRspInfo(urlConnection, callBack);
        } catch (MalformedURLException ex) {
            Log.e(TAG, "MalformedURLException: url trans failed");
            lastError.setErrorCode(1);
            lastError.setMsg(URL_EXCEPTION_MSG);
            isFailed = true;
        } catch (IOException ex) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            lastError.setErrorCode(2);
            lastError.setMsg(IO_EXCEPTION_MSG);
            isFailed = true;
        } catch (Exception e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            lastError.setErrorCode(3);
            lastError.setMsg(OCCUR_EXCEPTION_MSG);
            isFailed = true;
        } finally {
            // A close error sets code 1 on lastError, but fail is only called when isFailed is
            // already true, so a close error alone produces no callback.
            syncConnectClose(writer, lastError);
        }
        if (isFailed) {
            callBack.fail(lastError);
        }
    }

    private void syncConnectClose(OutputStreamWriter writer, NetError lastError) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "close stream ex");
                lastError.setErrorCode(1);
                lastError.setMsg(IO_EXCEPTION_MSG);
            }
        }
    }

    /**
     * Sets a JSON content type, a 5000 ms connect timeout and UTF-8 charset, and enables input and
     * output. No read timeout is set.
     */
    private void setConnectParams(HttpsURLConnection urlConnection, String method) throws ProtocolException {
        urlConnection.setRequestMethod(method);
        urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setRequestProperty(PROPERTY_CHARSET, DEFAULT_CHARSET);
        urlConnection.setRequestProperty(KEY_CONTENT_TYPE, VALUE_PROPERTY_PARAM);
    }

    private void syncConnectInner(String urlAdress, String method, @Nullable String jsonObject, HttpCallBack callBack)
        throws SocketTimeoutException {
        // Open a connection to the URL and set up to send and receive data
        NetError lastError = new NetError();
        boolean isFailed = false;
        OutputStreamWriter writer = null;
        try {
            URL url = new URL(urlAdress);
            mConnection = Utils.safeTypeConvert(url.openConnection(), HttpsURLConnection.class).orElse(null);
            if (mConnection == null) {
                return;
            }
            mConnection.setRequestMethod(method);
            mConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            mConnection.setDoOutput(true);
            mConnection.setRequestProperty(KEY_ACCEPT, VALUE_ACCEPT);
            mConnection.setRequestProperty(PROPERTY_CHARSET, DEFAULT_CHARSET);

            if (jsonObject != null) {
                writer = new OutputStreamWriter(mConnection.getOutputStream(), DEFAULT_CHARSET);
                writer.append(jsonObject);
                writer.flush();
                writer.close();
            }
            // The response code 200 represents that the request connection is successful
            Log.d(TAG, "network connectStatus : " + mConnection.getResponseCode());
            processRspInfo(mConnection, callBack);
        } catch (MalformedURLException ex) {
            Log.e(TAG, "syncConnectInner: url trans failed");
            lastError.setErrorCode(1);
            lastError.setMsg(URL_EXCEPTION_MSG);
            isFailed = true;
        } catch (IOException ex) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            lastError.setErrorCode(2);
            lastError.setMsg(IO_EXCEPTION_MSG);
            isFailed = true;
        } catch (Exception e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            lastError.setErrorCode(3);
            lastError.setMsg(OCCUR_EXCEPTION_MSG);
            isFailed = true;
        } finally {
            syncConnectClose(writer, lastError);
            // The callback has already run inside processRspInfo when these close calls happen:
            // the writer is closed first, then mConnection is disconnected.
            closeConnection();
        }
        if (isFailed) {
            callBack.fail(lastError);
        }
    }

    /**
     * Builds key=value pairs joined by '&', URL-encoding both key and value. For example,
     * {appID=900001, sn="a b"} in the global build sorts to "appID=900001&sn=a+b". Outside the
     * global build the order is the map's iteration order. A pair with a null key or value is
     * appended unencoded, so the null shows up as the text "null".
     */
    private String encodeParamsToUrl(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(STRING_BUFFER_SIZE);
        if (params == null || params.isEmpty()) {
            return builder.toString();
        }
        Set<Map.Entry<String, String>> entries = params.entrySet();
        List<Map.Entry<String, String>> paramList = new ArrayList<>(entries);

        // sort params by key in the global version
        if (CountryUtils.isGlobal()) {
            Collections.sort(paramList,
                    (left, right) -> left.getKey().compareTo(right.getKey()));
        }
        for (Map.Entry<String, String> entry : paramList) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null && value != null) {
                key = URLEncoder.encode(key, DEFAULT_CHARSET);
                value = URLEncoder.encode(value, DEFAULT_CHARSET);
            }
            builder.append(key);
            builder.append(EQUAL);
            builder.append(value);
            builder.append(AND);
        }
        // Removes the trailing '&'. The empty-map case returned earlier, so there is always at
        // least one pair here.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Loads a list from assets and treats entry 0 as the key part and entry 1 as the encoded part,
     * which PartialDecoder.decode combines into the HMAC key. Returns an empty string when there
     * are fewer than two entries.
     */
    private String getChannelSecret() {
        List<String> encodeList = PartialDecoder.loadAsset(mContext);
        if (encodeList == null || encodeList.size() < MIN_INDEX) {
            return EMPTY_STRING;
        }
        String tempkey = encodeList.get(KEY_INDEX);
        String tempEc = encodeList.get(ENC_INDEX);
        String key = PartialDecoder.decode(tempEc, tempkey);
        return key;
    }

    /**
     * Produces the string that is signed. It differs from encodeParamsToUrl in three ways: it
     * always sorts, using HttpParams.compareTo; it skips entries with an empty or null value; and
     * it leaves keys unencoded. For example, if compareTo orders appID before c, then
     * {appID=900001, b="", c="x y"} gives "appID=900001&c=x+y".
     */
    private String fomatForSignature(Map<String, String> params) throws UnsupportedEncodingException {
        List<HttpParams> paramList = new ArrayList<>(LIST_SIZE);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                HttpParams pairs = new HttpParams();
                pairs.setKey(entry.getKey());
                pairs.setValue(entry.getValue());
                paramList.add(pairs);
            }
        }
        getSortParamName(paramList);
        StringBuffer signStrBuilder = new StringBuffer(STRING_BUFFER_SIZE);
        for (HttpParams pair : paramList) {
            if (pair == null || TextUtils.isEmpty(pair.getValue())) {
                continue;
            }
            signStrBuilder.append(pair.getKey()).append(DEFAULT_EQUAL);
            signStrBuilder.append(URLEncoder.encode(pair.getValue(), DEFAULT_CHARSET)).append(DEFAULT_AND);
        }
        // Removes the trailing '&'. At least one non-empty value is needed here, which syncUpload
        // guarantees by adding appID before this call.
        signStrBuilder.deleteCharAt(signStrBuilder.length() - 1);
        return signStrBuilder.toString();
    }

    private List<HttpParams> getSortParamName(List<HttpParams> paramList) {
        // Sorts the list in place; the caller relies on the reordered list rather than on the
        // return value.
        Collections.sort(paramList, new Comparator<HttpParams>() {
            @Override
            public int compare(HttpParams first, HttpParams second) {
                return first.compareTo(second);
            }
        });
        return paramList;
    }

    /**
     * Query the current application information from the store according to the input resource url.
     *
     * @param urlAddr    url address
     * @param params     Request body
     * @param httpResult RequestedApplication Information Result
     */
    public void queryInfoFromAppStore(String urlAddr, Map<String, String> params, HttpCallBack httpResult) {
        // This request uses GET and puts all parameters in the query string built by
        // getRequestUrl.
        syncConnectAppStore(urlAddr, "GET", params, httpResult);
    }

    /**
     * When the URL is malformed or the connection cannot be made, the callback gets fail.
     */
    private void syncConnectAppStore(String urlAddr, String method, Map<String, String> params,
        HttpCallBack httpResult) {
        // A null map yields an empty string, so new URL below throws MalformedURLException and the
        // callback receives code 1.
        String request = getRequestUrl(urlAddr, params);
        NetError lastError = new NetError();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(request);
            urlConnection = Utils.safeTypeConvert(url.openConnection(), HttpURLConnection.class).orElse(null);
            if (urlConnection == null) {
                return;
            }
            urlConnection.setRequestMethod(method);
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);
            // processRspInfo delivers the callback, and the return skips the trailing fail call.
            // The finally block still disconnects the connection.
            processRspInfo(urlConnection, httpResult);
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, "syncConnectAppStore MalformedURLException");
            // Only an error code is set on these failures; the message stays unset.
            lastError.setErrorCode(1);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "syncConnectAppStore SocketTimeoutException");
            lastError.setErrorCode(2);
        } catch (IOException e) {
            Log.e(TAG, "syncConnectAppStore IOException");
            lastError.setErrorCode(2);
        } finally {
            closeConnection(null, urlConnection);
        }
        httpResult.fail(lastError);
    }

    /**
     * Build url.
     *
     * @param urlAddr    url address
     * @param requestmap Request body
     */
    public static String getRequestUrl(String urlAddr, Map<String, String> requestmap) {
        // Appends spid, ts, method, packageName and salt in a fixed order, then locale if present,
        // then nspKey. Only nspKey is URL-encoded, and a missing key other than nspKey appears as
        // "null". For example, base U with spid=1, ts=2, method=m, packageName=p, salt=s and
        // nspKey "k+" gives "U?spid=1&ts=2&method=m&packageName=p&salt=s&nspKey=k%2B".
        StringBuffer requestUrlBuffer = new StringBuffer(DEFAULT_BUFFER_SIZE);
        if (requestmap == null) {
            return EMPTY_STRING;
        }

        try {
            requestUrlBuffer.append(urlAddr);
            requestUrlBuffer.append(QUESTION);
            requestUrlBuffer.append("spid");
            requestUrlBuffer.append(EQUAL);
            requestUrlBuffer.append(requestmap.get("spid"));
            requestUrlBuffer.append(AND);
            requestUrlBuffer.append("ts");
            requestUrlBuffer.append(EQUAL);
            requestUrlBuffer.append(requestmap.get("ts"));
            requestUrlBuffer.append(AND);
            requestUrlBuffer.append("method");
            requestUrlBuffer.append(EQUAL);
            requestUrlBuffer.append(requestmap.get("method"));
            requestUrlBuffer.append(AND);
            requestUrlBuffer.append("packageName");
            requestUrlBuffer.append(EQUAL);
            requestUrlBuffer.append(requestmap.get("packageName"));
            requestUrlBuffer.append(AND);
            requestUrlBuffer.append("salt");
            requestUrlBuffer.append(EQUAL);
            requestUrlBuffer.append(requestmap.get("salt"));

            if (requestmap.containsKey("locale")) {
                requestUrlBuffer.append(AND);
                requestUrlBuffer.append("locale");
                requestUrlBuffer.append(EQUAL);
                requestUrlBuffer.append(requestmap.get("locale"));
            }

            // url-encode the nsp key
            requestUrlBuffer.append(AND);
            requestUrlBuffer.append("nspKey");
            requestUrlBuffer.append(EQUAL);
            // nspKey must be present, because URLEncoder.encode does not accept a null string.
            String encodeKey = URLEncoder.encode(requestmap.get("nspKey"), DEFAULT_CHARSET);
            requestUrlBuffer.append(encodeKey);
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "getRequestUrl, UnsupportedEncodingException");
            return EMPTY_STRING;
        }
        return requestUrlBuffer.toString();
    }

    /**
     * Sends the AQV identification application(App) request to the server.
     *
     * @param method     request url
     * @param postMethod Request body
     * @param callBack   Request result
     */
    public void queryAppFromStore(String method, Map<String, String> postMethod, HttpCallBack callBack) {
        // Here method is a full URL. The map is turned into a form-urlencoded body by
        // Utils.getRequestBody and posted with 5000 ms connect and read timeouts.
        syncConnectAqvApi(method, "POST", postMethod, callBack);
    }

    private void syncConnectAqvApi(String method, String modeMethod, Map<String, String> postMethod,
        HttpCallBack callBack) {
        HttpURLConnection urlConnection = null;
        OutputStreamWriter writer = null;
        NetError lastError = new NetError();
        boolean isFailed = false;
        try {
            // Open a connection to the URL and set up to send and receive data
            URL url = new URL(method);
            urlConnection = Utils.safeTypeConvert(url.openConnection(), HttpURLConnection.class).orElse(null);
            if (urlConnection == null) {
                return;
            }
            urlConnection.setRequestMethod(modeMethod);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);
            urlConnection.setRequestProperty(KEY_CONTENT_TYPE, VALUE_CONTENT_TYPE);
            // Content-Length is set from bodyMethod before connect, because request headers cannot
            // be changed once the connection is made.
            String bodyMethod = Utils.getRequestBody(postMethod);
            urlConnection.setRequestProperty(KEY_CONTENT_LENGTH, String.valueOf(bodyMethod.length()));
            urlConnection.connect();
            if (bodyMethod != null) {
                writer = new OutputStreamWriter(urlConnection.getOutputStream(), DEFAULT_CHARSET);
                writer.append(bodyMethod);
                writer.flush();
                writer.close();
            }
            processRspInfo(urlConnection, callBack);
        } catch (MalformedURLException ex) {
            Log.e(TAG, " syncConnectAqvApi MalformedURLException");
            // Each failure calls fail with a NetError whose code and message were never set.
            isFailed = true;
        } catch (SocketTimeoutException ex) {
            Log.e(TAG, " syncConnectAqvApi SocketTimeoutException");
            isFailed = true;
        } catch (IOException ex) {
            Log.e(TAG, " syncConnectAqvApi IOException");
            isFailed = true;
        } finally {
            closeConnection(writer, urlConnection);
        }
        if (isFailed) {
            callBack.fail(lastError);
        }
    }

    /**
     * Closes the writer first, then disconnects. Either argument may be null.
     */
    private void closeConnection(OutputStreamWriter writer, HttpURLConnection urlConnection) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "closeConnection output IOException");
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    /**
     * Reads the body in chunks of up to 1024 characters and stores the text in mResponseInfo.
     * Returns false if the size cap is passed or closing the reader fails. An exception from read
     * propagates to the caller after the reader has been closed.
     */
    private boolean getStreamInfo(InputStream inputStream) throws IOException {
        // Read the input stream as UTF-8.
        boolean result = true;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, DEFAULT_CHARSET));
        StringBuilder streamBuilder = new StringBuilder(DEFAULT_STRING_BUILD_LEN);
        char[] temp = new char[BUFFER_SIZE];
        try {
            // Read the server response.
            int readNum;
            while ((readNum = reader.read(temp)) > 0) {
                streamBuilder.append(temp, 0, readNum);

                // The check runs after each append, so the collected text can go past
                // MAX_STREAM_LEN by up to one 1024-character chunk before reading stops.
                if (streamBuilder.length() > MAX_STREAM_LEN) {
                    Log.e(TAG, "Stream out of boundary!");
                    result = false;
                    break;
                }
            }
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException occurs while close buffered reader!");
                result = false;
            }
        }

        // The partial text is stored even on failure, but processRspInfo only passes it on when
        // result is true.
        mResponseInfo = streamBuilder.toString();
        return result;
    }

    /**
     * Process response information.
     */
    private void processRspInfo(HttpURLConnection connection, HttpCallBack httpRspRet) {
        // Calls exactly one of succ or fail. The cases are: status 200 with a body read within
        // limits gives succ; 200 with a body over the cap or a close error gives code 2; any other
        // status gives code 3; an IOException gives code 2.
        NetError lastError = new NetError();
        try {
            if (connection.getResponseCode() == CONNECTION_STATUS_SUCC) {
                if (getStreamInfo(connection.getInputStream())) {
                    httpRspRet.succ(mResponseInfo);
                    return;
                }
                lastError.setErrorCode(2);
            } else {
                lastError.setErrorCode(3);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException occurs while process response msg.");
            lastError.setErrorCode(2);
        }
        httpRspRet.fail(lastError);
    }

    /**
     * Resolves the base URL first, then posts messageString unsigned to mBaseUrl plus urladdr.
     * Only the writer is closed in finally, through FileUtil.closeFileStreamNotThrow. Errors carry
     * the exception text, with code 1 for a bad URL and 2 for I/O.
     */
    private void renewFaultTreeConnection(String urladdr, String connectModel, String messageString,
        HttpCallBack httpRspRet) {
        OutputStreamWriter writer = null;
        HttpsURLConnection urlConnection = null;

        NetError lastError = new NetError();
        boolean isFailed = false;
        checkBaseUrl();
        String urlString = mBaseUrl + urladdr;
        try {
            URL url = new URL(urlString);
            urlConnection = Utils.safeTypeConvert(url.openConnection(), HttpsURLConnection.class).orElse(null);
            if (urlConnection == null) {
                return;
            }
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod(connectModel);
            urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            urlConnection.setRequestProperty(PROPERTY_CHARSET, DEFAULT_CHARSET);

            if (messageString != null) {
                writer = new OutputStreamWriter(urlConnection.getOutputStream(), DEFAULT_CHARSET);
                writer.append(messageString);
                writer.flush();
            }
            // Reading the status code here sends the request before processRspInfo reads the
            // response.
            Log.d(TAG, "WiseOpera network connectStatus : " + urlConnection.getResponseCode());
            processRspInfo(urlConnection, httpRspRet);
        } catch (MalformedURLException ex) {
            Log.e(TAG, "url trans failed");
            lastError.setErrorCode(1);
            lastError.setMsg(ex.toString());
            isFailed = true;
        } catch (IOException ex) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            lastError.setErrorCode(2);
            lastError.setMsg(ex.toString());
            isFailed = true;
        } finally {
            FileUtil.closeFileStreamNotThrow(writer);
        }
        if (isFailed) {
            httpRspRet.fail(lastError);
        }
    }

    /**
     * Disconnect the GET/POST connection from the server.
     */
    public void closeConnection() {
        // Close the connection if it is open
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /**
     * Replaces the default SSL socket factory of HttpsURLConnection with one that drops all CBC cipher suites.
     */
    public static void resetHttpsUrlConnection() {
        // Changes the default factory for the whole process, so every HttpsURLConnection that is
        // later created with the default factory gets the CBC-free cipher list, not only the ones
        // made by this class.
        SocketFactory tempFactory = SSLSocketFactory.getDefault();
        if (tempFactory instanceof SSLSocketFactory) {
            Log.i(TAG, "reset HttpsURLConnection");
            HttpsURLConnection.setDefaultSSLSocketFactory(new CustomSslSocketFactory((SSLSocketFactory) tempFactory));
        }
    }

    /**
     * Wraps another factory and sends every socket it creates, and every cipher-suite list it
     * reports, through the same CBC filter.
     */
    private static class CustomSslSocketFactory extends SSLSocketFactory {
        private static final String KEY_WORD_CBC = "CBC";
        private final SSLSocketFactory mFactory;

        CustomSslSocketFactory(@NonNull SSLSocketFactory factory) {
            mFactory = factory;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return filterCipherSuites(mFactory.getDefaultCipherSuites());
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return filterCipherSuites(mFactory.getSupportedCipherSuites());
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return getFilteredSocket(mFactory.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return getFilteredSocket(mFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
            return getFilteredSocket(mFactory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return getFilteredSocket(mFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
            return getFilteredSocket(mFactory.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Only SSL sockets have their enabled suites narrowed; any other socket is returned
         * unchanged.
         */
        private Socket getFilteredSocket(Socket socket) {
            Socket res = socket;
            if (res instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) res;
                String[] cipherSuites = filterCipherSuites(sslSocket.getEnabledCipherSuites());
                sslSocket.setEnabledCipherSuites(cipherSuites);
                res = sslSocket;
            }
            return res;
        }

        /**
         * Drops null entries and any suite whose name contains "CBC", matched case-sensitively.
         * For example, a GCM suite and TLS_RSA_WITH_AES_128_CBC_SHA filter down to just the GCM
         * suite. A null or empty input gives an empty array, and so does an input where every
         * suite is CBC, which leaves the socket with nothing to negotiate.
         */
        private String[] filterCipherSuites(String[] cipherSuites) {
            if (cipherSuites == null || cipherSuites.length == 0) {
                return new String[0];
            }

            List<String> enabledCipherSuites = new ArrayList<>(DEFAULT_LIST_SIZE);
            for (String cipherSuite : cipherSuites) {
                if (cipherSuite == null || cipherSuite.contains(KEY_WORD_CBC)) {
                    continue;
                }
                enabledCipherSuites.add(cipherSuite);
            }
            return enabledCipherSuites.toArray(new String[0]);
        }
    }
}
