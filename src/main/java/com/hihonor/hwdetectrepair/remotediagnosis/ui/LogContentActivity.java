/*
 * Shows the text of one log file as a scrolling list of lines; the file is given by a path and a
 * name in the starting intent. onCreate shows a progress hint and hands the read to a single
 * background thread. That thread posts the resulting lines to a handler, which runs on the thread
 * that created the activity and builds the list adapter there. The handler holds the activity only
 * weakly, so a result that arrives after the activity has been collected is dropped. Margins of
 * the list and padding of its rows are reapplied on each configuration change.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.ZipFileUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Target: Activity - log content read from a gz file
 */
public class LogContentActivity extends BaseActivity {
    private static final String FILE_NAME = "fileName";
    private static final String FILE_PATH = "filePath";
    private static final String TAG = "LogContentActivity";
    private static final int READ_LOG_SUCCESS = 1;
    private static final int LIST_SIZE = 10;
    /**
     * A single worker thread, so reads run one at a time and never on the UI thread.
     */
    private Executor mExecutors = Executors.newSingleThreadExecutor();
    private LogContentAdapter mTextAdapter;
    private String mFileName;
    private String mFilePath;
    /**
     * Created in a field initializer with no looper argument, so it is bound to the looper of the
     * thread that constructs the activity, and handleMessage runs there.
     */
    private Handler mHandler = new LogContentHandler(this);
    private ListView mLogList;
    private View mLoadingProgressArea;
    private TextView mLoadingProgressHint;
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(LIST_SIZE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_content);
        setRingBorder();
        Intent intent = getIntent();
        // Without an intent the method stops here: no views are looked up, no title is set and no
        // read is started.
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        mFilePath = intent.getStringExtra(FILE_PATH);
        mFileName = intent.getStringExtra(FILE_NAME);
        // set the action bar title to the file name
        initActionBar(mFileName);
        mLoadingProgressArea = findViewById(R.id.progress_bar_area);
        mLoadingProgressHint = (TextView) findViewById(R.id.progress_hint_text);
        mLogList = findViewById(R.id.tv_log_list);
        // Only the list view is kept here; rows get their padding updated through the adapter's
        // own list instead.
        mMarginsUpdateGroupViewList.add(mLogList);
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        mLoadingProgressHint.setText(getString(R.string.rd_feedback_log_unzipping));
        // Reading a large file can take long, so it runs on the executor while the unzipping hint
        // stays visible.
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {
                List<String> logContentList = ZipFileUtil.readBigFile(mFilePath);
                // send a message when the read ends; an empty result shows an empty list
                Message msg = mHandler.obtainMessage(READ_LOG_SUCCESS);
                msg.obj = logContentList;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenUtils.updateViewListMargins(this, mMarginsUpdateGroupViewList,
                FoldScreenUtils.MarginsType.DEFAULT_PADDING_START, FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
        // The adapter exists only once the read has finished. Before that, only the list view's
        // margins are updated.
        if (mTextAdapter != null) {
            FoldScreenUtils.updateViewListPadding(this, mTextAdapter.getPaddingUpdateViewList(),
                    FoldScreenUtils.MarginsType.DEFAULT_PADDING_START, FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
        }
        // Returns true for every item, not only for the home button.
        return true;
    }

    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setViewPadding(findViewById(R.id.progress_bar_area));
        BorderUiUtils.setViewPadding(findViewById(R.id.tv_log_list));
        BorderUiUtils.setActionBarPadding(this);
    }

    private void initActionBar(String fileName) {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(fileName);
    }

    private void showLogListAfterReadSuccess(ArrayList<String> logContentLists) {
        // close loading animation after reading completed successfully.
        mLoadingProgressArea.setVisibility(View.GONE);
        mTextAdapter = new LogContentAdapter(LogContentActivity.this, logContentLists);
        // A null divider removes the separator lines between log lines.
        mLogList.setDivider(null);
        mLogList.setAdapter(mTextAdapter);
    }

    private static class LogContentHandler extends Handler {
        WeakReference<LogContentActivity> mActivity;

        LogContentHandler(LogContentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogContentActivity activity = mActivity.get();
            // The weak reference is cleared once the activity has been collected, and the message
            // is then ignored.
            if (activity == null) {
                return;
            }
            if (msg.what == READ_LOG_SUCCESS) {
                List<String> list = new ArrayList<>(LIST_SIZE);
                // Any result that is not an ArrayList, including null, is replaced by the empty
                // list above. The screen still leaves the loading state, and the list stays empty.
                if (msg.obj instanceof ArrayList) {
                    list = (ArrayList<String>) msg.obj;
                }
                // log reading successfully
                activity.showLogListAfterReadSuccess((ArrayList<String>) list);
            }
        }
    }
}
