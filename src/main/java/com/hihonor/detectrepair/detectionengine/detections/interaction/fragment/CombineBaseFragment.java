/*
 * Drives one detection screen through a numeric state machine: setState stores the state, and
 * onStateChanged dispatches it to hooks that subclasses fill in. Setup follows the lifecycle.
 * onAttach stores a transaction id in preferences, onCreate counts the items and fixes the initial
 * state, onViewCreated applies that state, and the first onResume posts a delayed start through a
 * handler. Terminal states record a result status, stop detection and save, and with flag 1 or 2
 * they count down the remaining items to restart or close the activity. onDetectFinish sends the
 * status to the listener at most once per run.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.detections.interaction.DetectBaseActivity;
import com.hihonor.hwdetectrepair.commonbase.common.DetectResultListener;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.ref.WeakReference;

/**
 * Description: combine base fragment
 *
 */
public abstract class CombineBaseFragment extends Fragment {
    private static final String TAG = "CombineBaseFragment";

    /**
     * Message code posted by the first onResume and handled by StateHandler.
     */
    protected static final int DETECT_START = 0;

    protected static final int DETECT_STATE_UNDETECT = -1;

    private static final int DETECT_START_DELAY_TIME = 200;

    public static final String TRANSACTION_ID = "transaction_id";

    public static final String COUNT_FAULT = "count_fault";

    protected int mState;

    protected String mFaultCode = "";

    protected Context mContext;

    /**
     * Detection flag: 2 counts as side detect, and both 1 and 2 make terminal states go through
     * finishTestItem.
     */
    protected int mDetectFlag;

    protected int mDetectSize;

    /**
     * Items left to run; initData sets it to mDetectSize, and it drops by one per terminal state
     * when the flag is 1 or 2.
     */
    protected int mRemainderCount;

    private String mTransactionId;

    private DetectResultListener mDetectResultListener;

    protected String mModule;

    private StateHandler mDetectStateHandler;

    /**
     * State applied when the view is created; subclasses supply it through getInitState during
     * onCreate, and without an override it stays 0.
     */
    private int mInitState = 0;

    private boolean mIsFirstResume = true;

    /**
     * Status sent by publishResult: -1 until a success (2) or failure (3) state records one.
     */
    private int mDetectResultStatus = DETECT_STATE_UNDETECT;

    /**
     * Default constructor.
     */
    public CombineBaseFragment() {
    }

    /**
     * Get minimum height of content area
     *
     * @param context context
     * @return minimum height of content
     */
    public abstract int getContentMinHeight(Context context);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // An empty Optional stores null as the id; startRepair reads the id back from the same
        // preferences file and key.
        mTransactionId = Utils.getDetectNumber(0).orElse(null);
        saveTransactionId(TRANSACTION_ID, mTransactionId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because it creates the handler that onResume posts to.
        initData();
        initDdtResultSaver();
        // Fixes the initial state from the subclass before onViewCreated applies it.
        setInitState(getInitState());
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Side detect starting in state 1 shows ready (0) here; the delayed message from onResume
        // starts it.
        setState(isSideDetect() && mInitState == 1 ? 0 : mInitState);
    }

    @Override
    public void onResume() {
        super.onResume();
        PhoneInfoUtils.setTermsStatus(true);
        Log.i(TAG, "combine base activity onResume");
        if (isSideDetect()) {
            SystemPropertiesEx.set("sys.config.mmitest", "true");
        }
        // Only the first resume posts the start message, which arrives 200 ms later, so returning
        // from a launched activity does not start detection again.
        if (mIsFirstResume) {
            mIsFirstResume = false;
            mDetectStateHandler.sendEmptyMessageDelayed(DETECT_START, DETECT_START_DELAY_TIME);
        }
    }

    protected void initData() {
        mDetectStateHandler = new StateHandler(this);
        mDetectSize = getDetectItemList();
        // The count is copied so that mDetectSize stays the total while mRemainderCount counts
        // down.
        mRemainderCount = mDetectSize;
        // Device diagnosis set the total test items which needs to detect
        Activity activity = getActivity();
        if (activity instanceof DetectBaseActivity) {
            ((DetectBaseActivity) activity).setTotalDetectSize(mDetectSize);
        }
    }

    protected int getInitState() {
        return mInitState;
    }

    protected boolean isSingleDetectItem() {
        // Only side detect with more than one item returns false
        return !isSideDetect() || mDetectSize <= 1;
    }

    protected boolean isStartImmediately() {
        // Initial state 1 means the item starts without a tap, both at the delayed start and for
        // each following item in finishTestItem.
        return mInitState == 1;
    }

    public void setInitState(int state) {
        mInitState = state;
    }

    protected void setState(int state) {
        // Every change passes through here, including a repeat of the same value, so repeating a
        // terminal value runs stop and save again.
        mState = state;
        onStateChanged();
    }

    /**
     * Captures state change and forward to view and detection logic
     */
    protected void onStateChanged() {
        Log.i(TAG, "onStateChanged. mState: " + mState);
        switch (mState) {
            case -1:
                setDetectStateUnDetect();
                break;
            case 0:
                setDetectStateReady();
                break;
            case 1:
                setDetectStateDoing();
                break;
            case 2:
                setDetectStateSuccess();
                break;
            case 3:
                setDetectStateFail();
                break;
            case -2:
                setDetectStateForceFail();
                break;
            default:
                break;
        }
    }

    private void setDetectStateReady() {
        // Clears the once-only publish guard, so the next terminal state publishes again; no other
        // code clears it.
        mIsDetectFinished = false;
        onDetectReady();
    }

    private void setDetectStateDoing() {
        onDetectDoing();
        startDetect();
    }

    private void setDetectStateSuccess() {
        // The status is set before the hooks run, because saveDdtResultSaver may publish it
        // through onDetectFinish.
        mDetectResultStatus = 2;
        onDetectSucc();
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    private void setDetectStateFail() {
        mDetectResultStatus = 3;
        onDetectFail();
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    private void setDetectStateUnDetect() {
        mDetectResultStatus = -1;
        // The undetected and force-fail states skip the success and fail UI hooks and go straight
        // to stop and save.
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    private void setDetectStateForceFail() {
        // Force fail is published as an ordinary failure, status 3.
        mDetectResultStatus = 3;
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    public void setDetectResultListener(DetectResultListener detectResultListener) {
        mDetectResultListener = detectResultListener;
    }

    /**
     * Guards onDetectFinish so the listener receives one result per run.
     */
    private boolean mIsDetectFinished = false;

    protected void onDetectFinish() {
        if (!mIsDetectFinished) {
            mIsDetectFinished = true;
            publishResult(mDetectResultStatus);
        }
    }

    private void publishResult(int detectStatus) {
        // Without a listener no record is built or sent.
        if (mDetectResultListener != null) {
            ResultRecord result = new ResultRecord(mModule);
            result.setStatus(detectStatus);
            // Subclasses add module content here before the listener receives the record.
            onPublishResult(result);
            mDetectResultListener.onDetectFragmentResult(mModule, result, mTransactionId);
        }
    }

    /**
     * This method would be invoked while publishing result
     *
     * @param result detect result
     */
    protected void onPublishResult(ResultRecord result) {
        // override this method to add extra content for module
    }

    protected void setModule(String module) {
        mModule = module;
    }

    public void setDetectFlag(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    private void finishTestItem() {
        // After the last item a side-detect activity is finished; for example, with mDetectSize 1
        // the remainder goes from 1 to 0. While items remain and the initial state is 1, the next
        // run starts at once.
        if (isNextTestItem()) {
            if (isStartImmediately()) {
                setState(1);
            }
        } else {
            if (isSideDetect() && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private boolean isNextTestItem() {
        Log.i(TAG, "current itemcount is " + mRemainderCount);
        // Decrements on every call, so it must run once per terminal state; a remainder of 3 gives
        // true, true, then false.
        mRemainderCount--;
        if (mRemainderCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Get detect item count
     *
     * @return the count of detect item
     */
    protected abstract int getDetectItemList();

    protected void onDetectReady() {
    }

    protected abstract void initDdtResultSaver();

    protected abstract void saveDdtResultSaver();

    protected abstract void startDetect();

    protected abstract void stopDetect();

    protected void onDetectDoing() {
        // do nothing
    }

    protected void onDetectSucc() {
        // override this to support different UI
    }

    protected void onDetectFail() {
        // override this to support different UI
    }

    protected boolean isSideDetect() {
        return mDetectFlag == 2;
    }

    private boolean isRemoteOrSideDetect() {
        return mDetectFlag == 1 || mDetectFlag == 2;
    }

    /**
     * save check id
     *
     * @param key keys
     * @param value value
     */
    public void saveTransactionId(String key, String value) {
        SharedPreferences.Editor editor;
        // Uses mContext, so it works only after onAttach; commit writes synchronously and its
        // return value is ignored.
        SharedPreferences sharedPreferences =
                mContext.getSharedPreferences("count_fault", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static class StateHandler extends Handler {
        /**
         * The weak reference keeps a pending delayed message from holding the fragment; if the
         * fragment has been collected, the message is dropped.
         */
        private WeakReference<CombineBaseFragment> mFragment;

        /**
         * StateHandler Constructor.
         *
         * @param ref fragment reference
         */
        StateHandler(CombineBaseFragment ref) {
            mFragment = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            CombineBaseFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            // Starts only a side detect whose initial state is 1, which onViewCreated showed as
            // ready (0).
            if (msg.what == DETECT_START && fragment.isSideDetect() && fragment.isStartImmediately()) {
                fragment.setState(1);
            }
            super.handleMessage(msg);
        }
    }
}
