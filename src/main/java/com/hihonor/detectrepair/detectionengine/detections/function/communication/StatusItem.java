/*
 * Gathers phone and SIM network status rows for a communication check and renders each value as a
 * localized text. A collector instance is built with a Context and a fault tree. Callers then ask
 * it for getSimRelateStatus or getSimlessStatus. Each call rebuilds a list of row items, sends
 * each row by its id through getStatus to a reader of Settings, system properties or telephony
 * helpers, and keeps only rows with a non-null result. SIM rows with the same id are merged, so
 * one row holds the results for both slots. For the data-saver row, getNotice runs the fault tree
 * with a temporary validator whose callback fills mInstalledPackList, and the notice then splits
 * those apps by metered-data access.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.hihonor.detectrepair.detectionengine.utils.ThirdPartyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.systemmanager.netassistant.HwNetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays two roles. The collector instance owns the row lists, the fault tree and the
 * installed-package list. Row instances carry an id, a slot and a setting name, and hold the
 * result filled in by the collector.
 */
public class StatusItem {
    private static final String TAG = "StatusItem";

    /**
     * Number of SIM slots; sizes mSimStatusResults and bounds the slot index accepted by
     * getSimStatusResult.
     */
    private static final int SUB_NUM = 2;
    private static final int SUB_INVALID = -1;
    private static final int SUB_ID_0 = 0;
    private static final int SUB_ID_1 = 1;
    private static final int SLOT_ID_1 = 1;
    private static final int SLOT_ID_2 = 2;
    private static final int INVALID = -1;
    /**
     * Row ids. getStatus, getSwitchNameString and getNotice switch on these, and addSimRelateItem
     * merges SIM rows that share one.
     */
    private static final int GET_OPERATOR_INFO = 0;
    private static final int GET_RAT_INFO = 1;
    private static final int GET_MAIN_RAT_SWITCH = 2;
    private static final int GET_NETWORK_MODE = 3;
    private static final int GET_NET_SEARCH_MODE = 4;
    private static final int GET_VOLTE_SWITCH = 5;
    private static final int GET_SPE_APN_NAME = 6;
    private static final int GET_5G_MODE = 10;
    private static final int GET_SAVE_BATTERY_MODE = 11;
    private static final int GET_DATA_SWITCH = 12;
    private static final int GET_DEFAULT_DATA_SLOT = 13;
    private static final int GET_AI_SWITCH_DATA_SWITCH = 14;
    private static final int GET_VPN_STATUS = 15;
    private static final int GET_CA_STATUS = 16;
    private static final int GET_DUAL_4G_STATUS = 17;
    private static final int GET_DATA_SAVE_STATUS = 18;
    private static final int LIST_INIT_SIZE = 16;

    /* sim 信号相关属性 */
    private static final String OPERATOR_INFO_NAME = "user_default_sub";
    private static final String RAT_INFO_NAME = "";
    private static final String MAIN_RAT_SWITCH_NAME = "";
    private static final String NETWORK_MODE_NAME = "";
    private static final String NET_SEARCH_MODE_NAME = "";
    private static final String VOLTE_SWITCH_NAME = "hw_volte_user_switch";
    private static final String SPE_APN_NAME_NAME = "";

    /* 手机状态相关属性 */
    private static final String SAVE_BATTERY_MODE_NAME = "";
    private static final String DATA_SWITCH_NAME = "mobile_data";
    private static final String DEFAULT_DATA_SLOT_NAME = "user_datacall_sub";
    private static final String AI_SWITCH_DATA_SWITCH_NAME = "intelligence_card_switch";
    private static final String DEFAULT_5G_MODE_NAME = "";
    private static final String VPN_STATUS_NAME = "wifipro_network_vpn_state";
    private static final String CA_STATUS_NAME = "ca_settings_on";
    private static final String DUAL_4G_STATUS_NAME = "persist.radio.dualltecap";

    /* jsonObject 相关属性 */
    private static final String JSON_PKG_NAMES = "pkgNames";
    private static final String JSON_PKG_NAME = "pkgName";

    /**
     * Fault ids that make the validator collect package names; any other id reported by the fault
     * tree is ignored.
     */
    private static final String[] FAULT_ID_ITEMS = new String[]{"804004012"};
    private static final String TREE_TAG = "ECOM";

    /**
     * Appended after each app name in getDataSaveNotice; the last one is cut off before the names
     * are shown.
     */
    private static final String PAUSE_SYMBOL = "、";
    private static final String LINE_SEPARATOR = "<br>";
    private static final String EMPTY_STR = "";
    private static final String SETTINGS_INCALL_DATA_SWITCH = "incall_data_switch";
    private static final String PROP_SMART_DUAL_CARD_MODE = "persist.sys.smart_switch_enable";
    private static final String NR_STRING = "5G:";
    private static final String LTE_STRING = "4G:";

    private Context mCtx;

    private String mStatusName;

    private String mStatusResult;

    private int mId;

    private int mSlotId;

    /* 获取与卡相关的信息列表 */
    private List<StatusItem> mGetSimRelateStatusList = new ArrayList<StatusItem>();

    /* 获取无卡相关的信息列表 */
    private List<StatusItem> mGetSimlessStatusList = new ArrayList<StatusItem>();

    /**
     * Per-slot results of a merged SIM row, indexed by slot id 0 or 1; a slot that never reported
     * stays null.
     */
    private String[] mSimStatusResults = new String[SUB_NUM];

    /**
     * Filled by getPkgNameOfList during the fault-tree run in getDataSaveNotice and read right
     * after to build the notice; nothing shown here clears it.
     */
    private List<String> mInstalledPackList = new ArrayList<String>(LIST_INIT_SIZE);

    /**
     * Starts empty, so a row without a notice returns "" rather than null from getStatusNotice.
     */
    private String mNotice = EMPTY_STR;

    private FaultTreeInstance mFtInstance;

    /**
     * Hooked into the fault tree only while getDataSaveNotice runs. The one-argument form always
     * rejects. The three-argument form passes the JSON payload on to getPkgNameOfList when the id
     * is listed in FAULT_ID_ITEMS, and reports a match for it.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String s) {
            return false;
        }

        @Override
        public boolean validateFault(String currentXmlId, String id, String value) {
            if (Arrays.asList(FAULT_ID_ITEMS).contains(id)) {
                getPkgNameOfList(currentXmlId);
                return true;
            }
            return false;
        }
    };

    /**
     * Builds a row item. Rows get only the Context and no fault tree, so getNotice is always run
     * on the collector and never on a row.
     */
    private StatusItem(int id, int slotId, String statusName, Context ctx) {
        mId = id;
        mSlotId = slotId;
        mStatusName = statusName;
        mCtx = ctx;
    }

    /**
     * 构造方法
     *
     * @param mCtx    ctx
     * @param ruleTag ruleTag
     */
    public StatusItem(Context mCtx, FaultTreeInstance ruleTag) {
        // The collector uses INVALID for id and slot, so it never matches a row id when used in
        // getStatus or addSimRelateItem.
        this(INVALID, INVALID, EMPTY_STR, mCtx);
        mFtInstance = ruleTag;
    }

    private void initSimRelateStatusList(Context ctx) {
        // Clearing before refilling lets each public getter be called again without doubling rows;
        // every call also makes new row objects.
        if (mGetSimRelateStatusList.size() > 0) {
            mGetSimRelateStatusList.clear();
        }

        /*
         * 初始化与卡相关的信息列表。(若底层是按卡槽拆分的命令，则调底层命令时需要使用卡槽ID作为参数；
         * 新添加的信息，不想按卡槽维度取，可以取第0号slot的信息；)
         */
        mGetSimRelateStatusList.add(new StatusItem(GET_OPERATOR_INFO, SUB_ID_0, OPERATOR_INFO_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_OPERATOR_INFO, SUB_ID_1, OPERATOR_INFO_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_RAT_INFO, SUB_ID_0, RAT_INFO_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_RAT_INFO, SUB_ID_1, RAT_INFO_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_MAIN_RAT_SWITCH, SUB_ID_0, MAIN_RAT_SWITCH_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_MAIN_RAT_SWITCH, SUB_ID_1, MAIN_RAT_SWITCH_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_NETWORK_MODE, SUB_ID_0, NETWORK_MODE_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_NETWORK_MODE, SUB_ID_1, NETWORK_MODE_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_NET_SEARCH_MODE, SUB_ID_0, NET_SEARCH_MODE_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_NET_SEARCH_MODE, SUB_ID_1, NET_SEARCH_MODE_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_VOLTE_SWITCH, SUB_ID_0, VOLTE_SWITCH_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_VOLTE_SWITCH, SUB_ID_1, VOLTE_SWITCH_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_SPE_APN_NAME, SUB_ID_0, SPE_APN_NAME_NAME, ctx));
        mGetSimRelateStatusList.add(new StatusItem(GET_SPE_APN_NAME, SUB_ID_1, SPE_APN_NAME_NAME, ctx));
    }

    private void initSimLessStatusList(Context ctx) {
        if (mGetSimlessStatusList.size() > 0) {
            mGetSimlessStatusList.clear();
        }
        // Rows here use SUB_INVALID because their readers never index by slot; such rows must not
        // go through addSimRelateItem.
        mGetSimlessStatusList.add(new StatusItem(GET_5G_MODE, SUB_INVALID, DEFAULT_5G_MODE_NAME, ctx));
        mGetSimlessStatusList.add(new StatusItem(GET_SAVE_BATTERY_MODE, SUB_INVALID, SAVE_BATTERY_MODE_NAME, ctx));
        mGetSimlessStatusList.add(new StatusItem(GET_DATA_SWITCH, SUB_INVALID, DATA_SWITCH_NAME, ctx));
        mGetSimlessStatusList.add(new StatusItem(GET_DEFAULT_DATA_SLOT, SUB_INVALID, DEFAULT_DATA_SLOT_NAME, ctx));
        mGetSimlessStatusList
                .add(new StatusItem(GET_AI_SWITCH_DATA_SWITCH, SUB_INVALID, AI_SWITCH_DATA_SWITCH_NAME, ctx));

        mGetSimlessStatusList.add(new StatusItem(GET_VPN_STATUS, SUB_INVALID, VPN_STATUS_NAME, ctx));
        mGetSimlessStatusList.add(new StatusItem(GET_DUAL_4G_STATUS, SUB_INVALID, DUAL_4G_STATUS_NAME, ctx));
        mGetSimlessStatusList.add(new StatusItem(GET_DATA_SAVE_STATUS, SUB_INVALID, EMPTY_STR, ctx));
    }

    /**
     * Sends a row to its reader by id. Ids without a case return null, and both public getters
     * treat null as "leave this row out".
     */
    private String getStatus(StatusItem statusItem) {
        int id = statusItem.getId();
        String status = null;

        switch (id) {
            case GET_OPERATOR_INFO:
                status = getOperatorInfo(statusItem);
                break;
            case GET_MAIN_RAT_SWITCH:
                status = getMainRatInfo(statusItem);
                break;
            case GET_NET_SEARCH_MODE:
                status = getNetSerachMode(statusItem);
                break;
            case GET_VOLTE_SWITCH:
                status = getVolteSwitch(statusItem);
                break;
            case GET_5G_MODE:
                status = getNrModeStatus();
                break;
            case GET_SAVE_BATTERY_MODE:
                status = getDataAlwaysOnStatus();
                break;
            case GET_DATA_SWITCH:
                status = getDataSwitchStatus(statusItem);
                break;
            case GET_DEFAULT_DATA_SLOT:
                status = getDefaultDataSlot(statusItem);
                break;
            case GET_AI_SWITCH_DATA_SWITCH:
                status = getAiSwitchStatus(statusItem);
                break;
            case GET_VPN_STATUS:
                status = getVpnConnectStatus(statusItem);
                break;
            case GET_DUAL_4G_STATUS:
                status = getDualLteStatus(statusItem);
                break;
            case GET_DATA_SAVE_STATUS:
                status = getDataSaveStatus();
                break;
            default:
                return null;
        }
        return status;
    }

    /**
     * Maps a row id to its localized label for display; ids without a case give null.
     */
    private String getSwitchNameString(int id) {
        String nameString;
        switch (id) {
            case GET_OPERATOR_INFO:
                nameString = mCtx.getString(R.string.operator_info);
                break;
            case GET_RAT_INFO:
                nameString = mCtx.getString(R.string.rat_strength);
                break;
            case GET_MAIN_RAT_SWITCH:
                nameString = mCtx.getString(R.string.main_rat_switch);
                break;
            case GET_NET_SEARCH_MODE:
                nameString = mCtx.getString(R.string.operator_search_modem);
                break;
            case GET_VOLTE_SWITCH:
                nameString = mCtx.getString(R.string.volte_switch);
                break;
            case GET_5G_MODE:
                nameString = mCtx.getString(R.string.nr_network_mode_selection);
                break;
            case GET_SAVE_BATTERY_MODE:
                nameString = mCtx.getString(R.string.keep_wlan_on_during_sleep);
                break;
            case GET_DATA_SWITCH:
                nameString = mCtx.getString(R.string.data_switch);
                break;
            case GET_DEFAULT_DATA_SLOT:
                nameString = mCtx.getString(R.string.default_data_slot);
                break;
            case GET_AI_SWITCH_DATA_SWITCH:
                nameString = mCtx.getString(R.string.ai_data_slot_selection);
                break;
            case GET_VPN_STATUS:
                nameString = mCtx.getString(R.string.vpn_connect_status);
                break;
            case GET_DATA_SAVE_STATUS:
                nameString = mCtx.getString(R.string.ai_data_save_selection);
                break;
            default:
                return null;
        }
        return nameString;
    }

    /**
     * 获取当前运营商信息
     *
     * @param statusItem
     * @return 获得当前运营商信息
     */
    private String getOperatorInfo(StatusItem statusItem) {
        // The default 4G slot decides the prefix: a row whose slot matches it is labeled main
        // card, any other slot is labeled secondary card.
        int masterCardId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        String operatorName = DetectUtil.getNetworkOperatorName(statusItem.getSlotId());

        /* 如果获得手机卡的状态是ABSENT，则报无卡错误 */
        if (DetectUtil.getSimState(mCtx, statusItem.getSlotId()) == TelephonyManager.SIM_STATE_ABSENT) {
            return mCtx.getString(R.string.no_sim_card);
        }

        if (operatorName == null) {
            Log.i(TAG, "getOperatorInfo null");
            return mCtx.getString(R.string.get_status_failed);
        }

        return masterCardId == statusItem.getSlotId() ? mCtx.getString(R.string.main_card) + operatorName
                : mCtx.getString(R.string.slave_card) + operatorName;
    }

    /**
     * 获取当前网络信息
     *
     * @param statusItem
     * @return 获得当前网络信息
     */
    private String getNetworkInfo(StatusItem statusItem) {
        String networkType = DetectUtil.getRegNetworkType(statusItem.getSlotId());
        int rssiValue = DetectUtil.getRssiFromPhone(mCtx, statusItem.getSlotId());

        if (networkType == null) {
            Log.i(TAG, "getNetworkInfo null");
            return mCtx.getString(R.string.get_status_failed);
        }

        return networkType + ":" + Integer.toString(rssiValue);
    }

    /**
     * 获取當前網絡模式
     *
     * @param statusItem 状态
     * @return 返回4g或者5g
     */
    private String getMainRatInfo(StatusItem statusItem) {
        // On the default 4G slot the row reports whether 5G is on. On the other slot it reports
        // 4G. For example, with master slot 0, slot 0 gives "5G:" plus open or closed, and slot 1
        // gives "4G:" plus open or closed.
        String nrString = NR_STRING;
        String lteString = LTE_STRING;

        /* 如果手机形态下不支持5G,则直接返回获取失败 */
        if (!DetectUtil.isSupport5G()) {
            return mCtx.getString(R.string.get_status_failed);
        }

        boolean nrOnOff = DetectUtil.is5gAbilitiOn(statusItem.getSlotId());
        boolean lteOnOff = DetectUtil.is4gAbilityOn(statusItem.getSlotId());
        int masterCardId = HwTelephonyManager.getDefault().getDefault4GSlotId();

        String switchOn = mCtx.getString(R.string.switch_open);
        String switchOff = mCtx.getString(R.string.switch_close);

        return masterCardId == statusItem.getSlotId() ? nrString + (nrOnOff ? switchOn : switchOff)
                : lteString + (lteOnOff ? switchOn : switchOff);
    }

    /**
     * 获取当前手动搜索网络模式信息
     *
     * @param statusItem
     * @return 手动自动
     */
    private String getNetSerachMode(StatusItem statusItem) {
        // Only two outcomes: manual when the slot is in manual network selection, otherwise auto.
        return DetectUtil.isManualSelection(mCtx, statusItem.getSlotId()) ? mCtx.getString(R.string.manual_search)
                : mCtx.getString(R.string.auto_search);
    }

    /**
     * 获取volte开关信息
     *
     * @param statusItem 状态
     * @return 打开关闭
     */
    private String getVolteSwitch(StatusItem statusItem) {
        int ret;
        try {
            // The key is per slot, the setting name plus "_" plus slot id, e.g.
            // "hw_volte_user_switch_1" for slot 1. A missing key gives the failure text rather
            // than a default.
            ret = Settings.System.getInt(mCtx.getContentResolver(),
                    statusItem.getStatusName() + "_" + Integer.toString(statusItem.getSlotId()));
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException：item.getStatusName()" + statusItem.getStatusName());
            return mCtx.getString(R.string.get_status_failed);
        }

        // Only a stored 1 counts as on; 0 or any other value shows as closed.
        return ret == 1 ? mCtx.getString(R.string.switch_open) : mCtx.getString(R.string.switch_close);
    }

    /**
     * 获取apn name
     *
     * @param statusItem 状态
     * @return 打开或关闭
     */
    private String getApnName(StatusItem statusItem) {
        int ret = -1;

        String switchOnStr = mCtx.getString(R.string.switch_open);
        String switchOfStr = mCtx.getString(R.string.switch_close);

        try {
            ret = Settings.Global.getInt(mCtx.getContentResolver(),
                    statusItem.getStatusName() + "_" + Integer.toString(statusItem.getSlotId()));
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException item.getStatusName()：" + statusItem.getStatusName());
        }

        if (ret == 1) {
            return switchOnStr;
        } else if (ret == 0) {
            return switchOfStr;
        } else {
            return mCtx.getString(R.string.get_status_failed);
        }
    }

    /**
     * 获取5G网络模式
     *
     * @return 5G网络模式，不支持5G时返回获取失败
     */
    private String getNrModeStatus() {
        // Non-5G devices get the failure text instead of a mode string.
        if (!DetectUtil.isSupport5G()) {
            return mCtx.getString(R.string.get_status_failed);
        }
        return DetectUtil.getNrOptionMode();
    }

    private String getDataAlwaysOnStatus() {
        String switchOnStr = mCtx.getString(R.string.switch_open);
        String switchOfStr = mCtx.getString(R.string.switch_close);

        // Maps the always-on flag from DetectUtil directly to the open or closed text.
        boolean dataAlwaysOnStatus = DetectUtil.isDataAlwaysOn(mCtx);
        return dataAlwaysOnStatus ? switchOnStr : switchOfStr;
    }

    private String getDataSwitchStatus(StatusItem statusItem) {
        String switchOnStr = mCtx.getString(R.string.switch_open);
        String switchOfStr = mCtx.getString(R.string.switch_close);

        // Starts at 0 so a missing "mobile_data" setting shows as closed, and any nonzero value
        // shows as open.
        int dataSwitchStatus = 0;

        try {
            dataSwitchStatus = Settings.Global.getInt(mCtx.getContentResolver(), statusItem.getStatusName());
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "getDataSwitchStatus SettingNotFoundException!");
        }

        return dataSwitchStatus == 0 ? switchOfStr : switchOnStr;
    }

    private String getDefaultDataSlot(StatusItem statusItem) {
        // A missing setting leaves 0, so the row falls back to SIM 1. Value 0 shows SIM 1, and any
        // other value, such as 1, shows SIM 2.
        int dataSlot = 0;

        try {
            dataSlot = Settings.Global.getInt(mCtx.getContentResolver(), statusItem.getStatusName());
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "getDefaultDataSlot SettingNotFoundException!");
        }
        return dataSlot == 0 ? mCtx.getString(R.string.sim_index, 1) : mCtx.getString(R.string.sim_index, 2);
    }

    private String getAiSwitchStatus(StatusItem statusItem) {
        String switchOnStr = mCtx.getString(R.string.switch_open);
        String switchOfStr = mCtx.getString(R.string.switch_close);

        // The smart dual-card property picks which Global setting is read:
        // "intelligence_card_switch" when true, "incall_data_switch" otherwise. Both default to 0,
        // which shows as closed.
        boolean mark = SystemPropertiesEx.getBoolean(PROP_SMART_DUAL_CARD_MODE, false);

        int dataSwitchStatus = 0;
        if (mark) {
            dataSwitchStatus = Settings.Global.getInt(mCtx.getContentResolver(), statusItem.getStatusName(), 0);
        } else {
            dataSwitchStatus = Settings.Global.getInt(mCtx.getContentResolver(), SETTINGS_INCALL_DATA_SWITCH, 0);
        }
        return dataSwitchStatus == 0 ? switchOfStr : switchOnStr;
    }

    private String getVpnConnectStatus(StatusItem statusItem) {
        String switchOnStr = mCtx.getString(R.string.switch_open);
        String switchOfStr = mCtx.getString(R.string.switch_close);

        // Starts at 0, so a missing VPN setting shows as closed; only a stored 1 shows as open.
        int ret = 0;

        try {
            ret = Settings.System.getInt(mCtx.getContentResolver(), statusItem.getStatusName());
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException：item.getStatusName()" + statusItem.getStatusName());
        }
        return ret == 1 ? switchOnStr : switchOfStr;
    }

    private String getCaSwitchStatus(StatusItem statusItem) {
        String switchOnStr = mCtx.getString(R.string.switch_open);
        String switchOfStr = mCtx.getString(R.string.switch_close);

        int ret = 0;

        try {
            ret = Settings.System.getInt(mCtx.getContentResolver(), statusItem.getStatusName());
            return ret == 0 ? switchOfStr : switchOnStr;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException：item.getStatusName()" + statusItem.getStatusName());
            return mCtx.getString(R.string.get_status_failed);
        }
    }

    private String getDualLteStatus(StatusItem statusItem) {
        // This reads an Android system property. A missing property returns null, which causes
        // the row to be dropped.
        return SystemPropertiesEx.get(statusItem.getStatusName(), null);
    }

    private String getDataSaveStatus() {
        String switchOnStr = mCtx.getString(R.string.switch_open);
        String switchOfStr = mCtx.getString(R.string.switch_close);

        // The background-data restriction flag from the network policy manager is what this row
        // reports as the data saver switch.
        boolean isDataSaver = HwNetworkManager.getNetworkPolicyManager(mCtx).getRestrictBackground();

        if (isDataSaver) {
            return switchOnStr;
        } else {
            return switchOfStr;
        }
    }

    /**
     * 获取相关信息
     *
     * @return List 集合
     */
    public List<StatusItem> getSimlessStatus() {
        // A row is kept only with a non-null status, and only kept rows get a notice. Only the
        // data-saver row has a notice reader.
        List<StatusItem> resultList = new ArrayList<StatusItem>();
        initSimLessStatusList(mCtx);
        for (StatusItem statusItem : mGetSimlessStatusList) {
            String status = getStatus(statusItem);
            // The notice is computed before the status is checked, so for the data-saver row the
            // fault tree runs even when the status is dropped.
            String notice = getNotice(statusItem);
            if (status != null) {
                statusItem.mStatusResult = status;
                resultList.add(statusItem);
                if (notice != null) {
                    statusItem.mNotice = notice;
                }
            }
        }
        return resultList;
    }

    /**
     * 获取与卡有关的信息
     *
     * @return List 集合
     */
    public List<StatusItem> getSimRelateStatus() {
        List<StatusItem> resultList = new ArrayList<StatusItem>();
        initSimRelateStatusList(mCtx);
        // Slot-0 rows come first, so addSimRelateItem returns one row per id with both slot
        // results inside.
        for (StatusItem statusItem : mGetSimRelateStatusList) {
            String status = getStatus(statusItem);
            if (status != null) {
                addSimRelateItem(resultList, statusItem, status);
            }
        }
        return resultList;
    }

    /**
     * Only the data-saver id has a notice; every other id returns null, so mNotice keeps its ""
     * default.
     */
    private String getNotice(StatusItem statusItem) {
        int id = statusItem.getId();
        String notice = null;
        switch (id) {
            case GET_DATA_SAVE_STATUS:
                notice = getDataSaveNotice();
                break;
            default:
                return null;
        }
        return notice;
    }

    private String getDataSaveNotice() {
        String switchOnStr = mCtx.getString(R.string.switch_open);
        String notice = EMPTY_STR;
        // The notice is built only when the data saver status equals the open text; otherwise ""
        // is returned.
        if (!TextUtils.isEmpty(switchOnStr) && switchOnStr.equals(getDataSaveStatus())) {
            if (mFtInstance != null) {
                // Set before the detection run and cleared right after, so validateFault, and
                // through it getPkgNameOfList, is called only during this one run on TREE_TAG.
                mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
                mFtInstance.getNormalDetectionResult(TREE_TAG);
                mFtInstance.setInterfaceRuleValidator(null);
            }
            // With no collected packages the notice is "" even though the data saver is on.
            if (NullUtil.isNull(mInstalledPackList)) {
                return notice;
            }
            StringBuffer unlimitApps = new StringBuffer();
            StringBuffer limitApps = new StringBuffer();
            for (String pkgName : mInstalledPackList) {
                // Each app goes into one of two buffers by metered-network access. The name shown
                // is the app name looked up from the package, followed by "、".
                if (false == AppMsgReceiveUtil.hasMeteredNetworkAccess(mCtx, pkgName)) {
                    limitApps.append(ThirdPartyUtil.getAppNameByPkgName(mCtx, pkgName));
                    limitApps.append(PAUSE_SYMBOL);
                } else {
                    unlimitApps.append(ThirdPartyUtil.getAppNameByPkgName(mCtx, pkgName));
                    unlimitApps.append(PAUSE_SYMBOL);
                }
            }
            // The list is non-empty here, so at least one buffer has text. When one buffer is
            // empty, only the other label is shown. Otherwise both labels are joined by "<br>".
            // For example, A limited and B not limited gives the unlimited label + "B" + "<br>" +
            // the limited label + "A", with each trailing "、" cut off.
            if (TextUtils.isEmpty(limitApps)) {
                String unlimitNames = unlimitApps.substring(0, unlimitApps.length() - 1);
                notice = mCtx.getString(R.string.apps_unlimited_by_data) + unlimitNames;
            } else if (TextUtils.isEmpty(unlimitApps)) {
                String limitNames = limitApps.substring(0, limitApps.length() - 1);
                notice = mCtx.getString(R.string.apps_limited_by_data) + limitNames;
            } else {
                String unlimitNames = unlimitApps.substring(0, unlimitApps.length() - 1);
                String limitNames = limitApps.substring(0, limitApps.length() - 1);
                notice = mCtx.getString(R.string.apps_unlimited_by_data) + unlimitNames + LINE_SEPARATOR
                        + mCtx.getString(R.string.apps_limited_by_data) + limitNames;
            }
        }

        return notice;
    }

    /**
     * 从jsonObject中获取pkgName转换成string
     *
     * @param currentXmlId
     */
    public void getPkgNameOfList(String currentXmlId) {
        // Expects a payload shaped like {"pkgNames":[{"pkgName":"..."}]}. A missing or empty array
        // returns with nothing added, and bad JSON is only logged.
        try {
            JSONObject jsonObject = new JSONObject(currentXmlId);
            if (!jsonObject.has(JSON_PKG_NAMES)) {
                return;
            }
            JSONArray pkgNameArray = jsonObject.optJSONArray(JSON_PKG_NAMES);
            int length = pkgNameArray.length();
            if (length <= 0) {
                return;
            }
            for (int i = 0; i < length; i++) {
                JSONObject object = pkgNameArray.optJSONObject(i);
                String pkgName = object.optString(JSON_PKG_NAME);

                // Only packages found installed are appended. Entries already in the list from
                // earlier runs stay, so a package can appear more than once.
                if (ThirdPartyUtil.isPkgInstalled(mCtx, pkgName)) {
                    mInstalledPackList.add(pkgName);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "checkAppMsgReceive JSONException");
        }
    }

    /**
     * 将双卡的返回的信息放在相同statusItem的结果中
     *
     * @param statusList 状态列表
     * @param statusItem 状态
     * @param status     状态
     */
    public void addSimRelateItem(List<StatusItem> statusList, StatusItem statusItem, String status) {
        // Merges by id: the first row with a given id is added to the list, and later rows with
        // that id only write their result into the kept row's slot. The slot id indexes
        // mSimStatusResults, so it must be 0 or 1.
        boolean hasNextProperty;
        // 检查状态列表中的statusItem属性是否已经存在
        for (StatusItem item : statusList) {
            hasNextProperty = item.getId() == statusItem.getId();
            if (!hasNextProperty) {
                continue;
            }
            // For example, the slot-1 VoLTE row finds the slot-0 VoLTE row already listed and
            // writes its text into index 1 of that row. The slot-1 object itself is not added.
            item.mSimStatusResults[statusItem.getSlotId()] = status;
            return;
        }

        // StatusItem对象的属性不存在，则创建属性。
        statusItem.mSimStatusResults[statusItem.getSlotId()] = status;
        statusList.add(statusItem);
    }

    public int getId() {
        return mId;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public String getStatusName() {
        return mStatusName;
    }

    /**
     * Resolves the label from the id on each call through the Context of this item.
     */
    public String getStatusNameString() {
        return getSwitchNameString(mId);
    }

    public String getStatusResult() {
        return mStatusResult;
    }

    /**
     * Slot ids outside 0..1 give "" instead of an index error. A slot in range that got no result
     * gives null.
     */
    public String getSimStatusResult(int slotId) {
        if (slotId < SUB_NUM && slotId > -1) {
            return mSimStatusResults[slotId];
        } else {
            return EMPTY_STR;
        }
    }

    public String getStatusNotice() {
        return mNotice;
    }

    /**
     * toString
     *
     * @return result
     */
    @Override
    public String toString() {
        // Shows only the slot-0 result from mSimStatusResults, not slot 1.
        return "StatusItem{" + ", mSubId='" + mSlotId + '\'' + ", mStatusName='" + mStatusName + '\''
                + ", mStatusResult='" + mStatusResult + '\'' + ", mSimStatusResult0='" + mSimStatusResults[0] + '}';
    }
}
