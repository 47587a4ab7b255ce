/*
 * Abstract base for the detection fragments. On attach it takes a detection number from Utils as
 * the transaction id and writes it to the private "count_fault" preferences. Once the view exists
 * it reapplies the saved language and asks the attached DmPresenter to load configuration, except
 * in a ManualFragment. Subclasses set the start and end times, then either upload a
 * CommitResultEntity through uploadDetectResult or get the same fields as a Bundle from
 * getDataBundle. attachPresenter must run before onViewCreated, or loading is skipped with only an
 * error log.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.config.CommitResultEntity;
import com.hihonor.hwdetectrepair.config.CommitResultTask;
import com.hihonor.hwdetectrepair.ui.DetectionUi;
import com.hihonor.hwdetectrepair.ui.presenter.DmPresenter;

/**
 * Basic fragment.
 */
public abstract class DetectionFragment extends Fragment implements DetectionUi {

    /**
     * Sharedpreferences file name
     */
    private static final String COUNT_FAULT = "count_fault";
    /**
     * Sharedpreferences save transactionId
     */
    private static final String TRANSACTION_ID = "transaction_id";
    private static final String TAG = "DetectionFragment";

    private String mTransactionId;
    private String mStartTime;
    private String mEndTime;

    /**
     * Package-private so subclasses in this package can use it. It is null until attachPresenter,
     * and each use checks for null.
     */
    DmPresenter mPresenter;

    public void attachPresenter(DmPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getDetectNumber returns an Optional. An empty one leaves the id null, and null is then
        // stored under "transaction_id".
        mTransactionId = Utils.getDetectNumber(0).orElse(null);
        saveTransactionId(TRANSACTION_ID, mTransactionId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A ManualFragment returns here, so it neither reapplies the language nor triggers
        // configuration loading.
        if (this instanceof ManualFragment) {
            return;
        }
        changeLanguage();
        if (mPresenter != null) {
            Log.i(TAG, "onViewCreated, start to trigger configuration loading");
            mPresenter.loadConfig();
        } else {
            Log.e(TAG, " mPresenter=null,do not trigger detection");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Tells the presenter this UI is gone. Nothing is called if no presenter was attached.
            mPresenter.onDetectUiDestroyed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        changeLanguage();
    }

    /**
     * upload Detect results
     *
     * @param tag Detect tags
     */
    protected void uploadDetectResult(String tag, String advice) {
        // Tablets that are not the China version skip the upload entirely. Every other device
        // builds and submits the entity.
        boolean isDealOverConfigure = PlatformUtils.isTablet() && !Utils.isChinaVersion();
        if (isDealOverConfigure) {
            Log.i(TAG, "uploadDetectResult: this is oversea table, no upload detect result");
        } else {
            CommitResultEntity commitResultEntity = new CommitResultEntity();
            commitResultEntity.setTag(tag);
            commitResultEntity.setTransId(mTransactionId);
            Log.d(TAG, "transaction: " + mTransactionId);
            // 操作Detection类别
            commitResultEntity.setOperate("1");
            // Operate and type are both "1", the same values getDataBundle writes.
            commitResultEntity.setType("1");
            commitResultEntity.setDetectionStartDate(mStartTime);
            commitResultEntity.setDetectionEndDate(mEndTime);
            if ("iscomment".equalsIgnoreCase(tag) || (advice != null)) {
                commitResultEntity.setUseradvice(advice);
            }
            // For "notiscomment" the entity also names self_test_result.xml in the log directory,
            // the same file getDataBundle points to.
            if ("notiscomment".equalsIgnoreCase(tag)) {
                commitResultEntity.setFileName("self_test_result.xml");
                commitResultEntity.setFilePath(ParametersUtils.getLogFileDir()
                        + Constants.SEPARATOR + "self_test_result.xml");
            }
            // The advice is set for every tag here, so a null advice reaches the entity as null.
            commitResultEntity.setUseradvice(advice);
            // Submitted with the application context from BaseApplication, not the fragment's
            // context.
            new CommitResultTask(BaseApplication.getAppContext()).commitResultUpload(commitResultEntity);
        }
    }

    /**
     * Packs the fields of a "notiscomment" upload into a Bundle: type and operate "1", the result
     * file name and path, no advice, detect_type 0, and the start and end times under
     * DetectionDate and DetCloseDate.
     */
    protected Bundle getDataBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("TransactionId", getTransactionId());
        bundle.putString("type", "1");
        bundle.putString("operate", "1");
        bundle.putString("tag", "notiscomment");
        bundle.putString("filename", "self_test_result.xml");
        bundle.putString("FILE_PATH", ParametersUtils.getLogFileDir()
                + Constants.SEPARATOR + "self_test_result.xml");
        bundle.putString("UserAdvice", null);
        bundle.putInt("detect_type", 0);
        bundle.putString("DetectionDate", getStartTime());
        bundle.putString("DetCloseDate", getEndTime());
        return bundle;
    }

    /**
     * SaveTransactionId
     *
     * @param key backup key
     * @param value backup value
     */
    public void saveTransactionId(String key, String value) {
        // getContext() is null while the fragment is detached, so this must run after attach.
        // commit() writes synchronously before returning.
        SharedPreferences saveSharedPreferences = getContext()
                .getSharedPreferences(COUNT_FAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads langCode and countryCode from "languageConfig" and applies them only when both are
     * non-empty. Missing keys default to "" and change nothing.
     */
    private void changeLanguage() {
        Log.i(TAG, TAG + " changeLanguage");
        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences("languageConfig", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String langCode = sharedPreferences.getString("langCode", "");
            String countryCode = sharedPreferences.getString("countryCode", "");
            Log.i(TAG, "language:" + langCode + "     country:" + countryCode);
            if (!TextUtils.isEmpty(langCode) && !TextUtils.isEmpty(countryCode)) {
                LanguageUtil.changeLanguage(getActivity(), langCode, countryCode, null);
            }
        }
    }

    /**
     * Replaces the id taken in onAttach. The copy stored in preferences is not updated.
     */
    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }
}
