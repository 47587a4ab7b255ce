/*
 * Detection fragment that shows one check through a DetectView supplied by the subclass and turns
 * its button clicks into state changes of the base class. The circle image starts a check from
 * READY. The verdict buttons store a result code and move to success or failure while no verdict
 * is set, and the other buttons reset to READY or open a service or repair screen. State hooks
 * drive the view's ready, running and result looks, and the view's top area is sized from the
 * screen height and the bars.
 */
package com.hihonor.diagnosis.ui.fragment;

import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_RESULT_1;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_RESULT_2;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_RESULT_3;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_RESULT_4;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_RESULT_5;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_RESULT_6;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_RESULT_7;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_STATE_DOING;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_STATE_FAIL;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_STATE_READY;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.DETECT_STATE_SUCCESS;
import static com.hihonor.diagnosis.ui.constant.DetectConstants.HALF;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.diagnosis.pluginsdk.R;
import com.hihonor.diagnosis.ui.constant.DetectConstants;
import com.hihonor.diagnosis.ui.widget.DetectView;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.base.Constants;
import com.hihonor.hwdetectrepair.commonbase.utils.ViewUtils;

/**
 * common detection base fragment
 */
public abstract class CommonStyleBaseFragment extends CombineBaseFragment implements View.OnClickListener {
    private static final String TAG = "SimpleDetectFragment";

    private static final int BUILDER_SIZE = 100;

    protected DetectView mDetectView;

    /**
     * Holds what mDetectView.getResult returned for the last verdict button; starts at -1.
     */
    protected int mCurrentResult = DETECT_STATE_UNDETECT;

    /**
     * Shadows the base class field of the same name; onAttach sets both, while getContentMinHeight
     * sets only this one.
     */
    protected Context mContext;

    /**
     * Off by default, so success and failure only stop the animation until setIsShowResult(true)
     * is called.
     */
    private boolean mIsShowResult;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null view from the subclass skips all setup and the fragment returns no view.
        mDetectView = getDetectView();
        if (mDetectView != null) {
            mDetectView.setIsTestFromDdt(isSideDetect());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mDetectView.setClickHandler(this);
            mDetectView.setLayoutParams(layoutParams);
            // A zero bar height means the activity is not laid out yet, so the height is computed
            // later from a message posted to the view.
            if (ViewUtils.getActionAndStatusBarHeight(getActivity()) != 0) {
                updateTopFrameViewHeight();
            } else {
                mDetectView.post(() -> updateTopFrameViewHeight());
            }
        }
        return mDetectView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDetectView != null) {
            updateTopFrameViewHeight();
            mDetectView.onConfigurationChanged();
        }
    }

    private void updateTopFrameViewHeight() {
        Activity parent = getActivity();
        if (parent != null) {
            int actionAndStatusBarHeight = ViewUtils.getActionAndStatusBarHeight(parent);
            // Example: screen height 2000 and bars 300 give 2000 * 0.5 - 300 = 700; the cast drops
            // any fraction.
            int topMargin = (int) (Utils.getScreenHeight(parent) * HALF - actionAndStatusBarHeight);
            mDetectView.setTopFrameViewHeight(topMargin);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDetectView != null) {
            mDetectView.stopAnimation();
        }
        // Detection stops on every pause while the state is kept, and the base onResume only posts
        // its start message on the first resume, so a later resume does not restart it.
        stopDetect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDetect();
    }

    @Override
    protected void onDetectReady() {
        if (mDetectView != null) {
            mDetectView.onDetectReady();
        }
    }

    @Override
    protected void onDetectDoing() {
        if (mDetectView != null) {
            mDetectView.onDetectDoing();
        }
    }

    @Override
    protected void onDetectSucc() {
        if (mDetectView != null) {
            mDetectView.stopAnimation();
            if (mIsShowResult) {
                mDetectView.onDetectSucc();
            }
        }
    }

    @Override
    protected void onDetectFail() {
        if (mDetectView != null) {
            mDetectView.stopAnimation();
            if (mIsShowResult) {
                mDetectView.onDetectFail();
            }
        }
    }

    public void setIsShowResult(boolean isShowResult) {
        this.mIsShowResult = isShowResult;
    }

    @Override
    public int getContentMinHeight(Context context) {
        mContext = context;
        // A new view is requested from the subclass, so it can differ from mDetectView; READY and
        // DOING set its look before it is measured, and other initial states measure it as built.
        DetectView detectViewInstance = getDetectView();
        switch (getInitState()) {
            case DETECT_STATE_READY:
                detectViewInstance.onDetectReady();
                break;
            case DETECT_STATE_DOING:
                detectViewInstance.onDetectDoing();
                break;
            default:
                break;
        }
        return detectViewInstance.getContentMinHeight();
    }

    private void setStateResult(int result, int state) {
        // mDetectView is used here without a null check; the verdict code is stored before
        // setState runs the success or fail path that saves the result.
        mCurrentResult = mDetectView.getResult(result, DETECT_STATE_UNDETECT);
        setState(state);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The circle starts a check only from READY, so taps while running or after a verdict are
        // just logged.
        if (id == R.id.circle_image) {
            if (mState == DetectConstants.DETECT_STATE_READY) {
                setState(DetectConstants.DETECT_STATE_DOING);
            } else {
                Log.i(TAG, "detect is not state ready");
            }
        } else if (id == R.id.twobt_button8) {
            // Returning to READY also clears the base class's finished flag, so the next run can
            // publish again.
            setState(DetectConstants.DETECT_STATE_READY);
        } else if (id == R.id.twobt_button9) {
            toMoreServiceOrRepair();
        } else {
            handleOnClickEventWhileWaitResult(id);
        }
    }

    private void handleOnClickEventWhileWaitResult(int id) {
        // Each verdict needs isWaitResult, so after success or failure further taps reach the log
        // line; buttons 1 and 6 mean success, the rest failure.
        if (id == R.id.fourbt_button1 && isWaitResult()) {
            setStateResult(DETECT_RESULT_1, DETECT_STATE_SUCCESS);
        } else if (id == R.id.fourbt_button2 && isWaitResult()) {
            setStateResult(DETECT_RESULT_2, DETECT_STATE_FAIL);
        } else if (id == R.id.fourbt_button3 && isWaitResult()) {
            setStateResult(DETECT_RESULT_3, DETECT_STATE_FAIL);
        } else if (id == R.id.fourbt_button4 && isWaitResult()) {
            setStateResult(DETECT_RESULT_4, DETECT_STATE_FAIL);
        } else if (id == R.id.fourbt_button5 && isWaitResult()) {
            setStateResult(DETECT_RESULT_5, DETECT_STATE_FAIL);
        } else if (id == R.id.twobt_button6 && isWaitResult()) {
            setStateResult(DETECT_RESULT_6, DETECT_STATE_SUCCESS);
        } else if (id == R.id.twobt_button7 && isWaitResult()) {
            setStateResult(DETECT_RESULT_7, DETECT_STATE_FAIL);
        } else {
            Log.i(TAG, "unknown button");
        }
    }

    private void toMoreServiceOrRepair() {
        SharedPreferences sharedPreferences =
            mContext.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        // An empty or missing detectClass opens the more-service screen; any other value opens
        // repair.
        String intentType = sharedPreferences.getString("detectClass", "");
        if (TextUtils.isEmpty(intentType)) {
            startMoreService();
        } else {
            startRepair();
        }
    }

    protected boolean isWaitResult() {
            // Any state other than SUCCESS and FAIL counts as waiting, READY and FORCE_FAIL
            // included.
            return mState != DetectConstants.DETECT_STATE_SUCCESS
                && mState != DetectConstants.DETECT_STATE_FAIL;
    }

    private void startMoreService() {
        Intent intent = Constants.formMoreServiceIntent();
        // resolveActivity checks for a handler first, so with none the launch is skipped without a
        // log.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "can not get more service activity");
            }
        }
    }

    private void startRepair() {
        // 100 is only the starting capacity; the builder grows for longer fault codes or ids.
        StringBuilder sb = new StringBuilder(BUILDER_SIZE);
        sb.append("honorphoneservice://dispatchapp/repair?checkitem=");
        sb.append(mFaultCode);
        // Reads the id written by saveTransactionId in onAttach; if none is stored the checkId
        // value stays empty.
        String transactionid =
            mContext.getSharedPreferences(COUNT_FAULT, Context.MODE_PRIVATE)
                .getString(TRANSACTION_ID, "");
        sb.append("&checkId=");
        sb.append(transactionid);
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(sb.toString()));
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "startActivity error");
        }
    }

    @Override
    protected int getDetectItemList() {
        // One item per fragment, so in remote or side mode the first terminal state empties the
        // countdown, and in side mode the activity closes.
        return 1;
    }

    /**
     * 获取更新的DetectView的视图
     *
     * @return DetectView detectView视图
     */
    protected abstract DetectView getDetectView();
}
