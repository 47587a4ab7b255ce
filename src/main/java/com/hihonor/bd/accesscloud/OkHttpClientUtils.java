/*
 * Builds one OkHttp client with a TLS socket factory and trust manager from the secure SSL library
 * plus strict hostname verification, and posts batches of ReportData as one JSON array
 * asynchronously. report reads the static client that only the constructor creates, so getInstance
 * must run first or report logs a warning and skips sending. Responses are only logged and closed,
 * and failures are logged without retry, so a failed batch is lost.
 */
package com.hihonor.bd.accesscloud;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.hihonor.bd.accesscloud.bean.ReportData;
import com.hihonor.secure.android.common.ssl.SecureSSLSocketFactory;
import com.hihonor.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpClientUtils {
    private static final String TAG = "DAP.OkHttpClientUtils";

    /**
     * Double-checked locking: volatile makes the constructed instance visible to other threads.
     * Only the first caller's context is used; later contexts are ignored.
     */
    private static volatile OkHttpClientUtils instance;
    /**
     * Static and only set by the constructor; if building fails the client stays null and report
     * logs a warning and skips sending.
     */
    private static OkHttpClient okHttpClient;

    private Context context;

    private OkHttpClientUtils(Context context) {
        this.context = context;
        try {
            okHttpClient = new OkHttpClient.Builder().sslSocketFactory(SecureSSLSocketFactory.getInstance(context), new SecureX509TrustManager(context)).hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER).build();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    public static OkHttpClientUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (OkHttpClientUtils.class) {
                if (instance == null) {
                    instance = new OkHttpClientUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * 走的异步
     *
     * @param reportDataList 上报数据列表
     * @param url 上报地址
     */
    public static void report(List<ReportData> reportDataList, String url) {
        if (null == url || url.length() == 0) {
            LogUtils.logW(TAG, "url isEmpty, do not report.");
            return;
        }
        if (reportDataList == null || reportDataList.isEmpty()) {
            LogUtils.logW(TAG, "report: body is empty, do not report.");
            return;
        }
        final Request request;
        String body = "";
        try {
            // The list is serialized here, synchronously, before the call is enqueued, so the
            // caller may clear the list as soon as report returns without affecting what is sent.
            // A serialization failure drops the batch silently.
            body = JSONObject.toJSONString(reportDataList);
            LogUtils.logD(TAG, "report: " + body);
        } catch (Exception e) {
            return;

        }
        // The body is sent as a UTF-8 JSON string with JSON content and accept headers; the URL
        // was checked only for null or empty.
        request = new Request.Builder().header("Content-Type", "application/json").header("Accept", "application/json").url(url).post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        if (OkHttpClientUtils.okHttpClient == null) {
            LogUtils.logW(TAG, "okHttpClient is null, do not report.");
            return;
        }
        // enqueue returns at once and the callbacks run on OkHttp's dispatcher threads, not the
        // caller's thread.
        OkHttpClientUtils.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    LogUtils.logD(TAG, "onResponse : " + response.toString());
                    // Closing the response releases its connection for reuse.
                    response.close();
                } else {
                    LogUtils.logW(TAG, "response is null");
                }
            }
        });
    }
}
