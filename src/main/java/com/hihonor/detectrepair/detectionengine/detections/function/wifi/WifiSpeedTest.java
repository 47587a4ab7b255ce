/*
 * Measures Wi-Fi download throughput against a test server whose SSID, key, host and port come
 * from an AP info string. initWifiApInfoForSpeedTest stores that string in a static field, and
 * getApInfoMap parses it into a key/value map. speedTest builds an HTTP URL from the host and port
 * and runs up to three downloads of a 10 MiB file through measureTransferSpeed. One deadline, set
 * 20 seconds after speedTest starts, is shared by every run and every read. The test fails only
 * when three runs count as slow; when setup or the connection cannot be completed, it returns
 * true.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.wifi;

import android.content.Context;
import android.os.SystemClock;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 连接Wi-Fi，测wifi速度
 *
 */

public class WifiSpeedTest {
    // 常量
    private static final String TAG = "WifiSpeedTest";
    /**
     * These are the keys expected in the parsed AP info. getApInfoMap returns an empty map unless
     * all four are present.
     */
    private static final String HOST_IP = "hostIp";
    private static final String HOST_PORT = "hostPort";
    private static final String SSID = "ssid";
    private static final String KEY = "key";
    private static final String HTTP = "http";
    /**
     * The requested file size is 10 * 1024 * 1024 = 10485760 bytes, and the same number appears in
     * the URL path as /speedtest/10485760.
     */
    private static final int FILE_SIZE_10M = 10 * 1024 * 1024;
    private static final int STREAM_END = -1;
    // 文件传输 Elapsed
    private static final int ELAPSED_MS = 1000;
    private static final int CONVERSION_RATE_BIT = 8;
    private static final int CONVERSION_RATE_KB = 1024;
    /**
     * TWENTY_SECONDS is used as the number of connection attempts in measureTransferSpeed.
     * TEN_SECONDS * 1000 gives the 10000 ms connect and read timeouts.
     */
    private static final int TWENTY_SECONDS = 20;
    private static final int TEN_SECONDS = 10;

    /**
     * This is 10 * 2 * 1000 = 20000 ms, the budget added to the current time in speedTest to form
     * the single deadline for all runs.
     */
    private static final long HTTP_CONNECT_REQUEST_TIMEOUT = TEN_SECONDS * 2 * 1000;
    /**
     * A run measured below this many kbps counts as slow.
     */
    private static final long SPEED_TEST_THRESHOLD_KBPS = 1024;
    // default http connect OK return code
    private static final int RESPONSE_CODE_OK = 200;
    private static final int MAX_SPEED_TRY_TIME = 3;
    /**
     * LENGTH_MAX is the minimum number of parts in one key=value pair. LENGTH_DOUBLE_MAX is the
     * minimum number of &-separated groups, one for each required key.
     */
    private static final int LENGTH_MAX = 2;
    private static final int LENGTH_DOUBLE_MAX = 4;
    private static final int DEFAULT_SIZE = 10;
    private static final int CONVERSION_RATE_BYTE = 128;
    /**
     * This raw AP info string is shared by all callers and stays null until
     * initWifiApInfoForSpeedTest runs.
     */
    private static String wifiApInfo;
    private static volatile WifiSpeedTest sInstance = null;

    /**
     * 获取WiFiSpeedTest的实例
     *
     * @return 返回WiFiSpeedTest实例
     */
    public static synchronized WifiSpeedTest getInstance() {
        // Because the method is synchronized, concurrent first callers still create a single
        // instance.
        if (sInstance == null) {
            sInstance = new WifiSpeedTest();
        }
        return sInstance;
    }

    /**
     * 解析WiFi AP信息，获取参数映射关系集合
     */
    public static Map<String, String> getApInfoMap() {
        Map<String, String> apInfoMap = new HashMap<String, String>(DEFAULT_SIZE);
        if (NullUtil.isNull(wifiApInfo)) {
            return apInfoMap;
        }

        // For example, "ssid=A&key=B&hostIp=H&hostPort=80" gives four groups mapped to ssid→A,
        // key→B, hostIp→H and hostPort→80. A string with fewer than four groups returns the empty
        // map at once.
        String[] paramGroup = wifiApInfo.split("&");
        if (NullUtil.isNull(paramGroup) || paramGroup.length < LENGTH_DOUBLE_MAX) {
            return apInfoMap;
        }
        for (int i = 0; i < paramGroup.length; i++) {
            if (NullUtil.isNull(paramGroup[i])) {
                continue;
            }
            // Only the first two parts are used, so "key=a=b" stores a and drops b. A group
            // without '=', or with an empty value such as "ssid=", splits into one part and is
            // skipped. When a key repeats, its last value wins.
            String[] param = paramGroup[i].split("=");
            if (!NullUtil.isNull(param) && param.length >= LENGTH_MAX) {
                apInfoMap.put(param[0], param[1]);
            }
        }
        String wifiSsid = apInfoMap.get(SSID);
        String wifiKey = apInfoMap.get(KEY);
        String hostPort = apInfoMap.get(HOST_PORT);
        String hostIp = apInfoMap.get(HOST_IP);
        // If any required key is missing, the caller gets an empty, unmodifiable map instead of
        // the partial one, so speedTest then finds no host values.
        if (NullUtil.isNull(wifiSsid, wifiKey, hostPort, hostIp)) {
            Log.e(TAG, "get apInfoMap is null.");
            return Collections.emptyMap();
        }
        Log.e(TAG, "get apInfoMap is : wifiSSID= " + wifiSsid);
        return apInfoMap;
    }

    /**
     * 初始化测速所需的WiFi AP信息
     */
    public static void initWifiApInfoForSpeedTest() {
        // This must run before getApInfoMap, which otherwise has no string to parse.
        wifiApInfo = DetectHelper.getWifiApInfo();
    }

    /**
     * 判断截至时间，超时报异常
     *
     * @param deadline  截至时间
     * @param errorText 错误信息
     * @throws TimeoutException      超时
     * @throws IllegalStateException 连接异常
     */
    private void throwIfError(long deadline, String errorText) throws TimeoutException,
            IllegalStateException {
        // deadline is an absolute System.currentTimeMillis value. Because the check uses >=, a
        // read that lands exactly on the deadline already times out.
        if (System.currentTimeMillis() >= deadline) {
            Log.e(TAG, "Timeout: " + errorText);
            throw new TimeoutException("Timeout: " + errorText);
        }
    }

    /**
     * 测量文件传输速率
     *
     * @param size              传送文件的size
     * @param hostUrl           传送文件的地址
     * @param transmissionLimit 传输截止时间
     * @return 传送文件的速率
     */
    public long measureTransferSpeed(long size, URL hostUrl, long transmissionLimit)
            throws TimeoutException {
        int triesNumber = 0;
        Log.i(TAG, "enter measureTransferSpeed. hostUrl");
        URL testUrl;

        try {
            testUrl = new URL(hostUrl, "/speedtest/" + size);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Speed test URL format error");
        }
        // 尝试20次做来连接URL
        for (; triesNumber < TWENTY_SECONDS; triesNumber++) {
            // Each of up to 20 attempts opens a fresh connection. A non-HTTP connection, a connect
            // IOException or an IllegalArgumentException moves straight to the next attempt
            // without waiting.
            HttpURLConnection urlConnection;
            try {
                URLConnection connection = testUrl.openConnection();
                if (!(connection instanceof HttpURLConnection)) {
                    continue;
                }
                urlConnection = (HttpURLConnection) connection;
                urlConnection.setConnectTimeout(TEN_SECONDS * 1000);
                urlConnection.setReadTimeout(TEN_SECONDS * 1000);
                urlConnection.connect();
            } catch (IOException e1) {
                Log.e(TAG, "httpConnection IOException");
                continue;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "httpConnection IllegalArgumentException");
                continue;
            }
            // in is declared outside the inner try so that finally can close it. The continue
            // statements inside this try still run finally, so every failed attempt closes its
            // stream and disconnects.
            InputStream in = null;
            try {
                try {
                    in = urlConnection.getInputStream();
                } catch (IOException e) {
                    Log.e(TAG, "getInputStream error");
                    continue;
                }
                // A status other than 200 moves to the next attempt without sleeping.
                if (urlConnection.getResponseCode() != RESPONSE_CODE_OK) {
                    continue;
                }
                return getDownloadSpeedKbps(size, transmissionLimit, in);
            } catch (IOException e1) {
                // response or read failure: wait before the next try
                letThreadSleep();
            } catch (TimeoutException e3) {
                // A timeout is rethrown, so the shared deadline ends the whole measurement instead
                // of being retried.
                throw e3;
            } catch (Exception e2) {
                // Any other exception is logged, and the loop tries again with no pause.
                Log.e(TAG, "errro Exception");
            } finally {
                FileUtil.closeStream(in);
                urlConnection.disconnect();
            }
        }
        // This is reached after all 20 attempts fail; speedTest catches it and returns true.
        throw new RuntimeException("Cannot connect to NFF server");
    }

    /**
     * Pauses one second after an I/O failure. An interrupt is only logged, so the retry loop
     * carries on.
     */
    private void letThreadSleep() {
        try {
            // wait for 1s to do next test in case of connect time out
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            Log.e(TAG, "InterruptedException");
        }
    }

    /**
     * Returns the speed in kbps; the loop stops at end of stream or once size
     * bytes are read.
     */
    private long getDownloadSpeedKbps(long size, long transmissionLimit, InputStream in)
            throws IOException, TimeoutException {
        // totalSize counts the bytes actually read, using a 128 KiB buffer per read.
        int totalSize = 0;
        int bytesRead;
        byte[] fileBuffer = new byte[128 * 1024];
        // elapsedRealtime times the download itself, while the deadline check uses wall-clock
        // currentTimeMillis.
        long startTimestamp = SystemClock.elapsedRealtime();
        do {
            bytesRead = in.read(fileBuffer);
            if (bytesRead == STREAM_END) {
                break;
            }
            // The deadline is checked after every successful read, so a slow stream aborts with
            // TimeoutException once the shared 20 s budget is spent.
            throwIfError(transmissionLimit, "Bytes read: " + bytesRead);
            totalSize += bytesRead;
        } while (totalSize < size);
        long lapsedTime = SystemClock.elapsedRealtime() - startTimestamp;
        // Durations under one second are raised to 1000 ms, which caps the result: 10485760 bytes
        // give 10485760 * 8 * 1000 / 1000 / 1024 = 81920 kbps.
        lapsedTime = (lapsedTime < ELAPSED_MS) ? ELAPSED_MS : lapsedTime;
        // The rate is bits per second divided by 1024. With size 10485760 and 8000 ms elapsed,
        // 10485760 * 8 * 1000 / 8000 = 10485760, and / 1024 gives 10240 kbps.
        return (size * CONVERSION_RATE_BIT * ELAPSED_MS / lapsedTime)
                / CONVERSION_RATE_KB;
    }

    /**
     * wifi传输速率测试
     *
     * @param context 上下文
     * @return 测试结果
     */
    public boolean speedTest(Context context, Map<String, String> apInfoMap) {
        Log.i(TAG, "SpeedTest start");
        // A null map or missing host values skip the measurement and report true.
        if (apInfoMap == null) {
            Log.d(TAG, "SpeedTest: apInfoMap is null; test stop");
            return true;
        }
        String hostIp = apInfoMap.get(HOST_IP);
        String hostPort = apInfoMap.get(HOST_PORT);
        if (NullUtil.isNull(hostIp, hostPort)) {
            Log.e(TAG, "wifi ap info error.");
            return true;
        }
        URL hostUrl;
        try {
            // hostPort must parse as an int, so a value such as "80a" ends the test with true.
            hostUrl = new URL(HTTP, hostIp, Integer.parseInt(hostPort), "");
        } catch (MalformedURLException e) {
            Log.e(TAG, "WiFi test error,");
            return true;
        } catch (NumberFormatException e) {
            Log.e(TAG, "WiFi test error");
            return true;
        }
        int speedTestFailTime = 0;
        Log.i(TAG, "Starting WiFi speed test, host: ");
        // The absolute deadline in milliseconds is now plus 20000. It is computed once, so all
        // three runs draw on the same budget.
        long costTime = HTTP_CONNECT_REQUEST_TIMEOUT + System.currentTimeMillis();
        long speedKbps;
        for (int i = 0; i < MAX_SPEED_TRY_TIME; i++) {
            Log.i(TAG, "Run the speed test run : " + i);
            try {
                speedKbps = measureTransferSpeed(FILE_SIZE_10M, hostUrl, costTime);
                Log.i(TAG, "Run the speed(kbps) : " + speedKbps);
            } catch (TimeoutException e) {
                Log.e(TAG, "measureTransferSpeed timeout");
                // The deadline is shared, so neither this run nor the ones left can move the file
                // in time: all of them count as slow.
                speedTestFailTime += MAX_SPEED_TRY_TIME - i;
                break;
            } catch (RuntimeException e) {
                Log.e(TAG, "measureTransferSpeed RuntimeException");
                return true;
            }
            // For example, speeds of 900, 2000 and 500 kbps give two slow runs, so the test
            // passes. A slow first run followed by a timeout at index 1 gives 1 + (3 - 1) = 3, so
            // it fails. A fast first run followed by that timeout gives 2 and passes.
            if (speedKbps < SPEED_TEST_THRESHOLD_KBPS) {
                speedTestFailTime++;
            }
        }
        Log.i(TAG, "speedTestFailTime : " + speedTestFailTime);
        return speedTestFailTime != MAX_SPEED_TRY_TIME;
    }
}
