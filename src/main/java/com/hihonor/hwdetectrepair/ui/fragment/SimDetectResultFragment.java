/*
 * Shows one SIM detection result. The fragment reads fault fields from its arguments, packs them
 * into a single SimDetectRecord and lists it in a RecyclerView through SimDetectResultAdapter. It
 * also sets the action bar title and padding, and asks the adapter to refresh on configuration
 * changes.
 */
package com.hihonor.hwdetectrepair.ui.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.records.SimDetectRecord;
import com.hihonor.hwdetectrepair.ui.adapter.SimDetectResultAdapter;

import java.util.ArrayList;

/**
 * Sim detect result show
 *
 */
public class SimDetectResultFragment extends Fragment {
    private static final String TAG = "SimDetectResultFragment";

    /**
     * Only an initial capacity; the list always holds exactly one record.
     */
    private static final int COLLECTION_DEFAULT_LENGTH = 16;

    /**
     * Argument keys; whoever builds the arguments must use these exact strings, or the matching
     * fields stay null.
     */
    private static final String TITLE = "Title";

    private static final String CONTENT = "Content";

    private static final String FAULT_ID = "faultID";

    private static final String FAULT_NAME = "faultname";

    private static final String REPAIR_ID = "repairIDs";

    private static final String TRANSACTION_ID = "transactionid";

    private static final String SMART_HAND_TYPE = "SMART_Handtype";

    private static final String EXTRA = "extra";

    private static final String IGNORE_MAX_COUNT = "ignore_max_count";

    private SimDetectResultAdapter mSimDetectResultAdapter;

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_detection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "viewCreated in SimDetectResultFragment");
        FragmentActivity activity = getActivity();
        // Without an activity nothing is set up; the adapter stays null, so onConfigurationChanged
        // does nothing.
        if (activity == null) {
            Log.d(TAG, "No activity is associated with fragment");
            return;
        }

        ActionBar actionBar = activity.getActionBar();
        ViewUtils.initActionBar(actionBar, R.string.self_detect_title_result);
        BorderUiUtils.setActionBarPadding(activity);
        Bundle bundleExtras = getArguments();
        // With no arguments the title is still set, but no list or adapter is created.
        if (bundleExtras == null) {
            Log.d(TAG, "bundleExtras is null in SimDetectResultFragment");
            return;
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The list's size does not depend on its contents, and nested scrolling is turned off for
        // this RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ArrayList<SimDetectRecord> simDetectRecordList = packageData(bundleExtras);
        mSimDetectResultAdapter = new SimDetectResultAdapter(mContext, simDetectRecordList);
        recyclerView.setAdapter(mSimDetectResultAdapter);
    }

    /**
     * Missing keys give null fields, including a null repairIds list. The title is passed both to
     * the constructor and to setTitle.
     */
    private ArrayList<SimDetectRecord> packageData(Bundle bundleExtras) {
        String title = bundleExtras.getString(TITLE);
        String content = bundleExtras.getString(CONTENT);
        String faultId = bundleExtras.getString(FAULT_ID);
        String faultName = bundleExtras.getString(FAULT_NAME);
        ArrayList<String> repairIds = bundleExtras.getStringArrayList(REPAIR_ID);
        String transactionId = bundleExtras.getString(TRANSACTION_ID);
        String smartHandType = bundleExtras.getString(SMART_HAND_TYPE);
        String extra = bundleExtras.getString(EXTRA);
        String ignoreMaxCount = bundleExtras.getString(IGNORE_MAX_COUNT);

        SimDetectRecord simDetectRecord = new SimDetectRecord(title);
        simDetectRecord.setTitle(title);
        simDetectRecord.setContent(content);
        simDetectRecord.setFaultId(faultId);
        simDetectRecord.setFaultName(faultName);
        simDetectRecord.setRepairIds(repairIds);
        simDetectRecord.setTransactionId(transactionId);
        simDetectRecord.setSmartHandType(smartHandType);
        simDetectRecord.setExtra(extra);
        simDetectRecord.setIgnoreMaxCount(ignoreMaxCount);

        ArrayList<SimDetectRecord> list = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        list.add(simDetectRecord);

        // Logs every field in one line at debug level.
        Log.d(TAG, "title:" + title
                + "content:" + content
                + "faultId:" + faultId
                + "faultName:" + faultName
                + "repairIds:" + repairIds
                + "transactionId:" + transactionId
                + "smartHandType:" + smartHandType
                + "extra:" + extra
                + "ignoreMaxCount:" + ignoreMaxCount);
        return list;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter exists only after the view was created with arguments.
        if (mSimDetectResultAdapter != null) {
            mSimDetectResultAdapter.updateAdapterView();
        }
    }
}
