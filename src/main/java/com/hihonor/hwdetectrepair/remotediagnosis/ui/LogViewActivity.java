/*
 * Lets the user browse a log archive that is extracted into the app's private files folder, open
 * single files in LogContentActivity and delete chosen entries. The archive named by the launching
 * intent's extras is unzipped on a background pool into a temp folder, unless that folder already
 * exists; in both cases a Handler message on the main thread then builds the LogAdapter on that
 * folder. mLogRootPath tracks the path being shown: it moves down when a folder or .gz entry is
 * tapped, and up on back or when the viewer returns. A long press puts the adapter into selection
 * mode, where taps toggle entries in its select map and the action bar offers select-all and
 * delete.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.ZipFileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log viewer activity
 *
 */
public class LogViewActivity extends BaseActivity {
    /**
     * Keys for intent extras: the first two are read from the launching intent, and the two file
     * keys are sent to LogContentActivity.
     */
    private static final String LOG_NAME = "logName";
    private static final String LOG_PATH = "logPath";
    private static final String LOG_FILE_NAME = "fileName";
    private static final String LOG_FILE_PATH = "filePath";
    private static final String LOG_FILE_GZ = ".gz";
    private static final String TAG = "LogViewActivity";
    private static final String EMPTY_STRING = "";
    /**
     * Two request codes let onActivityResult tell a plain file view from one whose .gz entry was
     * unpacked and must be removed afterwards.
     */
    private static final int REQUEST_CODE = 100;
    private static final int REQUEST_GZ_CODE = 200;
    /**
     * Message codes posted to myHandler, so that folder listing runs on the main thread after
     * background work.
     */
    private static final int FEEDBACK_UNZIP_SUCCESS = 1;
    private static final int FEEDBACK_DELETE_UNZIP_SUCCESS = 2;
    /**
     * Size of the fixed pool in mExecutor, which runs the unzip and the cleanup after a file has
     * been viewed.
     */
    private static final int THREAD_INIT = 4;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, which
     * is the main thread, so its messages can touch views.
     */
    private Handler myHandler = new LogViewHandler(this);
    private String mLogName;
    private String mLogPath;
    /**
     * Root of the extracted tree; going up stops once mLogRootPath equals this value.
     */
    private String mLogTempPath;
    /**
     * Path of the folder or file being shown; it stays null until the first listing is set up.
     */
    private String mLogRootPath;
    private String mContextPath;
    /**
     * Output path of the last .gz decompression; it is deleted again when its viewer returns.
     */
    private String mUnCompressPath;
    private TextView mLoadingProgressHint;
    private LinearLayout mLoadingProgressArea;
    private ListView mViewList;
    private AlertDialog mDeleteDialog;
    private LogAdapter mLogAdapter;
    private MenuItem mItemDelete;
    private MenuItem mItemSelect;
    /**
     * Mirrors whether the adapter has every entry selected; selectAll flips it to choose between
     * selecting and clearing.
     */
    private boolean mIsSelectAll = false;
    private ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_INIT);
    /**
     * goBack reads this when leaving: while it is false, the temp folder is deleted before
     * finishing.
     */
    private boolean mIsUnzipSuccess = false;
    /**
     * Shows the select and delete menu items; it is set on long press and cleared when selection
     * mode ends.
     */
    private boolean mIsVisible = false;
    /**
     * Enables the delete item while at least one entry is selected.
     */
    private boolean mIsEnabled = false;

    /**
     * Log view handler
     */
    private static class LogViewHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished activity alive;
         * handleMessage drops messages once the reference is cleared.
         */
        WeakReference<LogViewActivity> mActivity;

        /**
         * LogViewHandler construction method
         *
         * @param logViewActivity LogViewActivity object
         */
        LogViewHandler(LogViewActivity logViewActivity) {
            mActivity = new WeakReference<>(logViewActivity);
        }

        /**
         * Handle message event
         *
         * @param msg message
         */
        @Override
        public void handleMessage(Message msg) {
            LogViewActivity logViewActivity = mActivity.get();
            if (logViewActivity == null) {
                return;
            }
            // Dispatches on what: either unzipping finished, or a viewer returned and its cleanup
            // ran.
            switch (msg.what) {
                case FEEDBACK_UNZIP_SUCCESS:
                    logViewActivity.feedbackUnzipSuccess();
                    break;
                case FEEDBACK_DELETE_UNZIP_SUCCESS:
                    logViewActivity.feedbackDeleteUnzipSuccess();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A tap depends on the mode: outside selection mode it navigates, inside it toggles the entry
     * in the adapter's select map.
     */
    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long position) {
            if (!mLogAdapter.getIsShowArrow()) {
                // show the folder browsing
                showArrowMethod(pos);
            } else {
                // Toggle: a missing position is added through setCheckPosition and a present one
                // is removed, so a second tap deselects.
                if (!mLogAdapter.getSelectMap().containsKey(pos)) {
                    mLogAdapter.setCheckPosition(pos);
                } else {
                    mLogAdapter.getSelectMap().remove(pos);
                }
                // The delete state is recomputed before invalidating, so onPrepareOptionsMenu
                // reads the new value.
                updateDeleteState();
                invalidateOptionsMenu();
                // The plural form is chosen by the selection count; for example, with 3 entries
                // selected the form for 3 is picked and then formatted with 3.
                String content = getResources()
                    .getQuantityString(R.plurals.rd_feedback_select_log_title, mLogAdapter.getSelectMap().size(),
                            mLogAdapter.getSelectMap().size());
                getActionBar().setTitle(String.format(content, mLogAdapter.getSelectMap().size()));
                mLogAdapter.notifyDataSetChanged();
            }
        }
    };

    /*
     * Show the unzipped log files once unzipping has finished
     */
    private void feedbackUnzipSuccess() {
        mIsUnzipSuccess = true;
        mLoadingProgressArea.setVisibility(View.GONE);
        // An empty or missing temp folder leaves the adapter unset and only logs.
        File[] listFiles = new File(mContextPath + Constants.LOG_TEMP_DIR).listFiles();
        if (listFiles != null && listFiles.length > 0) {
            // Navigation starts at the temp folder root.
            mLogRootPath = mContextPath + Constants.LOG_TEMP_DIR;
            mLogAdapter = new LogAdapter(this, listFiles);
            mViewList.setAdapter(mLogAdapter);
        } else {
            Log.e(TAG, "listFiles is null");
        }
    }

    /*
     * Return to the parent folder after a file has been viewed and display its file list
     */
    private void feedbackDeleteUnzipSuccess() {
        // mLogRootPath points at the viewed file or the unpacked output, so dropping its last
        // segment returns to the folder that held it; for example, root/a/f becomes root/a.
        if (!mLogTempPath.equals(mLogRootPath)) {
            String mDeleteLogRootPath = mLogRootPath.substring(0, mLogRootPath.lastIndexOf(File.separator));
            File deleteFile = new File(mDeleteLogRootPath);
            mLogRootPath = mDeleteLogRootPath;
            mLogAdapter.setCurrentFile(deleteFile.listFiles());
            mLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Open the clicked folder or show the clicked file
     *
     * @param position position
     */
    private void showArrowMethod(int position) {
        try {
            // The position is resolved against a fresh listing of the current folder.
            File[] files = new File(mLogRootPath).listFiles();

            // File list is invalid when it is empty
            if (files == null) {
                return;
            }

            // Valid position parameter
            if (position >= 0 && position < files.length) {
                File tempFiles = new File(mLogRootPath + File.separator + files[position].getName());

                // Make sure that the file is unzipped first
                if (tempFiles.getName().endsWith(LOG_FILE_GZ)) {
                    mUnCompressPath = ZipFileUtil
                        .doUncompressFile(mLogRootPath + File.separator + files[position].getName());
                    // From here, returning from the viewer or going back climbs from the
                    // decompressed output.
                    mLogRootPath = mUnCompressPath;

                    File unCompressFile = new File(mUnCompressPath);

                    if (unCompressFile.isDirectory()) {
                        mLogAdapter.setCurrentFile(unCompressFile.listFiles());
                        mLogAdapter.notifyDataSetChanged();
                    } else {
                        // Create display activity
                        Intent intent = new Intent(this, LogContentActivity.class);
                        intent.putExtra(LOG_FILE_PATH, mLogRootPath);
                        intent.putExtra(LOG_FILE_NAME, tempFiles.getName());
                        // REQUEST_GZ_CODE tells onActivityResult that mUnCompressPath must be
                        // deleted after viewing.
                        startActivityForResult(intent, REQUEST_GZ_CODE);
                    }
                } else {
                    // The path descends into the tapped entry even when it is a file; the return
                    // from the viewer strips this segment again.
                    mLogRootPath = mLogRootPath + File.separator + files[position].getName();
                    if (tempFiles.isDirectory()) {
                        mLogAdapter.setCurrentFile(tempFiles.listFiles());
                        mLogAdapter.notifyDataSetChanged();
                    } else {
                        // Create display activity
                        Intent intent = new Intent(this, LogContentActivity.class);
                        intent.putExtra(LOG_FILE_PATH, mLogRootPath);
                        intent.putExtra(LOG_FILE_NAME, tempFiles.getName());
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            }
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "activity not found");
        }
    }

    /*
     * Set up the layout, action bar, views and data
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
        // Order matters: views must exist before setRingBorder pads them, and initView must read
        // the extras and find the views before initData uses them.
        setContentView(R.layout.activity_log_view);
        setRingBorder();
        initActionBar();
        initView();
        initData();
    }

    /**
     * Listen for changes in screen configuration, dynamically set the tag view width
     *
     * @param newConfig current configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mLogAdapter != null) {
            // Re-applies the fold-screen margins to the adapter's row views after a configuration
            // change; skipped until the adapter exists.
            FoldScreenUtils.updateViewListMargins(this, mLogAdapter.getMarginsUpdateGroupViewList(),
                    FoldScreenUtils.MarginsType.MAX_PADDING_START, FoldScreenUtils.MarginsType.DEFAULT_PADDING_END);
        }
    }

    /*
     * Set ring edge style
     */
    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setViewPadding(findViewById(R.id.progress_bar_area));
        BorderUiUtils.setViewPadding(findViewById(R.id.list_view_area));
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * Initialize view object
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            mLogPath = intent.getStringExtra(LOG_PATH);
            mLogName = intent.getStringExtra(LOG_NAME);
        }
        mViewList = (ListView) findViewById(R.id.lv_List);
        mLoadingProgressArea = (LinearLayout) findViewById(R.id.progress_bar_area);
        mLoadingProgressHint = (TextView) findViewById(R.id.progress_hint_text);
        // Base for the temp extraction folder; paths are joined by string concatenation.
        mContextPath = CommonUtils.getAppDataDir(getApplicationContext()) + "/files";
    }

    /*
     * Initialize data
     */
    private void initData() {
        if (!EMPTY_STRING.equals(mLogPath) && !EMPTY_STRING.equals(mLogName)) {
            mLogTempPath = mContextPath + Constants.LOG_TEMP_DIR;

            // If the folder does not exist yet, the log has to be uncompressed.
            if (!new File(mLogTempPath).exists()) {
                mIsUnzipSuccess = true;
                ZipFileUtil.createDirIfNotExist(mLogTempPath);
                unZipFile();
            } else {
                // Posted rather than called directly, so the listing runs only after onCreate has
                // returned.
                Message message = myHandler.obtainMessage(FEEDBACK_UNZIP_SUCCESS);
                myHandler.sendMessage(message);
            }
        }

        mViewList.setOnItemClickListener(mClickListener);
        mViewList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A long press enters selection mode; returning false leaves the event unconsumed.
                mLogAdapter.setShowArrow(true);
                mIsVisible = true;
                invalidateOptionsMenu();
                changeActionBar();
                mLogAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * Creating an option menu
     *
     * @param menu menu items
     * @return the result of create option menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.rd_logview_toolbar_menu, menu);
        mItemDelete = menu.findItem(R.id.menu_delete);
        mItemSelect = menu.findItem(R.id.menu_select);
        // Both items stay on the action bar.
        mItemSelect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Update parent menu entry
     *
     * @param menu menu items
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu; visibility and delete enablement come from the
        // flags that the listeners set.
        mItemSelect = menu.findItem(R.id.menu_select);
        mItemDelete = menu.findItem(R.id.menu_delete);
        mItemDelete.setVisible(mIsVisible);
        mItemSelect.setVisible(mIsVisible);
        mItemDelete.setEnabled(mIsEnabled);
        // Until the listing message arrives there is no adapter, so only visibility and enablement
        // are applied.
        if(mLogAdapter == null) {
            return super.onPrepareOptionsMenu(menu);
        }
        // The select item shows the action it will perform next, and mIsSelectAll is synced with
        // the adapter again.
        if (mLogAdapter.isSelectAll()) {
            mItemSelect.setTitle(getString(R.string.rd_feedback_deselect_all));
            mItemSelect.setIcon(R.drawable.ic_feedback_select_all_no);
            mIsSelectAll = true;
        } else {
            mItemSelect.setTitle(getString(R.string.rd_feedback_select_all));
            mItemSelect.setIcon(R.drawable.ic_feedback_select_all_yes);
            mIsSelectAll = false;
        }
        // The navigation bar is tinted while the selection menu is shown and transparent
        // otherwise.
        if (mIsVisible) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar_color));
        } else {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * It is judged whether to select all the buttons
     */
    private void updateSelectState() {
        // Copies the adapter's all-selected state into mIsSelectAll.
        if (mLogAdapter.isSelectAll()) {
            mIsSelectAll = true;
        } else {
            mIsSelectAll = false;
        }
    }

    /**
     * Determine whether to delete the button
     */
    private void updateDeleteState() {
        if (mLogAdapter.getSelectMap().size() > 0) {
            mIsEnabled = true;
        } else {
            mIsEnabled = false;
        }
    }

    /*
     * uncompress
     */
    private void unZipFile() {
        // The progress area is shown here on the main thread; feedbackUnzipSuccess hides it again.
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        mLoadingProgressHint.setText(getString(R.string.rd_feedback_log_unzipping));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The archive path is mLogPath, a separator and mLogName; the listing message is
                // sent once unZipFolder returns.
                ZipFileUtil.unZipFolder(mLogPath + File.separator + mLogName, mContextPath + Constants.LOG_TEMP_DIR);
                Message message = myHandler.obtainMessage(FEEDBACK_UNZIP_SUCCESS);
                myHandler.sendMessage(message);
            }
        });
    }

    /**
     * Toggle the selection of all files in the current folder
     *
     * @param itemSelect select menu item
     */
    private void selectAll(MenuItem itemSelect) {
        // The flag is flipped first, so the choice acts on the opposite of the current state; for
        // example, with nothing selected it marks every index from 0 to length-1.
        mIsSelectAll = !mIsSelectAll;
        File[] file = mLogAdapter.getCurrentFile();
        if (mIsSelectAll) {
            itemSelect.setTitle(getString(R.string.rd_feedback_deselect_all));
            itemSelect.setIcon(R.drawable.ic_feedback_select_all_no);
            // Only indexes of the adapter's current array are marked, so this covers only the
            // folder being shown.
            for (int i = 0; i < file.length; i++) {
                mLogAdapter.getSelectMap().put(i, true);
            }
        } else {
            itemSelect.setTitle(getString(R.string.rd_feedback_select_all));
            itemSelect.setIcon(R.drawable.ic_feedback_select_all_yes);
            mLogAdapter.clearCheckPosition();
        }
    }

    /**
     * Pop-up delete dialog box
     */
    private void showDeleteDialog() {
        // Confirming deletes the entries and leaves selection mode; cancelling needs no action
        // because the dialog closes itself.
        DialogInterface.OnClickListener okListener = (dialog, which) -> {
                mDeleteDialog.dismiss();
                deleteSelectFile();
                // Hide the select and delete menu items
                mIsVisible = false;
                invalidateOptionsMenu();
        };
        DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
        };
        String content = getResources()
            .getQuantityString(R.plurals.rd_feedback_log_delete, mLogAdapter.getSelectMap().size(),
                    mLogAdapter.getSelectMap().size());
        // Not cancelable, so the dialog closes only through one of its two buttons.
        mDeleteDialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(String.format(content, mLogAdapter.getSelectMap().size()))
            .setPositiveButton(R.string.rd_feedback_select_delete, okListener)
            .setNegativeButton(R.string.rd_common_no, cancelListener)
            .create();
        mDeleteDialog.show();
        // The button exists only after show(), so its color is set afterwards.
        mDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
    }

    /*
     * Delete the selected files and refresh the list
     */
    private void deleteSelectFile() {
        File[] files = mLogAdapter.getCurrentFile();
        // Selected positions index the adapter's current array; keys out of range are skipped.
        for (Integer value : mLogAdapter.getSelectMap().keySet()) {
            if (value >= 0 && value < files.length) {
                FileUtils.deleteDirOrFile((files[value]));
                Log.i(TAG, "delete file: " + files[value]);
            }
        }
        // Leave selection mode and show the files remaining after deletion
        mLogAdapter.setIsShowArrow(false);
        mLogAdapter.clearCheckPosition();
        initActionBar();
        // The current folder is listed again so that removed entries disappear.
        File file = new File(mLogRootPath);
        Log.i(TAG, "number of files after deleted:" + file.listFiles().length);
        mLogAdapter.setCurrentFile(file.listFiles());
        mLogAdapter.clearCheckPosition();
        mLogAdapter.notifyDataSetChanged();
    }

    /**
     * When you close the pop-up, the view is refreshed, the decompressed file is deleted,
     * and the possible decompressed folder is deleted
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both viewer request codes start cleanup off the main thread; the result code and data
        // are ignored.
        if (requestCode == REQUEST_CODE || requestCode == REQUEST_GZ_CODE) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sendMessage(requestCode);
                }
            });
        }
    }

    /*
     * Delete the uncompressed file if needed and ask the handler to refresh the list
     *
     * @param requestCode requestCode
     */
    private void sendMessage(int requestCode) {
        // Only the .gz route leaves a decompressed copy at mUnCompressPath to remove; the refresh
        // message follows in both cases.
        if (requestCode == REQUEST_GZ_CODE) {
            ZipFileUtil.deleteDir(new File(mUnCompressPath), true);
        }
        Message msg = myHandler.obtainMessage(FEEDBACK_DELETE_UNZIP_SUCCESS);
        myHandler.sendMessage(msg);
    }

    /**
     * Reset the action bar to its default title and home indicator
     */
    private void initActionBar() {
        // Restores the normal title; passing null to setHomeAsUpIndicator brings back the theme's
        // default icon.
        ActionBar actionbar = getActionBar();
        if (actionbar == null) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(getTitle());
        actionbar.setHomeAsUpIndicator(null);
    }

    /**
     * Change the style of the toolbar when you press and hold the file
     */
    private void changeActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar == null) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(String.format(getResources()
                .getQuantityString(R.plurals.rd_feedback_select_log_title, mLogAdapter.getSelectMap().size(),
                    mLogAdapter.getSelectMap().size()), mLogAdapter.getSelectMap().size()));
        // The up indicator becomes a cancel icon, and pressing home then leaves selection mode
        // through goBack.
        actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.feedback_cancel));
    }

    /**
     * Clear the adapter state
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLogAdapter != null) {
            mLogAdapter.clearCheckPosition();
            mLogAdapter.setCurrentFile(null);
            mLogAdapter.setCurrentFile(null);
        }

    }

    /**
     * Responding to menu item clicks
     *
     * @param item menu items
     * @return the result of option item selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home still falls through to the checks below and is logged there, since it matches
        // neither menu id; true is returned for every item.
        if (itemId == android.R.id.home) {
            goBack();
        }

        if (itemId == R.id.menu_delete) {
            showDeleteDialog();
        } else if (itemId == R.id.menu_select) {
            // After the toggle, the title, delete state and menu are refreshed in the same order
            // as for single taps.
            selectAll(item);
            String content = getResources()
                .getQuantityString(R.plurals.rd_feedback_select_log_title, mLogAdapter.getSelectMap().size(),
                        mLogAdapter.getSelectMap().size());
            getActionBar().setTitle(String.format(content, mLogAdapter.getSelectMap().size()));
            updateDeleteState();
            invalidateOptionsMenu();
            mLogAdapter.notifyDataSetChanged();
        } else {
            Log.i(TAG, "resource ID is null");
        }
        return true;
    }

    /**
     * Monitor return to capture the return of the physical key. When the view does not update, delete the temporary file process
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when goBack kept the activity on a list; otherwise the default
            // handling runs.
            if (goBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves both back and home in order: leave selection mode, otherwise climb one folder,
     * otherwise finish. It returns true when the activity stays showing a list.
     */
    private boolean goBack() {
        if (mLogAdapter != null && mLogAdapter.getIsShowArrow()) {
            mLogAdapter.setIsShowArrow(false);
            mLogAdapter.clearCheckPosition();
            initActionBar();
            // Hide the select and delete menu items
            mIsVisible = false;
            invalidateOptionsMenu();
            mIsSelectAll = false;
            mLogAdapter.notifyDataSetChanged();
            return true;
        }

        // Go up to the parent folder
        if (mLogRootPath != null && !mLogTempPath.equals(mLogRootPath)) {
            String deleteLogRootPath = mLogRootPath.substring(0, mLogRootPath.lastIndexOf(File.separator));
            File deleteFile = new File(deleteLogRootPath);
            mLogRootPath = deleteLogRootPath;

            // A folder that cannot be listed ends the activity instead.
            if (deleteFile.listFiles() != null) {
                mLogAdapter.setCurrentFile(deleteFile.listFiles());
                mLogAdapter.notifyDataSetChanged();
                return true;
            }
            Log.i(TAG, "listFiles is null");
            finish();
        } else {
            // Delete temporary folders and files
            if (!mIsUnzipSuccess) {
                ZipFileUtil.deleteDir(new File(mLogPath + Constants.LOG_TEMP_DIR), true);
            }
            finish();
        }
        return false;
    }
}
