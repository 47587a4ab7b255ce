/*
 * Turns a subclass's string outcome into a RepairResult. performRepair calls preprocess, and only
 * when that returns exactly "SUPPORT" does it go on to run performRepairTaskResult. The final
 * string is first parsed by toAttributes into the JSON-derived fields, then mapped by
 * fillRepairResult into one RepairItem. An outcome is either a plain token such as "true",
 * "false", "unsupport" or "manual", or a JSON object whose keys pick the branch. A successful
 * repair records the current date against the task id in the repair database, and the same
 * mRepairResult is reused, so a second run appends another item.
 */
package com.hihonor.diagnosis.pluginsdk;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.db.RepairDbHelperUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * repairTask化繁为简实现类
 *
 */
public abstract class RepairTaskImpl extends RepairTask {
    private static final String TAG = "RepairTaskImpl";
    private String mFail;
    private String mSucc;
    private String mUnsupport;
    private String mResult;
    private String mAssociatedItem;
    private String mErrNo;
    public static final String SUPPORT = "SUPPORT";
    private RepairResult mRepairResult = new RepairResult();

    /**
     * 子类任务预操作
     */
    protected abstract String preprocess();

    /**
     * 子类任务执行操作
     */
    protected abstract String performRepairTaskResult();

    @Override
    public RepairResult performRepair() {
        String evt = preprocess();
        // Any value other than "SUPPORT" from preprocess, for example "unsupport", becomes the
        // final outcome without the repair step running.
        if (evt.equals(SUPPORT)) {
            evt = performRepairTaskResult();
        }
        // toAttributes must run before fillRepairResult, because the JSON branches of
        // fillRepairResult read mResult, mErrNo and the associated-item fields that it sets.
        toAttributes(evt);
        fillRepairResult(evt);
        return mRepairResult;
    }

    /**
     * 填充结果
     */
    protected void fillRepairResult(String state) {
        // When NullUtil.isNull reports the outcome as missing, the result gets no task name,
        // status or item.
        if (NullUtil.isNull(state)) {
            return;
        }

        mRepairResult.setTaskName(mData.getDataName());
        mRepairResult.setTaskId(mTaskId);
        mRepairResult.setStatus(state);

        RepairItem repairItem = new RepairItem();
        repairItem.setRepairId(mTaskId);
        // String.valueOf(true) is "true", so only that exact token counts as a plain success and
        // triggers the database save.
        if (String.valueOf(true).equals(state)) {
            repairItem.setRepairResult("succ");
            saveRepairDateToDb();
        } else if (String.valueOf(false).equals(state)) {
            repairItem.setRepairResult("fail");
        } else if ("unsupport".equals(state)) {
            repairItem.setRepairResult("unsupport");
        } else if ("manual".equals(state)) {
            repairItem.setRepairResult("manual");
        } else if (state.contains("fail") && !state.contains("associatedItem")) {
            repairItem.setRepairResult("fail");
            repairItem.setErrorNo(mErrNo);
        } else if (state.contains("unsupport") && !state.contains("associatedItem")) {
            repairItem.setRepairResult("unsupport");
            repairItem.setErrorNo(mErrNo);
        } else if (state.contains("associatedItem")) {
            repairItem.setRepairResult(mResult);
            repairItem.setFailAssociatedItems(mFail);
            repairItem.setSuccessAssociatedItems(mSucc);
            repairItem.setUnsupportAssociatedItems(mUnsupport);
            repairItem.setAssociatedItems(mAssociatedItem);
            if (mResult.equals("succ")) {
                saveRepairDateToDb();
            }
        } else {
            Log.i(TAG, "other");
        }
        mRepairResult.getRepairItems().add(repairItem);
    }

    /**
     * Outcomes without these keywords, such as "true", "false" or "manual", end in the log-only
     * branch; the plain token "unsupport" reaches the third branch, fails to parse as JSON, and
     * leaves the fields unchanged.
     */
    private void toAttributes(String state) {
        if (state == null) {
            return;
        }
        if (state.contains("associatedItem")) {
            try {
                JSONObject jsonObj = new JSONObject(state);
                // optString gives "" for a missing key, so absent lists and errno become empty
                // strings rather than null.
                mFail = jsonObj.optString("fail");
                mSucc = jsonObj.optString("succ");
                mUnsupport = jsonObj.optString("unsupport");
                mResult = jsonObj.optString("result");
                mAssociatedItem = jsonObj.optString("associatedItem");
                mErrNo = jsonObj.optString("errno");

            } catch (JSONException e) {
                Log.e(TAG, "JSONException error");
            }
        } else if (state.contains("fail") && !state.contains("associatedItem")) {
            try {
                JSONObject jsonObj = new JSONObject(state);
                mResult = jsonObj.optString("result");
                mErrNo = jsonObj.optString("errno");

            } catch (JSONException e) {
                Log.e(TAG, "JSONException ERROR");
            }
        } else if (state.contains("unsupport") && !state.contains("associatedItem")) {
            try {
                JSONObject jsonObj = new JSONObject(state);
                mResult = jsonObj.optString("result");
                mErrNo = jsonObj.optString("errno");

            } catch (JSONException e) {
                Log.e(TAG, "JSONException ERROR");
            }
        } else {
            Log.e(TAG, "record error");
        }
    }

    private void saveRepairDateToDb() {
        // Updates the stored date when the task id is already listed and inserts a new row
        // otherwise; a null id list is treated as not present.
        ArrayList<String> arr = RepairDbHelperUtil.getInstance().queryRepairId();
        if (arr != null && arr.contains(mTaskId)) {
            RepairDbHelperUtil.getInstance().upDateRepairData(mTaskId, DateUtil
                .getCurrentDateString());
        } else {
            RepairDbHelperUtil.getInstance().insertRepairData(mTaskId, DateUtil
                .getCurrentDateString());
        }
    }
}
