/*
 * Examines self-detection results for SIM faults and shows a matching modal AlertDialog. Its
 * buttons open settings or a help screen, start a repair through RepairTaskManager, or tell the
 * caller's Handler to finish. getInstance returns one shared instance and rebinds the Context and
 * Handler on each call. checkItem picks the last result whose fault ID is one of seven known SIM
 * IDs and stores it, the transaction ID and the fault ID in fields before dispatching to a show
 * method. Each show method records its kind in mType, so updateDialog can rebuild the same dialog
 * after a configuration change.
 */
package com.hihonor.hwdetectrepair.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.activity.HowToUnlockSimActivity;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;
import com.hihonor.remoterepair.repair.RepairTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detecting sim card
 */
public class CheckSimUtils {
    private static final String TAG = "CheckSimUtils";
    private static final String TASK_ID_SIM = "sim";
    /**
     * Initial capacity for the small ID and repair lists; it does not cap how many entries they
     * hold.
     */
    private static final int LIST_SIZE = 10;
    /**
     * Fault description IDs that checkItem recognises. getResult searches for exactly these seven,
     * and the SIM 1 and SIM 2 variants also decide which slot number getCommaString inserts.
     */
    private static final String REPAIR_ID_AIR_MODE = "804001001";
    private static final String REPAIR_ID_SIM_ABSENT = "804001002";
    private static final String REPAIR_ID_SIM_DISABLED = "804001004";
    private static final String REPAIR_ID_SIM_1_DISABLED = "804001018";
    private static final String REPAIR_ID_SIM_1_LOCKED = "804001020";
    private static final String REPAIR_ID_SIM_2_DISABLED = "804001024";
    private static final String REPAIR_ID_SIM_2_LOCKED = "804001026";
    /**
     * Format arguments that howToUnlockSim passes together with SIM_1 into the advice string for
     * the unlock help screen.
     */
    private static final int PASS_NUM_FOUR = 4;
    private static final int PASS_NUM_EIGHT = 8;
    private static final int SIM_1 = 1;
    /**
     * Dialog kinds stored in mType, so reCreateDialog knows which show method to call again.
     */
    private static final int TYPE_NO_SIM = 0;
    private static final int TYPE_SIM_DISABLED = 1;
    private static final int TYPE_SIM_NOT_READY = 2;
    private static final int TYPE_SIM_LOCK = 3;
    private static final int TYPE_AIR_MODE = 4;
    private static final int TYPE_AUTO_FINISH = 5;
    /**
     * Messages sent to the caller's Handler: finish comes from the no-SIM, unlock and
     * airplane-cancel buttons, and change-fragment comes from the auto-finish dialog.
     */
    private static final int MSG_NOTIFY_FINISH_ACTIVITY = 1001;
    private static final int MSG_NOTIFY_CHANGE_FRAGMENT = 1002;
    /**
     * Process-wide instance, created lazily by getInstance.
     */
    private static CheckSimUtils sCheckSimUtils;

    private static final int SIM_2 = 2;
    private static final String PIN = "PIN";
    private static final int INVALID_ID = -1;
    /**
     * The current caller's Handler; it receives the notify messages and is also handed to
     * RepairTaskManager when a repair starts.
     */
    private Handler mHandler;

    private Context mContext;

    private AlertDialog mDialog;
    /**
     * Fault ID of the selected result, set by getCurrentId. It drives the dispatch in checkItem,
     * the string format in getCommaString and the package rule in getRepairData.
     */
    private String mCurrentId;
    private String mTransactionId;
    private SelfDetectResult mSelfDetectResult;
    private int mType;


    private CheckSimUtils(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Dismisses only when a dialog exists and is on screen, so it can be called repeatedly or
     * before any dialog was built.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Closes the dialog, then drops the caller's Context and Handler. Until getInstance supplies
     * new ones, checkItem returns false at its guard.
     */
    public void onDestroy() {
        dismissDialog();
        mContext = null;
        mHandler = null;
    }

    /**
     * Synchronized lazy singleton. The first call builds the instance; later calls keep the
     * instance and its dialog state but swap in the given Context and Handler.
     */
    public static synchronized CheckSimUtils getInstance(Context context, Handler handler) {
        if (sCheckSimUtils == null) {
            sCheckSimUtils = new CheckSimUtils(context, handler);
        } else {
            sCheckSimUtils.mContext = context;
            sCheckSimUtils.mHandler = handler;
        }
        return sCheckSimUtils;
    }

    /**
     * Returns true only when the Context and Handler are set, the list has entries and no dialog
     * is showing. checkItem proceeds only on true, so a second call while a dialog is up does
     * nothing.
     */
    private boolean isResultListEmpty(List<SelfDetectResult> resultList) {
        if (mContext == null || mHandler == null || resultList.isEmpty()) {
            Log.e(TAG, "checkItem: mContext mHandler or resultList is null !");
            return false;
        } else if (mDialog != null && mDialog.isShowing()) {
            Log.i(TAG, "checkItem: mContext isShowing !");
            return false;
        }
        return true;
    }

    /**
     * For a non-null result, copies its fault ID into mCurrentId and returns false; returns true
     * only when no result was given.
     */
    private boolean getCurrentId(SelfDetectResult result) {
        if (result != null) {
            mCurrentId = result.getFaultDescriptionId();
            Log.i(TAG, "checkItem: mCurrentId : " + mCurrentId);
            return false;
        } else {
            Log.i(TAG, "checkItem: result is not match ! return true !");
            return true;
        }
    }

    /**
     * Sim detection entry to display the corresponding dialog box.
     *
     * @param resultList Results of detection.
     * @param transactionId transaction Id.
     * @return True if support sim else not.
     */
    public boolean checkItem(List<SelfDetectResult> resultList, String transactionId) {
        // The result is selected and the transaction ID stored before the guard, so both fields
        // change even when the call then returns false.
        mSelfDetectResult = getResult(resultList);
        mTransactionId = transactionId;
        if (!isResultListEmpty(resultList) || mSelfDetectResult == null) {
            Log.e(TAG, "result is null");
            return false;
        }
        // mSelfDetectResult is non-null here, so this yields false and only the default branch
        // turns it to true; every branch that shows a dialog returns false.
        boolean result = getCurrentId(mSelfDetectResult);
        switch (mCurrentId) {
            case REPAIR_ID_SIM_ABSENT:
                showNoSimDialog();
                break;
            case REPAIR_ID_SIM_1_LOCKED:
            case REPAIR_ID_SIM_2_LOCKED:
                showSimUnlockDialog();
                break;
            case REPAIR_ID_SIM_2_DISABLED:
            case REPAIR_ID_SIM_DISABLED:
            case REPAIR_ID_SIM_1_DISABLED:
                showSimDisabledDialog();
                break;
            case REPAIR_ID_AIR_MODE:
                showAirPlaneDialog();
                break;
            default :
                result = true;
                Log.i(TAG, "checkItem: check sim is ok !");
        }
        // Reached after any branch, including the default, so the stored SIM module result is
        // cleared whenever checkItem gets past its guard.
        DetectResultSaverFactory.getDetectResultSaver(0).clearModuleResult(TASK_ID_SIM);
        return result;
    }

    /**
     * Builds the list of the seven SIM fault IDs and lets comparisonId pick the matching result.
     */
    private SelfDetectResult getResult(List<SelfDetectResult> resultList) {
        List<String> targetId = new ArrayList<>(LIST_SIZE);
        targetId.add(REPAIR_ID_AIR_MODE);
        targetId.add(REPAIR_ID_SIM_ABSENT);
        targetId.add(REPAIR_ID_SIM_DISABLED);
        targetId.add(REPAIR_ID_SIM_1_DISABLED);
        targetId.add(REPAIR_ID_SIM_2_DISABLED);
        targetId.add(REPAIR_ID_SIM_1_LOCKED);
        targetId.add(REPAIR_ID_SIM_2_LOCKED);
        return comparisonId(resultList, targetId);
    }

    /**
     * Find the specified sim detection Id.
     *
     * @param receivedData Sim detection result list.
     * @param targetId The specified troubleshooting list.
     * @return Sim detection result.
     */
    private SelfDetectResult comparisonId(List<SelfDetectResult> receivedData, List<String> targetId) {
        if (receivedData == null) {
            return null;
        }
        SelfDetectResult result = null;
        // Later matches overwrite earlier ones, so the last match wins: for results with
        // REPAIR_ID_AIR_MODE then REPAIR_ID_SIM_ABSENT, the second is returned. Null comes back
        // when nothing matches.
        for (SelfDetectResult detectResult : receivedData) {
            if (targetId.contains(detectResult.getFaultDescriptionId())) {
                result = detectResult;
            }
        }
        return result;
    }

    /**
     * Parses the handle action as JSON and takes the package and activity under the AppConstant
     * keys, then launches that explicit component. It returns without launching when either value
     * is empty, and only logs when no activity matches.
     */
    private void gotoSettings(SelfDetectResult result) {
        if (result.getHandleAction() != null) {
            String handleAction = result.getHandleAction();
            Log.i(TAG, "gotoSettings: action : " + handleAction);
            Map<String, String> map = JsonUtil.parseJson(handleAction);
            String pkgName = map.get(AppConstant.KEY_PACKAGE);
            String className = map.get(AppConstant.KEY_ACTIVITY);
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(className)) {
                return;
            }
            try {
                Intent intent = new Intent();
                intent.setClassName(pkgName, className);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            }
        } else {
            Log.i(TAG, "gotoSettings: HandlerAction is null !");
        }
    }

    /**
     * Package value from the handle-action JSON, or an empty string when the result has no handle
     * action.
     */
    private String getPackageName(SelfDetectResult result) {
        return (result.getHandleAction() != null) ?
                JsonUtil.parseJson(result.getHandleAction()).get(AppConstant.KEY_PACKAGE) : "";
    }

    /**
     * Broadcasts the reboot action with fixed extras; the second argument limits delivery to
     * receivers that hold the reboot permission.
     */
    private void reBoot() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.REBOOT");
        intent.putExtra("nowait", 1);
        intent.putExtra("interval", 1);
        intent.putExtra("window", 0);
        mContext.sendBroadcast(intent, "android.permission.REBOOT");
    }

    /**
     * Message-only dialog for a missing SIM; its button tells the Handler to finish and then
     * closes the dialog.
     */
    private void showNoSimDialog() {
        // Recording the kind before building lets reCreateDialog rebuild this same dialog after a
        // configuration change.
        mType = TYPE_NO_SIM;
        if (mContext == null || mSelfDetectResult == null) {
            Log.e(TAG, "mContext or mSelfDetectResult is null");
        }
        // Closes any dialog still on screen before mDialog is replaced, so only the newest one
        // stays visible.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(mContext).setMessage(getCommaString(mSelfDetectResult))
                .setNeutralButton(R.string.self_pre_sim_check_btn_ok, (dialog, which) -> {
                    mHandler.sendEmptyMessage(MSG_NOTIFY_FINISH_ACTIVITY);
                    mDialog.dismiss();
                }).create();
        setDialogKeyListener(mDialog);
        mDialog.show();
    }

    /**
     * Dialog for a locked SIM in either slot, built from a custom layout that holds a help link
     * and the message text.
     */
    private void showSimUnlockDialog() {
        mType = TYPE_SIM_LOCK;
        if (mContext == null || mSelfDetectResult == null) {
            Log.e(TAG, "mContext or mSelfDetectResult is null");
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sim_check_link, null, false);
        TextView linkBtn = rootView.findViewById(R.id.link_btn);
        linkBtn.setText(R.string.self_pre_sim_check_btn_how);
        // The link opens the help screen without closing this dialog.
        linkBtn.setOnClickListener(v -> howToUnlockSim(mSelfDetectResult));
        ((TextView) rootView.findViewById(R.id.content_text)).setText(getCommaString(mSelfDetectResult));
        // Unlock dismisses the dialog, notifies the Handler to finish, then opens the settings
        // screen named in the handle action.
        mDialog = new AlertDialog.Builder(mContext)
                .setNeutralButton(R.string.self_pre_sim_check_btn_unlock, (dialog, which) -> {
                    mDialog.dismiss();
                    mHandler.sendEmptyMessage(MSG_NOTIFY_FINISH_ACTIVITY);
                    gotoSettings(mSelfDetectResult);
                })
                .setView(rootView).create();
        setDialogKeyListener(mDialog);
        mDialog.show();
    }

    /**
     * Opens the help activity with a formatted advice string in the PIN extra. It returns early
     * when the result's suggestion ID is null or empty.
     */
    private void howToUnlockSim(SelfDetectResult result) {
        String suggestionId = result.getSuggestionId();
        if (suggestionId == null || "".equals(suggestionId)) {
            return;
        }
        try {
            // getAdviseDes supplies a string resource whose placeholders are filled with SIM_1,
            // PASS_NUM_FOUR and PASS_NUM_EIGHT, in that order.
            String pin = mContext.getString(result.getAdviseDes(), SIM_1, PASS_NUM_FOUR, PASS_NUM_EIGHT);
            Intent intent = new Intent(mContext, HowToUnlockSimActivity.class);
            intent.putExtra(PIN, pin);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * Dialog for a disabled SIM. Its button starts the diagnosis repair for this result's repair
     * IDs under the stored transaction ID, and the dialog stays open.
     */
    private void showSimDisabledDialog() {
        mType = TYPE_SIM_DISABLED;
        if (mContext == null || mSelfDetectResult == null || mTransactionId == null) {
            Log.e(TAG, "mContext mSelfDetectResult or mTransactionId is null");
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(mContext).setMessage(getCommaString(mSelfDetectResult))
                .setNeutralButton(R.string.self_pre_sim_check_btn_restart,
                        (dialog, which) -> RepairTaskManager.getInstance().
                                startDiagnosisRepair(getRepairData(mSelfDetectResult), mTransactionId, 0, mHandler))
                .create();
        setDialogKeyListener(mDialog);
        mDialog.show();
    }

    /**
     * Dialog whose button closes it and then broadcasts the reboot request.
     */
    private void showSimNotReadyDialog() {
        mType = TYPE_SIM_NOT_READY;
        if (mContext == null || mSelfDetectResult == null) {
            Log.e(TAG, "mContext mSelfDetectResult is null");
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(mContext).setMessage(getCommaString(mSelfDetectResult))
                .setNeutralButton(R.string.self_pre_sim_check_btn_reboot, (dialog, which) -> {
                    mDialog.dismiss();
                    reBoot();
                }).create();
        setDialogKeyListener(mDialog);
        mDialog.show();
    }

    /**
     * Airplane-mode dialog with a switch image; unlike the no-SIM dialog, it returns before
     * building anything when the transaction ID is missing.
     */
    private void showAirPlaneDialog() {
        mType = TYPE_AIR_MODE;
        if (mContext == null || mSelfDetectResult == null || mTransactionId == null) {
            Log.e(TAG, "mContext mSelfDetectResult or mTransactionId is null");
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sim_check_airplane, null, false);
        ImageView switchBtn = rootView.findViewById(R.id.switch_btn);
        // Tapping the switch shows its off image, then starts the repair with the stored
        // transaction ID and Handler; the dialog stays open until cancel.
        switchBtn.setOnClickListener(v -> {
            switchBtn.setImageResource(R.drawable.btn_switch_off);
            RepairTaskManager.getInstance().startDiagnosisRepair(getRepairData(mSelfDetectResult),
                    mTransactionId, 0, mHandler);
        });
        ((TextView) rootView.findViewById(R.id.content_text)).setText(getCommaString(mSelfDetectResult));
        // Cancel notifies the Handler to finish before dismissing.
        mDialog = new AlertDialog.Builder(mContext)
                .setNeutralButton(R.string.dt_mmi_alert_dialog_cancel, (dialog, which) -> {
                    mHandler.sendEmptyMessage(MSG_NOTIFY_FINISH_ACTIVITY);
                    mDialog.dismiss();
                })
                .setView(rootView).create();
        setDialogKeyListener(mDialog);
        mDialog.show();
    }

    /**
     * Show auto finish detection dialog.
     */
    public void showAutoFinishDialog() {
        // Public entry that needs only a Context; its OK button sends the change-fragment message
        // instead of finish.
        mType = TYPE_AUTO_FINISH;
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        mDialog = new AlertDialog.Builder(mContext).setTitle(R.string.auto_finish_suggestive)
                .setMessage(R.string.auto_finish_message)
                .setNeutralButton(R.string.dt_mmi_alert_dialog_ok, (dialog, which) -> {
                    mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGE_FRAGMENT);
                    mDialog.dismiss();
                })
                .create();
        setDialogKeyListener(mDialog);
        mDialog.show();
    }

    /**
     * Returning true for the back key consumes it, so these dialogs cannot be closed with back;
     * other keys fall through to default handling.
     */
    private void setDialogKeyListener(AlertDialog alertDialog) {
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Join the fault IDs and suggestion IDs in the detection results into a string.
     *
     * @param result detection result
     * @return String
     */
    private String getCommaString(SelfDetectResult result) {
        // Returns an empty string when the result or either ID is missing, or when the fault ID
        // has no resource.
        String advice = "";
        if (result == null) {
            return advice;
        }
        if (result.getFaultDescriptionId() == null || result.getSuggestionId() == null) {
            return advice;
        }
        // FaultMap turns the IDs into string resources, with INVALID_ID meaning no mapping.
        int fault = FaultMap.getFaultRes(result.getFaultDescriptionId());
        int detectAdvice = FaultMap.getAdviceRes(result.getSuggestionId());
        if (fault == INVALID_ID) {
            return advice;
        }
        // Without an advice resource the advice stays empty but the fault text is still formatted.
        // With one, either locked ID swaps the mapped advice for the fixed lock text.
        if (detectAdvice != INVALID_ID) {
            advice = mContext.getResources().getString(detectAdvice);
            if (REPAIR_ID_SIM_1_LOCKED.equals(mCurrentId) || REPAIR_ID_SIM_2_LOCKED.equals(mCurrentId)) {
                advice = mContext.getResources().getString(R.string.self_pre_sim_check_content_lock);
            }
        }
        // Slot-specific IDs put the slot number before the advice: for REPAIR_ID_SIM_2_DISABLED
        // the fault string is formatted with 2 and the advice. The other IDs get the advice alone.
        if (REPAIR_ID_SIM_1_DISABLED.equals(mCurrentId) || REPAIR_ID_SIM_1_LOCKED.equals(mCurrentId)) {
            return String.format(mContext.getResources().getString(fault), SIM_1, advice);
        } else if (REPAIR_ID_SIM_2_DISABLED.equals(mCurrentId) || REPAIR_ID_SIM_2_LOCKED.equals(mCurrentId)) {
            return String.format(mContext.getResources().getString(fault), SIM_2, advice);
        } else {
            return String.format(mContext.getResources().getString(fault), advice);
        }
    }

    private String getStringById(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * Troubleshooting: Obtain the troubleshooting object based on the troubleshooting ID.
     */
    private List<RepairDiagnosisData> getRepairData(SelfDetectResult result) {
        // The list stays empty when the result has no repair IDs.
        List<RepairDiagnosisData> repairDataList = new ArrayList<>(LIST_SIZE);
        if (result.getRepairId() != null) {
            List<String> receivedData = result.getRepairId();
            // Creates one RepairDiagnosisData per repair ID. Each is tagged with the handle-action
            // package unless that package is empty or the current fault is airplane mode, so for
            // two IDs and a package both entries carry it.
            for (String repairId : receivedData) {
                Log.i(TAG, "getRepairData: repairID " + repairId);
                RepairDiagnosisData repairData = new RepairDiagnosisData(repairId);
                String repairPackage = getPackageName(result);
                Log.i(TAG, "getRepairData: repair package : " + repairPackage);
                if (!"".equals(repairPackage) && !REPAIR_ID_AIR_MODE.equals(mCurrentId)) {
                    List<String> repairAssociatedItems = new ArrayList<>(LIST_SIZE);
                    repairAssociatedItems.add(repairPackage);
                    repairData.setAssociatedItems(repairAssociatedItems);
                } else {
                    Log.i(TAG, "getRepairData: repair package is null !");
                }
                repairDataList.add(repairData);
            }
        } else {
            Log.i(TAG, "getRepairData: RepairID is null !");
        }
        return repairDataList;
    }

    /**
     * Update the content or size of the dialog box when the dialog box pops up and the system
     * language or font size changes
     */
    public void updateDialog() {
        // Only a dialog that is on screen is rebuilt, so new language or font settings take effect
        // in it.
        if (mDialog != null && mDialog.isShowing()) {
            reCreateDialog();
            Log.i(TAG, "configuration changed, start update dialog size.");
        }
    }

    /**
     * Recreating a Dialog Box
     */
    private void reCreateDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Rebuilds the dialog from the fields kept since checkItem (the result, current fault
            // ID and transaction ID), choosing the show method by mType.
            switch (mType) {
                case TYPE_NO_SIM:
                    showNoSimDialog();
                    break;
                case TYPE_SIM_DISABLED:
                    showSimDisabledDialog();
                    break;
                case TYPE_SIM_NOT_READY:
                    showSimNotReadyDialog();
                    break;
                case TYPE_SIM_LOCK:
                    showSimUnlockDialog();
                    break;
                case TYPE_AIR_MODE:
                    showAirPlaneDialog();
                    break;
                case TYPE_AUTO_FINISH:
                    showAutoFinishDialog();
                    break;
                default:
                    Log.e(TAG, "invalid type");
            }
        }
    }
}
