/*
 * Sends HTTP(S) requests to a server and reports each outcome through an HttpCallBack, either the
 * response body via succ or a NetError via fail. On the first signed POST from syncUpload,
 * checkBaseUrl asks /faultcheck/checkURL whether the base URL should change. It then adds appID to
 * the parameters, signs them with a secret loaded from app assets, and posts them as a form body
 * together with signature and timestamp. The fault tree, app upgrade and app store paths open
 * their own connections. All of them pass the connection to processRspInfo, which reads a 200
 * response through getStreamInfo into the shared mResponseInfo field. resetHttpsUrlConnection
 * installs a process-wide default SSL socket factory that strips every cipher suite whose name
 * contains "CBC".
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.HmacStrBuilder;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.PartialDecoder;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;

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

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class HttpsNetworkConnector is used to connect network server securely ,
 * through which JSON type data can be obtained from server according to the
 * parameter of the requesting URL.
 *
 */
public class HttpsNetworkConnector implements NetWorkConnector {
    /**
     * Number of chars getStreamInfo reads per call; a 3000-char body is read as 1024, 1024 and
     * 952, after which read returns -1.
     */
    private static final int BUFFER_SIZE = 1024;

    private static final String TAG = "HttpsNetworkConnector";

    private static final String DEFAULT_CHARSET = "UTF-8";

    private static final String DEFAULT_AND = "&";

    private static final String DEFAULT_EQUAL = "=";

    /**
     * Sent as the appID parameter and also passed to the signature builder, so the server sees the
     * same value in both places.
     */
    private static final String DEFAULT_APP_ID = "900001";

    private static final char EQUAL = '=';

    private static final String QUESTION = "?";

    private static final char AND = '&';

    private static final String IO_EXCEPTION_MSG = "io error";

    private static final String URL_EXCEPTION_MSG = "Malformed URL Exception";

    private static final String OCCUR_EXCEPTION_MSG = "occur exception";

    private static final String READING_OR_WRITING_TO_SERVER_FAILED =
        "reading or writing to server failed";

    private static final int CONNECTION_STATUS_SUCC = 200;

    private static final int STRING_BUFFER_SIZE = 16;

    private static final int LIST_SIZE = 10;

    /**
     * 100 * 1024 * 1024 = 104,857,600 chars; getStreamInfo stops reading once the buffer passes
     * this and then reports failure.
     */
    private static final int MAX_STREAM_LEN = 100 * 1024 * 1024;

    private static final int DEFAULT_BUFFER_SIZE = 128;

    private static final String KEY_CONTENT_TYPE = "Content-Type";

    private static final String VALUE_CONTENT_TYPE =
        "application/x-www-form-urlencoded; charset=UTF-8";

    private static final String KEY_CONTENT_LENGTH = "Content-Length";

    private static final String PROPERTY_CHARSET = "Charset";

    private static final String UTF_8 = "utf-8";

    private static final String KEY_ACCEPT = "Accept";

    private static final String VALUE_ACCEPT = "*/*";

    private static final String EMPTY_STRING = "";

    private static final int STRING_BUILDER_SIZE = 16;

    /**
     * Milliseconds. Every path uses it as the connect timeout, but only the two app store paths
     * also use it as the read timeout.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;

    private static final String VALUE_PROPERTY_PARAM = "application/json";

    private static final int DEFAULT_STRING_BUILD_LEN = 1024;

    private static final int DEFAULT_LIST_SIZE = 16;

    private static final int INITIAL_CAPACITY_THREE = 3;

    private static final int DEFAULT_VALUE = -1;

    /**
     * Positions in the list returned by PartialDecoder.loadAsset; MIN_INDEX is the smallest list
     * size that holds both entries.
     */
    private static final int KEY_INDEX = 0;

    private static final int ENC_INDEX = 1;

    private static final int MIN_INDEX = 2;

    private Context mContext;

    /**
     * Prefix that syncUpload and the fault tree path join directly with their method string;
     * updateBaseUrl may replace it once per instance.
     */
    private String mBaseUrl;

    /**
     * Marks that the checkURL request has started; it is set before that request so the check runs
     * at most once per instance.
     */
    private boolean mIsUpdatedUrl;

    /**
     * Set only by syncConnectInner, so the public closeConnection() can disconnect the latest
     * signed POST; the field is never cleared.
     */
    private HttpsURLConnection mConnection;
    /**
     * Overwritten by every getStreamInfo call and handed to succ, so it holds the body of the most
     * recent read, even a partial one.
     */
    private String mResponseInfo = EMPTY_STRING;

    /**
     * HttpsNetworkConnector constructor
     *
     * @param context the context of the application.
     * @param url base url for url concatenation.
     */
    public HttpsNetworkConnector(Context context, String url) {
        // No network access happens here; the base URL is checked lazily on the first syncUpload
        // or syncFaultTree call.
        mContext = context;
        mBaseUrl = url;
        mIsUpdatedUrl = false;
    }

    /**
     * HttpsNetworkConnector constructor
     *
     * @param context the context of the application.
     */
    public HttpsNetworkConnector(Context context) {
        // Delegates with the default regional URL from CountryUtils.
        this(context, CountryUtils.getUrl());
    }

    /**
     * HttpsNetworkConnector constructor
     *
     * @param context the context of the application.
     * @param type  hicare type.
     */
    public HttpsNetworkConnector(Context context, int type) {
        // Only type 3 selects a type-specific URL; every other value falls back to the default
        // regional URL.
        mContext = context;
        mIsUpdatedUrl = false;
        // type 3 uses the type specific (smart notify) url
        if (type == 3) {
            mBaseUrl = CountryUtils.getUrl(type);
        } else {
            mBaseUrl = CountryUtils.getUrl();
        }
        // Only logs whether a URL was found; a missing URL raises nothing here and shows up later
        // when a request is built.
        if (type == 3) {
            if (mBaseUrl != null && !EMPTY_STRING.equals(mBaseUrl)) {
                Log.d(TAG, "smartnotify url for des or upload: has url");
            } else {
                Log.d(TAG, "smartnotify url for des or upload: no url");
            }
        }
    }

    /**
     * Called at the start of syncUpload and renewFaultTreeConnection. It returns without effect
     * after the first check, and also while the base URL is null or empty.
     */
    private void checkBaseUrl() {
        if (mIsUpdatedUrl) {
            return;
        }
        // This return leaves the flag unset, so an empty base URL is checked again on the next
        // request.
        if (mBaseUrl == null || mBaseUrl.isEmpty()) {
            return;
        }
        // Must be set before syncUploadCheckUrl: that call re-enters syncUpload, which calls this
        // method again and now returns at once instead of recursing. The re-entry works because
        // synchronized(this) is reentrant.
        mIsUpdatedUrl = true;
        Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
        String encode = CountryUtils.getCountryCode(mContext);
        try {
            // URL-safe Base64 without wrapping or padding; for example "CN" (bytes 0x43 0x4E)
            // becomes "Q04".
            byte[] enbyte = Base64.encode(encode.getBytes(UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            encode = new String(enbyte, StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException unsupportEx) {
            Log.e(TAG, "UnsupportedEncodingException");
        }
        params.put("countryCode", encode);
        // Any outcome other than a usable URL in the reply only logs, and the current base URL
        // stays in use.
        syncUploadCheckUrl(params);
    }

    private void syncUploadCheckUrl(Map<String, String> params) {
        try {
            syncUpload("/faultcheck/checkURL", params, new HttpCallBack() {
                @Override
                public void succ(String result) {
                    updateBaseUrl(result);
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
     * Expects a reply shaped like {"status":"Succ","data":{"url":"..."}}; only a non-empty url
     * replaces mBaseUrl.
     */
    private void updateBaseUrl(String result) {
        if (result == null || result.isEmpty()) {
            Log.d(TAG, "receive empty message from server.");
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(result);
            String checkResult = jsonData.optString("status", EMPTY_STRING);
            // The status comparison ignores case, so "SUCC" is accepted as well.
            if (!"Succ".equalsIgnoreCase(checkResult)) {
                Log.e(TAG, "check url fail.");
                return;
            }
            // getJSONObject throws when "data" is missing, and the catch below just logs.
            JSONObject startData = jsonData.getJSONObject("data");
            String newUrl = startData.optString("url", EMPTY_STRING);
            if (newUrl == null || newUrl.isEmpty()) {
                Log.d(TAG, "The url doesn't need to change.");
                return;
            }
            mBaseUrl = newUrl;
        } catch (JSONException ex) {
            Log.e(TAG, "can not create json.");
        }
    }

    /**
     * Http post
     *
     * @param method for the api.
     * @param params map contain the url key-value pair.
     * @param callback the method for http call back.
     * @throws SocketTimeoutException SocketTimeoutException.
     */
    @Override
    public void syncUpload(String method, Map<String, String> params, HttpCallBack callback)
            throws SocketTimeoutException {
        // A null extraBody means nothing is appended after the timestamp.
        this.syncUpload(method, params, null, callback);
    }

    /**
     * Http post
     *
     * @param method for the api.
     * @param params map contain the url key-value pair.
     * @param extraBody extra body for request.
     * @param callback the method for http call back.
     * @throws SocketTimeoutException SocketTimeoutException.
     */
    @Override
    public void syncUpload(String method, Map<String, String> params,
                                           String extraBody, HttpCallBack callback)
            throws SocketTimeoutException {
        // The lock covers both the URL check and the whole request, so concurrent calls on one
        // instance run one at a time and do not replace mConnection mid-request.
        synchronized (this) {
            checkBaseUrl();
            String signature;
            long time = System.currentTimeMillis();
            Log.d(TAG, "sync post start, method : " + method
                    + " time : " + time);
            // Mutates the caller's map, so it must be writable; any appID the caller set is
            // overwritten. It is added before signing so appID is part of both the signed string
            // and the body.
            params.put("appID", DEFAULT_APP_ID);
            try {
                // Signed form: pairs in HttpParams order, empty values skipped, only the values
                // URL-encoded.
                String paramsStr = fomatForSignature(params);
                String alertKey = getChannelSecret();
                signature = HmacStrBuilder.getAprPostSign(
                        method, DEFAULT_APP_ID, alertKey, paramsStr, time);
                // Encoded because the signature is placed in a form-encoded body.
                signature = URLEncoder.encode(signature, DEFAULT_CHARSET);
                // Plain concatenation with no separator added, so any slash between the base URL
                // and the method has to come from one of the two strings.
                String urlStr = mBaseUrl + method;
                // The body is built separately from the signed string: it is sorted only in global
                // mode, and it keeps pairs with empty values.
                String paramsUrl = encodeParamsToUrl(params);
                // signature and timestamp are appended after the parameters and are not part of
                // the signed string. The time value must be the same one passed to getAprPostSign.
                // Example: "a=1&appID=900001&signature=xyz&timestamp=1700000000000".
                String requestString =
                    paramsUrl + DEFAULT_AND + "signature" + DEFAULT_EQUAL
                        + signature + DEFAULT_AND + "timestamp" + DEFAULT_EQUAL
                        + time;
                // extraBody is appended as given, without URL encoding.
                if (extraBody != null && !extraBody.isEmpty()) {
                    requestString = requestString + DEFAULT_AND + extraBody;
                }
                syncConnectInner(urlStr, "POST", requestString, callback);
            } catch (UnsupportedEncodingException | GeneralSecurityException e) {
                Log.e(TAG, "generate signature failed");
                NetError error = new NetError();
                error.setErrorCode(2);
                error.setMsg(e.toString());
                callback.fail(error);
            }
        }
    }

    /**
     * Http post
     *
     * @param method the request url.
     * @param data  data
     * @param callback the method for http call back.
     * @throws SocketTimeoutException SocketTimeoutException.
     */
    public void syncUploadAppUpgrade(String method, String data,
                                     HttpCallBack callback)
        throws SocketTimeoutException {
        // method is used as the full URL here, with no base URL, URL check or signature.
        synchronized (this) {
            try {
                syncConnectAppUpgradeInner(method, "POST", data, callback);
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "Exception");
                NetError error = new NetError();
                error.setErrorCode(2);
                error.setMsg(OCCUR_EXCEPTION_MSG);
                callback.fail(error);
            }
        }
    }

    /**
     * Http post,fault tree report, prompt the url of the processing situation
     * in detail.
     *
     * @param method  for the api, method and signature paramters are encoded by
     *     UTF-8.
     * @param RequestMethod  Request Method.
     * @param data  data which will be sent to service.
     * @param callback the method for http call back.
     * @throws SocketTimeoutException SocketTimeoutException.
     */
    @Override
    public void syncFaultTree(String method, String RequestMethod, String data,
                              HttpCallBack callback)
        throws SocketTimeoutException {
        renewFaultTreeConnection(method, RequestMethod, data, callback);
    }

    /**
     * Same base URL and URL check as syncUpload, but without the lock. It uses a local connection
     * rather than mConnection and does not disconnect it.
     */
    private void renewFaultTreeConnection(String method, String requestMethod, String data,
                              HttpCallBack callback) {
        NetError error = new NetError();
        HttpsURLConnection connection;
        OutputStreamWriter out = null;
        checkBaseUrl();
        try {
            String urlStr = mBaseUrl + method;
            URL url = new URL(urlStr);
            connection = Utils.safeTypeConvert(url.openConnection(), HttpsURLConnection.class)
                    .orElse(null);
            // A URL that does not open an HTTPS connection, such as plain http, returns here
            // without calling succ or fail.
            if (connection == null) {
                return;
            }
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod(requestMethod);
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setRequestProperty(PROPERTY_CHARSET, DEFAULT_CHARSET);
            // A null data argument sends no body.
            if (data != null) {
                out = new OutputStreamWriter(connection.getOutputStream(), DEFAULT_CHARSET);
                out.append(data);
                out.flush();
            }
            // Read here only for logging; processRspInfo reads the same code again, and the
            // connection returns the stored value.
            int connectStatus = connection.getResponseCode();
            Log.d(TAG, "WiseOpera network connectStatus : " + connectStatus);
            processRspInfo(connection, callback);
            // Returning here skips the fail call below; processRspInfo has already reported both
            // success and non-200 replies.
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, "url trans failed");
            error.setErrorCode(1);
            error.setMsg(e.toString());
        } catch (IOException e) {
            Log.e(TAG, "reading or writing to server failed");
            error.setErrorCode(2);
            error.setMsg(e.toString());
        } finally {
            FileUtils.closeFileStreamNotThrow(out);
        }
        callback.fail(error);
    }

    /**
     * Signed POST used by syncUpload. The connection is kept in mConnection until the finally
     * block disconnects it.
     */
    private void syncConnectInner(String urlStr, String requestMethod,
                                  @Nullable String data,
                                  HttpCallBack callback)
            throws SocketTimeoutException {
        NetError error = new NetError();
        OutputStreamWriter out = null;
        try {
            URL url = new URL(urlStr);
            mConnection = Utils.safeTypeConvert(url.openConnection(), HttpsURLConnection.class)
                    .orElse(null);
            if (mConnection == null) {
                return;
            }
            mConnection.setRequestMethod(requestMethod);
            mConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            mConnection.setDoOutput(true);
            mConnection.setRequestProperty(KEY_ACCEPT, VALUE_ACCEPT);
            mConnection.setRequestProperty(PROPERTY_CHARSET, DEFAULT_CHARSET);
            // A null data argument sends no body; the writer is also closed again in
            // syncConnectClose, which has no further effect on an already closed writer.
            if (data != null) {
                out = new OutputStreamWriter(mConnection.getOutputStream(), DEFAULT_CHARSET);
                out.append(data);
                out.flush();
                out.close();
            }
            int connectStatus = mConnection.getResponseCode();
            Log.d(TAG, "network connectStatus : " + connectStatus);
            processRspInfo(mConnection, callback);
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, "syncConnectInner: url trans failed");
            error.setErrorCode(1);
            error.setMsg(URL_EXCEPTION_MSG);
        } catch (IllegalStateException | ProtocolException | UnsupportedEncodingException e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            error.setErrorCode(3);
            error.setMsg(OCCUR_EXCEPTION_MSG);
        } catch (IOException e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            error.setErrorCode(2);
            error.setMsg(IO_EXCEPTION_MSG);
        } finally {
            // The finally block also runs after a successful return, so the connection is
            // disconnected only once processRspInfo has read the whole body.
            syncConnectClose(out, error);
            closeConnection();
        }
        callback.fail(error);
    }

    /**
     * Unlike syncConnectInner, this sends a JSON content type, connects explicitly and leaves the
     * connection open afterwards.
     */
    private void syncConnectAppUpgradeInner(String urlStr, String requestMethod,
                                            @Nullable String data,
                                            HttpCallBack callback)
        throws SocketTimeoutException {
        URL url;
        NetError error = new NetError();
        OutputStreamWriter out = null;
        try {
            url = new URL(urlStr);
            HttpsURLConnection connection = Utils.safeTypeConvert(url.openConnection(),
                    HttpsURLConnection.class).orElse(null);
            if (connection == null) {
                return;
            }
            // The request properties must be set before connect(); once connected,
            // HttpURLConnection rejects changes with an IllegalStateException.
            setConnectParams(connection, requestMethod);
            connection.connect();
            if (data != null) {
                out = new OutputStreamWriter(connection.getOutputStream(), DEFAULT_CHARSET);
                out.append(data);
                out.flush();
                out.close();
            }
            processRspInfo(connection, callback);
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: url trans failed");
            error.setErrorCode(1);
            error.setMsg(URL_EXCEPTION_MSG);
        } catch (IllegalStateException | ProtocolException | UnsupportedEncodingException e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            error.setErrorCode(3);
            error.setMsg(OCCUR_EXCEPTION_MSG);
        } catch (IOException e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            error.setErrorCode(2);
            error.setMsg(IO_EXCEPTION_MSG);
        } finally {
            syncConnectClose(out, error);
        }
        callback.fail(error);
    }

    /**
     * A failed close replaces the error code with 1; on the success path this NetError is simply
     * dropped.
     */
    private void syncConnectClose(OutputStreamWriter out, NetError error) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "close stream ex");
                error.setErrorCode(1);
                error.setMsg(IO_EXCEPTION_MSG);
            }
        }
    }

    /**
     * Shared setup for the upgrade request; it enables caching off and both input and output, with
     * a JSON content type.
     */
    private void setConnectParams(HttpsURLConnection connection,
                                  String requestMethod) throws ProtocolException {
        connection.setRequestMethod(requestMethod);
        connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty(PROPERTY_CHARSET, DEFAULT_CHARSET);
        connection.setRequestProperty(KEY_CONTENT_TYPE, VALUE_PROPERTY_PARAM);
    }

    /**
     * Builds "k=v&k=v" with keys and values URL-encoded; for example, in global mode {b:"x y",
     * a:"1"} gives "a=1&b=x+y".
     */
    private String encodeParamsToUrl(Map<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder paramString = new StringBuilder(STRING_BUFFER_SIZE);
        if (params != null && !params.isEmpty()) {
            List<Map.Entry<String, String>> lists = new ArrayList<>(params.entrySet());
            // Sorted by key only in global mode; otherwise the order is whatever the map's entry
            // order is.
            if (CountryUtils.isGlobal()) {
                Collections.sort(lists,
                    (arg0, arg1) -> arg0.getKey().compareTo(arg1.getKey()));
            }
            for (Map.Entry<String, String> entry : lists) {
                String key = entry.getKey();
                String value = entry.getValue();
                // A pair with a null key or value is appended unencoded, and a null becomes the
                // text "null".
                if (key != null && value != null) {
                    key = URLEncoder.encode(key, DEFAULT_CHARSET);
                    value = URLEncoder.encode(value, DEFAULT_CHARSET);
                }
                paramString.append(key).append(EQUAL).append(value)
                    .append(AND);
            }
            // Removes the trailing '&'. This only runs when at least one pair was appended, so an
            // empty map yields "".
            paramString.deleteCharAt(paramString.length() - 1);
        }

        return paramString.toString();
    }

    /**
     * Returns "" when the asset list is missing or has fewer than two entries; otherwise entry 0
     * and entry 1 are handed to PartialDecoder.decode.
     */
    private String getChannelSecret() {
        String encRet = EMPTY_STRING;
        List<String> keyEnc = PartialDecoder.loadAsset(mContext);
        if (keyEnc == null || keyEnc.size() < MIN_INDEX) {
            return encRet;
        }

        String key = keyEnc.get(KEY_INDEX);
        String enc = keyEnc.get(ENC_INDEX);
        return PartialDecoder.decode(enc, key);
    }

    /**
     * syncUpload always adds appID before calling this, so at least one pair with a value is
     * present and the trailing '&' exists to be removed.
     */
    private String fomatForSignature(Map<String, String> params)
            throws UnsupportedEncodingException {
        List<HttpParams> httpParams = new ArrayList<>(LIST_SIZE);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                HttpParams temp = new HttpParams();
                temp.setKey(entry.getKey());
                temp.setValue(entry.getValue());
                httpParams.add(temp);
            }
        }

        // Sorts httpParams in place; the order comes from HttpParams.compareTo.
        getSortParamName(httpParams);
        StringBuffer sb = new StringBuffer(STRING_BUFFER_SIZE);
        for (HttpParams httpParam : httpParams) {
            // Pairs whose value is null or empty are left out of the signed string entirely.
            if (httpParam == null || TextUtils.isEmpty(httpParam.getValue())) {
                continue;
            }
            sb.append(httpParam.getKey()).append(DEFAULT_EQUAL)
                .append(URLEncoder.encode(httpParam.getValue(), DEFAULT_CHARSET)).append(DEFAULT_AND);
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private List<HttpParams> getSortParamName(List<HttpParams> list) {
        Collections.sort(list, new Comparator<HttpParams>() {
            @Override
            public int compare(HttpParams arg0, HttpParams arg1) {
                return arg0.compareTo(arg1);
            }
        });
        return list;
    }

    /**
     * Http get.
     *
     * @param method for the api.
     * @param param the url parameter.
     * @param callback the method for http call back.
     */
    public void queryInfoFromAppStore(String method, Map<String, String> param,
                                      HttpCallBack callback) {
        // Issues a GET to the URL that getRequestUrl builds from method and param.
        syncConnectAppStore(method, "GET", param, callback);
    }

    /**
     * GET with the query built by getRequestUrl. If that returns "" because params was null, new
     * URL throws MalformedURLException and fail is called. Connection and read failures also call
     * fail.
     */
    private void syncConnectAppStore(String method, String requestMethod,
                                     Map<String, String> param,
                                     HttpCallBack callback) {
        String urlParams = getRequestUrl(method, param);
        NetError error = new NetError();
        // Typed as HttpURLConnection, so both http and https URLs work on this path.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlParams);
            connection = Utils.safeTypeConvert(url.openConnection(), HttpURLConnection.class)
                    .orElse(null);
            if (connection == null) {
                return;
            }
            connection.setRequestMethod(requestMethod);
            connection.setUseCaches(false);
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);
            // There is no explicit connect(); getResponseCode inside processRspInfo opens the
            // connection.
            processRspInfo(connection, callback);
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, "syncConnectAppStore MalformedURLException");
            error.setErrorCode(1);
            error.setMsg(URL_EXCEPTION_MSG);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "syncConnectAppStore SocketTimeoutException");
            error.setErrorCode(2);
            error.setMsg(IO_EXCEPTION_MSG);
        } catch (IOException e) {
            Log.e(TAG, "syncConnectAppStore IOException");
            error.setErrorCode(2);
            error.setMsg(IO_EXCEPTION_MSG);
        } finally {
            // No writer exists on this path, so only the connection is disconnected.
            closeConnection(null, connection);
        }
        callback.fail(error);
    }

    /**
     * Strength url
     *
     * @param method  api
     * @param params params
     * @return data after strength
     */
    public static String getRequestUrl(String method,
                                       Map<String, String> params) {
        // Builds the query in a fixed order: spid, ts, method, packageName, salt, then locale if
        // present, then nspKey. For example, "/q" with nspKey "a b" ends in "&salt=s&nspKey=a+b".
        StringBuffer url = new StringBuffer(DEFAULT_BUFFER_SIZE);
        if (params != null) {
            try {
                // Only nspKey is URL-encoded; the other values are appended as they are, and an
                // absent key appears as "null".
                url.append(method)
                    .append(QUESTION)
                    .append("spid")
                    .append(EQUAL)
                    .append(params.get("spid"))
                    .append(AND)
                    .append("ts")
                    .append(EQUAL)
                    .append(params.get("ts"))
                    .append(AND)
                    .append("method")
                    .append(EQUAL)
                    .append(params.get("method"))
                    .append(AND)
                    .append("packageName")
                    .append(EQUAL)
                    .append(params.get("packageName"))
                    .append(AND)
                    .append("salt")
                    .append(EQUAL)
                    .append(params.get("salt"));
                // locale is added only when the key exists, even if its value is null.
                if (params.containsKey("locale")) {
                    url.append(AND)
                        .append("locale")
                        .append(EQUAL)
                        .append(params.get("locale"));
                }
                url.append(AND)
                    .append("nspKey")
                    .append(EQUAL)
                    .append(
                        URLEncoder.encode(params.get("nspKey"),
                            DEFAULT_CHARSET));
                return url.toString();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "getRequestUrl, UnsupportedEncodingException");
            }
        }
        return EMPTY_STRING;
    }

    /**
     * Http post
     *
     * @param method  for the api.
     * @param param the url parameter.
     * @param callback the method for http call back.
     */
    public void queryAppFromStore(String method,
                                             Map<String, String> param,
                                             HttpCallBack callback) {
        // POSTs a form-encoded body built by Utils.getRequestBody to method, which is used as the
        // full URL.
        syncConnectAqvApi(method, "POST", param, callback);
    }

    /**
     * Failures here are only logged before fail is called, so the NetError passed to fail carries
     * no code set by this method.
     */
    private void syncConnectAqvApi(String urlStr, String requestMethod,
                                   Map<String, String> param,
                                   HttpCallBack callback) {
        OutputStreamWriter out = null;
        NetError error = new NetError();
        String data = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            connection = Utils.safeTypeConvert(url.openConnection(), HttpURLConnection.class)
                    .orElse(null);
            if (connection == null) {
                return;
            }
            connection.setRequestMethod(requestMethod);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setRequestProperty(KEY_CONTENT_TYPE,
                    VALUE_CONTENT_TYPE);
            // Content-Length is set from the body's char count before connect(), because headers
            // cannot change after connecting.
            data = Utils.getRequestBody(param);
            connection
                    .setRequestProperty(KEY_CONTENT_LENGTH, String.valueOf(data.length()));
            connection.connect();
            if (data != null) {
                out = new OutputStreamWriter(connection.getOutputStream(),
                        DEFAULT_CHARSET);
                out.append(data);
                out.flush();
                out.close();
            }
            processRspInfo(connection, callback);
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, " syncConnectAqvApi MalformedURLException");
        } catch (SocketTimeoutException e) {
            Log.e(TAG, " syncConnectAqvApi SocketTimeoutException");
        } catch (IOException e) {
            Log.e(TAG, " syncConnectAqvApi IOException");
        } finally {
            // Runs on every exit, closing the writer and disconnecting after the response has been
            // processed.
            closeConnection(out, connection);
        }
        callback.fail(error);
    }

    /**
     * Either argument may be null; a failure to close the writer is only logged.
     */
    private void closeConnection(OutputStreamWriter out, HttpURLConnection connection) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "closeConnection output IOException");
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Reads the whole stream into mResponseInfo. It returns true only when the end of the stream
     * was reached and the reader closed cleanly.
     */
    private boolean getStreamInfo(InputStream stream) throws IOException {
        BufferedReader bufferedReader =
            new BufferedReader(new InputStreamReader(stream, DEFAULT_CHARSET));
        boolean result = false;
        StringBuilder responseBuffer =
            new StringBuilder(DEFAULT_STRING_BUILD_LEN);
        char[] buffer = new char[BUFFER_SIZE];
        int len = 0;
        try {
            while (true) {
                len = bufferedReader.read(buffer);
                // read returns -1 at the end of the stream; 0 is treated as the end as well.
                if (len <= 0) {
                    result = true;
                    break;
                } else {
                    responseBuffer.append(buffer, 0, len);
                    // On overflow the loop exits with result still false, so processRspInfo
                    // reports code 2.
                    if (responseBuffer.length() > MAX_STREAM_LEN) {
                        Log.e(TAG, "Stream out of boundary!");
                        break;
                    }
                }
            }
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException occurs while close buffered reader!");
                result = false;
            }
        }
        // Stored even on failure, so mResponseInfo may then hold a truncated body.
        mResponseInfo = responseBuffer.toString();
        return result;
    }

    /**
     * Only a 200 reply with a fully read body calls succ. Any other status, including 204, fails
     * with code 3, and read problems fail with code 2.
     */
    private void processRspInfo(HttpURLConnection connection,
                                HttpCallBack callBack) {
        NetError error = new NetError();
        try {
            int responseCode = connection.getResponseCode();
            // getResponseCode sends the request if it has not been sent yet.
            if (responseCode != CONNECTION_STATUS_SUCC) {
                error.setErrorCode(3);
            } else {
                if (getStreamInfo(connection.getInputStream())) {
                    callBack.succ(mResponseInfo);
                    return;
                } else {
                    error.setErrorCode(2);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException occurs while process response msg.");
            error.setErrorCode(2);
        }
        callBack.fail(error);
    }

    /**
     * Disconnects only the connection last opened by syncConnectInner; repeated calls are harmless
     * and the field is left set.
     */
    public void closeConnection() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /**
     * <function>reset the HttpsUrlConnection</function>
     */
    public static void resetHttpsUrlConnection() {
        // SSLSocketFactory.getDefault() is declared as returning SocketFactory, hence the
        // instanceof check. It wraps the platform default rather than the currently installed one,
        // so repeated calls do not stack wrappers.
        SocketFactory tmpSocketFactory = SSLSocketFactory.getDefault();
        if (tmpSocketFactory instanceof SSLSocketFactory) {
            Log.i(TAG, "reset HttpsURLConnection");
            // Process-wide: every HttpsURLConnection created after this, including those in this
            // class, uses the filtered factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    new CustomSslSocketFactory((SSLSocketFactory) tmpSocketFactory));
        }
    }

    /**
     * <Class function> CustomSslSocketFactory is suitable for reconstructing SSLSocketFactory.
     *
     */
    private static class CustomSslSocketFactory extends SSLSocketFactory {
        /**
         * Cipher suites whose names contain this exact substring (case-sensitive) are removed.
         */
        private static final String KEY_WORD_CBC = "CBC";
        private final SSLSocketFactory mFactory;
        CustomSslSocketFactory(@NonNull SSLSocketFactory factory) {
            this.mFactory = factory;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Both suite lists are passed through the same filter, so callers never see suites
            // containing CBC.
            return filterCipherSuites(mFactory.getDefaultCipherSuites());
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return filterCipherSuites(mFactory.getSupportedCipherSuites());
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException {
            // Each createSocket overload delegates to the wrapped factory and then restricts the
            // new socket's enabled suites.
            return getFilteredSocket(mFactory.createSocket(socket, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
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
        public Socket createSocket(
                InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return getFilteredSocket(
                    mFactory.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Sockets that are not SSLSocket instances are returned unchanged.
         */
        private Socket getFilteredSocket(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                // Runs at creation, before any handshake, so only the remaining suites are
                // offered.
                sslSocket.setEnabledCipherSuites(filterCipherSuites(sslSocket.getEnabledCipherSuites()));
                socket = sslSocket;
            }
            return socket;
        }

        /**
         * A null or empty input gives an empty array. For example, of TLS_AES_128_GCM_SHA256 and
         * TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA only the first is kept.
         */
        private String[] filterCipherSuites(String[] originSuites) {
            if (originSuites == null || originSuites.length == 0) {
                return new String[0];
            }
            List<String> filteredSuites = new ArrayList<>(DEFAULT_LIST_SIZE);
            for (String suite : originSuites) {
                // Null entries are dropped along with every suite name containing CBC.
                if (suite != null && !suite.contains(KEY_WORD_CBC)) {
                    filteredSuites.add(suite);
                }
            }

            return filteredSuites.toArray(new String[0]);
        }
    }
}
