/*
 * Shows the result screen when detection finds no fault, and collects the user's feedback on it.
 * The detectClass argument, read in onCreate, picks the action bar title; for "app_message" it
 * also sets the result text and shows a restart link that launches a new IntelligentDetection run
 * with a fresh job id. Both feedback buttons report an "iscomment" status through upLoadStatus.
 * "Useless" reports unsolved and closes the activity. "Useful" does the same when mFrom is 2, and
 * otherwise shows the thanks text and reports solved.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.activity.IntelligentDetection;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * When there is no fault, display the UI
 */
public class NoFaultFragment extends FinishBaseFragment {
    /**
     * Initial capacity of the padding list, which only ever receives the question view.
     */
    private static final int LIST_SIZE = 1;
    private static final String JOB_ID = "jobId";

    private View mUseful;
    private View mUseless;
    private View mQuestion;
    private TextView mResultText;
    private TextView mThunksTextView;
    private TextView mResultTv;
    /**
     * Stays null when the argument is missing, which selects the default title and no restart
     * link.
     */
    private String mDetectClass;
    private List<View> mPaddingUpdateViewList = new ArrayList<>(LIST_SIZE);

    /**
     * onCreate
     *
     * @param savedInstanceState Bundle data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("detectClass")) {
            mDetectClass = bundle.getString("detectClass");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_fault_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionTitle();
        setRingBorder();
        mUseful = view.findViewById(R.id.useful);
        mUseless = view.findViewById(R.id.useless);
        mResultText = view.findViewById(R.id.result_text);
        mQuestion = view.findViewById(R.id.detect_question);
        mUseless.setOnClickListener(v -> {
            /* Report protocol("iscomment" ,  “unsolved” means not solved)*/
            upLoadStatus("iscomment", "unsolved");
            getActivity().finish();
        });
        mUseful.setOnClickListener(v -> {
            // mFrom comes from the superclass; when it is 2, "useful" behaves exactly like
            // "useless".
            if (mFrom == 2) {
                /* Report protocol("iscomment" ,  “unsolved” means not solved)*/
                upLoadStatus("iscomment", "unsolved");
                getActivity().finish();
            } else {
                thanks();
            }
        });
        mThunksTextView = view.findViewById(R.id.thunks);
        setRestartView(view);
        // Only the question area is re-padded when the configuration changes.
        mPaddingUpdateViewList.add(mQuestion);
    }

    private void setRestartView(View view) {
        if ("app_message".equals(mDetectClass)) {
            mResultTv = view.findViewById(R.id.detect_good_text);
            mResultTv.setText(R.string.self_finish_normal);
            TextView tvRestart = view.findViewById(R.id.tv_restart);
            tvRestart.setVisibility(View.VISIBLE);
            tvRestart.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), IntelligentDetection.class);
                // A new UUID job id with the same detectClass starts a fresh run, and this screen
                // then closes.
                intent.putExtra(JOB_ID, Utils.getUuid());
                intent.putExtra("detectClass", "app_message");
                getActivity().startActivity(intent);
                getActivity().finish();
            });
        }
    }

    private void setActionTitle() {
        if ("app_message".equals(mDetectClass)) {
            ViewUtils.initActionBar(getActivity().getActionBar(), R.string.app_message_receiving_problem);
        } else {
            ViewUtils.initActionBar(getActivity().getActionBar(), R.string.self_detect_title_result);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenUtils.updateViewListPadding(getActivity(), mPaddingUpdateViewList);
    }

    private void setRingBorder() {
        // These views are found through the activity's hierarchy, not through the view passed to
        // onViewCreated.
        Activity activity = getActivity();
        BorderUiUtils.setRingArea(activity.findViewById(R.id.no_fault_top), activity);
        BorderUiUtils.setRingArea(activity.findViewById(R.id.thunks), activity);
        BorderUiUtils.setRingArea(activity.findViewById(R.id.result_text), activity);
        BorderUiUtils.setRingArea(activity.findViewById(R.id.detect_question), activity);
        BorderUiUtils.setActionBarPadding(activity);
    }

    /**
     * Thank the user after completing the detection operation
     */
    private void thanks() {
        // Does nothing unless all three views were found. Otherwise it hides the question and
        // result text, shows the thanks text and reports solved.
        if (mThunksTextView != null && mQuestion != null && mResultText != null) {
            mThunksTextView.setVisibility(View.VISIBLE);
            mQuestion.setVisibility(View.GONE);
            mResultText.setVisibility(View.GONE);
            upLoadStatus("iscomment", "solved");
        }
    }
}
