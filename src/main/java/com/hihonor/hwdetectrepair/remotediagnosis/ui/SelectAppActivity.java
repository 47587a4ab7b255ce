/*
 * Lets the user pick installed non-system apps and hands the chosen package names back to the
 * caller, starting from any selection passed in the "select_app_package" extra. Each onResume
 * posts START_QUERY_APP to AppInfoHandler, which snapshots the selection and lists installed apps
 * on a background executor. That work posts back to the handler thread to replace the app and
 * selection lists, then sends APP_QUERY_COMPLETE, which hides the progress area and binds or
 * refreshes the adapter. Search text filters the loaded apps into a second list with its own
 * adapter. The adapter's click callback replaces the selection and rebuilds the menu, so the
 * confirm icon tracks whether anything is selected.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.huawei.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import huawei.android.widget.SearchView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SelectAppActivity extends BaseActivity {
    /**
     * Sent by the posted-back runnable only after both lists have been replaced, so the adapter is
     * never bound to half-updated data; START_QUERY_APP (100) is the message that begins a query.
     */
    private static final int APP_QUERY_COMPLETE = 101;
    private static final String TAG = "SelectAppActivity";
    /**
     * Passed to setResult as the result code instead of RESULT_OK, so the caller must check for 3.
     */
    private static final int ATTACHMENT_APP = 3;
    private static final int MAX_SELECTED = 3;
    private static final String EMPTY_STRING = "";
    private static final float UNSELECTED_ALPHA = 0.38f;
    private static final float SELECTED_ALPHA = 1f;
    private static final  int START_QUERY_APP = 100;
    /**
     * Full list of installed non-system apps, cleared and refilled in place on the handler thread;
     * search filters read from it.
     */
    private ArrayList<ApplicationInfo> mAppInformations = new ArrayList<>();
    /**
     * Filter results, reused and cleared on every query change.
     */
    private ArrayList<ApplicationInfo> mSearchApp = new ArrayList<>();
    private AppInfoHandler mAppInfoHandler;
    private View mLoadingProgressArea;
    private TextView mLoadingProgressHint;
    /**
     * Selected package names, shared with each adapter. It is replaced whenever the adapter
     * reports a click, and padded to MAX_SELECTED entries on confirm.
     */
    private ArrayList<String> mSelectedAppPackageList = new ArrayList<>();
    private PackageManager mPackageManager;
    private SearchView mSearchView;
    private Toast mToast;
    private HwRecyclerView mAppRecycleView;
    private LinearLayoutManager mLinearLayoutManager;
    private AppInformationAdapter appInformationAdapter;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.activity_select_app);
        initActionBar();
        Intent intent = this.getIntent();
        mPackageManager = getPackageManager();
        // Only a non-null extra replaces the default empty list, so the list starts non-null.
        if (intent.getStringArrayListExtra("select_app_package") != null) {
            mSelectedAppPackageList = intent
                    .getStringArrayListExtra("select_app_package");
        }
        mAppRecycleView = (HwRecyclerView) findViewById(R.id.app_info_recycler);
        mSearchView = findViewById(R.id.select_app_search);
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-sensitive substring match on the app label; an empty query matches every
                // loaded app because contains("") is true.
                mSearchApp.clear();
                for (ApplicationInfo appInf : mAppInformations) {
                    CharSequence label = appInf.loadLabel(mPackageManager);
                    if (label.toString().contains(newText)) {
                        mSearchApp.add(appInf);
                    }
                }
                // Each keystroke binds a fresh adapter over mSearchApp that shares the current
                // selection, so picks made while filtering carry over.
                appInformationAdapter = new AppInformationAdapter(mContext,
                        mSearchApp, mSelectedAppPackageList, mPackageManager);
                appInformationAdapter.setOnItemClickListener(packages -> {
                    mSelectedAppPackageList = packages;
                    SelectAppActivity.this.invalidateOptionsMenu();
                });
                mAppRecycleView.setAdapter(appInformationAdapter);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        mAppRecycleView.setHasFixedSize(true);
        mAppRecycleView.setNestedScrollingEnabled(false);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mAppRecycleView.setLayoutManager(mLinearLayoutManager);

        mLoadingProgressArea = findViewById(R.id.progress_bar_area);
        mLoadingProgressHint = (TextView) findViewById(R.id.progress_hint_text);
        mLoadingProgressHint.setText(R.string.rd_app_loading);

        // The handler is only created here; the first query runs from onResume, and every later
        // resume repeats it so installs and uninstalls show up.
        mAppInfoHandler = new AppInfoHandler(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rd_select_app_menu, menu);
        MenuItem item = menu.findItem(R.id.rd_feedback_confirm_app);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The confirm icon is fully opaque (255 of 255) when one or more apps are selected, and
        // dimmed to 96 of 255 and disabled when none are.
        if ((mSelectedAppPackageList != null) && (!mSelectedAppPackageList.isEmpty())) {
            Drawable submitIcon = getDrawable(R.drawable.icon_svg_public_submit);
            submitIcon.setAlpha(255);
            MenuItem item = menu.findItem(R.id.rd_feedback_confirm_app);
            item.setIcon(submitIcon);
        } else {
            Drawable submitIcon = getDrawable(R.drawable.icon_svg_public_submit);
            submitIcon.setAlpha(96);
            MenuItem item = menu.findItem(R.id.rd_feedback_confirm_app);
            item.setIcon(submitIcon).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem selectedItem) {
        int id = selectedItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.rd_feedback_confirm_app) {
            // Pads the list so the caller always gets at least three entries, for example one
            // selected package plus two empty strings.
            for (int i = mSelectedAppPackageList.size(); i < MAX_SELECTED; i++) {
                mSelectedAppPackageList.add(EMPTY_STRING);
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("select_app_package",
                    mSelectedAppPackageList);
            setResult(ATTACHMENT_APP, intent);
            finish();
        } else {
            Log.i(TAG, "onOptionsItemSelected nothing");
        }
        return super.onOptionsItemSelected(selectedItem);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not just the first, so returning to the screen reloads the app
        // list and prunes the selection.
        mAppInfoHandler.sendEmptyMessage(START_QUERY_APP);
        super.onResume();
    }

    /**
     * The up arrow enabled here is handled by the android.R.id.home branch of
     * onOptionsItemSelected.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "mActionBar ist null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.rd_select_app_title);
    }

    /**
     * Handles both query messages on the thread that created it. It keeps only a weak reference to
     * the activity and returns early once that reference has been cleared.
     */
    private class AppInfoHandler extends Handler {
        private WeakReference<SelectAppActivity> mReference;

        private AppInfoHandler(SelectAppActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectAppActivity activity = mReference.get();
            if (activity == null) {
                Log.e(TAG, "SelectAppActivity WeakReference null");
                return;
            }
            switch (msg.what) {
                case START_QUERY_APP:
                    // Keeps a copy of the incoming selection, taken on the handler thread.
                    final ArrayList<String> unselectApps = (ArrayList<String>)
                            mSelectedAppPackageList.clone();
                    // A new single-thread executor is created for each START_QUERY_APP message.
                    Executors.newSingleThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a new single-thread executor and builds new lists there.
                            // mAppInformations and mSelectedAppPackageList are only replaced on
                            // the handler thread.
                            ArrayList<ApplicationInfo> apps = new ArrayList<>();
                            ArrayList<String> selectedApps = new ArrayList<>();
                            // Flags 0 requests no extra metadata beyond the basic ApplicationInfo
                            // fields.
                            List<ApplicationInfo> installedApplications =
                                    mPackageManager.getInstalledApplications(0);
                            // Rebuilds the selection from packages that are still installed. A
                            // selected app that has been uninstalled drops out of the selection
                            // this way.
                            for (ApplicationInfo appInfo : installedApplications) {
                                // 获得非系统应用的信息
                                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                                    continue;
                                }
                                if (unselectApps.contains(appInfo.packageName)) {
                                    selectedApps.add(appInfo.packageName);
                                }
                                /**
                                 * data/app目录，自己安装的非系统应用
                                 * data/data目录，存放系统应用以及安装应用的用户数据
                                 * system/app或者system/framework目录，核心的系统应用，
                                 * 如SystemUI、phone等
                                 */
                                apps.add(appInfo);
                            }
                            // Posts back to the handler so the lists and views are updated on the
                            // thread that created the handler.
                            mAppInfoHandler.post(() -> {
                                // Lists are mutated in place rather than reassigned, so existing
                                // references to mAppInformations see the new contents.
                                mAppInformations.clear();
                                mAppInformations.addAll(apps);
                                mSelectedAppPackageList.clear();
                                mSelectedAppPackageList.addAll(selectedApps);
                                mAppInfoHandler.sendEmptyMessage(APP_QUERY_COMPLETE);
                            });
                        }
                    });
                    break;
                case APP_QUERY_COMPLETE:
                    if (mLoadingProgressArea != null) {
                        mLoadingProgressArea.setVisibility(View.GONE);
                    }
                    // The first completion binds an adapter over the full list. Later ones refresh
                    // whichever adapter was set last, so a search adapter gets the full list back.
                    if (appInformationAdapter == null) {
                        appInformationAdapter = new AppInformationAdapter(mContext,
                                mAppInformations, mSelectedAppPackageList, mPackageManager);
                        appInformationAdapter.setOnItemClickListener(packages -> {
                            mSelectedAppPackageList = packages;
                            SelectAppActivity.this.invalidateOptionsMenu();
                        });
                        mAppRecycleView.setAdapter(appInformationAdapter);
                    } else {
                        appInformationAdapter.refreshData(mAppInformations,
                                mSelectedAppPackageList);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
