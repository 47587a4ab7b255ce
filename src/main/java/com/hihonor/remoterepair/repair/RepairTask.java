/*
 * Defines the common run cycle of a remote repair. performRepair blocks a rerun while one is in
 * progress, asks the subclass's preprocessor whether the repair is supported, and runs
 * performRepairTaskResult only on "SUPPORT". It then parses and records the outcome. toAttributes
 * fills the result fields from a JSON result string. repairResultSaver turns the result into a
 * RepairResultSaver item keyed by repair id and, on success, also stores the current date in the
 * repair database. Subclasses assign mPreProcessor in their constructors and return "true",
 * "false", a plain keyword or a JSON string.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.RepairTaskPreProcessor;
import com.hihonor.remoterepair.upload.RepairResultSaver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of the remote repair tasks.
 */
public abstract class RepairTask {
    /**
     * Zero means the repair data carries no string resource id for the item name.
     */
    private static final int INIT_OF_INTEGER = 0;

    protected static final int INVALID_VALUE = -1;

    protected static final int STATE_SWITCH_ON = 1;

    protected static final int STATE_SWITCH_OFF = 0;

    protected static final String SPLIT = ",";

    protected static final String COLON = ":";

    private static final String STRING_ERRNO = "errno";

    private static final String TAG = RepairTask.class.getSimpleName();

    /**
     * Filled by toAttributes from the latest result JSON and copied into the saved RepairItem. A
     * field that a branch of toAttributes does not touch keeps its previous value.
     */
    private String mFail = "";

    private String mSucc = "";

    private String mUnsupport = "";

    private String mResult = "";

    private String mAssociatedItem = "";

    /**
     * Set only from the errno key of a result JSON, and attached to fail and unsupport records.
     */
    private String mErrNo = "";

    protected Context mContext;

    protected RemoteRepairData mData;

    /**
     * Must be assigned by each subclass constructor, because performRepair calls preProcess on it
     * unconditionally.
     */
    protected RepairTaskPreProcessor mPreProcessor;

    private String mTaskId;

    /**
     * Zero-length array used only as the monitor that guards mIsRunning.
     */
    private final byte[] mLocks = new byte[0];

    /**
     * True while performRepair is between its two synchronized blocks; a second call in that
     * window returns "false" without running.
     */
    private boolean mIsRunning;

    public RepairTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        mContext = context;
        mData = data;
        mTaskId = mData.getRepairId();
        mIsRunning = false;
    }

    /**
     * getFail
     *
     * @return String
     */
    public String getFail() {
        return mFail;
    }

    /**
     * setFail
     *
     * @param fail fail
     */
    public void setFail(String fail) {
        mFail = fail;
    }

    /**
     * getSucc
     *
     * @return String
     */
    public String getSucc() {
        return mSucc;
    }

    /**
     * setSucc
     *
     * @param succ succ
     */
    public void setSucc(String succ) {
        mSucc = succ;
    }

    /**
     * getUnsupport
     *
     * @return String
     */
    public String getUnsupport() {
        return mUnsupport;
    }

    /**
     * setUnsupport
     *
     * @param unsupport unsupport
     */
    public void setUnsupport(String unsupport) {
        mUnsupport = unsupport;
    }

    /**
     * getResult
     *
     * @return String
     */
    public String getResult() {
        return mResult;
    }

    /**
     * setResult
     *
     * @param result result
     */
    public void setResult(String result) {
        mResult = result;
    }

    /**
     * getAssociatedItem
     *
     * @return String
     */
    public String getAssociatedItem() {
        return mAssociatedItem;
    }

    /**
     * setAssociatedItem
     *
     * @param associatedItem associatedItem
     */
    public void setAssociatedItem(String associatedItem) {
        mAssociatedItem = associatedItem;
    }

    /**
     * Parses the repair result JSON into the result fields.
     */
    private void toAttributes(String result) {
        // Branches on substrings, not on parsed keys. A result containing "associatedItem" fills
        // all six fields; otherwise one containing "fail", or failing that "unsupport", sets only
        // mResult and mErrNo. Plain "true" or "false" match no branch and are only logged. The
        // bare word "unsupport" is not valid JSON, so it logs a JSONException. optString gives ""
        // for a missing key.
        JSONObject json;
        if (result == null) {
            return;
        }
        if (result.contains("associatedItem")) {
            try {
                json = new JSONObject(result);
                mFail = json.optString("fail");
                mSucc = json.optString("succ");
                mUnsupport = json.optString("unsupport");
                mResult = json.optString("result");
                mAssociatedItem = json.optString("associatedItem");
                mErrNo = json.optString(STRING_ERRNO);
            } catch (JSONException jsonException) {
                Log.e(TAG, "JSONException error");
            }
        } else if (result.contains("fail") && !result.contains(
            "associatedItem")) {
            try {
                json = new JSONObject(result);
                mResult = json.optString("result");
                mErrNo = json.optString(STRING_ERRNO);
            } catch (JSONException jsonException) {
                Log.e(TAG, "JSONException ERROR");
            }
        } else if (result.contains("unsupport") && !result.contains(
            "associatedItem")) {
            try {
                json = new JSONObject(result);
                mResult = json.optString("result");
                mErrNo = json.optString(STRING_ERRNO);
            } catch (JSONException jsonException) {
                Log.e(TAG, "JSONException ERROR");
            }
        } else {
            Log.e(TAG, "record error");
        }
    }

    /**
     * performRepair
     *
     * @return String
     */
    public String performRepair() {
        // Checking and setting mIsRunning under one lock stops two threads from both starting the
        // repair, while the repair work itself runs outside the lock.
        synchronized (mLocks) {
            if (mIsRunning) {
                Log.i(TAG, "has already been scheduled");
                return String.valueOf(false);
            }
            mIsRunning = true;
        }
        String preProcessor = mPreProcessor.preProcess();
        String result;
        // Any other preprocessor answer is used verbatim as the result, so it goes through the
        // same parsing and recording as a task's own result.
        if (preProcessor.equals("SUPPORT")) {
            result = performRepairTaskResult();
        } else {
            result = preProcessor;
        }
        toAttributes(result);
        repairResultSaver(result);
        synchronized (mLocks) {
            mIsRunning = false;
        }
        return result;
    }

    /**
     * Repair the result of saver
     *
     * @param recordDetails recordDetails
     */
    private void repairResultSaver(String recordDetails) {
        // Exact matches are checked before substring matches. So the bare "unsupport" is recorded
        // without errno, while a JSON containing "unsupport" gets mErrNo. A string containing both
        // "fail" and "unsupport" is recorded as fail because that branch comes first.
        RepairResultSaver.RepairItem item = new RepairResultSaver.RepairItem();
        item.setRepairId(mData.getRepairId());
        item.setRepair("");
        if (recordDetails != null) {
            if (String.valueOf(true).equals(recordDetails)) {
                item.setResult("succ");
                // Only a plain "true", or an associatedItem JSON whose result is "succ", updates
                // the repair date in the database.
                saveRepairDateToDb();
            } else if (String.valueOf(false).equals(recordDetails)) {
                item.setResult("fail");
            } else if ("unsupport".equals(recordDetails)) {
                item.setResult("unsupport");
            } else if ("manual".equals(recordDetails)) {
                item.setResult("manual");
            } else if (recordDetails.contains("fail")
                    && !recordDetails.contains("associatedItem")) {
                item.setResult("fail");
                item.setErrno(mErrNo);
            } else if (recordDetails.contains("unsupport") && !recordDetails
                    .contains("associatedItem")) {
                item.setResult("unsupport");
                item.setErrno(mErrNo);
            } else if (recordDetails.contains("associatedItem")) {
                // These values come from toAttributes, which performRepair ran just before on the
                // same string.
                item.setResult(mResult);
                item.setFail(mFail);
                item.setAssociatedItems(mAssociatedItem);
                item.setSucc(mSucc);
                item.setUnsupport(mUnsupport);

                if (mResult.equals("succ")) {
                    saveRepairDateToDb();
                }
                // For the contacts and MMS notification switches, the succ list is blanked in the
                // record after it has been set.
                if ((mData.getType() == RemoteRepairData.TYPE_REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH)
                        || (mData.getType() == RemoteRepairData.TYPE_REPAIR_MMS_NOTIFICATIONS_SWITCH)) {
                    item.setSucc("");
                }
            } else {
                Log.e(TAG, "recordDetails not find");
            }
        } else {
            Log.e(TAG, "recordDetails error");
        }
        RepairResultSaver.RepairResult repairResult = new RepairResultSaver.RepairResult();
        repairResult.addItem(item);

        // The item key name is resolved from a string resource only when a resource id is set.
        if (mData.getDataName() != INIT_OF_INTEGER) {
            repairResult.setItemKeyName(mContext.getResources().getString(mData.getDataName()));
        }
        RepairResultSaver.getInstance().addItem(mData.getRepairId(), repairResult);
    }

    private void saveRepairDateToDb() {
        // Updates the date when the repair id is already stored and otherwise inserts a new row; a
        // null id list also leads to an insert.
        List<String> list = RepairDbHelperUtil.getInstance().queryRepairId();
        if (list != null && list.contains(mData.getRepairId())) {
            RepairDbHelperUtil.getInstance().upDateRepairData(mData.getRepairId(),
                DateUtil.getCurrentDateString());
        } else {
            RepairDbHelperUtil.getInstance().insertRepairData(mData.getRepairId(),
                DateUtil.getCurrentDateString());
        }
    }

    /**
     * getTaskId
     *
     * @return String
     */
    public String getTaskId() {
        return this.mTaskId;
    }

    /**
     * performRepairTaskResult
     *
     * @return String
     */
    protected abstract String performRepairTaskResult();

    public RemoteRepairData getData() {
        return this.mData;
    }
}
