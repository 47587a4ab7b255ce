/*
 * Provides the common screen for a single detection item on top of the base state machine. A
 * subclass builds a DetectView, and this class sizes it, routes its button clicks into setState
 * and mirrors state changes onto it. Result buttons store a result code from the view in
 * mCurrentResult and move to success (2) or failure (3), but only while no result is set. Other
 * buttons return to ready, or open a more-service or repair page chosen by a stored preference.
 * Each fragment counts as one item for the base class.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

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

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.utils.DtUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * Description: simple detect fragment
 *
 */
public abstract class CommonStyleBaseFragment extends CombineBaseFragment implements View.OnClickListener {
    private static final String TAG = "SimpleDetectFragment";

    private static final int BUILDER_SIZE = 100;

    /**
     * Result code from the last result button, or in subclasses from a returned activity; -1 until
     * one arrives.
     */
    protected int mCurrentResult = -1;

    protected DetectView mDetectView;
    /**
     * Declared again here, hiding the base class field of the same name; onAttach sets both, while
     * getContentMinHeight updates only this one.
     */
    protected Context mContext;
    /**
     * When false, success and failure only stop the animation, and the view does not switch to its
     * result display.
     */
    private boolean mIsShowResult;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        mDetectView = getDetectView();
        if (mDetectView != null) {
            mDetectView.setIsTestFromDdt(isSideDetect());
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mDetectView.setClickHandler(this);
            mDetectView.setLayoutParams(layoutParams);
            // When the bar height reads 0, the sizing is posted to the view's queue and computed
            // later instead of now.
            int actionAndStatusBarHei = ViewUtils.getActionAndStatusBarHeight(getActivity());
            if (actionAndStatusBarHei != 0) {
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
        final Activity activity = getActivity();
        if (activity != null) {
            int actionAndStatusBarHeight = ViewUtils.getActionAndStatusBarHeight(activity);
            int deviceHeight = Utils.getScreenHeight(activity);
            // The top frame gets half the screen minus the bars; a 2400 px screen with 200 px of
            // bars gives 1000.
            int height = (int) (deviceHeight * 0.5f - actionAndStatusBarHeight);
            mDetectView.setTopFrameViewHeight(height);
        }
    }

    /**
     * Get screen view for simple detect
     *
     * @return original view
     */
    protected abstract DetectView getDetectView();

    @Override
    public int getContentMinHeight(Context context) {
        mContext = context;
        // Builds a view separate from mDetectView, puts it in the layout for the initial state
        // (ready or doing) and measures it; other states leave it as created.
        DetectView detectView = getDetectView();
        int initState = getInitState();
        switch (initState) {
            case 0:
                detectView.onDetectReady();
                break;
            case 1:
                detectView.onDetectDoing();
                break;
            default:
        }
        return detectView.getContentMinHeight();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.circle_image) {
            // The circle starts detection only from ready; taps in any other state are logged and
            // ignored.
            if (mState != 0) {
                Log.i(TAG, "detect is not state ready");
            } else {
                setState(1);
            }
            return;
        }
        if (view.getId() == R.id.twobt_button8) {
            // Returning to ready also clears the base class's publish guard, so the next result is
            // sent.
            setState(0);
            return;
        }
        if (view.getId() == R.id.twobt_button9) {
            toMoreServiceOrRepair();
            return;
        }
        // Any other id is treated as a possible result button.
        handleOnClickEventWhileWaitResult(view.getId());
    }

    private void handleOnClickEventWhileWaitResult(int id) {
        // Buttons 1 and 6 count as success, and buttons 2 to 5 and 7 as failure; each passes its
        // own index to getResult with -1 as the default.
        if (id == R.id.fourbt_button1 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(1, -1);
            setState(2);
        } else if (id == R.id.fourbt_button2 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(2, -1);
            setState(3);
        } else if (id == R.id.fourbt_button3 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(3, -1);
            setState(3);
        } else if (id == R.id.fourbt_button4 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(4, -1);
            setState(3);
        } else if (id == R.id.fourbt_button5 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(5, -1);
            setState(3);
        } else if (id == R.id.twobt_button6 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(6, -1);
            setState(2);
        } else if (id == R.id.twobt_button7 && isWaitResult()) {
            mCurrentResult = mDetectView.getResult(7, -1);
            setState(3);
        } else {
            Log.i(TAG, "unknown button");
        }
    }

    /**
     * Opens the more service page, or the repair page when a detect class is set.
     */
    private void toMoreServiceOrRepair() {
        SharedPreferences prefs = mContext.getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        // An empty or missing detectClass opens more service; any other value opens repair.
        String detectClass = prefs.getString("detectClass", "");
        if (TextUtils.isEmpty(detectClass)) {
            startMoreService();
        } else {
            startRepair();
        }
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
            // The animation stops either way; the result view appears only when setIsShowResult
            // has enabled it.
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

    protected boolean isWaitResult() {
        // States 2 and 3 already hold a result, so further result taps are ignored; every other
        // state, including -1, accepts one.
        if (mState == 2 || mState == 3) {
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDetectView != null) {
            mDetectView.stopAnimation();
        }
        // Detection is stopped on pause and again on destroy, so stopDetect must tolerate repeated
        // calls.
        stopDetect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDetect();
    }

    @Override
    protected int getDetectItemList() {
        // One item per fragment, so the base countdown in finishTestItem ends after the first
        // terminal state.
        return 1;
    }

    /**
     * start more service activity
     */
    private void startMoreService() {
        final Intent intent = DtUtils.formMoreServiceIntent();
        // The page is launched only if some activity resolves the intent; a failure is only
        // logged.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "can not get more service activity");
            }
        }
    }

    private void startRepair() {
        StringBuilder sb = new StringBuilder(BUILDER_SIZE);
        // The query carries mFaultCode, which stays empty unless a subclass sets it, and as
        // checkId the transaction id stored by the base onAttach, or an empty string if none was
        // saved.
        sb.append("honorphoneservice://dispatchapp/repair?checkitem=").append(mFaultCode);
        SharedPreferences bspb = mContext.getSharedPreferences(COUNT_FAULT, Context.MODE_PRIVATE);
        String transaction_id = bspb.getString(CombineBaseFragment.TRANSACTION_ID, "");
        sb.append("&checkId=").append(transaction_id);
        try {
            Intent repair = new Intent();
            repair.setAction("android.intent.action.VIEW");
            repair.setData(Uri.parse(sb.toString()));
            startActivity(repair);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity error");
        }
    }

    public void setIsShowResult(boolean isShowResult) {
        mIsShowResult = isShowResult;
    }
}
