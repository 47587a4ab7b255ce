/*
 * Runs simple detections and forwards results only for requested items that have a matching
 * record. As in the quick flow, loaded records and results are broadcast under one lock to every
 * UI added by attachDetectUi. startDetections first fills mResultCache with the records found in
 * mDetectionRecords, then hands all ids to the engine's DetectTaskManager. The callback forwards a
 * completion to the UIs only if its id is in that cache, so results for ids without a record are
 * logged and dropped. There is no completion counting and no second pass.
 */
package com.hihonor.hwdetectrepair.ui.presenter;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.records.DetectionLoader;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.ui.DetectionUi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@RequiresApi(api = Build.VERSION_CODES.N)
public class SimplePresenter implements DmPresenter {
    private static final String TAG = "SimplePresenter";

    private static final int MAP_SIZE = 10;

    private static final int LIST_SIZE = 10;

    /**
     * Zero-length array used only as the monitor for every access to mUis.
     */
    private final byte[] mUiLocks = new byte[0];

    private DetectTaskManager mDetectionManager;

    private DetectionLoader mDetectionLoader;

    private List<DetectionRecord> mDetectionRecords;

    private List<DetectionUi> mUis = new ArrayList<>(LIST_SIZE);

    /**
     * Maps each requested id to its record for the current startDetections call; it is cleared at
     * each call, and its keys decide which completions reach the UIs.
     */
    private Map<String, DetectionRecord> mResultCache;

    public SimplePresenter(Context context) {
        mDetectionManager = DetectTaskManager.getInstance();
        mDetectionLoader = new DetectionLoader(this, context, false);
        mDetectionRecords = new ArrayList<>(LIST_SIZE);
        mResultCache = new HashMap<>(MAP_SIZE);
    }

    @Override
    public void loadDetectItem(String item) {
        // do nothing
    }

    @Override
    public void onLoadConfigurationComplete(List<DetectionRecord> records) {
        if (null == records) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
            return;
        }

        Log.i(TAG, "onConfiguration complete, record size : " + records.size());

        if (records.size() > 0) {
            mDetectionRecords = records;
        }

        uiOnItemsLoadComplete();
    }

    @Override
    public void attachDetectUi(DetectionUi ui) {
        synchronized (mUiLocks) {
            mUis.add(ui);
        }
    }

    @Override
    public void onDetectUiDestroyed(DetectionUi ui) {
        synchronized (mUiLocks) {
            if (mUis.contains(ui)) {
                mUis.remove(ui);
                Log.i(TAG, "detect ui has been destroyed, release reference");
            }
        }
    }

    @Override
    public void loadConfig() {
        // Loads only while nothing has been loaded; otherwise the cached records are replayed to
        // the UIs.
        if (mDetectionRecords != null && mDetectionRecords.isEmpty()) {
            mDetectionLoader.startLoadConfigurations();
        } else {
            uiOnItemsLoadComplete();
        }
    }

    @Override
    public void startDetection(String item) {
        // The cache is left unchanged here, so this item's result reaches the UIs only if its id
        // is still cached from the last startDetections call.
        mDetectionManager.startSpecificDetection(item, new DetectionCallBack());
    }

    @Override
    public void startDetections(List<String> testIds) {
        Log.i(TAG, "detection started, containing " + testIds.size() + " items");
        // Cleared first so that ids from an earlier run that are not requested again have their
        // results dropped.
        mResultCache.clear();

        for (String id : testIds) {
            // An id without a record is still passed to the manager, but its result will be logged
            // and not shown.
            DetectionRecord record = findRecord(id).orElse(null);
            if (null != record) {
                mResultCache.put(id, record);
            } else {
                Log.e(TAG, "no record of id : " + id + " is found.");
            }
        }

        mDetectionManager.startDetections(testIds, new DetectionCallBack());
    }

    @Override
    public void uploadDetectResult() {
        synchronized (mUiLocks) {
            mUis.forEach(DetectionUi::onUploadDetectionResult);
        }
    }

    class DetectionCallBack implements DetectionListenerInterface {
        @Override
        public void onDetectionBegin(@NonNull String testId) {

        }

        @Override
        public void onDetectionComplete(@NonNull String testId, @NonNull ResultRecord result) {
            Log.i(TAG, "detection " + testId + " complete for result : " + result);
            // The cache filled by startDetections is the gate for forwarding results.
            if (!mResultCache.containsKey(testId)) {
                Log.i(TAG, "cache does not contain the item : " + testId);
                return;
            }

            // Update result
            uiUpdateDetectionResult(testId, result);
        }

        @Override
        public void onFinished() {
            Log.i(TAG, "onFinished");
        }
    }

    /**
     * Linear search by record name in which the first match wins; an id with no match gives an
     * empty Optional.
     */
    private Optional<DetectionRecord> findRecord(String testDefId) {
        for (DetectionRecord record : mDetectionRecords) {
            if (record.getName().equals(testDefId)) {
                return Optional.ofNullable(record);
            }
        }

        Log.i(TAG, "no matching record was found in mDetectionRecords for item " + testDefId);
        return Optional.empty();
    }

    private void uiUpdateDetectionResult(String itemId, ResultRecord result) {
        synchronized (mUiLocks) {
            mUis.forEach((ui) -> ui.updateDetectionResult(itemId, result));
        }
    }

    private void uiOnItemsLoadComplete() {
        synchronized (mUiLocks) {
            mUis.forEach((ui) -> ui.onItemsLoadComplete(mDetectionRecords));
        }
    }
}
