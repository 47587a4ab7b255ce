/*
 * Runs a remote diagnosis session in stages that onCreate calls in order. isDiaSupport drops
 * unsupported requested names. initDiaTest turns the rest into base detection names and splits
 * them into automatic items (mDetectItems) and interactive items (mDetectInterItems). addRootCheck
 * appends RootStatus, and initPresenter must run before startDetection, which uses the presenter.
 * Interactive items run first; each onActivityResult either moves the remaining ones to the plugin
 * flow or advances the plugin index, and startNext then runs the automatic items or finishes. A
 * full wake lock is held from onStart to onStop.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.CamOtpHandler;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.presenter.DiagnosisTestPresenter;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;
import com.huawei.android.fsm.HwFoldScreenManagerEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 远程诊断测试界面
 *
 */
public class DiagnosisTestActivity extends RemoteViewActivity implements RemoteViewInterface {

    private static final String TAG = "DiagnosisTestActivity";

    private static final String DETECTION_RESULT = "detection_result";

    private static final String BATTERY_TEST = "battery";

    private static final String CHARGING_TEST = "charging";

    private static final String PROXIMITY_TEST = "proximity";

    private static final String LIGHT_TEST = "light";

    private static final String BLUETOOTH = "bt";

    private static final String BLUETOOTH_TEST = "bluetooth";

    private static final String GPS = "gps";

    private static final String INTERACTION_FLAG = "_interaction";

    /**
     * Length of INTERACTION_FLAG, "_interaction", which initDiaTest cuts off to get the base item
     * name.
     */
    private static final int INTERACTION_SUFFIX = 12;

    /**
     * Index into the detectItems array in getRemoteDetectionTasks: 0 battery, 1 charging, 2
     * bluetooth, so 2 selects BLUETOOTH_TEST.
     */
    private static final int BT_LOCATION = 2;

    /**
     * Index 8 in the same array selects GPS, its last entry.
     */
    private static final int GPS_LOCATION = 8;

    /**
     * Result code a plugin activity returns when its reply carries a "map" extra holding the next
     * plugin index; handleResultFromPlugin reads it.
     */
    private static final int RESULT_PLUGIN = 2;

    private static final String GRAVITY_TEST = "gravity";

    private static final String COMPASS_TEST = "compass";

    private static final String PREF_FINGER_TOUCH = "finger_touch";

    private static final String PREF_FRONT_CAMERA = "front_camera";

    private static final String PICTURE_LOCATION = "PictureLocation";

    private static final String PICTURE_DAMAGED_TEST = "PictureDamaged";

    private static final String PICTURE_INCREASE = "PictureIncrease";

    private static final String VIDEO_PLAY = "VideoPlay";

    private static final String GYROSCOPE_TEST = "gyroscope";

    private static final String ROOT_STATUS = "RootStatus";

    private static final String RUNNING_TEST_WAKE = "DiagnosisTest:RunningTest_wake";

    private static final String NO_SERVER = "no_server";

    private static final String URL_TYPE = "url_type";

    private static final int INIT_CAPACITY = 16;

    private static final int DEFAULT_CAPACITY = 10;

    /**
     * 默认初始根节点容量,1
     */
    private static final int DEFAULT_ADD_ROOT_SIZE = 1;

    /**
     * Interactive items, named without the _interaction suffix, filled by initDiaTest and run
     * before the automatic items.
     */
    private List<String> mDetectInterItems = new ArrayList<>(DEFAULT_ADD_ROOT_SIZE + 4);

    /**
     * Interactive items that the presenter's startInteractionDetection returns; handleResult
     * empties it when the plugin flow takes over.
     */
    private List<String> mExceptionInterItems;

    /**
     * Interactive items not in mExceptionInterItems, run one after another through the plugin
     * flow.
     */
    private List<String> mPluginInterItems;

    /**
     * Counted in initDiaTest before interactive and foldable-unsupported items are removed and
     * before RootStatus is added, so it is the progress denominator for both kinds.
     */
    private int mTotalLength;

    private DiagnosisTestPresenter mDiagnosisTestPresenter;

    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Maps each requested name to the name the engine runs and keeps every position. A
     * non-interactive name that contains a base name from detectItems becomes that base name, and
     * the bare "bt" becomes "bluetooth". For example {"battery_capacity", "bt",
     * "camera_interaction"} becomes {"battery", "bluetooth", "camera_interaction"}. A null array
     * gives an empty list; an empty array gives the fixed-size Arrays.asList view, which
     * addRootCheck copies before adding.
     */
    protected List<String> getRemoteDetectionTasks(String[] itemsToTests) {
        if (itemsToTests == null) {
            return new ArrayList<String>(DEFAULT_ADD_ROOT_SIZE - DEFAULT_ADD_ROOT_SIZE);
        }

        if (itemsToTests.length == (DEFAULT_ADD_ROOT_SIZE - DEFAULT_ADD_ROOT_SIZE)) {
            return Arrays.asList(itemsToTests);
        }
        addCameraOtpCheck(itemsToTests);
        String[] detectItems = new String[] {BATTERY_TEST, CHARGING_TEST, BLUETOOTH_TEST, GRAVITY_TEST,
            PROXIMITY_TEST, LIGHT_TEST, COMPASS_TEST, GYROSCOPE_TEST, GPS};
        List<String> realTestItems = new ArrayList<String>(Arrays.asList(itemsToTests));
        // When a name contains several base names, the one later in detectItems wins, because each
        // match overwrites the same slot.
        for (String detectItem : detectItems) {
            for (int i = 0; i < itemsToTests.length; i++) {
                // 非交互类的子项归并为对应的基础检测项
                if (itemsToTests[i].contains(detectItem) && !itemsToTests[i].contains(INTERACTION_FLAG)) {
                    realTestItems.set(i, detectItem);
                } else {
                    if (BLUETOOTH.equals(itemsToTests[i]) && detectItems.length > BT_LOCATION) {
                        realTestItems.set(i, detectItems[BT_LOCATION]);
                    }
                    if (GPS.equals(itemsToTests[i]) && detectItems.length > GPS_LOCATION) {
                        realTestItems.set(i, detectItems[GPS_LOCATION]);
                    }
                }
            }
        }
        return realTestItems;
    }

    /**
     * Starts camera OTP calibration once when a front or rear camera interaction item is
     * requested, except when CountryUtils reports a global build.
     */
    private void addCameraOtpCheck(String[] items) {
        if (CountryUtils.isGlobal()) {
            return;
        }
        for (String detectItem : items) {
            if (detectItem.equals("front_camera_interaction") || detectItem.equals("rear_camera_interaction")) {
                CamOtpHandler.getInstance().startCameraOtpCal();
                break;
            }
        }
    }

    private void addRootCheck() {
        // The list is copied into a new ArrayList so the add works even when it came from
        // Arrays.asList; RootStatus is added only once.
        mDetectItems = new ArrayList<String>(mDetectItems);
        if (!mDetectItems.contains(ROOT_STATUS)) {
            mDetectItems.add(ROOT_STATUS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsBindService = false;
        Intent intent = getIntent();
        // A "no_server" url_type shows the no-server view and stops here, before brightness is
        // recorded or a wake lock is taken.
        if (intent != null && NO_SERVER.equals(intent.getStringExtra(URL_TYPE))) {
            showNoServerView();
            return;
        }

        // 记录检测前的亮度值
        DetectHelper.recordPreBrightness(this);
        // Order matters: isDiaSupport rewrites mFieldDiagnoses, initDiaTest builds the item lists
        // from it, addRootCheck appends RootStatus after mTotalLength was counted, and the
        // presenter must exist before startDetection.
        if (isDiaSupport()) {
            initSystemFirstly();
            getWakeLocks();
            initDiaTest(mFieldDiagnoses);
            addRootCheck();
            initPresenter();
            startDetection();
        }
    }

    private void initSystemFirstly() {
        Utils.startNfcServiceBroadcast(mContext);
    }

    private void initPresenter() {
        mDiagnosisTestPresenter = new DiagnosisTestPresenter(this, mDetectItems);
        mDiagnosisTestPresenter.attachDetectUi(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The start time is 0 when the intent has no ddt_test_start_time.
            mDiagnosisTestPresenter.setStartTime(intent.getLongExtra("ddt_test_start_time", 0L));
        }
    }

    /**
     * Drops requested items not listed in R.array.remote_detect_item and records them as
     * unsupported; an empty or missing request sends DIATEST_SHOW_UNSUPPORT and stops setup.
     */
    protected boolean isDiaSupport() {
        if (mFieldDiagnoses == null || mFieldDiagnoses.length <= 0) {
            mHandler.sendEmptyMessage(DIATEST_SHOW_UNSUPPORT);
            return false;
        }
        int initCapacity = 10;
        String[] itemsInRemoteDetections =
            mContext.getResources().getStringArray(R.array.remote_detect_item);
        List<String> unsupportItems = new ArrayList<String>(initCapacity);
        List<String> currentItems = new ArrayList<String>(initCapacity);
        for (String item : mFieldDiagnoses) {
            if (!Arrays.asList(itemsInRemoteDetections).contains(item)) {
                unsupportItems.add(item);
            } else {
                currentItems.add(item);
            }
        }
        // Supported items keep their request order; if none were supported the array becomes empty
        // and setup still goes on.
        mFieldDiagnoses = currentItems.toArray(new String[currentItems.size()]);
        SaveResultManager.getInstance().setRemoteDiagnosisUnsupportItems(getDetectType(), unsupportItems);
        return true;
    }

    /**
     * 直接指定参数检测
     *
     * @param mFieldDiagnoses 当前参数
     */
    private void initDiaTest(String[] mFieldDiagnoses) {
        ParametersUtils parametersUtils = ParametersUtils.getInstance();
        parametersUtils.initLogFileDir(this);
        resetResultSaver(mFieldDiagnoses);
        mDetectItems = getRemoteDetectionTasks(this.mFieldDiagnoses);
        mTotalLength = mDetectItems.size();
        // An explicit iterator is used so items can be removed while the list is walked.
        for (Iterator<String> it = mDetectItems.iterator(); it.hasNext(); ) {
            String itemName = it.next();
            if (itemName == null) {
                Log.e(TAG, "itemName is null");
                continue;
            }
            // finger_touch, front_camera, 折叠屏不支持
            if (HwFoldScreenManagerEx.isFoldable() && (itemName.startsWith(PREF_FINGER_TOUCH) || itemName.startsWith(PREF_FRONT_CAMERA))) {
                it.remove();
                continue;
            }
            if (itemName.endsWith(INTERACTION_FLAG)) {
                // Strips the 12-character suffix, so "front_camera_interaction" becomes
                // "front_camera"; the later equals checks cannot match such a name, so it is
                // removed only once.
                String interName = itemName.substring(0, itemName.length() - INTERACTION_SUFFIX);
                mDetectInterItems.add(interName);
                it.remove();
            }
            if (itemName.equals(PICTURE_LOCATION) || itemName.equals("GalleryDelete")) {
                mDetectInterItems.add(itemName);
                it.remove();
            }
            if (itemName.equals(PICTURE_DAMAGED_TEST)) {
                mDetectInterItems.add(itemName);
                it.remove();
            }
            if (itemName.equals(VIDEO_PLAY)) {
                mDetectInterItems.add(itemName);
                it.remove();
            }
            if (itemName.equals(PICTURE_INCREASE)) {
                mDetectInterItems.add(itemName);
                it.remove();
            }
            // Automatic proximity and light requests are run as their "_mmi" interactive variants
            // instead.
            if (itemName.equals(PROXIMITY_TEST)) {
                mDetectInterItems.add("proximity_mmi");
                it.remove();
            }
            if (itemName.equals(LIGHT_TEST)) {
                mDetectInterItems.add("light_mmi");
                it.remove();
            }
        }
        setRoundProgress();
        bindRemoteService();
        // The original Wi-Fi state is read through SystemOriginalState only when a wifi item
        // remains.
        mIsContainWifi = mDetectItems.contains("wifi");
        if (mIsContainWifi) {
            mIsOriginalState = SystemOriginalState.getWifiState(mContext);
        }
        saveMobileSetting();
    }

    protected void resetResultSaver(String[] items) {
        SaveResultManager.getInstance().resetResultSaver(getDetectType(), items);
    }

    private void startDetection() {
        // Interactive items go first through the presenter: the items it returns are kept in
        // mExceptionInterItems and all others become mPluginInterItems. The automatic items then
        // start only after an activity result reaches startNext; with no interactive items they
        // start at once.
        if (mDetectInterItems != null && mDetectInterItems.size() > 0) {
            Log.i(TAG, "startDetection111, inters:" + mDetectInterItems.size());
            Log.i(TAG, "mDiagnosisTestPresenter.startInteractionDetection");
            mExceptionInterItems = mDiagnosisTestPresenter.startInteractionDetection(mDetectInterItems, this,
                    mTransactionId, mTotalLength, getDetectType());
            Log.i(TAG, "mExceptionInterItems:" + mExceptionInterItems);
            mPluginInterItems = new ArrayList<String>(mDetectInterItems);
            mPluginInterItems.removeAll(mExceptionInterItems);
        } else {
            Log.i(TAG, "startDiagnosisTest");
            startDiagnosisTest();
        }
    }

    private void startDiagnosisTest() {
        setStateAndUpdate();
        mDiagnosisTestPresenter.initialize();
    }

    @Override
    protected void onDetectDoing() {
        showRoundProcessView();
        startAnimation();
    }

    /**
     * Called with the item just finished. The label moves to the following item, and progress
     * counts every interactive item as done plus the finished index. With 3 automatic and 2
     * interactive items (total 5), finishing index 1 shows item 2 and reports 3 of 5; for the last
     * item the label does not change.
     */
    public void setDetectProgress(String name) {
        int finishedLength = mDetectItems.indexOf(name);
        if (finishedLength < mDetectItems.size() - 1) {
            updateProcess(mDetectItems.get(finishedLength + 1));
        }
        Utils.calDetectionProgress(finishedLength + mDetectInterItems.size(), mTotalLength, mHandler);
    }

    private void saveMobileSetting() {
        // -1 is stored when the mobile_data global setting is absent.
        mMobileState = Settings.Global.getInt(getContentResolver(), "mobile_data", -1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the dialog and cancels any repair task; super is never called, and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            if (mRepairUtils != null) {
                mRepairUtils.cancelTask();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult, mExe:" + mExceptionInterItems);
        // Results go to the plugin handler when NullUtil.isNull accepts mExceptionInterItems and
        // to handleResult otherwise; handleResult clears that list before it hands off to the
        // plugin flow.
        if (NullUtil.isNull(mExceptionInterItems)) {
            handleResultFromPlugin(resultCode, data);
        } else {
            handleResult(resultCode);
        }
    }

    private void handleResult(int resultCode) {
        // Any result other than OK leaves the session waiting.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        Log.i(TAG, "handleResult, DETECT:" + mDetectItems.size());
        // Equal sizes mean every interactive item came back from the presenter, so the plugin flow
        // is skipped; results are written first when the interactive count also equals
        // mDetectItems.size().
        if (mExceptionInterItems.size() == mDetectInterItems.size()) {
            if (mDetectInterItems.size() == mDetectItems.size()) {
                saveXml();
            }
            startNext();
        } else {
            //否则，开始剩余交互类在插件模式下的检测流程
            Log.i(TAG, "否则，开始剩余交互类在插件模式下的检测流程");
            mExceptionInterItems.clear();
            Map<String, Object> intentMap = new HashMap<>(INIT_CAPACITY);
            // finishFlag 0 is the plugin index to start from; handleResultFromPlugin reads it back
            // from the returned map.
            intentMap.put("finishFlag", 0);
            intentMap.put("transaction", mTransactionId);
            intentMap.put("totalLength", mTotalLength);
            Log.i(TAG, "start plugin:" + mPluginInterItems.size());
            DetectTaskManager.getInstance().startInteractionDetectionFromPlugin(mPluginInterItems, this,
                    getDetectType(), intentMap, null);
        }
    }

    private void handleResultFromPlugin(int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // Any DetectionResult in the reply is saved before the result code is looked at.
        Serializable result = data.getSerializableExtra(DETECTION_RESULT);
        DetectionResult realResult = null;
        if (result instanceof DetectionResult) {
            Log.i(TAG, "save result");
            realResult = (DetectionResult) result;
        }
        Log.i(TAG, "handleResultFromPlugin");
        if (realResult != null) {
            Log.i(TAG, "save result");
            DetectTaskManager.getInstance().saveInteractionDetectionResultForPlugin(realResult);
        }
        // RESULT_PLUGIN carries a map whose finishFlag is the next plugin index. With 3 plugin
        // items, finishFlag 3 ends the plugin flow through startNext, and finishFlag 1 relaunches
        // with the same map. A missing map, or one that is not a HashMap, stops here.
        if (resultCode == RESULT_PLUGIN) {
            if (data.getSerializableExtra("map") == null
                    || !(data.getSerializableExtra("map") instanceof HashMap)) {
                return;
            }
            HashMap<String, Object> initMap = (HashMap) data.getSerializableExtra("map");
            int index = (int) initMap.get("finishFlag");
            Log.i(TAG, "index:" + index + ", items:" + mPluginInterItems.size());
            if (mPluginInterItems.size() <= index) {
                startNext();
            } else {
                // 继续下一个交互类的检测，直到结束
                Log.i(TAG, "continue next inter from plugn...");
                DetectTaskManager.getInstance().startInteractionDetectionFromPlugin(mPluginInterItems, this,
                        getDetectType(), initMap, null);
            }
        } else {
            // A plain RESULT_OK also moves on; any other code is only logged.
            if (resultCode == RESULT_OK) {
                Log.i(TAG, "startNext");
                startNext();
            } else {
                Log.i(TAG, "result code:" + resultCode);
            }
        }
    }

    private void saveXml() {
        // Writes the remote results XML to the remote result file path with a total time of 0.
        SaveResultManager.getInstance().totalTime(0L)
                .filePath(com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils
                        .getRemoteResultFilePath()).saveXml(mContext, 1,
                        DetectResultSaver.DetectionType.REMOTE_DETECTION_TYPE);
    }

    private void startNext() {
        Log.i(TAG, "startNext, mDetectItems:" + mDetectItems.size());
        // If RootStatus is the only automatic item, results are saved and DIATEST_DONE is posted
        // after 200 ms without starting the presenter; otherwise the automatic items run.
        if (mDetectItems.size() == 1 && mDetectItems.contains(ROOT_STATUS)) {
            saveXml();
            mHandler.sendEmptyMessageDelayed(DIATEST_DONE, 200);
        } else {
            startDiagnosisTest();
        }
    }

    @Override
    public void onDetectFinished(int result) {
        // The presenter calls this on its worker thread; the animators stop only on the UI thread.
        runOnUiThread(this::stopAnimation);
        mHandler.sendEmptyMessageDelayed(DIATEST_DONE, 200);
    }

    @Override
    public void updateDetectProcess(String name) {
        // mIsUserQuite is read under mEndLock; once it is set, progress updates are ignored.
        synchronized (mEndLock) {
            if (mIsUserQuite) {
                return;
            }
        }
        // Progress is shown only for detect type 1, the value getDetectType returns here.
        if (getDetectType() == 1) {
            this.setDetectProgress(name);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new wake lock is taken when none is held, as after onStop has released and nulled it.
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            getWakeLocks();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseWakeLocks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLocks();
        if (mDiagnosisTestPresenter != null) {
            mDiagnosisTestPresenter.releaseHandler();
        }
    }

    private void getWakeLocks() {
        Object service =
            mContext.getSystemService(android.content.Context.POWER_SERVICE);
        if (service instanceof PowerManager) {
            PowerManager pm = (PowerManager) service;
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP keeps the screen fully on and turns it on
            // when acquired; it is acquired without a timeout, so it stays held until
            // releaseWakeLocks.
            mWakeLock =
                pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, RUNNING_TEST_WAKE);
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        } else {
            Log.e(TAG, "wakelock error!");
        }
    }

    private void releaseWakeLocks() {
        // The lock is released only when held, and the field is then nulled so that onStart
        // creates a fresh lock.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    protected int getDetectType() {
        return 1;
    }
}
