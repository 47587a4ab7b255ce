/*
 * Collects ReportData in a list shared by all buffers and sends it in one batch when it reaches
 * limitCount, on flush, or on each tick of a timer started by the constructor every limitTime
 * seconds. Each send path holds lockObject, calls getInstance before report so the HTTP client
 * exists, and clears the list afterwards. Example: with limitCount 5 the fifth add sends five
 * records and empties the list.
 */
package com.hihonor.bd.accesscloud;

import android.content.Context;

import com.hihonor.bd.accesscloud.bean.ReportData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReportBuffer {
    private static final String TAG = "DAP.ReportBuffer";

    /**
     * Static, so every ReportBuffer shares one list and one lock; access is serialized across all
     * buffers.
     */
    private static List<ReportData> list = new ArrayList<ReportData>();
    private static Object lockObject = new Object();
    private String url;
    private Timer timer = new Timer();

    private int limitTime = 3;
    private int limitCount = 100;
    private Context mContext;

    public ReportBuffer(String url, Integer limitTime, Integer limitCount, Context context) {
        if (null == url || url.length() == 0) {
            LogUtils.logW(TAG, "url is empty");
        }

        this.url = url;
        // Any positive value is accepted as seconds, e.g. 10 gives a 10000 ms timer period; null
        // or non-positive falls back to 3.
        if (limitTime == null || limitTime <= 0) {
            LogUtils.logW(TAG, "ReportBuffer: limitTime == null OR limitTime <= 0. set limitTime = 3.");
            this.limitTime = 3;
        } else {
            this.limitTime = limitTime;
        }

        // Valid range is 1 to 100; e.g. 150 or 0 becomes 100.
        if (limitCount == null || limitCount <= 0 || limitCount > 100) {
            LogUtils.logW(TAG, "limitCount invalid: limitCount == null OR limitCount <= 0 OR limitCount > 100. limitCount : " + limitCount + ". set limitCount = 100");
            this.limitCount = 100;
        } else {
            this.limitCount = limitCount;
        }
        this.mContext = context;
        initReportTask();
    }

    public void add(ReportData vo) {
        synchronized (lockObject) {
            list.add(vo);
            // ">=" makes each count-triggered batch exactly limitCount records.
            if (list.size() >= limitCount) {
                OkHttpClientUtils.getInstance(mContext);
                OkHttpClientUtils.report(list, url);
                list.clear();
            }
        }
    }

    public void flush() {
        synchronized (lockObject) {
            if (list.isEmpty()) {
                return;
            }
            OkHttpClientUtils.getInstance(mContext);
            OkHttpClientUtils.report(list, url);
            list.clear();
        }
    }

    private void initReportTask() {
        // Initial delay 0 runs the task at once, skipping an empty list, then every limitTime*1000
        // ms on the Timer's own thread.
        timer.schedule(new EventTask(), 0, limitTime * 1000);
    }

    class EventTask extends TimerTask {
        @Override
        public void run() {
            synchronized (lockObject) {
                // Runs on the timer thread, so it takes the same lock as add and flush to avoid
                // sending or clearing while another thread appends.
                if (list != null && list.size() > 0) {
                    OkHttpClientUtils.getInstance(mContext);
                    OkHttpClientUtils.report(list, url);
                    list.clear();
                }
            }
        }
    }
}
