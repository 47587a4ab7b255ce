/*
 * saveVerifyCode stores the code in private preferences and keeps the application context;
 * executeConnectNetWork later reads the code back and asks the server connector; onServerResponse
 * parses the reply into repair ids and hands them to RepairTaskManager along with mRepairHandler.
 * The handler runs on the main thread: it notes any item whose result is ID_ERROR and, when the
 * finish message arrives, tells the callback only if an item failed. cancelTask sets a flag and
 * clears the callback and queued messages, so late replies and messages reach no one.
 * saveVerifyCode must have run in this process before executeConnectNetWork; otherwise there is no
 * context and the run fails at once.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;
import com.hihonor.remoterepair.repair.RepairTaskManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One-tap repair at the end of a remote diagnosis: asks the server again for the session of the
 * saved verify code, then runs the repair ids that session lists, through the remote repair task
 * manager, which saves and uploads their results.
 */
public class RepairUtils {
    private static final String TAG = "RepairUtils";

    private static final String PREF_NAME = "remote_repair";

    private static final String KEY_VERIFY_CODE = "verify_code";

    private static final int REMOTE_DETECT_TYPE = 1;

    private static final int MSG_REPAIR_ITEM_DONE = 17;

    private static final int MSG_REPAIR_FINISHED = 34;

    private static final String ID_ERROR = "idError";

    /**
     * volatile, so double-checked getInstance never sees a partly built instance.
     */
    private static volatile RepairUtils sInstance;

    private Context mContext;

    private FinishExecuteTaskInterface mCallback;

    /**
     * volatile because the flag is read in the server reply callback, whose thread is not fixed by
     * this class.
     */
    private volatile boolean mIsCanceled;

    /**
     * Reset at each executeConnectNetWork and set only by the handler on the main thread.
     */
    private boolean mHasFailed;

    private final Handler mRepairHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Item messages are matched by code and payload type; a code-17 message with another
            // payload falls through to the log branch.
            if (msg.what == MSG_REPAIR_ITEM_DONE && msg.obj instanceof com.hihonor.remoterepair.parsetask.RemoteRepairData) {
                String result = ((com.hihonor.remoterepair.parsetask.RemoteRepairData) msg.obj).getRepairResultStr();
                if (ID_ERROR.equals(result)) {
                    mHasFailed = true;
                }
            } else if (msg.what == MSG_REPAIR_FINISHED) {
                Log.i(TAG, "repair finished");
                // When every item succeeded no one is told; the callback reports failure only.
                if (mHasFailed) {
                    notifyFailed(mCallback);
                }
            } else {
                Log.i(TAG, "message " + msg.what);
            }
        }
    };

    private RepairUtils() {
    }

    /**
     * The single instance.
     *
     * @return RepairUtils
     */
    public static RepairUtils getInstance() {
        if (sInstance == null) {
            synchronized (RepairUtils.class) {
                if (sInstance == null) {
                    sInstance = new RepairUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the verify code of the current remote session.
     *
     * @param context context
     * @param verifyCode code the user typed or the start intent carried
     */
    public void saveVerifyCode(Context context, String verifyCode) {
        if (context == null) {
            return;
        }
        // The context kept here is the only one getVerifyCode can use.
        mContext = context.getApplicationContext();
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply writes in the background, but the in-memory preferences hold the value at once, so
        // an immediate executeConnectNetWork finds it.
        preferences.edit().putString(KEY_VERIFY_CODE, verifyCode).apply();
    }

    /**
     * Sets who is told when the repair could not be done.
     *
     * @param callback the remote screen
     */
    public void setCallback(FinishExecuteTaskInterface callback) {
        mCallback = callback;
    }

    /**
     * Asks the server for the session and starts the advised repairs; the interface is told when
     * this cannot be done.
     *
     * @param connector bound ConnectionService, may be null
     * @param finishInterface told on failure
     */
    public void executeConnectNetWork(ConnectionService.ServerConnector connector,
            FinishExecuteTaskInterface finishInterface) {
        // Clears the cancel flag and the failure mark, so a run after cancelTask or after a failed
        // run starts fresh.
        mIsCanceled = false;
        mHasFailed = false;
        mCallback = finishInterface;
        String verifyCode = getVerifyCode();
        if (connector == null || NullUtil.isNull(verifyCode)) {
            Log.e(TAG, "no server connection or no verify code");
            notifyFailed(finishInterface);
            return;
        }
        connector.isRemoteEnable(verifyCode, response -> onServerResponse(response));
    }

    /**
     * Stops telling the screen; a repair already running completes on its own.
     */
    public void cancelTask() {
        mIsCanceled = true;
        mCallback = null;
        // Drops item and finish messages already queued, so a cancelled run never reports.
        mRepairHandler.removeCallbacksAndMessages(null);
    }

    private void onServerResponse(String response) {
        if (mIsCanceled) {
            return;
        }
        String transactionId = null;
        List<RepairDiagnosisData> repairList = new ArrayList<>();
        try {
            // A null reply becomes an empty string, which throws JSONException and leads to the
            // failure path below.
            JSONObject result = new JSONObject(response == null ? "" : response);
            JSONObject data = result.optJSONObject("data");
            // e.g.
            // {"status":"succ","data":{"transactionid":"T1","field_diagnose":"[\"a\",\"b\"]"}}
            // yields transaction T1 and two repair items, because the status check ignores case.
            if ("Succ".equalsIgnoreCase(result.optString("status")) && data != null) {
                // The null fallback keeps transactionId null when the key is missing, which the
                // check below treats as failure.
                transactionId = data.optString("transactionid", null);
                // The session lists its repair ids as a JSON array held in a string.
                JSONArray repairIds = new JSONArray(data.optString("field_diagnose", "[]"));
                for (int i = 0; i < repairIds.length(); i++) {
                    repairList.add(new RepairDiagnosisData(repairIds.getString(i)));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "server answer is not json");
        }
        // Bad JSON, a non-success status, a missing transaction id and an empty id list all end
        // here in the same way.
        if (transactionId == null || repairList.isEmpty()) {
            Log.e(TAG, "no session or nothing to repair");
            notifyFailed(mCallback);
            return;
        }
        RepairTaskManager.getInstance().startDiagnosisRepair(repairList, transactionId,
                REMOTE_DETECT_TYPE, mRepairHandler);
    }

    private String getVerifyCode() {
        if (mContext == null) {
            return null;
        }
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_VERIFY_CODE, null);
    }

    private void notifyFailed(FinishExecuteTaskInterface callback) {
        // A callback passed in after cancel is still not called.
        if (!mIsCanceled && callback != null) {
            callback.finishExecute();
        }
    }
}
