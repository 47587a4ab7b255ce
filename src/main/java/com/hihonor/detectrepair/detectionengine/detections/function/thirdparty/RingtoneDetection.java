/*
 * Checks whether notification sounds on the device have been replaced by non-system audio, and
 * records each finding as a fault item. Callers first construct the object, then call
 * initRingtoneDetection to set the listener and resolver and to empty the findings, then
 * startRingtoneDetection, and later finishTest to store the results. The start step reads the
 * system notification titles and the default URI. It then runs the fault tree with a validator
 * that checks the listed third-party apps' channels, and finally checks the default and per-SIM
 * SMS sounds. Every check appends an AppResult to mFoundAbnormalList, which saveResult turns into
 * ResultItems under the module "AutoPlayRingtones".
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.utils.ThirdPartyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: detect whether the ringtone has been illegally modified<br>
 */
public class RingtoneDetection {
    private static final String TAG = "RingtoneDetection";
    private static final String TREE_TAG = "Application";
    private static final String DEFAULT_RINGTONE_TAG_START = "(";
    private static final String DEFAULT_RINGTONE_TAG_ENDS = ")";
    private static final String MESSAGE_RINGTONE_URI = "message";
    private static final String MESSAGE_RINGTONE_URI_SUB1 = "messageSub1";
    private static final int RINGTONE_LIST_INIT_SIZE = 40;
    private static final int ABNORMAL_LIST_INIT_SIZE = 16;
    /**
     * Compared against MediaPlayer.getDuration, which is in milliseconds, so 5000 means five
     * seconds.
     */
    private static final int APP_RINGTONE_THRESHOLD = 5000;
    private static final String JSON_PKG_NAMES = "pkgNames";
    private static final String JSON_PKG_NAME = "pkgName";
    private static final int SLOT_1 = 0;
    private static final int SLOT_2 = 1;
    private String mModule;
    private ContentResolver mResolver;
    /**
     * Stays 0 unless a stored finding has level 1; every AppResult created in this class uses
     * level 3.
     */
    private int mResult;
    private Context mContext;
    private Uri mDefaultRingtoneUri;
    private FaultTreeInstance mFaultTreeInstance;
    private TaskListenerInterface mListener = null;
    private int mDetectFlag;
    /**
     * Findings collected by every check during one run; saveResult reads it and
     * initRingtoneDetection empties it.
     */
    private List<AppResult> mFoundAbnormalList = new ArrayList<>(ABNORMAL_LIST_INIT_SIZE);
    /**
     * Titles of the system notification ringtones; a sound whose title matches one of these is
     * never reported.
     */
    private List<String> mSystemRingtoneTitleList = new ArrayList<>(RINGTONE_LIST_INIT_SIZE);

    /**
     * Description: Class Inherits InterfaceRuleValidatorWithFaultId<br>
     */
    private InterfaceRuleValidator mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String jsonCode, String faultId, String parameter) {
            boolean isFaultExist = false;
            // Only this fault id triggers the app channel check; any other id evaluates to no
            // fault.
            if ("847003002".equals(faultId)) {
                isFaultExist = checkAppRingtone(jsonCode);
            }

            return isFaultExist;
        }

        @Override
        public boolean validateFault(String faultId) {
            // Fault-tree rules that pass only a fault id always evaluate to no fault here.
            return false;
        }
    };

    public RingtoneDetection(Context context, int flag, FaultTreeInstance instance) {
        mFaultTreeInstance = instance;
        mContext = context;
        mDetectFlag = flag;
        mModule = "AutoPlayRingtones";
    }

    /**
     * initialization
     *
     * @param taskListener taskListener
     */
    public void initRingtoneDetection(TaskListenerInterface taskListener) {
        mListener = taskListener;
        mResolver = mContext.getContentResolver();
        mFoundAbnormalList.clear();
    }

    /**
     * start ringtone detection
     */
    public void startRingtoneDetection() {
        getSystemRingtoneInfo();
        // Without system titles every non-default sound would look foreign, so the run stops early
        // but still reports completion.
        if (NullUtil.isNull(mSystemRingtoneTitleList)) {
            Log.e(TAG, "get system ringtone list error!");
            setTestOver(true);
            return;
        }
        Log.d(TAG, "system notification ringtone titles:" + mSystemRingtoneTitleList.toString());

        if (mDefaultRingtoneUri == null) {
            Log.e(TAG, "get system default ringtone uri error!");
            setTestOver(true);
            return;
        }

        // The validator is installed only for this tree run and cleared right after, so later tree
        // evaluations do not call back into this object.
        if (mFaultTreeInstance != null) {
            mFaultTreeInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mFaultTreeInstance.getNormalDetectionResult(TREE_TAG);
            mFaultTreeInstance.setInterfaceRuleValidator(null);
        }

        // These checks run after the fault tree, and setTestOver is reached on every path so the
        // listener always hears completion.
        systemRingtoneCheck();
        smsRingtoneCheck();
        setTestOver(true);
    }

    private void getSystemRingtoneInfo() {
        // The settings alias for the notification sound; app channel sounds equal to it count as
        // unmodified.
        mDefaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = null;
        try {
            RingtoneManager manager = new RingtoneManager(mContext);
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
            cursor = manager.getCursor();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                    // Rows with an empty title are skipped, so they can never match a channel
                    // sound.
                    if (!TextUtils.isEmpty(title)) {
                        mSystemRingtoneTitleList.add(title);
                    }
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException while RingtoneManager set type.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while get cursor from RingtoneManager.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Description: checkAppRingtone<br>
     *
     * @param jsonCode configuration file json rule
     * @return boolean
     */
    public boolean checkAppRingtone(String jsonCode) {
        // Expected shape is {"pkgNames":[{"pkgName":"com.example.app"}]}; a missing key, an empty
        // array or no installed package gives false.
        if (TextUtils.isEmpty(jsonCode)) {
            return false;
        }

        Log.d(TAG, "json=" + jsonCode);
        List<String> pkgNames = new ArrayList<>(16);
        try {
            JSONObject jsonObject = new JSONObject(jsonCode);
            if (!jsonObject.has(JSON_PKG_NAMES)) {
                return false;
            }

            JSONArray jsonArray = jsonObject.getJSONArray(JSON_PKG_NAMES);
            int size = jsonArray.length();
            if (size <= 0) {
                return false;
            }

            for (int i = 0; i < size; i++) {
                JSONObject tmpJson = jsonArray.getJSONObject(i);
                String pkgName = tmpJson.getString(JSON_PKG_NAME);
                if (ThirdPartyUtil.isPkgInstalled(mContext, pkgName)) {
                    pkgNames.add(pkgName);
                } else {
                    Log.d(TAG, "app not installed:" + pkgName);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "checkAppRingtone JSONException");
        }

        if (pkgNames.size() <= 0) {
            Log.d(TAG, "none third party app installed in FaultTree codeRule json object.");
            return false;
        }

        // The result is true if any checked package has a modified channel.
        return isAppListRingtoneModified(pkgNames);
    }

    /**
     * Description: check is app list's ringtone modified or not<br>
     *
     * @param pkgNames app list
     */
    public boolean isAppListRingtoneModified(List<String> pkgNames) {
        boolean isAppRingtoneModified = false;
        if (NullUtil.isNull(pkgNames)) {
            return isAppRingtoneModified;
        }

        // The loop does not stop at the first hit, so every package is checked and each modified
        // channel gets its own finding.
        for (String pkgName : pkgNames) {
            if (isNotificationChannelRingtoneModified(pkgName)) {
                isAppRingtoneModified = true;
            }
        }
        return isAppRingtoneModified;
    }

    /**
     * Description: check is ringtone modified.<br>
     *
     * @param pkgName pkgName
     * @return true if app's ringtone is modified, else false
     */
    private boolean isNotificationChannelRingtoneModified(String pkgName) {
        String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkgName);
        if (TextUtils.isEmpty(appName)) {
            Log.e(TAG, "can't get app name from pkgName:" + pkgName + ", while check notification channel.");
            return false;
        }

        PackageManager pm = mContext.getPackageManager();
        boolean isAppRingtoneModified = false;
        try {
            Log.d(TAG, "start detect channel of: " + appName);
            // The uid from ApplicationInfo is needed because the notification manager looks up
            // channels by package and uid together.
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            IHwNotificationManager iManager = HwNotificationManagerEx.getNotificationManager();
            // Packages with notifications turned off are skipped and count as unmodified.
            if (iManager.areNotificationsEnabledForPackage(pkgName, appInfo.uid)) {
                List<NotificationChannel> channels = iManager.getNotificationChannelsForPackage(pkgName, appInfo.uid,
                        false);
                isAppRingtoneModified = isRingtoneModifyInChannels(channels, appName);
            } else {
                Log.d(TAG, appName + " notification disabled.");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException while check notification channel.");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException while check notification channel.");
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError while check notification channel.");
        }

        return isAppRingtoneModified;
    }

    private boolean isRingtoneModifyInChannels(List<NotificationChannel> channels, String appName) {
        if (NullUtil.isNull(channels)) {
            return false;
        }

        String channelName;
        boolean isRingtoneModified = false;
        for (NotificationChannel channel : channels) {
            // Blocked channels make no sound, so their sound setting is ignored.
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                continue;
            }

            channelName = (channel.getName() == null) ? "" : channel.getName().toString();
            Log.d(TAG, "detect channel:" + channelName);
            if (isAppRingtoneModified(channel.getSound())) {
                // The app name and channel name go into both the fault and the advice extras, in
                // that order, for the text shown to the user.
                AppResult appResult = new AppResult("847003002", "547003002", 3);
                appResult.addFaultExtra(appName);
                appResult.addFaultExtra(channelName);
                appResult.addAdviceExtra(appName);
                appResult.addAdviceExtra(channelName);
                mFoundAbnormalList.add(appResult);
                isRingtoneModified = true;
                Log.d(TAG, "add ringtone modified fault for app:" + appName + ", channel:" + channelName);
            }
        }

        return isRingtoneModified;
    }

    /**
     * Description: check is app's ringtone modified. modify conditions:<br>
     * 1，not default ringtone<br>
     * 2，title not in system ringtone list<br>
     * 3，duration no less than 5s<br>
     *
     * @param ringtoneUri ringtone uri
     * @return true if app's ringtone is modified, else false
     */
    private boolean isAppRingtoneModified(Uri ringtoneUri) {
        // Example: a channel sound titled "Chime" that is not in the system list and lasts 3000 ms
        // fails the 5000 ms test, so it is unmodified; at 8000 ms it is reported. A failed
        // duration read returns 0 and is never reported.
        if (ringtoneUri == null) {
            return false;
        }

        if (ringtoneUri.compareTo(mDefaultRingtoneUri) == 0) {
            Log.d(TAG, "ringtone uri equals system default. isn't modified.");
            return false;
        }

        String ringtoneTitle = getRingtoneTitle(ringtoneUri);
        if (TextUtils.isEmpty(ringtoneTitle)) {
            Log.d(TAG, "ringtone has no title. isn't modified.");
            return false;
        }

        Log.d(TAG, "get ringtone title:" + ringtoneTitle);
        if (mSystemRingtoneTitleList.contains(ringtoneTitle)) {
            Log.d(TAG, "find ringtone in system default list. isn't modified.");
            return false;
        }

        int ringtoneDuration = getRingtoneDuration(ringtoneUri);
        if (ringtoneDuration < APP_RINGTONE_THRESHOLD) {
            Log.d(TAG, "ringtone duration less than 5 seconds. isn't modified.");
            return false;
        }

        return true;
    }

    /**
     * Unlike the app check, this has no default-URI comparison, and any non-zero duration counts
     * as modified; a duration of 0, which a failed read also gives, means no ringtone.
     */
    private boolean isSystemRingtoneModified(Uri ringtoneUri) {
        if (ringtoneUri == null) {
            return false;
        }

        String ringtoneTitle = getRingtoneTitle(ringtoneUri);
        if (TextUtils.isEmpty(ringtoneTitle)) {
            return false;
        }

        Log.d(TAG, "get ringtone title:" + ringtoneTitle);
        if (mSystemRingtoneTitleList.contains(ringtoneTitle)) {
            Log.d(TAG, "find ringtone in system default list. isn't modified.");
            return false;
        }

        int ringtoneDuration = getRingtoneDuration(ringtoneUri);
        if (ringtoneDuration == 0) {
            Log.d(TAG, "none ringtone duration, no ringtone. isn't modified.");
            return false;
        }

        return true;
    }

    private void systemRingtoneCheck() {
        Log.d(TAG, "system default ringtone detect...");
        // The default notification URI is resolved to its actual sound, so the title comparison
        // uses whatever sound is currently set.
        if (isSystemRingtoneModified(mDefaultRingtoneUri)) {
            AppResult appResult = new AppResult("847003001", "547003001", 3);
            mFoundAbnormalList.add(appResult);
            Log.d(TAG, "add system ringtone modified fault.");
        }
    }

    private void smsRingtoneCheck() {
        // Devices without telephony have no SMS ringtone settings to check.
        if (DetectUtil.isWifiOnly(mContext)) {
            Log.d(TAG, "this is WiFi only device.");
            return;
        } else {
            Log.d(TAG, "sms ringtone detect...");
        }

        int subCount = TelephonyUtil.getSimCount(mContext);
        // Slots run from 0 up to the SIM count; only slots with an active subscription and a SIM
        // present are checked.
        for (int slot = 0; slot < subCount; slot++) {
            int state = DetectUtil.getSimState(mContext, slot);
            if (DetectUtil.isSubActive(slot) && state != TelephonyManager.SIM_STATE_ABSENT) {
                checkSmsSlotRingtone(slot);
            }
        }
    }

    /**
     * check sms slot  ringtone
     *
     * @param slot sim card index
     */
    private void checkSmsSlotRingtone(int slot) {
        String ringtoneUri = getRingtoneUriFromDatabase(slot);
        if (TextUtils.isEmpty(ringtoneUri)) {
            Log.d(TAG, "sms " + slot + " ringtone uri not exist!");
            return;
        }

        if (isSystemRingtoneModified(Uri.parse(ringtoneUri))) {
            // Slot 0 gets fault 847003003, and any other checked slot gets 847003004.
            if (slot == SLOT_1) {
                AppResult appResult = new AppResult("847003003", "547003003", 3);
                mFoundAbnormalList.add(appResult);
                Log.d(TAG, "add sms slot 0 ringtone modified fault.");
            } else {
                AppResult appResult = new AppResult("847003004", "547003004", 3);
                mFoundAbnormalList.add(appResult);
                Log.d(TAG, "add sms slot 1 ringtone modified fault.");
            }
        }
    }

    private String getRingtoneUriFromDatabase(int slot) {
        // Slot 1 reads the "messageSub1" setting, and any other slot reads "message".
        String dataKey = (slot == SLOT_2) ? MESSAGE_RINGTONE_URI_SUB1 : MESSAGE_RINGTONE_URI;
        return Settings.System.getString(mResolver, dataKey);
    }

    /**
     * Description: Get the duration of the ringtone.<br>
     *
     * @param ringtoneUri ringtone uri
     * @return ringtone duration
     */
    private int getRingtoneDuration(Uri ringtoneUri) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(mContext, ringtoneUri);
            // prepare is synchronous, so the duration is known once it returns; the finally block
            // releases the player on both the success and the failure paths.
            mp.prepare();
            return mp.getDuration();
        } catch (IOException e) {
            Log.e(TAG, "IOException when get ringtone duration.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException when get ringtone duration.");
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException when get ringtone duration.");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException when get ringtone duration.");
        } finally {
            if (mp != null) {
                mp.release();
            }
        }

        // Reached only after a caught exception; callers treat 0 as no usable ringtone.
        return 0;
    }

    /**
     * Description: get the ringtone title.<br>
     *
     * @param uri ringtone uri
     * @return title
     */
    private String getRingtoneTitle(Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
        // getRingtone can return null for an unusable URI, which then has no title.
        if (ringtone == null) {
            // A null title makes both callers treat the sound as unmodified.
            return null;
        }
        String title = ringtone.getTitle(mContext);
        if (TextUtils.isEmpty(title)) {
            return title;
        }

        // Only the text between the first "(" and the first ")" is kept, and only when ")" comes
        // after "(".
        if (title.contains(DEFAULT_RINGTONE_TAG_START) && title.contains(DEFAULT_RINGTONE_TAG_ENDS)
                && title.indexOf(DEFAULT_RINGTONE_TAG_ENDS) > title.indexOf(DEFAULT_RINGTONE_TAG_START)) {
            // Example: "Spring (Bell)" has "(" at 7 and ")" at 12, so substring(8, 12) gives
            // "Bell"; this inner text is what gets compared with the system titles.
            title = title.substring(title.indexOf(DEFAULT_RINGTONE_TAG_START) + 1,
                    title.indexOf(DEFAULT_RINGTONE_TAG_ENDS));
        }

        return title;
    }

    /**
     * save fault tree in DB
     */
    private void saveResult() {
        // The result is recomputed on each save; with no findings, only the item status is
        // written.
        mResult = 0;
        if (NullUtil.isNull(mFoundAbnormalList)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
            return;
        }

        for (AppResult tempNode : mFoundAbnormalList) {
            String faultId = tempNode.getFaultId();
            String adviceId = tempNode.getAdviceId();
            int level = tempNode.getLevel();
            // Any level-1 finding marks the whole item as failed.
            if (level == 1) {
                mResult = 1;
            }
            ResultItem resultTemp = new ResultItem(faultId);
            resultTemp.setAdviceId(adviceId);
            resultTemp.setLevel(level);
            String repairId = tempNode.getRepairId();
            // Repair advice is attached only when the finding carries a repair id.
            if (!NullUtil.isNull(repairId)) {
                resultTemp.addRepairAdvice(repairId, "");
            }
            List<String> faultExtras = tempNode.getFaultExtras();
            if (!NullUtil.isNull(faultExtras)) {
                resultTemp.setFaultExtraParas(faultExtras);
            }

            List<String> adviceExtras = tempNode.getAdviceExtras();
            if (!NullUtil.isNull(adviceExtras)) {
                // Advice extras are keyed by the advice id so they fill that advice's text.
                resultTemp.addAdviceExtra(adviceId, adviceExtras);
            }

            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, resultTemp);
        }
        // The item status is written after all faults have been added.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
    }

    private void setTestOver(boolean over) {
        // Needs initRingtoneDetection to have run first, since the listener is null until then.
        mListener.onTestComplete(over);
    }

    public void finishTest() {
        // Must follow startRingtoneDetection, because it stores whatever mFoundAbnormalList holds
        // at that moment.
        saveResult();
    }

    public int getStatusDetection() {
        // Reflects the last saveResult and stays 0 before finishTest.
        return mResult;
    }
}
