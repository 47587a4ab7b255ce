/*
 * Drives one or more detection items through a state machine and reports each result back to the
 * caller. onCreate counts the items with getDetectItemList and enters READY. The first onResume
 * posts a delayed start message to StateHandler, which moves to DOING only for remote/side or
 * quick intelligent detection when isStartImmediately allows it. Subclasses report SUCCESS, FAIL
 * and other states through setState, and onStateChanged then either loops back to DOING while
 * mRemainderCount allows it, or saves results and sets the activity result before finishTestItem
 * decides whether to continue or finish. Dialog helpers lock keys and window flags, and DDT
 * launches also listen for a "finish" broadcast.
 */
package com.hihonor.diagnosis.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonbase.utils.MmiTestHelper;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Optional;

public abstract class CombineBaseActivity extends DetectBaseActivity {
    /**
     * State codes are held in mState and dispatched by onStateChanged. RECORD and PAUSE have no
     * case there, so setting them only logs "unrecognized state".
     */
    protected static final int DETECT_STATE_READY = 0;
    protected static final int DETECT_STATE_DOING = 1;
    protected static final int DETECT_STATE_SUCCESS = 2;
    protected static final int DETECT_STATE_FAIL = 3;
    protected static final int DETECT_STATE_RECORD = 4;
    protected static final int DETECT_STATE_PAUSE = 5;
    protected static final int DETECT_STATE_FORCE_FAIL = -2;
    protected static final int DETECT_STATE_UNDETECT = -1;
    protected static final int DETECT_STATE_UNCOMPLETED = 10;

    /**
     * Message "what" value handled by StateHandler. It shares the value 0 with DETECT_STATE_READY,
     * but the two are only compared in separate places.
     */
    protected static final int DETECT_START = 0;

    private static final int WINDOW_FLAG = 0x10000000;
    protected String mFaultCode = "";
    protected DetectionResult mDetectionResult = new DetectionResult();
    /**
     * Limits the delayed start message to the first onResume, so returning to the foreground does
     * not restart detection.
     */
    protected boolean mIsFirstResume = true;
    private static final int PLUGIN_ACTIVITY_RESULT_CODE = 2;

    private static final String TAG = "CombineBaseActivity";

    private StateHandler mDetectStateHandler;

    private static final int DETECT_START_DELAY_TIME = 200;
    private static final int DEFAULT_MAP_SIZE = 3;

    protected int mState;

    /**
     * Is single test item
     *
     * @return isSingleItem
     */
    protected boolean isSingleDetectItem() {
        // Outside a DDT launch this is true whatever the item count; from DDT it is true only when
        // mDetectSize is 0 or 1.
        return !isTestFromDdt() || mDetectSize <= 1;
    }

    protected void initExtra() {}

    /**
     * When a subclass returns false, neither StateHandler nor finishTestItem enters DOING, so the
     * subclass must call setState(DETECT_STATE_DOING) itself.
     */
    protected boolean isStartImmediately() {
        return true;
    }

    /**
     * When false, a SUCCESS or FAIL with items still remaining goes straight back to DOING without
     * saving or setting a result. When true, each result is saved before finishTestItem checks for
     * more items.
     */
    protected boolean isFinishImmediately() {
        return true;
    }

    @Override
    protected boolean isSupportForceFail() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView and initExtra run before getDetectItemList, so the item count may depend on
        // what they set up.
        initView();
        initExtra();
        mDetectStateHandler = new StateHandler(this);
        mDetectSize = getDetectItemList();
        // With zero items the result is recorded as undetected and the activity is asked to
        // finish.
        if (mDetectSize == 0) {
            Log.i(TAG, "init test parameter fail");
            setState(DETECT_STATE_UNDETECT);
            finish();
        }
        // Each finished item consumes one count through isNextTestItem. Example with mDetectSize
        // 3: the first result leaves 2 (continue), the second leaves 1 (continue), the third
        // leaves 0 (no next item).
        mRemainderCount = mDetectSize;
        setState(DETECT_STATE_READY);
        initDdtResultSaver();
        // The receiver is registered only for DDT launches, and onDestroy unregisters it under the
        // same condition.
        if (isTestFromDdt()) {
            registerFinishBroadcast();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirstResume) {
            mDetectStateHandler.sendEmptyMessageDelayed(DETECT_START, DETECT_START_DELAY_TIME);
            mIsFirstResume = false;
        }
    }

    /**
     * The call is synchronous and can recurse: onStateChanged may call setState again (SUCCESS to
     * DOING), so mState can change before the caller's setState returns.
     */
    protected void setState(int state) {
        mState = state;
        onStateChanged();
    }

    protected void onStateChanged() {
        Log.i(TAG, "current state is " + mState);
        switch (mState) {
            case DETECT_STATE_READY:
                mRemainderCount = mDetectSize;
                setDetectStateReady();
                break;
            case DETECT_STATE_DOING:
                setDetectStateDoing();
                break;
            case DETECT_STATE_SUCCESS:
                // isNextTestItem decrements the counter. With isFinishImmediately true, the &&
                // short-circuits and no decrement happens here, leaving finishTestItem to
                // decrement exactly once per item.
                if (!isFinishImmediately() && isNextTestItem()) {
                    setState(DETECT_STATE_DOING);
                }
                else {
                    setDetectStateSuccess();
                }
                break;
            case DETECT_STATE_FAIL:
                if (!isFinishImmediately() && isNextTestItem()) {
                    setState(DETECT_STATE_DOING);
                }
                else {
                    setDetectStateFail();
                }
                break;
            case DETECT_STATE_UNCOMPLETED:
                setDetectStateUncompleted();
                break;
            case DETECT_STATE_UNDETECT:
                setDetectStateUndetect();
                break;
            case DETECT_STATE_FORCE_FAIL:
                setDetectStateForcefail();
                break;
            // Reached for DETECT_STATE_RECORD, DETECT_STATE_PAUSE and any other value without a
            // case.
            default:
                Log.i(TAG, "unrecognized state : " + mState);
        }
    }

    private void setDetectStateReady() {
        onDetectReady();
    }

    private void setDetectStateDoing() {
        onDetectDoing();
        startDetect();
    }

    private void setDetectStateSuccess() {
        // On success the subclass hook runs before stopDetect; the fail path below calls
        // stopDetect first.
        onDetectSucc();
        stopDetect();
        saveDdtResultSaver();
        // With mDetectFlag equal to 1 only a plain RESULT_OK is set; otherwise setResultForBack
        // receives the state code.
        if (mDetectFlag != 1) {
            setResultForBack(DETECT_STATE_SUCCESS);
        }
        else {
            setResult(Activity.RESULT_OK);
        }
        finishTestItem();
    }

    private void setDetectStateFail() {
        stopDetect();
        onDetectFail();
        saveDdtResultSaver();
        if (mDetectFlag != 1) {
            setResultForBack(DETECT_STATE_FAIL);
        }
        else {
            setResult(Activity.RESULT_OK);
        }
        // After a failure the next item starts only for remote/side or quick intelligent
        // detection; in other modes the activity stays on the failed item.
        if (isRemoteOrSideDetect() || isQuickIntelligentDetection()) {
            finishTestItem();
        }
    }

    private void setDetectStateUndetect() {
        stopDetect();
        saveDdtResultSaver();
        if (mDetectFlag != 1) {
            setResultForBack(DETECT_STATE_UNDETECT);
        }
        else {
            setResult(Activity.RESULT_OK);
        }
        // Continues to the next item only for DDT launches or when mDetectFlag is 1.
        if (isTestFromDdt() || mDetectFlag == 1) {
            finishTestItem();
        }
    }

    private void setDetectStateForcefail() {
        stopDetect();
        saveDdtResultSaver();
        // The force-fail path reports DETECT_STATE_FAIL regardless of mDetectFlag.
        setResultForBack(DETECT_STATE_FAIL);
        if (isTestFromDdt() || mDetectFlag == 1) {
            finishTestItem();
        }
    }

    private void setDetectStateUncompleted() {
        stopDetect();
        saveDdtResultSaver();
        // The activity finishes at once without consulting mRemainderCount.
        setResultForBack(4);
        finish();
    }

    /**
     * The items counter is checked first. When more remain, the next item starts only if
     * isStartImmediately; when none remain, the activity finishes only for remote/side or quick
     * intelligent detection.
     */
    private void finishTestItem() {
        if (isNextTestItem()) {
            Log.i(TAG, "has next test item ");
            if (isStartImmediately()) {
                setState(DETECT_STATE_DOING);
            }
        }
        else {
            Log.i(TAG, "test item finish");
            if (isRemoteOrSideDetect() || isQuickIntelligentDetection()) {
                finish();
            }
        }
    }

    private boolean isNextTestItem() {
        Log.i(TAG, "current itemcount is " + mRemainderCount);
        // Pre-decrement has a side effect, so every call must correspond to exactly one finished
        // item, or items get skipped.
        return (--mRemainderCount) > 0;
    }

    @Override
    protected void doForceFailed() {
        // A forced failure follows the ordinary FAIL path, not DETECT_STATE_FORCE_FAIL.
        setState(DETECT_STATE_FAIL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores status bar visibility. For DDT launches it also clears the system property and
        // unregisters the receiver; the IllegalArgumentException thrown when the receiver is not
        // registered is caught and logged.
        DetectHelper.setStatusBarStatus(getApplicationContext(), View.SYSTEM_UI_FLAG_VISIBLE);
        if (isTestFromDdt()) {
            SystemPropertiesEx.set("sys.config.mmitest", "false");
            try {
                unregisterReceiver(mFinishReceiver);
            }
            catch (IllegalArgumentException exception) {
                Log.e(TAG, "unregisterReceiver exception");
            }
        }
        DetectHelper.clearHwWindowFlag(getWindow());
    }

    /**
     * Holds the activity weakly so a pending delayed message does not keep a destroyed activity
     * alive; a collected reference makes handleMessage return early.
     */
    private static class StateHandler extends Handler {
        WeakReference<CombineBaseActivity> mActivity;

        StateHandler(CombineBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CombineBaseActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case CombineBaseActivity.DETECT_START:

                    boolean isRemoteDetect = activity.isRemoteOrSideDetect() ||
                            activity.isQuickIntelligentDetection();
                    // In other modes the start message does nothing, so starting detection is left
                    // to the subclass.
                    if (isRemoteDetect && activity.isStartImmediately()) {
                        activity.setState(DETECT_STATE_DOING);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Finishes the activity when an Intent with action "finish" arrives; other actions are
     * ignored.
     */
    protected BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("finish".equals(action)) {
                Log.i(TAG, "I am " + getLocalClassName() + ",finish");
                finish();
            }
        }
    };

    protected void registerFinishBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        // The permission argument limits delivery to senders holding that permission. A null
        // scheduler runs onReceive on the main thread.
        registerReceiver(mFinishReceiver, filter, "com.hihonor.ddtTest.permission" +
                        ".MY_BROADCAST", null);
    }

    /**
     * finish this activity
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Start detect
     */
    protected abstract void startDetect();

    /**
     * stop detect
     */
    protected abstract void stopDetect();

    /**
     * init the view
     */
    protected abstract void initView();

    /**
     * get detect items
     *
     * @return number of detect items
     */
    protected abstract int getDetectItemList();

    protected abstract void initDdtResultSaver();

    protected abstract void saveDdtResultSaver();

    protected void saveXmlResult() {
        // The progress string is built from index minus one over the total. When the index equals
        // the item list size, this is the last item and RESULT_OK carries transaction, progress
        // and result; otherwise result code 2 carries a map. Example: 5 items at index 3 yields
        // code 2 with finishFlag 3.
        String progress = Utils.getDetectionProgress(mInterItemsListIndex - 1, mDetectionTotalLength);
        Log.i(TAG, "onSendProgressFinish, index:" + mInterItemsListIndex + ", size:" +
                mInterItems.size());
        if (mInterItemsListIndex == mInterItems.size()) {
            Intent data = new Intent();
            data.putExtra("transaction", mTransactionId);
            data.putExtra("progress", progress);
            data.putExtra("detection_result", mDetectionResult);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        else {
            // The value 3 is only the initial capacity; the map grows to hold the four entries put
            // below.
            HashMap<String, Serializable> params = new HashMap<>(DEFAULT_MAP_SIZE);
            params.put("totalLength", mDetectionTotalLength);
            params.put("finishFlag", mInterItemsListIndex);
            params.put("transaction", mTransactionId);
            params.put("progress", progress);
            Intent intent = new Intent();
            intent.putExtra("map", params);
            intent.putExtra("detection_result", mDetectionResult);
            setResult(PLUGIN_ACTIVITY_RESULT_CODE, intent);
            finish();
        }
    }

    /**
     * Empty hooks let subclasses react to each state without overriding onStateChanged.
     */
    protected void onDetectReady() {
    }

    protected void onDetectDoing() {
    }

    protected void onDetectSucc() {
    }

    protected void onDetectFail() {
    }

    /**
     * Intercept dialog key event
     *
     * @param dialog dialog
     */
    protected void interceptDialogKeyEvent(AlertDialog dialog) {
        setDialogKeyListener(dialog);
        setDialogWindowParams(dialog);
    }

    /**
     * Same as interceptDialogKeyEvent, plus special handling of the power key.
     */
    protected void interceptFoldDialogKeyEvent(AlertDialog dialog) {
        setFoldDialogKeyListener(dialog);
        setDialogWindowParams(dialog);
    }

    private void setDialogKeyListener(AlertDialog dialog) {
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Returning true consumes the key, so the dialog does not close on back and
                    // the volume does not change.
                    return true;
                default:
                    break;
            }
            return false;
        });
    }

    private void setFoldDialogKeyListener(AlertDialog dialog) {
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return true;
                case KeyEvent.KEYCODE_POWER:
                    // Power passes to the superclass onKeyDown when the launch is not from DDT or
                    // the screen is off. Otherwise it is consumed and forces a failure only when
                    // isSupportForceFail is true, which this class returns false by default.
                    if (!isTestFromDdt()) {
                        return super.onKeyDown(keyCode, keyEvent);
                    }
                    Log.i(TAG, "force failure");
                    if (!Utils.isScreenOn(mContext)) {
                        return super.onKeyDown(keyCode, keyEvent);
                    }
                    if (isSupportForceFail()) {
                        doForceFailed();
                    }
                    return true;
                default:
                    break;
            }
            return false;
        });
    }

    protected boolean isTopSpeaker() {
        // True on non-EMUI builds or for the product matched by name.
        return !Utils.isEmuiVersion() || Utils.isProductByRoName("KOB2");
    }

    private void setDialogWindowParams(AlertDialog dialog) {
        Window dialogWindow = dialog.getWindow();
        // With no window, none of the flags below are applied.
        if (dialogWindow == null) {
            Log.e(TAG, "window is null");
            return;
        }
        MmiTestHelper.handleKeyEvent(dialogWindow);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialogWindow.getDecorView().setSystemUiVisibility(0x01000000);
        dialogWindow.addFlags(WINDOW_FLAG);
        if (isTopSpeaker()) {
            try {
                // The status bar constants are looked up by reflection. If any of the three is
                // missing, the method returns early and the final addHwWindowFlag call is skipped
                // too.
                Optional<Field> statusBarRecent = CompatUtils.getDeclaredField(View.class,
                        "STATUS_BAR_DISABLE_RECENT");
                Optional<Field> statusBarHome = CompatUtils.getDeclaredField(View.class,
                        "STATUS_BAR_DISABLE_HOME");
                Optional<Field> statusBarExpand = CompatUtils.getDeclaredField(View.class,
                        "STATUS_BAR_DISABLE_EXPAND");
                Field recentDisableField = statusBarRecent.isPresent() ? statusBarRecent.get() : null;
                Field homeDisableField = statusBarHome.isPresent() ? statusBarHome.get() : null;
                Field expandDisableField = statusBarExpand.isPresent() ? statusBarExpand.get() : null;
                if (recentDisableField == null || homeDisableField == null || expandDisableField == null) {
                    return;
                }
                // The fields are static, so no instance is needed to read them
                int recentDisable = recentDisableField.getInt(null);
                int homeDisable = homeDisableField.getInt(null);
                int expandDisable = expandDisableField.getInt(null);
                // The combined flags replace the visibility set earlier on the same decor view.
                int vis = recentDisable | (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE)
                        | homeDisable | expandDisable;
                dialogWindow.getDecorView().setSystemUiVisibility(vis);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "illeagalAccessException" + e.getCause());
            }
        }
        DetectHelper.addHwWindowFlag(dialogWindow);
    }
}
