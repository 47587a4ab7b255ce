/*
 * Base for the detection-result screens: onAttach reads the transaction id and caller code from
 * the arguments, and subclasses use them when reporting feedback through upLoadStatus or opening
 * the feedback dialog.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.activity.ResultFeedbackActivity;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.config.CommitResultEntity;
import com.hihonor.hwdetectrepair.config.CommitResultTask;

/**
 * 检测结果界面基类 便于集中处理共用流程和参数
 *
 */
public class FinishBaseFragment extends Fragment {
    private static final String TAG = "FinishBaseFragment";

    private static final String HWPHONE_SERVICE_PROTOCOL =
            "honorphoneservice://dispatchapp/otherservices?checkitem=&repair=0";

    private static final String TRANSACTION_ID = "transactionid";

    protected Context mContext;

    /**
     * Caller code from the "from" argument, 0 when absent; FaultDisplayFragment closes its screen
     * when it is 2.
     */
    int mFrom;

    protected String mTransactionId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Arguments must be set before attach; without them mTransactionId stays null and mFrom
        // stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTransactionId = bundle.getString(TRANSACTION_ID);
            mFrom = bundle.getInt("from");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void startFeedbackActivity() {
        ResultFeedbackActivity.initFeedbackDialog(mContext);
    }

    /**
     * Uploads the user's verdict, such as tag "iscomment" with "solved" or "unsolved", for the
     * current transaction. On tablets outside the China version nothing is sent. The task receives
     * the application context, not the fragment's.
     */
    protected void upLoadStatus(String tag, String resultStr) {
        boolean overseaTablet = PlatformUtils.isTablet() && !Utils.isChinaVersion();
        if (overseaTablet) {
            Log.i(TAG, "upLoadStatus: this is oversea table, no upload status");
            return;
        }
        CommitResultEntity commitEntity = new CommitResultEntity();
        commitEntity.setTag(tag);
        commitEntity.setTransId(mTransactionId);
        Log.d(TAG, "transaction: " + mTransactionId);
        commitEntity.setOperate("1");
        commitEntity.setType("1");
        commitEntity.setUseradvice(resultStr);
        CommitResultTask task = new CommitResultTask(BaseApplication.getAppContext());
        task.commitResultUpload(commitEntity);
    }
}
