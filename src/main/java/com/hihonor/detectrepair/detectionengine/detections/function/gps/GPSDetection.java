/*
 * Runs a GPS hardware check and records the outcome through the detection result saver. Public
 * calls post messages to a handler on a private background thread, so initialisation, start,
 * timeout and stop run one after another there. initTestGPS must come before startTestGPS because
 * it sets the feature flag, the satellite callback and the mode. Starting switches location on,
 * registers for satellite status and location updates, and schedules a timeout. A satellite update
 * or the timeout then ends the test through stopGpsTest or setTestOver, which score live signal
 * and stored history and report to the task listener; finishTestGPS restores the location setting
 * read at init.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationManagerEx;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.smartnotify.utils.DbHelper;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.GpsHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo.GpsChartInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements LocationListener only so it can be passed to requestLocationUpdates; its location
 * callbacks are empty, and the pass or fail decision rests on GNSS satellite status and history.
 */
public class GPSDetection extends AbstractDetection implements LocationListener {
    /**
     * GPS detection duration for MMI
     */
    public static final int DETECTION_DURATION_SEC_MMI = 60;
    private static final String TAG = "GPSDetection";
    private static final String IGNORE_STATE = "2";
    /**
     * Converts the second-based durations below into the milliseconds that sendMessageDelayed
     * expects; for example, 5 * 1000 = 5000 ms for a local test.
     */
    private static final int SECOND_MILLI_SECOND_SWITCH = 1000;
    /**
     * Timeout for a local run that is neither an MMI nor a remote run; such a run normally ends
     * sooner, on the first satellite status update.
     */
    private static final int DETECTION_DURATION_SEC = 5;
    /**
     * Timeout used when mDetectFlag is 1, giving 30000 ms for the satellites to reach the count
     * thresholds.
     */
    private static final int DETECTION_DURATION_SEC_REMOTE = 30;
    private static final int MAX_LOOP_TIME = 10;
    /**
     * Returned by TimeComparator whenever either argument is null or is not a GpsChartInfo.
     */
    private static final int LESS_THAN = -1;
    private static final int EMUI_VERSION_P = 9;
    /**
     * Message codes handled by GPSDetectionHandler; MSG_FINISH_SV_SEARCHING is the delayed
     * timeout, and setTestOver removes it.
     */
    private static final int MSG_INIT_GPS_DETECTION = 101;
    private static final int MSG_START_GPS_DETECTION = 102;
    private static final int MSG_STOP_GPS_DETECTION = 103;
    private static final int MSG_FINISH_SV_SEARCHING = 104;
    // good rate threshold
    private static final double GOOD_RAT_THRESHOLD = 0.2;

    // bad rate threshold, for out door
    private static final double BAD_RAT_THRESHOLD = 0.8;
    /**
     * getSatelliteStatus needs strictly more than this many satellites at or above GOOD_SV_CN0, so
     * at least 3.
     */
    private static final int OUTDOOR_GOOD_SV_CNT_THRESHOLD = 2;
    /**
     * Strictly more than this many satellites at or above NORMAL_SV_CN0 are needed, so at least 7;
     * a good satellite also counts as a normal one.
     */
    private static final int OUTDOOR_NORMAL_SV_CNT_THRESHOLD = 6;
    private static final int VALID_POS_CNT_THRESHOLD = 10;
    /**
     * Either the use-valid count or the navigation-valid count from history must reach this value
     * before the rate thresholds are applied.
     */
    private static final int VALID_NAV_CNT_THRESHOLD = 10;

    // bad rate threshold, for in car
    private static final double BAD_INCAR_RAT_THRESHOLD = 0.8;

    // init error count threshold
    private static final int INIT_ERR_CNT_THRESHOLD = 10;

    // 30 days
    private static final int MONITOR_DAYS = 30;

    // real time test
    private static final double GOOD_SV_CN0 = 35.0;
    /**
     * Signal strength in dB-Hz; getSatelliteStatus counts satellites at or above it, and
     * doCurrentCheck uses its integer part in a chart label.
     */
    private static final double NORMAL_SV_CN0 = 28.0;

    // error days
    private static final int ERROR_DAYS = 3;

    /**
     * Used in the init message to test for the GPS hardware feature.
     */
    private PackageManager mPM = null;
    /**
     * Set only by the init message; while it is false, start does nothing, and openGPS and
     * closeGPS both return false.
     */
    private boolean mHasGPSSystemFeature = false;

    /**
     * if the gps can be open
     */
    private boolean mTestGPSOpenResult = false;
    /**
     * Location setting read in the init message and written back in handleStopGPSDetection.
     */
    private boolean mOriginalState;

    /**
     * If the gps data normal
     */
    private boolean mTestGPSNFFResult = false;

    /**
     * If the gps can support
     */
    private boolean mTestGPSRealTimeResult = false;

    /**
     * overall GPS test result
     */
    private boolean mTestGPSResult;
    /**
     * Used to register the GNSS callback and location updates; setTestOver and stopGpsTest remove
     * them again.
     */
    private LocationManager mLocationManager = null;
    /**
     * Makes stopGpsTest do its work once, even if both a satellite update and the timeout reach
     * it.
     */
    private boolean hasStopped = false;

    // listen GNSS
    private GnssStatusListener mGnssListener;
    /**
     * When true, setTestOver and handleStopGPSDetection switch location off through closeGPS.
     */
    private boolean mOriginGPSOpened = false;
    /**
     * Moves to open success or open failure as callbacks, open errors and the timeout are handled.
     */
    private GPSStatus mGPSStatus = GPSStatus.NOT_FOUND;
    /**
     * Filled only for MMI requests, by LocationManagerEx.gnssDetect; getGPSRepairIds hands out a
     * copy.
     */
    private ArrayList<String> mRepairIds = new ArrayList<>();
    /**
     * Taken from the init message; it selects the 60-second timeout, the satellite-count path and
     * the way getGPSTestResult scores the run.
     */
    private boolean mReqFromMMI = false;

    /**
     * normal sv count
     */
    private int mNormalSvCount;

    /**
     * good sv count
     */
    private int mGoodSvCount;

    /**
     * get history result
     */
    private int mHistoryResult = -1;

    /**
     * GPSDetectionHandler
     */
    private GPSDetectionHandler mHandler = null;
    /**
     * Set by startTestGPS and given the overall result in setTestOver.
     */
    private TaskListenerInterface mListener;
    /**
     * Looper of the thread that built this object, taken from Looper.myLooper(); a non-MMI stop
     * quits it, and it is null if that thread had no looper.
     */
    private Looper mLooper;
    /**
     * Private thread whose looper runs GPSDetectionHandler, so all message work happens off the
     * caller's thread and in posting order.
     */
    private HandlerThread mHandlerThread;

    /**
     * GPSDetection Constructor
     * @param context context
     */
    public GPSDetection(Context context, int detectFlag) {
        super(context, detectFlag);

        // A null value is only logged here; the init message later calls hasSystemFeature on it.
        mPM = mContext.getPackageManager();
        if (mPM == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
        }
        mLocationManager = Utils.safeTypeConvert(mContext.getSystemService(Context.LOCATION_SERVICE),
                LocationManager.class).orElse(null);
        if (mLocationManager == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_GPS_MANAGER_NULL");
        }
        mLooper = Looper.myLooper();
        // Started here so the handler can be built on its looper straight away.
        mHandlerThread = new HandlerThread("LocationThread");
        mHandlerThread.start();
        mHandler = new GPSDetectionHandler(mHandlerThread.getLooper());
    }

    /**
     * initialize GPS test and save the result
     * @param isReqFromMMI if req from mmi
     */
    public void initTestGPS(final boolean isReqFromMMI) {
        if (mHandler == null) {
            Log.e(TAG, "startTestGPS mHandler == null!");
            return;
        }
        // The mode flag travels as the message object and is read back only if it is a Boolean.
        Message message = mHandler.obtainMessage(MSG_INIT_GPS_DETECTION, isReqFromMMI);
        mHandler.sendMessage(message);
    }

    /**
     * startTestGPS
     * @param taskInterface taskInterface
     */
    public void startTestGPS(TaskListenerInterface taskInterface) {
        // Stored before the post, so the listener is already set when the start message runs on
        // the handler thread.
        mListener = taskInterface;
        if (mHandler == null) {
            Log.e(TAG, "startTestGPS mHandler == null!");
            return;
        }
        Message message = mHandler.obtainMessage(MSG_START_GPS_DETECTION);
        mHandler.sendMessage(message);
    }

    /**
     * get satellite
     * @return satellite
     */
    public boolean getSatellite() {
        return mTestGPSRealTimeResult;
    }

    /**
     * get TestGPSNFFResult
     * @return TestGPSNFFResult
     */
    public boolean getTestGPSNFFResult() {
        return mTestGPSNFFResult;
    }

    /**
     * Each satellite update counts as proof that GPS opened. For MMI or remote runs, an update
     * whose counts pass the thresholds records real-time success and ends the test; updates that
     * fall short leave the test running until a later update or the timeout. Any other run ends on
     * its first update through stopGpsTest, which relies on history.
     */
    public class GnssStatusListener extends GnssStatus.Callback {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            mGPSStatus = GPSStatus.OPEN_SUCC;
            mTestGPSOpenResult = true;
            // detect flag 1 is the remote detection
            if (mReqFromMMI || mDetectFlag == 1) {
                if (getSatelliteStatus(status)) {
                    mTestGPSRealTimeResult = true;
                    setTestOver(true);
                }
            } else {
                stopGpsTest();
            }
        }

        @Override
        public void onStarted() {}

        @Override
        public void onStopped() {}

        @Override
        public void onFirstFix(int ttffMillis) {}
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Runs on the handler thread. An open failure or a missing permission sets open failure, calls
     * setTestOver and returns before any callback is registered. On success it registers both
     * callbacks, queues the timeout and, unless this is a final test or a remote run, scores
     * history now; remote runs may score history later in stopGpsTest.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startTest() {
        if (mReqFromMMI) {
            // get gps repair ids
            mRepairIds = LocationManagerEx.gnssDetect(null);
        }

        // openGPS
        boolean isOpen = openGPS();
        if (!isOpen) {
            mGPSStatus = GPSStatus.OPEN_FAIL;
            mTestGPSOpenResult = false;
            setTestOver(true);
            return;
        }

        // Fails only when neither fine nor coarse location is granted; either one is enough to go
        // on.
        if (CommonUtils.getSdkVersion() >= Build.VERSION_CODES.M &&
                mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "not has permission ACCESS_FINE_LOCATION");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("gps", -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "gps", "831001014",
                    "531001014", 3);
            mGPSStatus = GPSStatus.OPEN_FAIL;
            mTestGPSOpenResult = false;
            // set test result
            setTestOver(true);
            return;
        }

        mTestGPSOpenResult = true;
        // add a listener
        mLocationManager.registerGnssStatusCallback(mGnssListener);
        // Requests updates every 1000 ms, with no minimum distance, from each provider whose name
        // contains the GPS provider name.
        final List<String> providers = mLocationManager.getAllProviders();
        if (!NullUtil.isNull(providers)) {
            for (String provider : providers) {
                if (provider.contains(LocationManager.GPS_PROVIDER)) {
                    mLocationManager.requestLocationUpdates(provider, 1000, 0, this);
                }
            }
        }

        handlerSendMessage();
        if (DetectHelper.isFinalTest()) {
            return;
        }

        // if this detect is real time, no need to check history.
        if (mDetectFlag == 1) {
            return;
        }

        doHistoryCheck();
    }

    /**
     * Schedules the delayed MSG_FINISH_SV_SEARCHING: 60 * 1000 = 60000 ms for MMI, 30000 ms for
     * remote, otherwise 5000 ms. MMI is checked first, so an MMI request with flag 1 still gets 60
     * s.
     */
    private void handlerSendMessage() {
        // check if timeout
        Message timeoutMsg = mHandler.obtainMessage(MSG_FINISH_SV_SEARCHING);
        if (mReqFromMMI) {
            mHandler.sendMessageDelayed(timeoutMsg, (DETECTION_DURATION_SEC_MMI * SECOND_MILLI_SECOND_SWITCH));
        } else if (mDetectFlag == 1) {
            mHandler.sendMessageDelayed(timeoutMsg, (DETECTION_DURATION_SEC_REMOTE * SECOND_MILLI_SECOND_SWITCH));
        } else {
            mHandler.sendMessageDelayed(timeoutMsg, (DETECTION_DURATION_SEC * SECOND_MILLI_SECOND_SWITCH));
        }
    }

    /**
     * Stores the history score in mHistoryResult; stopGpsTest writes it as the item result and
     * turns it into mTestGPSNFFResult. The advice from isNotify is added on top of whatever the
     * history scoring already saved.
     */
    private void doHistoryCheck() {
        // check if need to add advice
        mHistoryResult = doHiviewHistory();
        if (isNotify()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "gps", "831001024",
                    "531001024", 3);
        }
        // A remote run maps the unset -1 to -3, and stopGpsTest treats -3 as a history that does
        // not pass.
        if (mDetectFlag == 1 && mHistoryResult == -1) {
            mHistoryResult = -3;
        }
        Log.d(TAG, "historyResult :" + mHistoryResult);
    }


    /**
     * finishTestGPS
     * @param context Context
     */
    public void finishTestGPS(final Context context) {
        if (mHandler == null) {
            Log.e(TAG, "finishTestGPS mHandler == null!");
            return;
        }
        // The stop work runs later on the handler thread, after any messages already queued, such
        // as a pending start.
        Message message = mHandler.obtainMessage(MSG_STOP_GPS_DETECTION);
        mHandler.sendMessage(message);
    }

    /**
     * openGPS
     * @return true or false
     */
    private boolean openGPS() {
        Log.i(TAG, "start to open GPS");
        boolean ret = true;
        if (!mHasGPSSystemFeature) {
            Log.i(TAG, "there is no GPS");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("gps", -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                    "833001004", 3);
            return false;
        }
        try {
            SystemOriginalState.setGpsState(mContext, true);
        } catch (Exception e) {
            ret = false;
            Log.i(TAG, "GPS SETTING OPEN FAIL");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("gps", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001006",
                    "531001006",
                    1);
        }
        return ret;
    }

    /**
     * close gps
     * @param context Context
     * @return false
     */
    private boolean closeGPS(final Context context) {
        Log.i(TAG, "start to close GPS");
        // Check if device has gps or gps isn't enabled.
        if (!mHasGPSSystemFeature) {
            Log.i(TAG, "This device has no GPS systemFeature");
            return false;
        }
        SystemOriginalState.setGpsState(mContext, false);
        return false;
    }

    /**
     * A final test passes on open success alone. Otherwise a failed open fails; MMI runs pass only
     * on real-time satellite success, and other runs pass only on the history-based
     * mTestGPSNFFResult. Example: an MMI run that opened but never met the thresholds gives open
     * true, real-time false, so the result is false.
     */
    private boolean getGPSTestResult() {
        Log.i(TAG, "The mTestGPSOpenResult: " + mTestGPSOpenResult + ", mTestGPSNFFResult: " + mTestGPSNFFResult
                + ", mTestGPSRealTimeResult: " + mTestGPSRealTimeResult
                + ", isFinalTest: " + DetectHelper.isFinalTest());
        if (DetectHelper.isFinalTest()) {
            return mTestGPSOpenResult;
        }

        if (!mTestGPSOpenResult) {
            mTestGPSResult = false;
        } else if (mTestGPSRealTimeResult && mReqFromMMI) {
            mTestGPSResult = true;
        } else if (!mTestGPSRealTimeResult && mReqFromMMI) {
            mTestGPSResult = false;
        } else if (mTestGPSNFFResult && !mReqFromMMI) {
            mTestGPSResult = true;
        } else {
            mTestGPSResult = false;
        }

        return mTestGPSResult;
    }

    /**
     * get gps repair ids
     * @return mRepairIds
     */
    public ArrayList<String> getGPSRepairIds() {
        Log.d(TAG, "The mRepairIds " + this.mRepairIds);
        // Returns a shallow clone, so callers cannot add or remove entries in the stored list.
        return (ArrayList<String>) mRepairIds.clone();
    }

    /**
     * Final step shared by the success, failure, timeout and stop paths. It optionally reports to
     * the listener and records a pass when live counting succeeded. It then unregisters both
     * callbacks and cancels the pending timeout, so the timeout does not run the end logic a
     * second time.
     */
    private void setTestOver(boolean isNotifyUi) {
        if (isNotifyUi) {
            // The result is computed at this point, so the mode and result flags must be final
            // before this call.
            mListener.onTestComplete(getGPSTestResult());
        }
        if (mTestGPSRealTimeResult) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("gps", 0);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                    "831001011",
                    0);
        }
        // remove this listener
        mLocationManager.unregisterGnssStatusCallback(mGnssListener);
        mLocationManager.removeUpdates(this);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_FINISH_SV_SEARCHING);
        }

        if (mOriginGPSOpened) {
            closeGPS(mContext);
        }
    }

    /**
     * Scores the run once. Remote runs first try the live satellite counts and fall back to
     * history only if those fall short. The item result is the history score, or 0 in a final
     * test. mTestGPSNFFResult passes only for a history score other than -1, -3 and 1, for example
     * 0.
     */
    private void stopGpsTest() {
        // stop gps list
        if (!hasStopped) {
            mLocationManager.removeUpdates(this);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                    "831001009", 0);
            if (mDetectFlag == 1) {
                if (!doCurrentCheck()) {
                    Log.w(TAG, "doCurrentCheck is false , so to check history");
                    doHistoryCheck();
                }
            }

            if (!DetectHelper.isFinalTest()) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps",
                        mHistoryResult);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps",
                        0);
            }

            hasStopped = true;
            mGPSStatus = GPSStatus.OPEN_SUCC;
            mTestGPSOpenResult = true;
            // Example: a local run whose history gave -3 stores false here, and getGPSTestResult
            // then fails that non-MMI run.
            mTestGPSNFFResult = !(mHistoryResult == -1
                    || mHistoryResult == -3
                    || mHistoryResult == 1);
            setTestOver(true);
        }
    }

    /**
     * get history data
     * @return history result
     */
    private int doJsonHistory() {
        GpsJsonInfo gpsInfo = new GpsJsonInfo();
        HistoryProvide.setGpsJsonInfo(mContext, gpsInfo);
        if (NullUtil.isNull(gpsInfo)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001016",
                    "531001016",
                    3);
            return 0;
        } else {
            saveGpsChartInfo(gpsInfo.getChartInfoList());
        }
        int validTimes = gpsInfo.getUseTotalTimes();
        int validDays = gpsInfo.getUseTotalDays();
        int maxCn0 = gpsInfo.getMaxCn0();

        if (validTimes <= 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001016",
                    "531001016",
                    3);
            return 0;
        }
        // With few uses, a low peak only adds advice and then falls through to the final return 0.
        if (validTimes < 50) {
            if (maxCn0 < 30) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        "831001017",
                        "531001017", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                        "831001010",
                        0);
                return 0;
            }
        } else if (validDays < MONITOR_DAYS / 3) {
            if (maxCn0 < 30) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        "831001018",
                        "531001018", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                        "831001010",
                        0);
                return 0;
            }
        } else {
            if (maxCn0 < 30) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        "831001012",
                        "531001012", 1);
                return -3;
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                        "831001011",
                        0);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Fills gpsInfo from history using MONITOR_DAYS and ERROR_DAYS. When the info reports no
     * max-CN0 value it falls back to doJsonHistory; otherwise it charts the data and scores it
     * with getGpsResult.
     */
    private int doHiviewHistory() {
        GpsHiViewInfo gpsInfo = new GpsHiViewInfo();
        HistoryProvide.setGpsHiviewInfo(mContext, MONITOR_DAYS, ERROR_DAYS, gpsInfo);
        if (NullUtil.isNull(gpsInfo)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001016",
                    "531001016",
                    3);
            Log.d(TAG, "doHiviewHistory GPS_NOT_USED");
            return 0;
        } else {
            if (!gpsInfo.isMaxCn0()) {
                return doJsonHistory();
            } else {
                saveGpsChartInfo(gpsInfo.getChartInfoList());
                return getGpsResult(gpsInfo);
            }
        }
    }

    /**
     * Picks advice IDs from the history rates. Only one branch sets result -3: enough navigations,
     * a good rate at or below 0.2, a bad rate above 0.8 and an in-car bad rate at or below 0.8.
     * Example: 15 valid navigations with good 0.1, bad 0.9 and in-car 0.5 gives -3. More than 10
     * init errors give a separate -3, which the overload combines.
     */
    private int getGpsResult(GpsHiViewInfo gpsInfo) {
        int initErr = gpsInfo.getInitErrorCount();
        int validTimes = gpsInfo.getUseTotalTimes();
        int validNavCnt = gpsInfo.getUseValidTimes();
        int navValidCnt = gpsInfo.getNavValidTimes();
        double goodRat = gpsInfo.getGoodTimesRate();
        double badRat = gpsInfo.getBadTimesRate();
        double badInCarRat = gpsInfo.getInCarBadTimesRate();

        String resultTitle;
        String resultContent = "";
        int result = 0;
        int initResult = 0;
        if (initErr > INIT_ERR_CNT_THRESHOLD) {
            initResult = -3;
        }
        // No use at all is checked first, so the navigation and rate thresholds are skipped for a
        // receiver with no history of use.
        if (validTimes <= 0) {
            resultTitle = "831001016";
            resultContent = "531001016";
        } else if (validNavCnt >= VALID_NAV_CNT_THRESHOLD || navValidCnt >= VALID_NAV_CNT_THRESHOLD) {
            if (goodRat > GOOD_RAT_THRESHOLD) {
                resultTitle = "831001019";
            } else if (badRat <= BAD_RAT_THRESHOLD) {
                resultTitle = "831001020";
            } else if (badInCarRat > BAD_INCAR_RAT_THRESHOLD) {
                resultTitle = "831001021";
                resultContent = "531001021";
            } else {
                result = -3;
                resultTitle = "831001012";
                resultContent = "531001012";
            }
        } else {
            resultTitle = "831001017";
            resultContent = "531001017";
        }
        return getGpsResult(result, initResult, resultTitle, resultContent);
    }

    /**
     * An init-error -3 wins only when the rate result is not already -3, and it then replaces the
     * chosen advice. Otherwise the chosen advice is saved with a last argument of 2 for -3 and 0
     * for a pass. When both are -3, a single advice item is saved.
     */
    private int getGpsResult(int result, int initErr, String resultTitle, String resultContent) {
        if (result != -3 && initErr == -3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001013",
                    "531001013", 2);
            return initErr;
        } else {
            if (result == -3) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        resultTitle, resultContent, 2);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        resultTitle, resultContent, 0);
            }
            return result;
        }
    }

    /**
     * Called only in remote runs, on the latest live counts. It needs open success and the same
     * minimum of 7 normal and 3 good satellites. On success it charts both counts and records a
     * fault ID; otherwise it adds advice and returns false, so stopGpsTest falls back to history.
     */
    private boolean doCurrentCheck() {
        if (!mTestGPSOpenResult) {
            return false;
        } else if (mNormalSvCount > OUTDOOR_NORMAL_SV_CNT_THRESHOLD
                && mGoodSvCount > OUTDOOR_GOOD_SV_CNT_THRESHOLD) {
            GpsChartInfo chartInfo = new GpsChartInfo();
            // The count of satellites at or above 28 dB-Hz is labelled "CN0/28", and the count at
            // or above 35 dB-Hz is labelled "CN0/35".
            chartInfo.setMaxCn0(mNormalSvCount);
            chartInfo.setDate("CN0/" + (int)NORMAL_SV_CN0);
            GpsChartInfo chartInfo1 = new GpsChartInfo();
            chartInfo1.setMaxCn0(mGoodSvCount);
            chartInfo1.setDate("CN0/" + (int)GOOD_SV_CN0);
            List<GpsChartInfo> chartInfoList = new ArrayList<>();
            chartInfoList.add(chartInfo);
            chartInfoList.add(chartInfo1);
            DdtChartOther xlsInfo = new DdtChartOther("ItemParent");
            xlsInfo.setCommonData("",
                    mContext.getString(R.string.gps_title_rt_test),
                    mContext.getString(R.string.gps_rt_xtitle),
                    mContext.getString(R.string.gps_signal_intensity_count), "");
            DdtChartOther.ChartItem childItem = new DdtChartOther.ChartItem();
            childItem.setData("legend", mContext.getString(R.string.gps_signal_intensity))
                    .setData("type", "line_chart")
                    .setData("tips", "true");
            // Draws the reference line at 30 on the live-count chart, as the history chart also
            // does.
            xlsInfo.addStandLine("30", mContext.getString(R.string.comm_signal_reference_line), "1");
            addChart(chartInfoList, xlsInfo, childItem);

            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                    "831001011", 0);
            return true;
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001023",
                    "531001023",
                    3);
        }
        return false;
    }

    /**
     * Sorts a copy newest first with TimeComparator and writes the order back into the passed
     * list, so the caller's list is reordered too; null input charts nothing.
     */
    private void saveGpsChartInfo(List<GpsChartInfo> chartInfos) {
        if (NullUtil.isNull(chartInfos)) {
            return;
        }
        List<GpsChartInfo> sortInfoLists = new ArrayList<GpsChartInfo>();
        sortInfoLists.addAll(chartInfos);
        Collections.sort(sortInfoLists, new TimeComparator());
        chartInfos.clear();
        chartInfos.addAll(sortInfoLists);
        DdtChartOther xlsInfo = new DdtChartOther("ItemParent");
        xlsInfo.setCommonData("", mContext.getString(R.string.gps_title),
                mContext.getString(R.string.gps_xtitle),
                mContext.getString(R.string.gps_signal_intensity), "");
        DdtChartOther.ChartItem childItem = new DdtChartOther.ChartItem();
        childItem.setData("legend", mContext.getString(R.string.gps_signal_intensity))
                .setData("type", "bar_chart")
                .setData("tips", "true");
        xlsInfo.addStandLine("30", mContext.getString(R.string.comm_signal_reference_line), "1");
        addChart(sortInfoLists, xlsInfo, childItem);
    }

    /**
     * sort list by month & day
     */
    static class TimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 == null || o2 == null) {
                return LESS_THAN;
            }
            GpsChartInfo infox = o1 instanceof GpsChartInfo ? (GpsChartInfo) o1 : null;
            GpsChartInfo infoy = o2 instanceof GpsChartInfo ? (GpsChartInfo) o2 : null;
            if (infox != null && infoy != null) {
                // sort by time, descending
                if (infox.getMonth() == infoy.getMonth()) {
                    return (new Double(infoy.getDay())).compareTo(new Double(infox.getDay()));
                } else {
                    return (new Double(infoy.getMonth())).compareTo(new Double(infox.getMonth()));
                }
            }
            return LESS_THAN;
        }
    }

    /**
     * Walks from index count - 1 down to 0. The x position count - i puts the last charted entry
     * at 1 and index 0 at count, while item data uses i + 1. Example: 12 sorted entries give count
     * 10, and indices 9 down to 0 get positions 1 to 10. Entries with a null object or null date
     * are skipped, and the chart is saved only when childItem reports data.
     */
    private void addChart(List<GpsChartInfo> chartInfos, DdtChartOther xlsInfo, DdtChartOther.ChartItem childItem) {
        // at most the first 10 entries are charted
        int count = 10;
        if (chartInfos.size() < 10) {
            count = chartInfos.size();
        }
        int seq = count - 1;
        for (int i = seq; i >= 0; i--) {
            GpsChartInfo chartX = chartInfos.get(i);
            if (NullUtil.isNull(chartX)) {
                continue;
            }
            String date = chartX.getDate();
            if (NullUtil.isNull(date)) {
                continue;
            }
            xlsInfo.addCommonxLabel(count - i, date);
            childItem.addItemData(i + 1, date, 0, chartX.getMaxCn0() + "");
        }
        xlsInfo.addItemDataList(childItem);
        if (childItem.hasData()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart("gps", xlsInfo);
        }
    }


    /**
     * Counts each satellite at or above 28 dB-Hz as normal and at or above 35 as good, so a good
     * one is in both counts. Example: 5 at 30 and 3 at 36 give normal 8 > 6 and good 3 > 2, so
     * true. Remote runs copy the running counts into the fields on every pass; with no satellites
     * the fields keep their earlier values.
     */
    private boolean getSatelliteStatus(GnssStatus status) {
        if (status == null) {
            return false;
        }
        int goodSvCount = 0;
        int normalSvCount = 0;
        int totalGnssSvNum = status.getSatelliteCount();

        // get satellite status
        for (int svNo = 0; svNo < totalGnssSvNum; svNo++) {
            double alp = status.getCn0DbHz(svNo);
            if (alp >= NORMAL_SV_CN0) {
                normalSvCount = normalSvCount + 1;
            }
            if (alp >= GOOD_SV_CN0) {
                goodSvCount = goodSvCount + 1;
            }
            if (mDetectFlag == 1) {
                this.mNormalSvCount = normalSvCount;
                this.mGoodSvCount = goodSvCount;
            }
        }
        Log.d(TAG, "getSatelliteStatus GT20: " + normalSvCount + ", GT30: " + goodSvCount);
        return normalSvCount > OUTDOOR_NORMAL_SV_CNT_THRESHOLD
                && goodSvCount > OUTDOOR_GOOD_SV_CNT_THRESHOLD;
    }

    /**
     * Queries a content provider for rows whose faultname matches the ID, and returns true once a
     * row has UserAdvice equal to IGNORE_STATE. A missing or empty cursor or an SQLException gives
     * false, and the cursor is closed in every case.
     */
    private boolean isNotify() {
        String uriStr = "content://com.hihonor.phoneservice.smart_provider/hicarestate/"
                + "831001024";
        String selection = "faultname" + "=?";
        Uri uri = Uri.parse(uriStr);
        Cursor cursor = null;
        boolean notify = false;
        try {
            cursor = new DbHelper(mContext).query(uri, null, selection,
                    new String[] {"831001024"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String faultId = cursor.getString(cursor.getColumnIndex("faultname"));
                    if (faultId != null && "831001024".equals(faultId)
                            && IGNORE_STATE.equals(cursor.getString(cursor.getColumnIndex("UserAdvice")))) {
                        notify = true;
                        break;
                    }
                }
            } else {
                Log.e(TAG, "cursor null, can not get notify state");
            }
        } catch (SQLException e) {
            Log.e(TAG, "sql exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notify;
    }

    /**
     * Returns without starting when the GPS feature is missing or the SDK is below M.
     */
    private void handleStartGPSDetection() {
        // check has GPS
        if (!mHasGPSSystemFeature) {
            Log.e(TAG, "This device has no GPS systemFeature.");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startTest();
        }
    }

    /**
     * MMI runs clean up through setTestOver(false), which unregisters the callbacks without
     * notifying the listener; other runs quit the constructing thread's looper instead. Both paths
     * then write back the location setting recorded at init.
     */
    private void handleStopGPSDetection() {
        if (mOriginGPSOpened) {
            closeGPS(mContext);
        }
        if (mReqFromMMI) {
            setTestOver(false);
        } else {
            try {
                if (mLooper != null) {
                    mLooper.quit();
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            }
        }

        Log.i(TAG, "restore original GPS state:" + mOriginalState);
        SystemOriginalState.setGpsState(mContext, mOriginalState);
    }

    /**
     * Runs when the timeout fires. startTest sets mTestGPSOpenResult before registering, so a run
     * that opened normally ends through stopGpsTest; the failure branch covers the case where the
     * flag is still false.
     */
    private void handleFinishSvSearching() {
        if (mTestGPSOpenResult) {
            Log.i(TAG, "Timely Detectting!");
            stopGpsTest();
        } else {
            Log.i(TAG, "OPEN FAIL!");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("gps", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001006",
                    "531001006",
                    1);
            mGPSStatus = GPSStatus.OPEN_FAIL;
            mTestGPSOpenResult = false;
            setTestOver(true);
        }
    }

    /**
     * GPS REPAIRIDS
     */
    public static class GPSREPARIEIDS {
        public static final String REPAIR_SETTING_GPS_SWITCH_ON = "REPAIR_SETTING_GPS_SWITCH_ON";
        public static final String REPAIR_SETTING_GPS_MODE_SWITCH_VALUE1 =
                "REPAIR_SETTING_GPS_MODE_SWITCH_VALUE1";
        public static final String REPAIR_SETTING_WLAN_SCAN_SWITCH_ON =
                "REPAIR_SETTING_WLAN_SCAN_SWITCH_ON";
    }

    /**
     * Status values written to mGPSStatus as the test moves through open success or failure.
     */
    private enum GPSStatus {
        /**
         * result status not found
         */
        NOT_FOUND,

        /**
         * result status open fail
         */
        OPEN_FAIL,

        /**
         * result status open success
         */
        OPEN_SUCC,

        /**
         * result status analysis fail
         */
        ANALYSIS_FAIL,

        /**
         * result status analysis success
         */
        ANALYSIS_SUCC;
    }

    /**
     * Runs all posted work on the private thread in arrival order, so init, start, timeout and
     * stop never overlap.
     */
    private class GPSDetectionHandler extends Handler {
        GPSDetectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_GPS_DETECTION:
                    Log.i(TAG, "init to Test GPS");
                    // Init fills in the feature flag, the satellite callback, the saved location
                    // setting and the mode, and start relies on all of them.
                    if (mPM.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                        mHasGPSSystemFeature = true;
                    }
                    mGnssListener = new GnssStatusListener();
                    mOriginalState = SystemOriginalState.getGpsState(mContext);
                    // A non-Boolean object leaves mReqFromMMI at its previous value.
                    if (msg.obj instanceof Boolean) {
                        mReqFromMMI = (boolean) msg.obj;
                    }
                    break;
                case MSG_START_GPS_DETECTION:
                    Log.i(TAG, "start to Test GPS");
                    handleStartGPSDetection();
                    break;
                case MSG_STOP_GPS_DETECTION:
                    Log.i(TAG, "stop to Test GPS");
                    handleStopGPSDetection();
                    break;
                case MSG_FINISH_SV_SEARCHING:
                    handleFinishSvSearching();
                    break;
                default:
                    Log.e(TAG, "do not support this message");
                    break;
            }
        }
    }
}
