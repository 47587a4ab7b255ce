/*
 * Runs smart-notify work on a background HandlerThread, driven by the intents the service is
 * started with. Each start posts an init-check message. If the user has agreed through either
 * provider, that message becomes either a dismiss message or an update-config message. The
 * update-config step may fetch config and refresh the push token. It then re-posts the intent with
 * its FLAG_BROADCAST_TYPE extra as the message code, which selects notify, detect or dismiss
 * handling. filterDetectCommand fills the shared mDetectList, which the notify and detect steps
 * read, so it must run before them. SmartNotifyManager keeps a message count that rises on each
 * start and falls in stop; the service stops itself only when the count reaches zero.
 */
package com.hihonor.hwdetectrepair.smartnotify.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.framework.network.grs.GrsApi;
import com.hihonor.framework.network.grs.GrsBaseInfo;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.DeviceVersionInfo;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.faultdescription.DescriptionListener;
import com.hihonor.hwdetectrepair.commonlibrary.faultdescription.FaultDetail;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyConfigEntity;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyConfigUpdate;
import com.hihonor.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;
import com.hihonor.hwdetectrepair.smartnotify.config.RequestEntity;
import com.hihonor.hwdetectrepair.smartnotify.config.XmlSaxParser;
import com.hihonor.hwdetectrepair.smartnotify.detect.DetectCommandManager;
import com.hihonor.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;
import com.hihonor.hwdetectrepair.smartnotify.eventlistener.InstantMessage;
import com.hihonor.hwdetectrepair.smartnotify.manager.SmartNotifyManager;
import com.hihonor.hwdetectrepair.smartnotify.manager.TriggerEventManager;
import com.hihonor.hwdetectrepair.smartnotify.utils.Constants;
import com.hihonor.hwdetectrepair.smartnotify.utils.DbHelper;
import com.hihonor.hwdetectrepair.smartnotify.utils.ReportDataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartNotifyService extends Service {

    /**
     * Re-posted messages take their code from FLAG_BROADCAST_TYPE, so these values select the
     * notify, detect and dismiss branches. A value of 2 or 4 there would re-enter config or init
     * handling, and any other value falls to the default branch and stops.
     */
    public static final int MSG_START_NOTIFY = 0;

    public static final int MSG_START_DETECT = 1;

    public static final int MSG_START_DISMISS = 3;

    private static final int MSG_UPDATE_CONFIG = 2;

    private static final int MSG_INIT_CHECK = 4;

    /**
     * Used when FLAG_BROADCAST_TYPE is absent; as a message code it reaches the default branch and
     * calls stop.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Initial capacity of the one-entry config list built for a transparent message.
     */
    private static final int LIST_SIZE = 1;

    /**
     * Only the first fault id of a command is ever compared or recorded.
     */
    private static final int INDEX_OF_FAULT_ID = 0;

    private static final String SERVICE_AGREE_URL =
            "content://com.hihonor.phoneservice.smart_provider/privicestate";

    private static final String OOBE_AGREE_URL =
            "content://com.hihonor.phoneservice.smart_provider/oobeprivacestate";

    private static final String SERVICE_AGREE_COLUMN_NAME = "AgreePrivice";

    private static final String OOBE_AGREE_COLUMN_NAME = "oobe_agreed_state";

    private static final String POWER_DETECT = "android.intent.action.ACTION_POWER_CONNECTED";

    /**
     * Only the exact string "1" counts as agreed; null, a missing row or any other value means not
     * agreed.
     */
    private static final String AGREE_STATE = "1";

    private static final String SERVICE = "service";

    private static final String OOBE = "oobe";

    private static final String TAG = "SmartNotifyService";

    /**
     * Set in onStartCommand, so it is null before the first start; updateConfig checks for that.
     */
    private Context mContext;

    /**
     * Created once by initThread and never recreated, even though initSmartNotify runs on every
     * start.
     */
    private HandlerThread mHandlerThread = null;

    private Handler mHandler = null;

    private SmartNotifyManager mSmartNotifyManager = null;

    /**
     * Written only by filterDetectCommand and read by the notify loops and
     * scheduleNotificationTop, so those must run after a filter call that returned true.
     */
    private List<DetectionCommand> mDetectList = null;

    private void initSmartNotify() {
        // Runs on every start command; the callback is replaced each time, while initThread makes
        // sure the thread is created only once.
        mSmartNotifyManager = SmartNotifyManager.getInstance(mContext);
        initThread();
        mSmartNotifyManager.setCallback(new SmartServiceCallback());
    }

    private boolean isInitCheck() {
        // The result is exactly isUserAgree(); the warning is only logged.
        boolean result = false;
        if (!isUserAgree()) {
            Log.w(TAG, "not in china, or user not agreed");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        Log.i(TAG, "onStratCommand");
        // Overseas tablets stop at once and return before the message count is incremented, so
        // stop is not called for them.
        boolean isOsTablet = PlatformUtils.isTablet() && !Utils.isChinaVersion();
        if (isOsTablet) {
            Log.w(TAG, "onStartCommand: this is oversea table, no smart notify");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        initSmartNotify();
        ReportDataUtils.getInstance(this).uploadReportData();
        // Every start that gets this far adds one to the count. Each path below must end in
        // exactly one stop call, directly or through the callback, or the service stays alive.
        mSmartNotifyManager.addMessageCountFromBroadcast();
        if (intent != null && mHandler != null) {
            Message message = mHandler.obtainMessage(MSG_INIT_CHECK, intent);
            mHandler.sendMessage(message);
        } else {
            Log.e(TAG, "intent (or mHandler) null in onStartCommand");
            stop();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initThread() {
        // All messages are handled in order on this one thread, so handleMessageMethod never runs
        // on the main thread and never runs concurrently with itself.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (mHandler != null) {
            mHandlerThread.quit();
            mHandler.getLooper().quit();
            // Drops queued messages, and handler nulling makes later posts in onStartCommand and
            // the message methods take their null branches.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mSmartNotifyManager != null) {
            mSmartNotifyManager.destroyManager();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Synchronized so the decrement and the zero check act as one step for concurrent callers.
     * Example: two starts raise the count to 2; the first stop leaves 1 and keeps running, and the
     * second leaves 0 and calls stopSelf.
     */
    private synchronized void stop() {
        mSmartNotifyManager.subMessageCountFromBroadcast();

        if (mSmartNotifyManager.getMessageCount().get() != 0) {
            Log.i(TAG, "messageCount is not 0");
        } else {
            stopSelf();
        }
    }

    /**
     * Fetches the notify configuration from the config server.
     */
    private void updateConfig() {
        // Without a context or network, the method returns without requesting anything.
        if (mContext == null || !Utils.isNetworkConnected(mContext)) {
            Log.i(TAG, "no network available");
            return;
        }
        CountryUtils.isTestMode();
        GrsBaseInfo info = new GrsBaseInfo();
        info.setAppName(Constants.APP_NAME);
        // If the current country is empty, the OPTB locale is tried; if both are empty, no GRS
        // request is made.
        String primaryCountry = CountryUtils.getCurrentCountry(mContext);
        if (primaryCountry == null || primaryCountry.isEmpty()) {
            primaryCountry = CountryUtils.getLocaleFromOptb();
        }
        if (primaryCountry != null && !primaryCountry.isEmpty()) {
            info.setSerCountry(primaryCountry);
            String versionName = DevicesInfoUtils.packageVersionName(mContext);
            info.setVersionName(versionName);
            GrsApi.grsSdkInit(mContext, info);
            // GRS resolves the config server's ROOT address for the chosen country, and getUrlLog
            // turns it into the base URL for the request.
            String result =
                    GrsApi.synGetGrsUrl("com.hihonor.configserver", "ROOT");
            String baseUrl = CountryUtils.getUrlLog(result, true);
            final RequestEntity requestEntity =
                    new RequestEntity(baseUrl,
                            "/servicesupport/updateserver/data/com.hihonor.hwdetectrepair_SmartNotifyModule_notifyConfig",
                            "GET");
            DeviceVersionInfo deviceVersionInfo =
                    DeviceVersionInfo.getInstance(mContext);
            requestEntity.setUrlWithRules(deviceVersionInfo);
            // Downloads into files/smartnotify_faulttree, the same directory getDetectionList
            // reads NotifyRules.xml from.
            NotifyConfigUpdate notifyConfigUpdate = new NotifyConfigUpdate(mContext, mContext
                    .getFilesDir() + "/smartnotify_faulttree",
                    "NotifyConfig.zip", requestEntity);
            notifyConfigUpdate.updateConfig("smFat", false);
        } else {
            Log.e(TAG, "country is empty, stop request GRS");
        }
    }

    private void updateConfig(Message msg) {
        Intent intent = null;
        if (msg.obj instanceof Intent) {
            intent = (Intent) msg.obj;
        }
        if (intent == null) {
            return;
        }
        // The extra key is spelled FLAG_BRAODCAST_MSG here and in filterDetectCommand, and senders
        // must use that spelling.
        String detectType = intent.getStringExtra("FLAG_BRAODCAST_MSG");
        ReportDataUtils.getInstance(mContext).saveBufferData(detectType, "broadcast");
        // Throttled per detect type under the "update_config_record" key, so repeated broadcasts
        // do not refetch every time.
        if (TriggerEventManager.getInstance(mContext)
                .isTimeToUpdate(detectType, "update_config_record")) {
            updateConfig();
        }
    }

    private void updatePushToken() {
        // Throttled under the power-connected action and the "get_token_time" key, whatever
        // broadcast actually arrived.
        boolean isUpdatePush = TriggerEventManager.getInstance(mContext)
                .isTimeToUpdate(POWER_DETECT, "get_token_time");
        Log.i(TAG, "update push token is : " + isUpdatePush);
        if (isUpdatePush) {
            // The token fetch runs on its own thread, so the handler thread is not blocked by it.
            PushTokenThread tokenThread = new PushTokenThread(mContext);
            tokenThread.start();
        }
    }

    /**
     * get detection list from files
     *
     * @param detectType detect type
     * @param mMessage   instant message
     * @return detection list
     */
    private List<DetectionCommand> getDetectionList(String detectType,
            InstantMessage mMessage) {
        XmlSaxParser parser = new XmlSaxParser(this);
        // The rules are parsed for this detect type from the downloaded directory, and
        // DetectCommandManager then narrows them against the message, which may be null.
        List<NotifyConfigEntity> configList = parser.parserConfigEntity(detectType,
                mContext.getFilesDir() + "/smartnotify_faulttree", "NotifyRules.xml");
        DetectCommandManager commandManager = new DetectCommandManager(mContext);
        return commandManager.getCommandsToDetect(configList, mMessage);
    }

    private List<DetectionCommand> getTransparentDetectionList(InstantMessage mMessage) {
        DetectionCommand detectionCommand = mMessage.getDetectionCommand();

        NotifyDeviceInfo notifyDeviceInfo = mMessage.getNotifyDeviceInfo();
        // A single config is built from the message's own command and device info, with no rule
        // file involved.
        NotifyConfigEntity config = new NotifyConfigEntity();
        config.initConfigInfo(detectionCommand, notifyDeviceInfo);
        List<NotifyConfigEntity> configList = new ArrayList<>(LIST_SIZE);
        configList.add(config);
        DetectCommandManager commandManager = new DetectCommandManager(mContext);
        return commandManager.getCommandsToDetect(configList, mMessage);
    }

    private boolean isUserAgree() {
        DbHelper dbHelper = new DbHelper(mContext);
        // OOBE is checked first; the service provider is queried only when OOBE is not agreed.
        return isOobeAgree(dbHelper) || isServiceAgree(dbHelper);
    }

    private boolean isServiceAgree(DbHelper dbHelper) {
        return isAgree(dbHelper, SERVICE_AGREE_URL,
                SERVICE_AGREE_COLUMN_NAME, SERVICE);
    }

    private boolean isOobeAgree(DbHelper dbHelper) {
        return isAgree(dbHelper, OOBE_AGREE_URL, OOBE_AGREE_COLUMN_NAME, OOBE);

    }

    // Reads the agreement state from the provider; the last row's value wins.
    private boolean isAgree(DbHelper dbHelper, String uriString,
            String agreeColName, String providerName) {
        String isAgree = null;
        Cursor cursor = null;
        try {
            cursor = dbHelper.query(Uri.parse(uriString),
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex(agreeColName);
                    isAgree = cursor.getString(index);
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, "sql exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i(TAG, "state from " + providerName + " provider: " + isAgree);
        return AGREE_STATE.equals(isAgree);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only used through start commands.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void handleMessageMethod(Message msg) {
        Log.i(TAG, "handleMessage: " + msg.what);
        // Runs for every message code, and for non-transparent messages it may attach a
        // synthesized detection command before any branch uses the message.
        InstantMessage mMessage = filterNotifyCommand(msg);
        switch (msg.what) {
            case MSG_START_NOTIFY:
                if (mMessage != null && mMessage.isFromTransparentMessage()) {
                    // For a transparent message, the filter builds the list from the message, and
                    // a FLAG_BRAODCAST_MSG rule list can replace it; the notify step then needs an
                    // entry with fault ids.
                    if (!filterDetectCommand(msg, mMessage)
                            || !isTransparentMessageNeedNotify(mMessage)) {
                        Log.i(TAG, "no instant notify, stop service");
                        stop();
                    }
                } else {
                    // Passing null skips the transparent list, so only the rule-file list is used.
                    // prepareInstantNotify then needs an entry whose first fault id matches the
                    // message. On success stop is not called here.
                    if (!filterDetectCommand(msg, null)
                            || !prepareInstantNotify(mMessage)) {
                        Log.i(TAG, "no instant notify, stop service");
                        stop();
                    }
                }
                break;
            case MSG_START_DETECT:
                startDetectHandleMethod(msg, mMessage);
                break;
            case MSG_UPDATE_CONFIG:
                // Example: an intent with FLAG_BROADCAST_TYPE 1 becomes init check (4), then
                // update config (2), then detect (1). Without the extra, the code becomes -1,
                // which reaches the default branch and stops.
                tryUpdateConfig(msg, mMessage);
                updatePushToken();
                Intent updateIntent = msg.obj instanceof Intent ? (Intent) msg.obj : null;
                if (mHandler != null && updateIntent != null) {
                    Message message = mHandler
                            .obtainMessage(updateIntent.getIntExtra(
                                    "FLAG_BROADCAST_TYPE", DEFAULT_VALUE), updateIntent);
                    mHandler.sendMessage(message);
                } else {
                    Log.e(TAG, "intent (or mHandler) is null, stop service");
                    stop();
                }
                break;
            case MSG_START_DISMISS:
                Log.i(TAG, "pushNotification dismiss");
                // Only validation happens here; the actual dismissal is done by the manager, and
                // stop is not called on success.
                if (dismissInstantNotify(mMessage)) {
                    mSmartNotifyManager.pushDismissNotification(mMessage);
                } else {
                    Log.e(TAG, "dismiss intent (or mHandler) is null, stop service");
                    stop();
                }
                break;
            case MSG_INIT_CHECK:
                handleInitCheckMsg(msg.obj instanceof Intent ? (Intent) msg.obj : null);
                break;
            default:
                Log.w(TAG, "message invalid");
                stop();
        }
    }

    private void handleInitCheckMsg(Intent intent) {
        // When the user has not agreed, the service stops before any config, notify or dismiss
        // work.
        if (!isInitCheck()) {
            stop();
        } else {
            try {
                if (mHandler != null && intent != null) {
                    // Dismiss skips the config update and goes straight to MSG_START_DISMISS;
                    // every other type passes through MSG_UPDATE_CONFIG first.
                    Message message = intent
                            .getIntExtra("FLAG_BROADCAST_TYPE", DEFAULT_VALUE)
                            == MSG_START_DISMISS
                            ? mHandler.obtainMessage(MSG_START_DISMISS, intent)
                            : mHandler.obtainMessage(MSG_UPDATE_CONFIG, intent);
                    mHandler.sendMessage(message);
                } else {
                    Log.e(TAG, "intent (or mHandler) is null, stop service");
                    stop();
                }
            } catch (BadParcelableException ex) {
                Log.e(TAG, "get extra error");
                stop();
            }

        }
    }

    private void tryUpdateConfig(Message msg, InstantMessage mMessage) {
        // Only a transparent message with updateConfig "0" skips the update. Null or
        // non-transparent messages always reach updateConfig, which is still throttled.
        if (mMessage != null && mMessage.isFromTransparentMessage()
                && "0".equals(mMessage.getUpdateConfig())) {
            Log.i(TAG, "do not need update config");
        } else {
            updateConfig(msg);
        }
    }

    private void startDetectHandleMethod(Message msg, InstantMessage mMessage) {
        // On success, the list goes to scheduleNotificationTop and the service is not stopped
        // here.
        if (filterDetectCommand(msg, mMessage)) {
            if (mSmartNotifyManager == null) {
                Log.e(TAG, "mSmartNotifyManager null");
            } else {
                mSmartNotifyManager.setInstantMessage(mMessage);
                mSmartNotifyManager.scheduleNotificationTop(mDetectList);
            }
        } else {
            Log.i(TAG, "no detect item, stop service");
            stop();
        }
    }

    /**
     * Returns true when either source yields a non-empty list. For a transparent message, the list
     * built from the message is replaced by the rule-file list whenever FLAG_BRAODCAST_MSG is
     * present and that rule-file list is non-empty.
     */
    private boolean filterDetectCommand(Message msg, InstantMessage mMessage) {
        Intent intent = null;
        if (msg.obj instanceof Intent) {
            intent = (Intent) msg.obj;
        }
        boolean isFiltered = false;
        // A null intent leaves mDetectList as the previous message left it and returns false.
        if (intent != null) {
            if (mMessage != null && mMessage.isFromTransparentMessage()) {
                mDetectList = getTransparentDetectionList(mMessage);
                if (NullUtil.isNull(mDetectList)) {
                    Log.e(TAG, "mDetectList null or isEmpty");
                } else {
                    isFiltered = true;
                }
            }
            String detectType = intent.getStringExtra("FLAG_BRAODCAST_MSG");
            if (detectType == null || detectType.isEmpty()) {
                Log.e(TAG, "detectType invalid");
            } else {
                // For a transparent message, the rule list is computed with that message. In the
                // non-transparent notify path, mMessage is null here.
                List<DetectionCommand> ruleList = getDetectionList(detectType, mMessage);
                if (ruleList == null || ruleList.isEmpty()) {
                    Log.e(TAG, "mDetectList null or isEmpty");
                } else {
                    mDetectList = ruleList;
                    isFiltered = true;
                }
            }
        }
        return isFiltered;
    }

    private InstantMessage filterNotifyCommand(Message msg) {
        // Returns null when the intent is missing, the FLAG_BROADCAST_NOTITY_DATA extra is absent
        // or cannot be unparcelled, or it is not an InstantMessage.
        Intent intent = msg.obj instanceof Intent ? (Intent) msg.obj : null;
        if (intent == null) {
            Log.e(TAG, "intent null");
            return null;
        }
        Serializable obj = null;
        try {
            obj = intent.getSerializableExtra("FLAG_BROADCAST_NOTITY_DATA");
        } catch (BadParcelableException ex) {
            Log.e(TAG, "get instantmessage from intent exception");
        }
        if (obj == null) {
            Log.e(TAG, "obj null");
            return null;
        }
        if (!(obj instanceof InstantMessage)) {
            Log.e(TAG, "instantMessage is not legal object");
            return null;
        }
        InstantMessage mMessage = (InstantMessage) obj;
        // Transparent messages are returned unchanged.
        if (mMessage.isFromTransparentMessage()) {
            return mMessage;
        }
        DetectionResult instantDetectionResult = mMessage.getDetectionResult();
        String faultDescId = instantDetectionResult.getFaultDescriptionId();
        // A message without a fault description id, or one that already has a command, is returned
        // unchanged.
        if (TextUtils.isEmpty(faultDescId) || mMessage.getDetectionCommand() != null) {
            return mMessage;
        }
        // Example: a fault description id "X" with no command yields a command whose fault ids are
        // ["X"], which lets dismissInstantNotify pass its fault id check.
        String[] faultId = new String[1];
        faultId[0] = faultDescId;
        DetectionCommand detectionCommand = new DetectionCommand();
        detectionCommand.setFaultId(faultId);
        mMessage.setDetectionCommand(detectionCommand);
        return mMessage;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isTransparentMessageNeedNotify(InstantMessage instantMessage) {
        if (instantMessage == null) {
            return false;
        }
        if (mSmartNotifyManager == null) {
            return false;
        }

        boolean isDetected = false;
        // Notifies once for every entry that NullUtil does not report as null, so two such entries
        // produce two notifications for the same message. Each entry records its first fault id
        // and type under "last_detect_time".
        for (DetectionCommand detect : mDetectList) {
            if (detect == null) {
                Log.e(TAG, "detect is null");
                continue;
            }

            String[] faultIdList = detect.getFaultId();
            if (NullUtil.isNull(faultIdList)) {
                continue;
            }
            Log.i(TAG, "start instant notify");
            isDetected = true;
            mSmartNotifyManager.instantTransparentNotifyOfInstantMessage(instantMessage);
            DetectNotifyCheck notifyCheck =
                    new DetectNotifyCheck(mContext, "last_detect_time");
            // This path stamps with getNewCurrentDateString, while prepareInstantNotify uses
            // getCurrentDateString.
            String detectTime = DateUtil.getNewCurrentDateString();
            notifyCheck
                    .recordResultCurrentTime(faultIdList[INDEX_OF_FAULT_ID],
                            detect.getType(), detectTime);
        }
        return isDetected;
    }

    private boolean prepareInstantNotify(InstantMessage instantMessage) {
        if (instantMessage == null) {
            return false;
        }
        DetectionResult instantDetectionResult = instantMessage.getDetectionResult();
        if (instantDetectionResult == null) {
            Log.e(TAG, "instantMessage detection result is null");
            return false;
        }
        String faultDescId = instantDetectionResult.getFaultDescriptionId();
        Log.i(TAG, "instantMessage faultid: " + faultDescId);
        if (faultDescId == null) {
            return false;
        }
        if (mSmartNotifyManager == null) {
            Log.e(TAG, "failed to conduct instant notify");
            return false;
        }
        // The manager's GPS white-list check must pass before any entry is considered.
        if (!mSmartNotifyManager.isContainGpsWhite(instantMessage)) {
            return false;
        }
        boolean isDetected = false;
        // Example: with a message id "A" and entries whose first ids are [A], [B] and [A], the A
        // entries notify twice. The second setDetectionCommand replaces the first on the same
        // message.
        for (DetectionCommand detect : mDetectList) {
            if (detect == null) {
                Log.e(TAG, "detect is null");
                continue;
            }

            String[] faultIdList = detect.getFaultId();
            if (faultIdList == null) {
                continue;
            }

            if (faultIdList.length != 0) {
                if (!faultDescId.equals(faultIdList[INDEX_OF_FAULT_ID])) {
                    continue;
                }
                // This one fault id is also skipped unless the service app meets the version-code
                // check with 100103400.
                if ("820001048".equals(faultIdList[INDEX_OF_FAULT_ID])
                        && !CommonUtils
                        .isServiceAppUpdatedByVersionCode(mContext, 100103400L)) {
                    Log.e(TAG, "USB standby liquid occur and service APP is not update");
                    continue;
                }
                Log.i(TAG, "start instant notify");
                isDetected = true;
                instantMessage.setDetectionCommand(detect);
                mSmartNotifyManager.instantNotify(instantMessage);

                DetectNotifyCheck notifyCheck =
                        new DetectNotifyCheck(mContext, "last_detect_time");
                String detectTime = DateUtil.getCurrentDateString();
                notifyCheck.recordResultCurrentTime(faultDescId, detect.getType(), detectTime);
            }
        }
        return isDetected;
    }

    private boolean dismissInstantNotify(InstantMessage instantMessage) {
        // Validates but does not dismiss. It needs a fault description id and a command whose
        // first fault id is non-empty, and the two are not compared.
        if (mSmartNotifyManager == null || instantMessage == null) {
            Log.e(TAG, "failed to conduct instant notify");
            return false;
        }
        DetectionResult instantDetectionResult = instantMessage.getDetectionResult();
        if (instantDetectionResult == null) {
            Log.e(TAG, "instantMessage detection result is null");
            return false;
        }
        String faultDescId = instantDetectionResult.getFaultDescriptionId();
        if (faultDescId == null) {
            return false;
        }
        DetectionCommand detect = instantMessage.getDetectionCommand();
        if (detect == null) {
            Log.e(TAG, "instantMessage detection command is null");
            return false;
        }
        String[] faultIdList = detect.getFaultId();
        if (faultIdList == null || faultIdList.length <= 0) {
            return false;
        }
        return !TextUtils.isEmpty(faultIdList[INDEX_OF_FAULT_ID]);
    }

    /**
     * Forwards every message on the HandlerThread's looper to handleMessageMethod after the
     * default handling.
     */
    private class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.O)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMessageMethod(msg);
        }
    }

    /**
     * Each completion reported by the manager releases one count through stop.
     */
    private class SmartServiceCallback implements ServiceCallback {
        @Override
        public void onServiceComplete() {
            stop();
        }
    }

    /**
     * Logs the fault-description results and update flag without acting on them.
     */
    private class DescriptionHandler implements DescriptionListener {

        @Override
        public void complete(List<FaultDetail> result) {
            Log.i(TAG, "complete");
        }

        @Override
        public void onUpdate(boolean result) {
            Log.i(TAG, "is update :" + result);
        }
    }

}
