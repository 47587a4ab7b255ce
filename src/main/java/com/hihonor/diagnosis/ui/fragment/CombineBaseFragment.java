/*
 * Base fragment that runs one detection module through a state machine tied to the fragment life
 * cycle. onAttach stores a transaction id, onCreate counts the items and picks the initial state,
 * onViewCreated applies it, and the first onResume posts a delayed message that starts side
 * detection. setState sends each state to subclass view hooks and to the abstract startDetect,
 * stopDetect and saveDdtResultSaver. In remote or side mode each terminal state counts down the
 * remaining items, then starts the next item or closes the activity, and onDetectFinish reports
 * the result once to the listener.
 */
package com.hihonor.diagnosis.ui.fragment;

import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_STATE_DOING;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_STATE_FAIL;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_STATE_FORCE_FAIL;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_STATE_READY;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_STATE_SUCCESS;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.hihonor.diagnosis.pluginsdk.DetectResultListener;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.IFragmentState;
import com.hihonor.diagnosis.ui.activity.DetectBaseActivity;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.utils.PhoneInfoUtils;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * common detection base fragment
 */
public abstract class CombineBaseFragment extends Fragment implements IFragmentState {
    public static final String COUNT_FAULT = "count_fault";

    public static final String TRANSACTION_ID = "transaction_id";

    protected static final int DETECT_STATE_UNDETECT = -1;

    protected static final int DETECT_START = 0;

    private static final int DETECT_START_DELAY_TIME = 200;

    private static final String TAG = "CombineBaseFragment";

    /**
     * 1 means remote detection and 2 side detection; other values get neither the countdown after
     * a result nor the delayed start.
     */
    protected int mDetectFlag; // 检测的类型

    protected String mModule; // 自检插件定义的模块名查询key

    protected int mState;

    protected String mFaultCode = ""; // 检测单项的结果错误码

    protected int mDetectSize; // 检测项的数量

    /**
     * Starts at mDetectSize and drops by one in each terminal state under remote or side mode.
     */
    protected int mRemainderCount; // 当前剩余的测试项数

    protected DetectionResult mDetectionResult = new DetectionResult();

    private StateHandler mDetectStateHandler;

    protected Context mContext;

    private String mTransactionid;

    private DetectResultListener mDetectResultListener;

    /**
     * Defaults to READY; onViewCreated applies it and isStartImmediately reads it, so it also
     * decides whether each later item starts by itself.
     */
    private int mInitState = DETECT_STATE_READY;

    private boolean mIsFirstResume = true;

    /**
     * Status passed to the listener, set by the success, fail, force-fail and undetect handlers;
     * force-fail records FAIL.
     */
    private int mDetectResultStatus = DETECT_STATE_UNDETECT;

    /**
     * Makes onDetectFinish publish once per run; a return to READY clears it.
     */
    private boolean mIsDetectFinished = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // An empty detect number is stored as null; mContext has to be set first because
        // saveTransactionId reads it.
        mTransactionid = Utils.getDetectNumber(0).orElse(null);
        saveTransactionId(TRANSACTION_ID, mTransactionid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData creates the state handler that onResume later posts to, and sets the item count
        // and the countdown.
        initData();
        initDdtResultSaver();
        // Passing getInitState through setInitState lets a subclass that overrides getInitState
        // fix mInitState before the view exists.
        setInitState(getInitState());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applying the initial state here, not in onCreate, makes sure the view exists for the
        // onDetect callbacks.
        // Side detection starting in DOING shows READY here; the delayed message from onResume
        // starts it.
        setState(isSideDetect() && mInitState == DETECT_STATE_DOING ? DETECT_STATE_READY : mInitState);
    }

    @Override
    public void onResume() {
        super.onResume();
        PhoneInfoUtils.setTermsStatus(true);
        Log.i(TAG, "combine base activity onResume");
        if (isSideDetect()) {
            SystemPropertiesEx.set("sys.config.mmitest", "true");
        }
        // Only the first resume posts the start message, so coming back from another screen does
        // not start detection again.
        if (mIsFirstResume) {
            mIsFirstResume = false;
            mDetectStateHandler.sendEmptyMessageDelayed(DETECT_START, DETECT_START_DELAY_TIME);
        }
    }

    /**
     * 各自刷新item界面显示
     */
    protected abstract void startDetect();

    /**
     * 各自停止item界面的刷新
     */
    protected abstract void stopDetect();

    /**
     * 各自初始状态
     *
     * @return CommonBaseFragment的状态
     */
    protected int getInitState() {
        return mInitState;
    }

    @Override
    public void setInitState(int initState) {
        this.mInitState = initState;
    }

    /**
     * 是单项检测还是整体检测
     *
     * @return true 单项否则false
     */
    protected boolean isSingleDetectItem() {
        // Example: a non-side run is always single; a side run with mDetectSize 3 is not, and with
        // 1 it is.
        return !isSideDetect() || mDetectSize <= 1;
    }

    /**
     * 用于判断是否立即开始检测
     *
     * @return true 检测否则false
     */
    protected boolean isStartImmediately() {
        return mInitState == DETECT_STATE_DOING;
    }

    protected void setState(int state) {
        mState = state;
        // Every call goes through onStateChanged, so setting the same state twice runs its handler
        // twice.
        onStateChanged();
    }


    protected void onStateChanged() {
        Log.i(TAG, "onStateChanged. mState: " + mState);
        switch (mState) {
            case DETECT_STATE_FORCE_FAIL:
                setDetectStateForceFail();
                break;
            case DETECT_STATE_UNDETECT:
                setDetectStateUnDetect();
                break;
            case DETECT_STATE_READY:
                setDetectStateReady();
                break;
            case DETECT_STATE_DOING:
                setDetectStateDoing();
                break;
            case DETECT_STATE_SUCCESS:
                setDetectStateSuccess();
                break;
            case DETECT_STATE_FAIL:
                setDetectStateFail();
                break;
            default:
                break;
        }
    }


    private void setDetectStateReady() {
        // Clearing the flag here lets a retry from READY publish a new result.
        mIsDetectFinished = false;
        onDetectReady();
    }


    private void setDetectStateDoing() {
        onDetectDoing();
        startDetect();
    }


    /**
     * The status is recorded, the view updated, the checks stopped and the result saved before
     * finishTestItem may start the next item or close the activity.
     */
    private void setDetectStateSuccess() {
        mDetectResultStatus = DETECT_STATE_SUCCESS;
        onDetectSucc();
        stopDetect();
        saveDdtResultSaver();
        // 自检完记录结果，远程自检和首检需要调用销毁自检页面
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }


    private void setDetectStateFail() {
        mDetectResultStatus = DETECT_STATE_FAIL;
        onDetectFail();
        stopDetect();
        saveDdtResultSaver();
        // 自检完记录结果，远程自检和首检需要调用销毁自检页面
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }


    /**
     * Unlike success and fail, no view hook runs here; the item is still stopped, saved and
     * counted in remote or side mode.
     */
    private void setDetectStateUnDetect() {
        mDetectResultStatus = DETECT_STATE_UNDETECT;
        stopDetect();
        saveDdtResultSaver();
        // 自检完记录结果，远程自检和首检需要调用销毁自检页面
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    /**
     * Reports a failure but skips onDetectFail, so the view is not switched to its failed look.
     */
    private void setDetectStateForceFail() {
        mDetectResultStatus = DETECT_STATE_FAIL;
        stopDetect();
        saveDdtResultSaver();
        if (isRemoteOrSideDetect()) {
            finishTestItem();
        }
    }

    protected void onDetectReady() {}

    protected void onDetectDoing() {}

    protected void onDetectSucc() {}

    protected void onDetectFail() {}

    protected void onPublishResult(DetectionResult detectionResult) {}

    @Override
    public void setDetectResultListener(DetectResultListener listener) {
        mDetectResultListener = listener;
    }

    /**
     * Subclasses call this when a run is done; repeated calls publish only once until the state
     * returns to READY.
     */
    protected void onDetectFinish() {
        if (!mIsDetectFinished) {
            mIsDetectFinished = true;
            publishResult(mDetectResultStatus);
        }
    }

    /**
     * onPublishResult lets the subclass fill mDetectionResult first, then the status is replaced
     * by the state number as text, for example 2 becomes "2". With no listener nothing is sent,
     * though onDetectFinish has already marked the run finished.
     */
    private void publishResult(int resultStatus) {
        if (mDetectResultListener != null) {
            onPublishResult(mDetectionResult);
            mDetectionResult.setStatus(String.valueOf(resultStatus));
            mDetectResultListener.onDetectFragmentResult(mModule, mDetectionResult, mTransactionid);
        }
    }

    /**
     * 引入自检的模块的定义需要使用模块名
     *
     * @param module 引入自检插件的模块名称
     */
    protected void setModule(String module) {
        mModule = module;
    }

    public void setDetectFlag(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    /**
     * 返回自定义页的最小高度
     *
     * @param context the parent context
     * @return 自定义页面的最小高度
     */
    @Override
    public abstract int getContentMinHeight(Context context);

    /**
     * 子类管理自己的检测规则
     */
    protected void initData() {
        // The no-argument Handler constructor binds it to the looper of the thread running
        // onCreate.
        mDetectStateHandler = new StateHandler();
        // The subclass's item count sets both the total and the countdown; the parent activity
        // gets the total only when it is a DetectBaseActivity.
        mDetectSize = getDetectItemList();
        mRemainderCount = mDetectSize;
        Activity parent = getActivity();
        if (parent instanceof DetectBaseActivity) {
            ((DetectBaseActivity) parent).setTotalDetectSize(mDetectSize);
        }
    }

    /**
     * 各个子自检插件管理自己检测结果存储管理
     */
    protected abstract void initDdtResultSaver();

    /**
     * 各个子自检插件管理自己检测结果存储
     */
    protected abstract void saveDdtResultSaver();

    /**
     * 返回子自检插件的检测项数量
     *
     * @return 子自检插件的检测项数量
     */
    protected abstract int getDetectItemList();

    /**
     * Example with mDetectSize 3: the first two terminal states leave 2 and 1 and restart DOING
     * only if the initial state was DOING; the third leaves 0 and, in side mode, closes the
     * activity.
     */
    private void finishTestItem() {
        if (isNextTestItem()) {
            if (isStartImmediately()) {
                setState(DETECT_STATE_DOING);
            }
        } else {
            // 侧边自检 自动结束自检
            if (isSideDetect() && getActivity() != null) {
                getActivity().finish();
            }
        }
    }


    private boolean isNextTestItem() {
        Log.i(TAG, "current itemcount is " + mRemainderCount);
        // Decrements before the test, so reaching 0 means the last item just ended; a count
        // already at 0 goes negative and still returns false.
        mRemainderCount--;
        return mRemainderCount > 0;
    }

    protected boolean isSideDetect() {
        // 2: 侧边自检
        return mDetectFlag == 2;
    }

    private boolean isRemoteOrSideDetect() {
        // 1: 远程自检, 2: 侧边自检
        return mDetectFlag == 1
                || mDetectFlag == 2;
    }

    /**
     * 存储transactionid
     *
     * @param key   transactionid记录键
     * @param value transactionid唯一记录值
     */
    public void saveTransactionId(String key, String value) {
        // commit writes at once, so startRepair in the subclass can read the id back from the same
        // preferences file.
        SharedPreferences share = mContext.getSharedPreferences(COUNT_FAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        editor.commit();
    }


    private class StateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DETECT_START:
                    // Starts only side detection whose initial state was DOING, which
                    // onViewCreated showed as READY.
                    if (isSideDetect() && isStartImmediately()) {
                        setState(DETECT_STATE_DOING);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
