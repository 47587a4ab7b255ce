/*
 * Fragment that lists field detection items and drives them through FieldDetectPresenterImpl.
 * attachPresenter must come before onActivityCreated, which asks the presenter to load items.
 * onItemsLoadComplete stores them and hands them back to start detecting. Progress callbacks,
 * which may arrive off the UI thread, update item statuses in mItems under its lock, and each
 * update posts a snapshot to the adapter on the UI thread. Each item's completion triggers the
 * next one, and once background detection finishes the presenter collects logs. Results for the PC
 * and the final result view go through the host FieldDetectActivity.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.fielddiagnosis.R;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.adapter.FieldDetectionAdapter;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.presenter.FieldDetectPresenterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of field detection items: loads them through the presenter, runs them one after the
 * other and shows each one's state.
 */
public class FieldDetectFragment extends Fragment implements FieldDetectViewInterface {
    private static final String TAG = "FieldDetectFragment";

    private static final String LTA_ITEM = "lat";

    private FieldDetectPresenterImpl mPresenter;

    private FieldDetectionAdapter mAdapter;

    /**
     * Guarded by its own monitor because presenter callbacks and the UI-thread refresh both touch
     * it.
     */
    private final List<FieldDetectionItem> mItems = new ArrayList<>();

    /**
     * Hands the presenter that loads and runs the items.
     *
     * @param presenter presenter of the field detection screen
     */
    public void attachPresenter(FieldDetectPresenterImpl presenter) {
        mPresenter = presenter;
        if (mPresenter != null) {
            // Registers this fragment as the presenter's view, so the callbacks below start
            // arriving.
            mPresenter.attachDetectUi(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.field_detect_fragment, container, false);
        ListView listView = root.findViewById(R.id.field_detect_list);
        mAdapter = new FieldDetectionAdapter(getActivity(), inflater);
        listView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            // Without a presenter attached by now, items are never loaded and nothing runs.
            mPresenter.loadDetectItems();
        }
    }

    /**
     * Number of items that have not run yet.
     *
     * @return items still waiting
     */
    public int getDetectionSize() {
        synchronized (mItems) {
            int count = 0;
            for (FieldDetectionItem item : mItems) {
                // Items still idle and items currently running both count as not yet finished.
                if (item.getDetectStatus() == FieldDetectionItem.STAT_IDLE
                        || item.getDetectStatus() == FieldDetectionItem.STAT_DETECTING) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Starts the next waiting item.
     */
    public void startNextDetect() {
        if (mPresenter != null) {
            mPresenter.startAllDetectEngine();
        }
    }

    @Override
    public void updateDetectItem(String detectName, int state) {
        int status;
        // -1 marks the item not applicable. Succeeded, failed and detecting are passed on
        // unchanged, and every other value becomes failed.
        if (state == -1) {
            status = FieldDetectionItem.STAT_DETECT_NA;
        } else if (state == ResultRecord.STAT_SUCCEED || state == ResultRecord.STAT_FAILED
                || state == ResultRecord.STAT_DETECTING) {
            status = state;
        } else {
            status = FieldDetectionItem.STAT_FAILED;
        }
        setItemStatus(detectName, status);
    }

    @Override
    public void onItemsLoadComplete(List<FieldDetectionItem> items) {
        synchronized (mItems) {
            // The old list is replaced, not merged; a null list leaves it empty and starts no
            // detections.
            mItems.clear();
            if (items != null) {
                mItems.addAll(items);
            }
        }
        refresh();
        if (mPresenter != null && items != null) {
            // The caller's list is passed on, not the fragment's copy.
            mPresenter.startDetections(items);
        }
    }

    @Override
    public void updateDetectionResult(String taskId, ResultRecord resultRecord) {
        if (resultRecord == null) {
            // A null result means the item has started but not finished.
            setItemStatus(taskId, FieldDetectionItem.STAT_DETECTING);
            return;
        }
        // Failed maps to failed, not-detected and unsupported map to not applicable, and every
        // other status counts as succeeded.
        int status = resultRecord.getStatus() == ResultRecord.STAT_FAILED
                ? FieldDetectionItem.STAT_FAILED : FieldDetectionItem.STAT_SUCCEED;
        if (resultRecord.getStatus() == ResultRecord.STAT_UNDETECT
                || resultRecord.getStatus() == ResultRecord.STAT_UNSUPPORT) {
            status = FieldDetectionItem.STAT_DETECT_NA;
        }
        setItemStatus(taskId, status);
    }

    @Override
    public void onItemDetectComplete() {
        // Each finished item chains straight into the next, so items run one at a time.
        startNextDetect();
    }

    @Override
    public void onBackStageDetectionFinished() {
        Log.i(TAG, "all items done, collect the log");
        if (mPresenter != null) {
            mPresenter.collectLog();
        }
    }

    @Override
    public void updateLatDection(String detectName, int state) {
        // The state is stored as given, without the mapping that updateDetectItem applies.
        setItemStatus(detectName, state);
        Activity activity = getActivity();
        if (activity instanceof FieldDetectActivity) {
            // The host's result view is updated on the UI thread, because this callback may come
            // from another thread.
            activity.runOnUiThread(((FieldDetectActivity) activity)::setDetectResult);
        }
    }

    @Override
    public void safeDetectTransaction2Pc(int code, String message) {
        Activity activity = getActivity();
        // The message is dropped unless the host is a FieldDetectActivity, and it is sent on the
        // calling thread.
        if (activity instanceof FieldDetectActivity) {
            ((FieldDetectActivity) activity).transaction2Pc(code, message);
        }
    }

    private void setItemStatus(String detectName, int status) {
        synchronized (mItems) {
            for (FieldDetectionItem item : mItems) {
                // Every item with a matching name is updated, and an unknown name changes nothing.
                if (item.getDetectName().equals(detectName)) {
                    item.setDetectStatus(status);
                }
            }
        }
        // Refreshes even when no item matched.
        refresh();
    }

    private void refresh() {
        Activity activity = getActivity();
        // Before onCreateView or after detach the status is kept but not shown, and the next
        // refresh with an activity shows it.
        if (activity == null || mAdapter == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            synchronized (mItems) {
                // The adapter gets a copy taken under the lock, so later status changes from other
                // threads cannot alter the list it holds.
                mAdapter.onRefresh(new ArrayList<>(mItems));
            }
        });
    }
}
