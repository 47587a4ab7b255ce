/*
 * start hands all items to DetectTaskManager; onAutoResult records only succeed or fail verdicts;
 * onAutoFinished queues every item without a verdict for a manual run. Manual items then run one
 * at a time: startManualDetection polls the queue and asks DetectTaskManager to open the item in
 * the attached activity, and the caller returns each outcome through startNextManualDetection,
 * which records it and starts the next item. When the queue is empty, finishJob closes the
 * activity and sends all results as one JSON object. Every method that touches shared state is
 * synchronized, because engine callbacks and the caller's calls may come on different threads.
 */
package com.hihonor.hwdetectrepair.support;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.huawei.detectrepair.detectionengine.CallBack;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Runs a caller's detect command: the items are first run automatically through the detection
 * engine; the items the engine could not finish on its own are then run one at a time as manual
 * detections in the activity the caller attaches. The results of all items go to the caller's
 * CallBack when the job ends.
 */
public class ExternalDetectJob extends ExternalJob {
    private static final String TAG = "ExternalDetectJob";

    private final List<String> mItems;

    private final CallBack mCallBack;

    private final int mDisplayMode;

    private final Context mContext;

    /**
     * Result of each item, by item name, in the order they arrive.
     */
    private final Map<String, String> mResults = new LinkedHashMap<>();

    /**
     * Items waiting for a manual run, in their order in mItems.
     */
    private final Queue<String> mManualItems = new LinkedList<>();

    /**
     * The item the activity is running now; while it is set, no second manual run starts.
     */
    private String mCurrentManualItem;

    /**
     * Manual runs cannot start before the automatic pass ends, because only then is the manual
     * list known.
     */
    private boolean mIsAutoFinished;

    private Activity mManagerActivity;

    public ExternalDetectJob(List<String> params, CallBack callBack, int displayMode, Context context) {
        // The list is copied, so later changes by the caller don't alter the job; null becomes an
        // empty list, which start refuses.
        mItems = params == null ? new ArrayList<>() : new ArrayList<>(params);
        mCallBack = callBack;
        mDisplayMode = displayMode;
        mContext = context;
    }

    @Override
    public boolean start() {
        if (mItems.isEmpty()) {
            return false;
        }
        Log.i(TAG, "start detect job " + getId() + " in " + mContext.getPackageName() + ": " + mItems);
        DetectTaskManager.getInstance().startDetections(mItems, new DetectionListenerInterface() {
            @Override
            public void onDetectionBegin(String faultId) {
                Log.d(TAG, "detection begin: " + faultId);
            }

            @Override
            public void onDetectionComplete(String faultId, ResultRecord result) {
                onAutoResult(faultId, result);
            }

            @Override
            public void onFinished() {
                onAutoFinished();
            }
        }, mDisplayMode);
        return true;
    }

    private synchronized void onAutoResult(String item, ResultRecord result) {
        if (isCancelled() || item == null) {
            return;
        }
        // A null result counts as undetected, and only succeed or fail verdicts are stored, so any
        // other status sends the item to the manual queue.
        int status = result == null ? ResultRecord.STAT_UNDETECT : result.getStatus();
        if (status == ResultRecord.STAT_SUCCEED || status == ResultRecord.STAT_FAILED) {
            putResult(item, status == ResultRecord.STAT_SUCCEED ? "success" : "fail");
        }
    }

    private synchronized void onAutoFinished() {
        mIsAutoFinished = true;
        // Items with no automatic verdict need the user: they wait for a manager activity.
        for (String item : mItems) {
            // The contains check keeps an item name that appears twice in mItems from being queued
            // twice.
            if (!mResults.containsKey(item) && !mManualItems.contains(item)) {
                mManualItems.add(item);
            }
        }
        if (mManualItems.isEmpty()) {
            finishJob();
        } else if (mManagerActivity != null) {
            startManualDetection();
        } else {
            Log.i(TAG, "waiting for a manager activity to run " + mManualItems);
        }
    }

    /**
     * The activity the manual detections are started from.
     *
     * @param activity activity of the caller
     */
    public synchronized void attachManagerActivity(Activity activity) {
        // Attaching starts nothing; startManualDetection must be called after it.
        mManagerActivity = activity;
    }

    /**
     * Starts the next manual detection, or ends the job when none is left.
     */
    public synchronized void startManualDetection() {
        // Returns when the job is cancelled, when the automatic pass is still running, or while an
        // item is running, so extra calls do no harm.
        if (isCancelled() || !mIsAutoFinished || mCurrentManualItem != null) {
            return;
        }
        mCurrentManualItem = mManualItems.poll();
        if (mCurrentManualItem == null) {
            finishJob();
            return;
        }
        // With no activity, or when the manager refuses the item, the result is recorded as
        // "unsupport" and the next item is tried at once; e.g. queue [a, b] with both refused
        // records a and b as unsupport, then the empty poll ends the job.
        if (mManagerActivity == null || !DetectTaskManager.getInstance().startManualDetection(
                mCurrentManualItem, mManagerActivity, mDisplayMode, getId())) {
            startNextManualDetection("unsupport");
        }
    }

    /**
     * Takes the result of the running manual detection and goes on with the next one.
     *
     * @param result result sent back by the detection screen
     */
    public synchronized void startNextManualDetection(String result) {
        // Ignored when no manual item is running, so a second result for the same item is dropped.
        if (mCurrentManualItem == null) {
            return;
        }
        putResult(mCurrentManualItem, result);
        mCurrentManualItem = null;
        startManualDetection();
    }

    private void putResult(String item, String result) {
        mResults.put(item, result);
    }

    private void finishJob() {
        // A cancelled job neither closes the activity nor reports to the caller.
        if (isCancelled()) {
            return;
        }
        if (mManagerActivity != null) {
            mManagerActivity.finish();
            mManagerActivity = null;
        }
        if (mCallBack == null) {
            return;
        }
        try {
            // The map becomes one JSON object of item name to result, e.g.
            // {"a":"success","b":"unsupport"}.
            mCallBack.onFinished(getId(), new JSONObject(mResults).toString());
        } catch (RemoteException e) {
            Log.e(TAG, "caller gone on finish");
        }
    }
}
