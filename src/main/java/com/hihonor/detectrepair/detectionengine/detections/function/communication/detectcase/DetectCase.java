package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.telephony.SubscriptionManagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Base case holding the context and result set by onCreate. Subclasses override setUp, detect and
 * isRecovery. The base detect and isRecovery return false.
 */
public class DetectCase {
    private static final int COLLECTION_DEFAULT_LENGTH = 10;

    private static final int INITIAL_VALUE = -1;

    protected static final String TAG = "DetectCase";

    Context mCtx;

    DetectResult mResult;

    protected DetectCase() {
    }

    /**
     * initialize mCtx, mResult
     *
     * @param context Context
     * @param result DetectResult
     */
    public void onCreate(Context context, DetectResult result) {
        mCtx = context;
        mResult = result;
    }

    /**
     * The sub id is stored on the result's detect item. Without a result, get returns -1 and set
     * does nothing.
     */
    int getSubId() {
        if (mResult != null) {
            return mResult.getDetectItem().getSubId();
        } else {
            return INITIAL_VALUE;
        }
    }

    void setSubId(int subId) {
        if (mResult != null) {
            mResult.getDetectItem().setSubId(subId);
        }
    }

    /**
     * Returns -1 when the slot lookup is unavailable.
     */
    int getSlotIndex() {
        int slotId = INITIAL_VALUE;
        try {
            slotId = SubscriptionManagerEx.getSlotIndex(getSubId());
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            Log.e(TAG, "get slot index error.");
        }
        return slotId;
    }

    Context getContext() {
        return mCtx;
    }

    /**
     * setUp
     *
     * @param looper {@link Looper} the looper thread
     */
    public void setUp(Looper looper) {
        // Dereferences mResult without a check, so onCreate must come first. tearDown measures
        // from this start time.
        mResult.setStartTime(SystemClock.elapsedRealtime());
    }

    /**
     * tearDown
     */
    public void tearDown() {
        mResult.setSpendTime(SystemClock.elapsedRealtime() - mResult.getStartTime());
    }

    /**
     * putDetectResult
     *
     * @param key String
     * @param value boolean
     */
    public void putDetectResult(String key, boolean value) {
        if (mResult != null) {
            mResult.putDetectResult(key, value);
        }
    }

    /**
     * putRecoveryResult
     *
     * @param key String
     * @param value boolean
     */
    public void putRecoveryResult(String key, boolean value) {
        if (mResult != null) {
            mResult.putRecoveryResult(key, value);
        }
    }

    /**
     * putDetectExtra
     *
     * @param key String
     * @param value long
     */
    public void putDetectExtra(String key, long value) {
        if (mResult != null) {
            mResult.getExtras().putLong(key, value);
        }
    }

    /**
     * putDetectExtra
     *
     * @param key String
     * @param value String
     */
    public void putDetectExtra(String key, String value) {
        if (mResult != null) {
            mResult.getExtras().putString(key, value);
        }
    }

    /**
     * putDetectExtra
     *
     * @param key  String
     * @param value int
     */
    public void putDetectExtra(String key, int value) {
        if (mResult != null) {
            mResult.getExtras().putInt(key, value);
        }
    }

    /**
     * get all repairable detect items which failed to repair from bundle of DetectResult
     *
     * @return List of String
     */
    List<String> getRecoverableKey() {
        // Collects keys that failed detection, are recoverable, and have not yet recovered. A
        // boolean missing from a Bundle reads as false, so a key absent from the recovery bundle
        // counts as not recovered. Returns an empty list if either bundle is null.
        List<String> arrayList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        final Bundle dResult = mResult.getDetailResult();
        final Bundle rResult = mResult.getRecoveryResult();
        if (dResult == null || rResult == null) {
            return arrayList;
        }
        for (String key : dResult.keySet()) {
            if (!dResult.getBoolean(key) && DetectResult.isRecoverableDetectItem(key) && !rResult.getBoolean(key)) {
                arrayList.add(key);
            }
        }
        return arrayList;
    }
    /**
     * putDetectExtra
     *
     * @param key  String
     * @param value boolean
     */
    public void putDetectExtra(String key, boolean value) {
        if (mResult != null) {
            mResult.getExtras().putBoolean(key, value);
        }
    }

    /**
     * get DetectCase by DetectItem
     *
     * @param item DetectItem
     * @return DetectCase
     */
    @Nullable
    public static DetectCase get(DetectItem item) {
        // A null item or an unknown id gives a base case whose detect returns false. Id 1 gives
        // null.
        if (item == null) {
            return new DetectCase();
        }
        switch (item.getId()) {
            case 6:
                return new GsmCallDetectCase();
            case 8:
                return new LteCallDetectCase();
            case 7:
                return new DataDetectCase();
            case 4:
                return new PrefNetTypeDetectCase();
            case 5:
                return new ServiceStateDetectCase();
            case 3:
                return new SimDetectCase();
            case 2:
                return new UserSettingsCase();
            case 9:
                return new ImeiNvDetectCase();
            case 1:
                return null;
            default:
                return new DetectCase();
        }
    }

    /**
     * detect
     *
     * @return whether detect success
     */
    public boolean detect() {
        return false;
    }

    /**
     * repair
     *
     * @param looper {@link Looper} the looper thread
     * @return whether repair success
     */
    boolean isRecovery(Looper looper) {
        return false;
    }
}
