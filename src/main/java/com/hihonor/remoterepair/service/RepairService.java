/*
 * Bound service that, once the caller passes the SMART_PERMISSION check, maps the incoming repair
 * ids to one numeric type through MAP and runs the matching repair. Most types build a
 * RemoteRepairData and run a task object's performRepair; the two SIM types instead send a text
 * message to a carrier number picked by the SIM's operator code. The collected result strings are
 * uploaded through UploadRepairData only when none is empty, and are turned into the boolean
 * returned to the client. onCreate registers a clear-frequency receiver that onDestroy
 * unregisters, and a successful data-connection repair sends the matching clear-frequency
 * broadcast.
 */
package com.hihonor.remoterepair.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.HwTelephonyManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.remoterepair.R;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.AppLaunchManageTask;
import com.hihonor.remoterepair.repair.DataConnTask;
import com.hihonor.remoterepair.repair.LocationServiceTask;
import com.hihonor.remoterepair.repair.SettingRepairTask;
import com.hihonor.remoterepair.repair.SystemComponentsTask;
import com.hihonor.remoterepair.upload.UploadRepairData;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.remoterepair.IRepairAidlInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程修复服务
 */
public class RepairService extends Service {
    private static final String TAG = "RepairService";
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Sentinel shared by getRepairType and getRepairTypeInMap for an id found in no MAP list; it
     * then falls to the switch's default branch.
     */
    private static final int REPAIR_TYPE_INIT = -1;
    private static final int STATE_SWITCH_ON = 1;
    private static final String DG_VOLTE = "DGVoLTE";
    private static final String KT_VOLTE = "KTVoLTE";
    private static final String PROP_VALUE = "ON";
    private static final String NUMBER_OF_CHINA_MOBILE = "10086";
    private static final String NUMBER_OF_CHINA_UNICOM = "10010";
    private static final String NUMBER_OF_CHINA_TELECOM = "10001";
    private static final String SMART_PERMISSION = "com.huawei.hwdetectrepair.SMART_NOTIFY_ACCESS";
    private static final String SENT_SMS = "content://sms/sent";
    private static final String ADDRESS_OF_SMS = "address";
    private static final String BODY_OF_SMS = "body";
    private static final String DATA_OF_SMS = "date";
    private static final String SUB_ID_OF_SMS = "sub_id";
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    /**
     * Operator codes checked by sendMessageOpenVolte; a code must appear in exactly one of these
     * three lists to pick a number and body.
     */
    private static final List<String> CM_MCC_MNCS = new ArrayList<String>() {
        {
            add("46000");
            add("46002");
            add("46007");
            add("46008");
        }
    };
    private static final List<String> CU_MCC_MNCS = new ArrayList<String>() {
        {
            add("46001");
            add("46006");
            add("46009");
        }
    };
    private static final List<String> CT_MCC_MNCS = new ArrayList<String>() {
        {
            add("46003");
            add("46005");
            add("46011");
        }
    };
    /**
     * Each of these one-element lists holds the single repair id that selects one MAP key.
     */
    private static final List<String> DATA_LIST = new ArrayList<String>() {
        {
            add("REPAIR_SETTING_DATACON_SWITCH_ON");
        }
    };
    private static final List<String> GPS_LIST = new ArrayList<String>() {
        {
            add("REPAIR_SETTING_GPS_SWITCH_ON");
        }
    };
    private static final List<String> GLOBAL_LIST = new ArrayList<String>() {
        {
            add("REPAIR_SETTING_AIRPLANE_MODE");
        }
    };
    private static final List<String> SYSTEM_COMPONENTS_LIST = new ArrayList<String>() {
        {
            add("REPAIR_SETTINGS_SYSTEM_COMPONENTS");
        }
    };
    private static final List<String> LAUNCH_APPS_SWITCH_LIST = new ArrayList<String>() {
        {
            add("REPAIR_SETTING_LAUNCH_APPS_SWITCH");
        }
    };
    private static final List<String> VOLTE_LIST_SIM1 = new ArrayList<String>() {
        {
            add("REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1");
        }
    };
    private static final List<String> VOLTE_LIST_SIM2 = new ArrayList<String>() {
        {
            add("REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2");
        }
    };
    /**
     * Lookup from repair type to accepted repair ids; since every id sits in one list only, at
     * most one key matches an id, so HashMap iteration order never changes the answer.
     */
    private static final Map<Integer, List<String>> MAP = new HashMap<Integer, List<String>>() {
        {
            put(10, DATA_LIST);
            put(23, GPS_LIST);
            put(2, GLOBAL_LIST);
            put(86, SYSTEM_COMPONENTS_LIST);
            put(38, LAUNCH_APPS_SWITCH_LIST);
            put(103, VOLTE_LIST_SIM1);
            put(104, VOLTE_LIST_SIM2);
        }
    };

    /**
     * Held so onDestroy can unregister what onCreate registered; null when registration yielded
     * nothing.
     */
    private BroadcastReceiver broadcastReceiver;

    private Binder mBinder = new IRepairAidlInterface.Stub() {
        @Override
        public boolean repairItem(String detectId, List<String> copyIds, String taskId, String extra) {
            // Checked on every call, because the binder handed out by onBind can be passed on to
            // other processes.
            if (!isPermissionChecked()) {
                Log.e(TAG, "caller lacks permission");
                return false;
            }
            // Only the value -1 is rejected; a missing or non-numeric detect_type also ends up
            // here, since getDetectType maps parse failures to -1.
            if (getDetectType(extra) == -1) {
                Log.e(TAG, "get detect type failed");
                return false;
            }
            if (copyIds == null || copyIds.isEmpty()) {
                Log.e(TAG, "repairIds is null");
                return false;
            }
            String timeStamp = DateUtil.getCurrentDateString();
            long millSeconds = System.currentTimeMillis();
            // The first id that maps to a type wins; for example ["X",
            // "REPAIR_SETTING_GPS_SWITCH_ON"] gives 23 when "X" maps to nothing.
            int type = getRepairType(copyIds);
            String result = "";
            RemoteRepairData data = new RemoteRepairData("", type);
            List<String> detailResultList = new ArrayList<>(INIT_LIST_SIZE);
            switch (type) {
                case 10:
                    result = getResult(detectId, data);
                    break;
                // The WLAN scan repair only runs after the location repair returns "true", and its
                // result is kept as an extra entry so that uploadData also sees it.
                case 23:
                    result = repairLocationService(data);
                    String wlanScanResult = repairWlanScan(result);
                    detailResultList.add(wlanScanResult);
                    break;
                case 2:
                    result = repairAirPlane(data);
                    break;
                case 86:
                    result = repairSystemComponents(data);
                    break;
                // The SMS branches leave result as "", so no upload happens and
                // isSatisfyRepairService returns false even when a message was sent.
                case 103:
                    sendMsgOfCard(SLOT_0);
                    break;
                case 104:
                    sendMsgOfCard(SLOT_1);
                    break;
                case 38:
                    result = repairSettingLaunchApp(data, copyIds, extra);
                    break;
                default:
                    break;
            }
            // Always added, so an unmatched type or an SMS type contributes "" and blocks the
            // upload.
            detailResultList.add(result);
            // The elapsed time is truncated to whole seconds before upload, e.g. 1999 ms becomes
            // 1.
            millSeconds = System.currentTimeMillis() - millSeconds;
            uploadData(timeStamp, millSeconds / 1000, taskId, extra, detailResultList);
            return isSatisfyRepairService(result);
        }
    };

    /**
     * 判断是否满足修复接口的返回条件
     *
     * @param result 修复结果
     * @return true-满足条件，反之不满足
     */
    private boolean isSatisfyRepairService(String result) {
        // Accepts the literal "true" or a JSON string whose "result" is "succ", e.g.
        // {"result":"succ"}; anything unparsable, including "", yields an empty JSON object and so
        // false.
        if (!String.valueOf(true).equals(result) && !isRepairSuccess(result)) {
            Log.i(TAG, "fail jsonstring: " + result);
            return false;
        }
        Log.i(TAG, "RepairService true");
        return true;
    }

    /**
     * Data-connection repair for type 10; the clear-frequency broadcast for detectId goes out only
     * on a literal "true" result.
     */
    private String getResult(String detectId, RemoteRepairData data) {
        String result = repairDataConn(data);
        if (String.valueOf(true).equals(result)) {
            CommonUtils.sendClearFrequencyBroadcast(detectId, this);
        }
        return result;
    }

    /**
     * 发送短信的方法
     *
     * @param slotId sim卡的槽位id
     */
    private void sendMsgOfCard(int slotId) {
        Log.i(TAG, "slotId = " + slotId);
        // Only the first subscription id for the slot is used; a null or empty array means nothing
        // is sent.
        int[] subId = SubscriptionManagerEx.getSubId(slotId);
        if (subId == null || subId.length <= 0) {
            Log.i(TAG, "subId is invalid");
            return;
        }
        int subIdsOfSims = subId[0];
        Log.i(TAG, "subIdsOfSims = " + subIdsOfSims);
        sendMessageOpenVolte(subIdsOfSims);
    }

    private void sendMessageOpenVolte(int subId) {
        // The operator code is read for the slot that owns this subscription, and the message goes
        // out through that subscription's SmsManager.
        String plmn = HwTelephonyManager.getSimOperator(SubscriptionManagerEx.getSlotIndex(subId));
        SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
        if (CM_MCC_MNCS.contains(plmn)) {
            Log.i(TAG, "China Mobile");
            smsManager.sendTextMessage(NUMBER_OF_CHINA_MOBILE, null, KT_VOLTE,
                    null, null);
        } else if (CU_MCC_MNCS.contains(plmn)) {
            Log.i(TAG, "China Unicom");
            smsManager.sendTextMessage(NUMBER_OF_CHINA_UNICOM, null, DG_VOLTE,
                    null, null);
        } else if (CT_MCC_MNCS.contains(plmn)) {
            Log.i(TAG, "China Telecom");
            smsManager.sendTextMessage(NUMBER_OF_CHINA_TELECOM, null, KT_VOLTE,
                    null, null);
        } else {
            // An operator code in none of the lists, including a null one, sends nothing.
            Log.i(TAG, "MCC isn't 460");
        }
    }

    private void recordSmsInfor(String address, String body, int slotId) {
        Log.i(TAG, "record sms Information");
        ContentValues values = new ContentValues();
        values.put(SUB_ID_OF_SMS, SubscriptionManagerEx.getSlotIndex(slotId));
        values.put(ADDRESS_OF_SMS, address);
        values.put(BODY_OF_SMS, body);
        Date date = new Date();
        values.put(DATA_OF_SMS, date.getTime());
        getContentResolver().insert(Uri.parse(SENT_SMS), values);
    }

    /**
     * Launch-management repair for type 38; it fails with "false" before touching data when extra
     * lists no package names for the given ids.
     */
    private String repairSettingLaunchApp(RemoteRepairData data, List<String> repairIds, String extra) {
        List<String> packageNames = getPackageNameList(repairIds, extra);
        if (packageNames.isEmpty()) {
            Log.e(TAG, "repair package name is empty");
            return String.valueOf(false);
        }
        data.setState(this, STATE_SWITCH_ON);
        data.setDataName(R.string.rr_repair_app_launch_manage);
        data.setDataProp("");
        data.setRepairId("REPAIR_SETTING_LAUNCH_APPS_SWITCH");
        data.setAssociatedItems(packageNames);
        return new AppLaunchManageTask(this, data).performRepair();
    }

    /**
     * Collects the package names stored in extra under each repair id's key, keeping duplicates
     * and order; e.g. {"REPAIR_SETTING_LAUNCH_APPS_SWITCH":["a","b"]} gives [a, b].
     */
    private List<String> getPackageNameList(List<String> repairIds, String extra) {
        List<String> packageList = new ArrayList<>(INIT_LIST_SIZE);
        JSONObject json = getExtraJson(extra);
        for (String repairId : repairIds) {
            JSONArray array = json.optJSONArray(repairId);
            // Ids whose key is missing or not a JSON array are skipped.
            if (array == null) {
                continue;
            }
            int length = array.length();
            for (int i = 0; i < length; i++) {
                try {
                    packageList.add(array.getString(i));
                } catch (JSONException e) {
                    // An element that cannot be read as a string is logged and dropped, while the
                    // rest of the array is still read.
                    Log.e(TAG, "get package name failed");
                }
            }
        }
        return packageList;
    }

    /**
     * Never returns null: on a parse failure the empty object created first is returned, so
     * callers' opt lookups fall back to defaults.
     */
    private JSONObject getExtraJson(String extra) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(extra);
        } catch (JSONException e) {
            Log.e(TAG, "analysis extra failed");
        }
        return jsonObject;
    }

    /**
     * Unlike the other setting repairs, the system-components and location paths leave state or
     * name unset as shown.
     */
    private String repairSystemComponents(RemoteRepairData data) {
        data.setDataName(R.string.rr_repair_setting_system_components);
        data.setDataProp("");
        data.setRepairId("REPAIR_SETTINGS_SYSTEM_COMPONENTS");
        return new SystemComponentsTask(this, data).performRepair();
    }

    /**
     * Location repair for type 23; its result decides whether repairWlanScan runs.
     */
    private String repairLocationService(RemoteRepairData data) {
        data.setState(this, STATE_SWITCH_ON);
        data.setRepairId("REPAIR_SETTING_GPS_SWITCH_ON");
        return new LocationServiceTask(this, data).performRepair();
    }

    /**
     * Both state and display action are set to the switch-on value before the data-connection task
     * runs.
     */
    private String repairDataConn(RemoteRepairData data) {
        data.setState(this, STATE_SWITCH_ON);
        data.setDisplayAction(STATE_SWITCH_ON);
        data.setRepairId("REPAIR_SETTING_DATACON_SWITCH_ON");
        return new DataConnTask(this, data).performRepair();
    }

    /**
     * Writes the setting airplane_mode_on with PROP_VALUE through the generic SettingRepairTask.
     */
    private String repairAirPlane(RemoteRepairData data) {
        data.setDataName(R.string.rr_repair_airplane_mode);
        data.setDataProp("airplane_mode_on");
        data.setRepairId("REPAIR_SETTING_AIRPLANE_MODE");
        data.setPropValue(PROP_VALUE);
        return new SettingRepairTask(this, data).performRepair();
    }

    /**
     * Receives the caller's taskId in its detectId parameter and sends it on with the start time,
     * duration in seconds and raw extra.
     */
    private void uploadData(String timeStamp, long millSeconds, String detectId, String extra,
                            List<String> resultList) {
        // Any empty result string stops the upload entirely, so partial results are never sent.
        for (String value : resultList) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
        }
        new UploadRepairData(this).startUploadData(timeStamp, millSeconds,
                detectId, extra);
    }

    /**
     * Returns "" when the location repair did not report "true", which later suppresses the upload
     * for type 23.
     */
    private String repairWlanScan(String wlanScan) {
        String result = "";
        if (String.valueOf(true).equals(wlanScan)) {
            RemoteRepairData remoteRepairData = new RemoteRepairData(
                    Utils.getString("rr_repair_wlan_scan_switch"),
                    "wifi_scan_always_enabled", 2);
            remoteRepairData.setPropValue(PROP_VALUE);
            remoteRepairData.setRepairId("REPAIR_SETTING_WLAN_SCAN_SWITCH_ON");
            result = new SettingRepairTask(this, remoteRepairData).performRepair();
            Log.i(TAG, "wifiscann " + result);
        }
        return result;
    }

    /**
     * An empty list or a list of unknown ids leaves REPAIR_TYPE_INIT.
     */
    private int getRepairType(List<String> repairIds) {
        int result = REPAIR_TYPE_INIT;
        for (String repairId : repairIds) {
            result = getRepairTypeInMap(repairId);
            if (result != REPAIR_TYPE_INIT) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the key of the list that contains item, or REPAIR_TYPE_INIT.
     */
    private int getRepairTypeInMap(String item) {
        int result = REPAIR_TYPE_INIT;
        for (Map.Entry<Integer, List<String>> entry : MAP.entrySet()) {
            if (entry.getValue().contains(item)) {
                result = entry.getKey();
                break;
            }
        }
        return result;
    }

    private int getDetectType(String extra) {
        int result = -1;
        try {
            // optString gives "" for a missing key, which parseInt rejects, so a missing
            // detect_type becomes -1.
            result = Integer.parseInt(getExtraJson(extra).optString("detect_type"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "numberFormatException");
        }
        return result;
    }

    /**
     * Reads the "result" field of a JSON-formatted repair result; only the exact string "succ"
     * counts.
     */
    private boolean isRepairSuccess(String extra) {
        JSONObject json = getExtraJson(extra);
        String result = json.optString("result");
        return "succ".equals(result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty Optional leaves the field null, and onDestroy then skips unregistering.
        Optional<BroadcastReceiver> optReceiver = CommonUtils.registerClearFrequencyBroadCast(this);
        broadcastReceiver = optReceiver.orElse(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onBind does not run inside the client's transaction, so the real gate is the per-call
        // SMART_PERMISSION check in each AIDL entry point.
        if (isPermissionChecked()) {
            return mBinder;
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            // IllegalArgumentException is caught here, for a receiver that the system no longer
            // considers registered.
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unregisterReceiver exception");
            }
        }
        super.onDestroy();
        Log.i(TAG, "RepairService onDestory");
    }

    /**
     * Returns true only when checkPermission reports PERMISSION_GRANTED for the current calling
     * pid and uid; any other value denies.
     */
    private boolean isPermissionChecked() {
        // Inside an AIDL call the pid and uid are the calling client's; in onBind they are this
        // process's own.
        int permissionNum = checkPermission(SMART_PERMISSION, Binder.getCallingPid(), Binder.getCallingUid());
        Log.i(TAG, "permissionNum: " + permissionNum + "---CallingPid: " + Binder.getCallingPid()
                + "---CallingUid: " + Binder.getCallingUid());
        if (permissionNum == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "permissionNum == PackageManager.PERMISSION_GRANTED");
            return true;
        }
        return false;
    }
}
