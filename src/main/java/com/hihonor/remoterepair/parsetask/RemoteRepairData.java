/*
 * Models one remote repair item as a Serializable bean: it holds a type code, a string resource id
 * for the item name, a settings key, a state text array id and the repair results, and turns the
 * state chosen for the item into display text. Items are built by a constructor or by
 * setDataFromRemoteField, which parses a REPAIR_ANY_TYPE_..._VALUE_... string into type, name id,
 * array id and key. setState then stores the chosen index and picks text by comparing mDataNameId
 * with known string resources: it formats a percentage, a sleep time or a display ratio, or it
 * indexes the item's state text array. setSecondaryText and setStateText add text based on the
 * repair id or on a named array. Every array lookup goes through getStringFromArray, which returns
 * an empty string for a null context or an out-of-range index. The name and array ids must
 * therefore be set before setState for its text to fit the item.
 */
package com.hihonor.remoterepair.parsetask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.hihonor.remoterepair.R;
import com.hihonor.remoterepair.listener.RepairItemCheckListener;
import com.hihonor.remoterepair.repair.manual.ManualRepair;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All fields are mutable and no method synchronizes. Because the class is Serializable, every
 * non-transient field is written out with the item, including mManualRepair and mCheckListener, so
 * the objects held there must be serializable as well.
 */
public class RemoteRepairData implements Serializable {

    /**
     * Repair type codes that mType may hold, set by a constructor or parsed from the TYPE group in
     * setDataFromRemoteField. They are listed out of numeric order, so check the whole list for a
     * clash before adding a code.
     */
    public final static int TYPE_CLEAN_DISK_DEFRAGMENT = 51;
    public final static int TYPE_REPAIR_COMMUNICATION_ENHANCEMENT = 50;
    public final static int TYPE_REPAIR_BROADCAST_SETTINGS = 73;
    public final static int TYPE_REPAIR_BROADCAST_SYSTEM_MANAGER = 74;
    public final static int TYPE_REPAIR_BROADCAST_LAUNCHER = 75;
    public final static int TYPE_REPAIR_BROADCAST_WEATHER = 76;
    public final static int TYPE_REPAIR_BROADCAST_CLOCK = 77;
    public final static int TYPE_REPAIR_BROADCAST_IN_CALL = 78;
    public final static int TYPE_REPAIR_BROADCAST_MMS = 79;
    public final static int TYPE_REPAIR_BROADCAST_CONTACTS = 80;
    public final static int TYPE_REPAIR_BROADCAST_NOTEPAD = 81;
    public final static int TYPE_REPAIR_BROADCAST_EMAIL = 82;
    public final static int TYPE_REPAIR_BROADCAST_CALENDAR = 83;
    public final static int TYPE_REPAIR_BROADCAST_CAMERA = 84;
    public final static int TYPE_REPAIR_BROADCAST_GALLERY = 85;
    public final static int TYPE_REPAIR_SETTINGS_SYSTEM_COMPONENTS = 86;
    public final static int TYPE_REPAIR_MMS_CLEAR_DATA = 87;
    public final static int TYPE_REPAIR_MMS_NOT_DISTURB = 88;
    public final static int TYPE_REPAIR_MMS_NOTIFICATIONS_SWITCH = 89;
    public final static int TYPE_REPAIR_MMS_TO_DEFAULT = 90;
    public final static int TYPE_REPAIR_SETTINGS_CONTACTS_CLEAR_DATA = 91;
    public final static int TYPE_REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED = 92;
    public final static int TYPE_REPAIR_MANUAL_CONTACTS_AUTO_UPDATE_DATABASES = 93;
    public final static int TYPE_REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH = 94;
    public final static int TYPE_REPAIR_MANUAL_CONTACTS_SPEED_DIAL = 95;
    public final static int TYPE_REPAIR_SETTING_DEFAULT_APPS_PHONE = 96;
    public final static int TYPE_REPAIR_MANUAL_WECHAT_CLEAR = 97;
    public final static int TYPE_REPAIR_MANUAL_ONE_KEY_OPTIMIZATION = 98;
    public final static int TYPE_REPAIR_MANUAL_APP_GALLERY_DETAILS = 99;
    public final static int TYPE_REPAIR_INPUT_METHOD_CLEAR = 106;
    public final static int TYPE_REPAIR_INPUT_METHOD_SECURE = 107;
    public final static int TYPE_REPAIR_INPUT_METHOD_DEFAULT = 108;
    public final static int TYPE_REPAIR_INPUT_METHOD_UPDATE = 109;
    public final static int TYPE_REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1 = 103;
    public final static int TYPE_REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2 = 104;
    public final static int TYPE_REPAIR_SETTINGS_ACTIVE_SIMCARD = 45;
    public final static int TYPE_REPAIR_SETTING_ENABLE_4G = 46;
    public final static int TYPE_REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH = 47;
    public final static int TYPE_REPAIR_SETTING_TEXT_SIZE_SWITCH = 48;
    public final static int TYPE_REPAIR_SETTING_APP_TWIN_SWITCH = 49;
    public final static int TYPE_REPAIR_SETTING_CLOSE_MAPLE_SYSTEM_SINGLE = 53;
    public final static int TYPE_REPAIR_SETTING_SOFTWARE_UPDATE = 54;
    public final static int TYPE_REPAIR_SETTING_SYSTEM_OPTIMIZATION = 55;
    public final static int TYPE_REPAIR_SETTING_ONE_KEY_SAVE_POWER = 56;
    public final static int TYPE_REPAIR_SETTING_DUAL_SIM_SETTINGS = 57;
    public final static int TYPE_REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION = 58;
    public final static int TYPE_REPAIR_SETTING_MANAGE_MANUALLY = 59;
    public final static int TYPE_REPAIR_APP_GALLERY_SEARCH = 60;
    public final static int TYPE_REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH = 61;
    public final static int TYPE_REPAIR_SETTING_RESET_TO_DEFAULT_APN = 63;
    public final static int TYPE_REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH = 64;
    public final static int TYPE_REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH = 65;
    public final static int TYPE_REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH = 43;
    public final static int TYPE_REPAIR_SETTING_NOTIFICATIONS_CLEAR = 44;
    public final static int TYPE_REPAIR_SETTING_GPS_MODE = 66;
    public final static int TYPE_REPAIR_SETTING_DUAL_SIM_4G_SWITCH = 62;
    public final static int TYPE_REPAIR_MANUAL_APP_GALLERY_SEARCH_WECHAT = 67;
    public final static int TYPE_REPAIR_SETTINGS_APP_BANNERS = 68;
    public final static int TYPE_REPAIR_SETTINGS_APP_DRAW_OVER_OTHER = 69;
    public final static int TYPE_REPAIR_SETTINGS_APP_DISPLAY_RATIO = 70;
    public final static int TYPE_REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY = 71;
    public final static int TYPE_REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY = 72;
    /**
     * These lower codes for setting kinds and device switches share the same mType value space as
     * the repair codes above.
     */
    public final static int SETTING_GLOBAL_TYPE = 2;
    public final static int SETTING_SECURE_TYPE = 1;
    public final static int TYPE_SETTINGS_PROP = 0;
    public final static int TYPE_WIFI = 4;
    public final static int TYPE_DATA_CONNECTION = 10;
    public final static int BATTERY_SAVE_TYPE = 14;
    public final static int TYPE_DATA_ROAMING = 15;
    public final static int SETTING_SYSTEM_TYPE = 3;
    public final static int SETTING_SYSTEM_LONG_TYPE = 8;
    public final static int SETTING_SYSTEM_FLOAT_TYPE = 9;
    public final static int TYPE_AUDIO = 5;
    public final static int TYPE_BLUETOOTH = 6;
    public final static int TYPE_BLUETOOTH_TETHERING = 7;

    public final static int TYPE_AUTO_SYNC_DATA = 21;
    public final static int TYPE_VIBRATES_WHEN_RING_TYPE = 22;

    public final static int TYPE_NFC_ENABLED = 20;
    public final static int LOCATION_SERVICE_TYPE = 23;
    public final static int TYPE_DATA_SAVE = 24;
    /**
     * Starting value of mRepairResultFlag; callers see it through getRepairResultFlag until
     * setRepairResultFlag is called.
     */
    private final static int DEFAULT_FLAG = 10;
    public final static int TYPE_SET_DATA_CONN_MODE = 27;
    public final static int TYPE_SET_DEFAULT_DATA = 29;
    public final static int TYPE_ALLOW_NOTIFICATIONS = 30;
    public final static int TYPE_DATA_ALWAYS_ON = 31;
    public final static int TYPE_SMART_NOTIFICATION = 32;
    public final static int TYPE_CLEAR_CATCH_APP = 33;
    public final static int TYPE_BATTERY_PERCENT_SWITCH = 34;
    public final static int TYPE_APP_DATA_SAVE = 35;
    public final static int TYPE_NOTIFICATION_METHOD = 36;
    public final static int TYPE_APP_NETWORKED = 37;
    public final static int TYPE_SETTING_LAUNCH_APPS = 38;
    public final static int TYPE_APP_DUAL_CLOCKS = 39;
    public final static int TYPE_KEEP_WLAN_ON_DURING_SLEEP = 40;

    public final static int REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE = 122;
    public final static int REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH = 123;
    public final static int REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG = 124;
    public final static int TYPE_APP_LAUNCH_AUTO = 41;
    public final static int TYPE_AUTO_TIME_ZONE = 42;
    private static final String TAG = RemoteRepairData.class.getSimpleName();
    /**
     * Fallback state text array, used when no array is given or when a parsed array id is not
     * positive.
     */
    private static final int DEFAULT_ID = R.array.rr_state_default;
    /**
     * Resource type name passed to getIdentifier, so setStateText resolves its key to an array
     * resource and not to a string.
     */
    private static final String TYPE_ARRAY = "array";

    /**
     * remote repair pattern , "REPAIR_ANY_TYPE_(index)_NAME_(idName)_ARRAY_
     * (stateIds)_KEY_(category)_VALUE_(value)"
     */
    private static final Pattern REPAIR_ANY_ID_PATTERN = Pattern
            .compile("^REPAIR_ANY_TYPE_([\\d]+)_NAME_([\\w+_]+)_ARRAY_([\\w+_]*)_KEY_([\\w+_.]*)_VALUE_([\\w+_.]+)$");
    /**
     * Capture group numbers for REPAIR_ANY_ID_PATTERN. The name, array and key groups also accept
     * underscores, so the regex backtracks to the literal _ARRAY_, _KEY_ and _VALUE_ markers. For
     * example, REPAIR_ANY_TYPE_12_NAME_rr_a_ARRAY__KEY_k.v_VALUE_ON gives type 12, name rr_a, an
     * empty array group, key k.v and value ON.
     */
    private static final int MATCHES_GROUP_INDEX_TYPE = 1;
    private static final int MATCHES_GROUP_INDEX_NAME = 2;
    private static final int MATCHES_GROUP_INDEX_ARRAY = 3;
    private static final int MATCHES_GROUP_INDEX_KEY = 4;
    /**
     * Remote words that setPropValue maps to card numbers 1 and 2.
     */
    private final static String SIM_1 = "SIM_1";
    private final static String SIM_2 = "SIM_2";
    private static final String STATE_ON = "ON";
    private static final String STATE_OFF = "OFF";
    private static final String STATE_VALUE1 = "VALUE1";
    private static final String STATE_VALUE2 = "VALUE2";
    private static final String STATE_VALUE3 = "VALUE3";
    /**
     * Numeric values stored by setPropValue. ON and VALUE2 both give 1, OFF and VALUE1 both give
     * 0, and VALUE3 and SIM_2 both give 2, so mPropValue alone cannot show which word was sent.
     */
    private static final int PROP_VALUE_ON = 1;
    private static final int PROP_VALUE_OFF = 0;
    private static final int PROP_VALUE_VALUE1 = 0;
    private static final int PROP_VALUE_VALUE2 = 1;
    private static final int PROP_VALUE_VALUE3 = 2;
    /**
     * Scales a whole percentage to the fraction that NumberFormat.getPercentInstance expects, so
     * 50 becomes 0.5 and prints as 50% in an English locale.
     */
    private static final double NUM_PERCENT = 0.01;
    /**
     * Volume percentages for state index 0, index 1 and any other index in
     * getSoundAndSleepTimeStateValue.
     */
    private static final int SOUND_HIG = 90;
    private static final int SOUND_MID = 50;
    private static final int SOUND_LOW = 30;

    /**
     * Sleep time numbers for state index 0, index 1 and any other index; setState passes the
     * chosen one into the rr_repair_sleeptime_state format string.
     */
    private static final int SLEEP_TIME_HIG = 60;
    private static final int SLEEP_TIME_MID = 30;
    private static final int SLEEP_TIME_LOW = 15;
    private static final int PROP_SIM_1 = 1;
    private static final int PROP_SIM_2 = 2;
    /**
     * Operands put into the display ratio format strings: 16 and 9 for state 1, 4 and 3 for state
     * 2.
     */
    private static final int DISPLAY_RATIO_SIXTEEN = 16;
    private static final int DISPLAY_RATIO_NINE = 9;
    private static final int DISPLAY_RATIO_FOUR = 4;
    private static final int DISPLAY_RATIO_THREE = 3;
    private static final String EMPTY_STRING = "";
    /**
     * Starting capacity for mSubTextMaps; the map still grows beyond it.
     */
    private static final int DEFAULT_MAP_SIZE = 5;
    /**
     * String resource id for the item's name. It also chooses the text branch in setState and
     * setOtherState.
     */
    private int mDataNameId;
    private String mDataProp;
    /**
     * Holds one display text per state index. The four-argument constructor takes it from the
     * caller, the other constructors that take arguments set DEFAULT_ID, and the no-argument
     * constructor leaves it at 0.
     */
    private int mDataStateTextIds;
    /**
     * Items start checked and expanded until a caller changes them.
     */
    private boolean mIsChecked = true;
    private int mType = 0;
    private int mRepairResultFlag = DEFAULT_FLAG;
    private String mRepairType;
    private boolean mIsExpand = true;
    private String mDataStateText;
    /**
     * Raw index last passed to setState. It is kept even when no text is derived, and
     * setSecondaryText reuses it for its array lookups.
     */
    private int mState;
    private boolean mIsRepairResult;
    private String mRepairResultStr;
    private String mTransactionId;
    /**
     * Starts empty and changes only when setSecondaryText recognises the repair id.
     */
    private String mSecondaryText = "";
    private boolean mIsOptimized;
    /**
     * Maps a sub-text id to a state; setSubTextMaps overwrites the state for an id that is already
     * present.
     */
    private Map<Integer, Integer> mSubTextMaps = new HashMap<Integer, Integer>(DEFAULT_MAP_SIZE);
    private String mAssociatedItem;
    private String[] mSuccPackages;
    private String[] mFailPackages;
    private String[] mUnsupportPackages;
    private int mDisplayAction;
    private List<String> mAssociatedItems;
    private List<String> mAssociatedSubItems;
    /**
     * Written only by setPropValue's word mapping. It keeps its previous value, 0 at first, when
     * the word is not recognised.
     */
    private int mPropValue;
    private ManualRepair mManualRepair;
    private RepairItemCheckListener mCheckListener;
    private Map<String, Boolean> mNewAssociatedItems;
    private Map<String, String> mNoInstalledAppNames;
    private String mRepairId;
    private String mExtra;


    /**
     * Leaves every field at its starting value, including a state text array id of 0;
     * setDataFromRemoteField replaces a non-positive array id with DEFAULT_ID.
     */
    public RemoteRepairData() {

    }

    /**
     * Sets the name, key, type and state text array directly; the two-int and three-argument
     * constructors delegate here with DEFAULT_ID.
     */
    public RemoteRepairData(int dataNameId, String dataProp, int type,
                            int stateTextIds) {
        this.mDataNameId = dataNameId;
        this.mDataProp = dataProp;
        this.mType = type;
        this.mDataStateTextIds = stateTextIds;

    }

    /**
     * Leaves mDataNameId at 0, so none of setState's name comparisons match, and once past its
     * first check it indexes the state text array.
     */
    public RemoteRepairData(String dataProp, int type) {
        this.mDataProp = dataProp;
        this.mType = type;
        mDataStateTextIds = DEFAULT_ID;
    }

    /**
     * Delegates with an empty key and DEFAULT_ID as the state text array.
     */
    public RemoteRepairData(int dataNameId, int stateTextIds) {
        this(dataNameId, EMPTY_STRING, stateTextIds, DEFAULT_ID);
    }

    public RemoteRepairData(int dataNameId, @NonNull String dataProp, int type) {
        this(dataNameId, dataProp, type, DEFAULT_ID);
    }

    /**
     * Picks the secondary text by repair id. Only the four ids tested here change mSecondaryText;
     * any other id logs and leaves the text as it was. For the WLAN and GPS ids the text is the
     * entry at mState in the chosen array, so setState must run first, or else index 0 is used.
     */
    public void setSecondaryText(Context context, String repairId) {
        if ("REPAIR_SETTING_WLAN_UNAVAILABLE".equals(repairId)) {
            try {
                // Display action 1 selects the smart WLAN info array, 0 shows the fixed feedback
                // string, and any other value uses the plain WLAN info array.
                if (this.mDisplayAction == 1) {
                    this.mSecondaryText = getStringFromArray(context, R.array.rr_wifi_to_pdp_info_smart, this.mState);
                } else if (this.mDisplayAction == 0) {
                    this.mSecondaryText = context.getResources().getString(R.string.rr_repair_result_feedback);
                } else {
                    this.mSecondaryText = getStringFromArray(context, R.array.rr_wifi_to_pdp_info, this.mState);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "OutOfBoundException");
            }
        } else if ("REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH".equals(repairId)) {
            this.mSecondaryText = context.getResources().getString(R.string.rr_repair_setting_date_time_zone_auto_summary);
        } else if ("REPAIR_SETTING_CLOSE_MAPLE_SYSTEM".equals(repairId)) {
            this.mSecondaryText = context.getResources().getString(R.string.rr_repair_reboot_to_repair);
        } else if ("REPAIR_SETTING_GPS_MODE".equals(repairId)) {
            // GPS text is the entry at mState, or an empty string when mState is out of range.
            this.mSecondaryText = getStringFromArray(context, R.array.rr_gps_to_pdp_info, this.mState);
        } else {
            Log.e(TAG,"repair id error ");
        }
    }

    public String getSecondaryText() {
        return this.mSecondaryText;
    }

    public boolean getExpand() {
        return this.mIsExpand;
    }

    public void setExpand(boolean expand) {
        this.mIsExpand = expand;
    }

    public boolean isOptimized() {
        return this.mIsOptimized;
    }

    public void setOptimized(boolean isOptimized) {
        this.mIsOptimized = isOptimized;
    }

    public String getAssociatedItem() {
        return this.mAssociatedItem;
    }

    public void setAssociatedItem(String associatedItem) {
        this.mAssociatedItem = associatedItem;
    }

    public String[] getFailPackage() {
        return this.mFailPackages;
    }

    public void setFailPackage(String[] FailPackages) {
        this.mFailPackages =  FailPackages;
    }

    public String[] getSuccPackage() {
        return this.mSuccPackages;
    }

    public void setSuccPackage(String[] succPackages) {
        this.mSuccPackages =  succPackages;
    }

    public String[] getUnsupportPackage() {
        return this.mUnsupportPackages;
    }

    public void setUnsupportPackage(String[] unsupportPackages) {
        this.mUnsupportPackages = unsupportPackages;
    }

    public int getDisplayAction() {
        return this.mDisplayAction;
    }

    public void setDisplayAction(int type) {
        this.mDisplayAction = type;
    }

    public String getRepairResultStr() {
        return this.mRepairResultStr;
    }

    public void setRepairResultStr(String repairResultStr) {
        this.mRepairResultStr = repairResultStr;
    }

    public int getRepairResultFlag() {
        return this.mRepairResultFlag;
    }

    public void setRepairResultFlag(int repairResultFlag) {
        this.mRepairResultFlag = repairResultFlag;
    }

    public String getTransactionId() {
        return this.mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }

    public void setAssociatedItems(List<String> items) {
        this.mAssociatedItems = items;
    }

    public List<String> getAssociatedItems() {
        return this.mAssociatedItems;
    }

    public void setAssociatedSubItems(List<String> subItems) {
        this.mAssociatedSubItems = subItems;
    }

    public List<String> getAssociatedSubItems() {
        return this.mAssociatedSubItems;
    }

    public void setNewAssociatedItems(Map<String, Boolean> newItems) {
        this.mNewAssociatedItems = newItems;
    }

    public Map<String, Boolean> getNewAssociatedItems() {
        return this.mNewAssociatedItems;
    }

    public Map<String, String> getNoInstalledAppNames() {
        return this.mNoInstalledAppNames;
    }

    public void setNoInstalledAppNames(Map<String, String> appNames) {
        this.mNoInstalledAppNames = appNames;
    }

    public void setRepairId(String repairId) {
        this.mRepairId = repairId;
    }

    public String getRepairId() {
        return this.mRepairId;
    }

    public void setDataName(int IdName) {
        this.mDataNameId = IdName;
    }

    public int getDataName() {
        return this.mDataNameId;
    }

    public void setRepairType(String repairType) {
        this.mRepairType = repairType;
    }

    public String getRepairType() {
        return this.mRepairType;
    }

    public void setDataProp(String dataProp) {
        this.mDataProp = dataProp;
    }

    public String getDataProp() {
        return this.mDataProp;
    }

    public int getPropValue() {
        return this.mPropValue;
    }

    /**
     * Maps a remote state word to mPropValue, ignoring case; for example "on" gives 1 and "Value3"
     * gives 2. A null or unknown word matches no branch, so only the log runs and the previous
     * value stays.
     */
    public void setPropValue(String value) {
        if (STATE_ON.equalsIgnoreCase(value)) {
            this.mPropValue = PROP_VALUE_ON;
        } else if (STATE_OFF.equalsIgnoreCase(value)) {
            this.mPropValue = PROP_VALUE_OFF;
        } else if (STATE_VALUE1.equalsIgnoreCase(value)) {
            this.mPropValue = PROP_VALUE_VALUE1;
        } else if (STATE_VALUE2.equalsIgnoreCase(value)) {
            this.mPropValue = PROP_VALUE_VALUE2;
        } else if (STATE_VALUE3.equalsIgnoreCase(value)) {
            this.mPropValue = PROP_VALUE_VALUE3;
        }else if (SIM_1.equalsIgnoreCase(value)) {
            this.mPropValue = PROP_SIM_1;
        } else if (SIM_2.equalsIgnoreCase(value)) {
            this.mPropValue = PROP_SIM_2;
        }  else {
            Log.e(TAG,"state switch error ");
        }
    }

    public void setIsChecked(Boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    public boolean getIsChecked() {
        return this.mIsChecked;
    }

    public void setStateText(String stateText) {
        this.mDataStateText = stateText;
    }

    /**
     * Treats stateTextKey as the name of an array resource in the app's own package and stores
     * that array's entry at index state. With a null context, or a key that NullUtil flags,
     * mDataStateText stays unchanged.
     */
    public void setStateText(Context context, String stateTextKey, int state) {
        if (context == null || NullUtil.isNull(stateTextKey)) {
            return;
        }

        int idArr = context.getResources().getIdentifier(stateTextKey,
                TYPE_ARRAY, context.getPackageName());

        // An index outside the array stores an empty string and does not throw.
        this.mDataStateText = getStringFromArray(context, idArr, state);
    }

    public String getStateText() {
        return this.mDataStateText;
    }

    public Map<Integer, Integer> getSubTextMaps() {
        return mSubTextMaps;
    }

    public void setSubTextMaps(int id, int state) {
        this.mSubTextMaps.put(id, state);
    }

    public ManualRepair getManualRepair() {
        return this.mManualRepair;
    }

    public void setManualRepair(ManualRepair ptask) {
        this.mManualRepair = ptask;
    }

    public RepairItemCheckListener getCheckListener() {
        return mCheckListener;
    }

    public void setCheckListener(RepairItemCheckListener checkListener) {
        this.mCheckListener = checkListener;
    }

    /**
     * Records the chosen state index and turns it into mDataStateText. Names tested here get fixed
     * or computed text, and every other name goes on to setOtherState. Sound items show a
     * percentage: for example, which 1 gives 50, which is shown as 50%.
     */
    public void setState(Context context, int which) {
        // keep original state
        this.mState = which;
        // mState is assigned before this check, so it is kept even when no text is derived.
        if (NullUtil.isNull(this.mDataStateTextIds)) {
            return;
        }
        if (this.mDataNameId == R.string.rr_repair_setting_sound
                || this.mDataNameId == R.string.rr_repair_setting_sound_music
                || this.mDataNameId == R.string.rr_repair_setting_sound_alarm) {
            getSettingSoundStateValue(which);
        } else if (this.mDataNameId == R.string.rr_repair_setting_sleeptime_switch) {
            // This item takes the helper's sleep time branch: which 0 gives 15, which 1 gives 30,
            // and any other index gives 60; the number is then put into the item's format string.
            int n = getSoundAndSleepTimeStateValue(which);
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_sleeptime_state, n);
        }  else if (this.mDataNameId == R.string.rr_repair_setting_clear_catch_app) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_adjust_to_clear_catch_app);
        } else if (this.mDataNameId == R.string.rr_repair_clear_notifications) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_One_click_clear);
        } else if (this.mDataNameId == R.string.rr_repair_enhance_communication_compatibility) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_One_click_optimization);
        } else if (this.mDataNameId == R.string.rr_repair_clear_disk_defragment) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_One_click_arrange);
        } else if (this.mDataNameId == R.string.rr_repair_setting_system_reboot_condition_detected) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_immediate_repair);
        } else if (this.mDataNameId == R.string.rr_repair_software_update) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_setting_check_update);
        } else {
            // Every name not matched here or in setOtherState's explicit branches ends at that
            // method's final array lookup.
            setOtherState(context, which);
        }
    }

    /**
     * Continues setState's dispatch on mDataNameId. Most branches store a fixed label and ignore
     * which; the final branch indexes the item's own state text array.
     */
    private void setOtherState(Context context, int which) {
        if (this.mDataNameId == R.string.rr_repair_system_optimization) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_setting_start_up);
        }  else if (this.mDataNameId == R.string.rr_repair_one_key_save_power
                || this.mDataNameId == R.string.rr_repair_setting_system_components) {
            // Always takes entry 1 of the default state array, whatever which is.
            this.mDataStateText = getStringFromArray(context, R.array.rr_state_default, 1);
        } else if (this.mDataNameId == R.string.rr_repair_dual_sim_settings) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_setting_set);
        } else if (this.mDataNameId == R.string.rr_repair_dual_sim_data_settings) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_setting_set);
        } else if (this.mDataNameId == R.string.rr_repair_ignore_battery_optimization) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_setting_set);
        } else if (this.mDataNameId == R.string.rr_repair_manage_manually) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_setting_set);
        } else if (this.mDataNameId == R.string.rr_repair_appgallery_search) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_setting_update);
        } else if (this.mDataNameId == R.string.rr_repair_setting_reset_to_default_apn) {
            this.mDataStateText = context.getResources().getString(R.string.rr_repair_reset_to_default);
        } else if (this.mDataNameId == R.string.rr_repair_app_display_ratio) {
            // Display ratio text comes from a format string plus fixed operands, not from a plain
            // array entry.
            getDisplayRatioStateValue(context, which);
        } else if (this.mDataNameId == R.string.rr_repair_setting_gps_mode
                || this.mDataNameId == R.string.rr_repair_appgallery_search_wechat) {
            // These items show no state text.
            this.mDataStateText = "";
        } else {
            // different setting value have different arrays_info(text), set which into state.
            this.mDataStateText = getStringFromArray(context, this.mDataStateTextIds, which);
        }
    }

    public int getState() {
        return this.mState;
    }

    public int getType() {
        return this.mType;
    }

    public boolean getResult() {
        return mIsRepairResult;
    }

    /**
     * Converts a state index to a number. The three sound items give 30, 50 or 90, and any other
     * name falls through to the sleep time values 15, 30 or 60. Only 0 and 1 are tested, so a
     * negative or large index counts as the high choice.
     */
    private int getSoundAndSleepTimeStateValue(int which) {
        if (this.mDataNameId == R.string.rr_repair_setting_sound
                || this.mDataNameId == R.string.rr_repair_setting_sound_music
                || this.mDataNameId == R.string.rr_repair_setting_sound_alarm) {
            if (which == 0) {
                return SOUND_LOW;
            } else if (which == 1) {
                return SOUND_MID;
            } else {
                return SOUND_HIG;
            }
        }
        // that is sleeptime
        if (which == 0) {
            return SLEEP_TIME_LOW;
        } else if (which == 1) {
            return SLEEP_TIME_MID;
        } else {
            return SLEEP_TIME_HIG;
        }
    }

    /**
     * Formats the sound value as a locale percent string. For example, which 2 gives 90, times
     * 0.01 is 0.9, which is shown as 90%.
     */
    private void getSettingSoundStateValue(int which) {
        NumberFormat percent = NumberFormat.getPercentInstance();
        if (this.mDataNameId == R.string.rr_repair_setting_sound) {
            this.mDataStateText = percent.format((getSoundAndSleepTimeStateValue(which)) * NUM_PERCENT);
        } else if (this.mDataNameId == R.string.rr_repair_setting_sound_music
                || this.mDataNameId == R.string.rr_repair_setting_sound_alarm) {
            this.mDataStateText = percent.format((getSoundAndSleepTimeStateValue(which)) * NUM_PERCENT);
        } else {
            Log.e(TAG, "state text default");
        }
    }

    /**
     * Which 1 and which 2 select array entries 1 and 2, formatted with the 16:9 and 4:3 operands.
     * Any other index, including 0 and negatives, shows entry 0 unformatted. String.format ignores
     * extra arguments that the entry does not reference.
     */
    private void getDisplayRatioStateValue(Context context, int which) {
        switch (which) {
            case PROP_VALUE_VALUE2:
                this.mDataStateText = String.format(getStringFromArray(context,
                        R.array.rr_display_ratio_info, PROP_VALUE_VALUE2),
                        DISPLAY_RATIO_SIXTEEN, DISPLAY_RATIO_NINE);
                break;
            case PROP_VALUE_VALUE3:
                this.mDataStateText = String.format(getStringFromArray(context,
                        R.array.rr_display_ratio_info, PROP_VALUE_VALUE3),
                        DISPLAY_RATIO_FOUR, DISPLAY_RATIO_THREE);
                break;
            default:
                this.mDataStateText = getStringFromArray(context,
                        R.array.rr_display_ratio_info, PROP_VALUE_VALUE1);
                break;
        }
    }

    /**
     * assignment param data from a remote repair field
     *
     * @param data combine of type, DataName, stateTextKey and stateTextID
     */
    public boolean setDataFromRemoteField(String data) {
        // Returns false when the text does not match or when the name id is not positive. When
        // NullUtil flags the input, no field is touched and true is returned.
        boolean result = true;
        if (NullUtil.isNull(data)) {
            return result;
        }
        // matches() requires the whole string to fit, from REPAIR_ANY_TYPE_ through the VALUE
        // group; a partial match goes to the else branch.
        Matcher matcher = REPAIR_ANY_ID_PATTERN.matcher(data);
        if (matcher.matches()) {
            String typeStr = matcher.group(MATCHES_GROUP_INDEX_TYPE);
            if (typeStr != null) {
                // Group 1 contains only digits.
                this.mType = ParseUtils.parseInt(typeStr);
            } else {
                this.mType = 0;
                result = false;
                Log.i(TAG, "Invalid type");
            }
            // The name group is resolved to a string resource id. A non-positive id is replaced
            // with the unsupported-result string and marks the parse as failed, but the later
            // fields are still filled.
            this.mDataNameId = Utils.getString(matcher.group(MATCHES_GROUP_INDEX_NAME));
            if (this.mDataNameId <= 0) {
                this.mDataNameId = R.string.rr_repair_result_unsupport;
                result = false;
            }

            // When NullUtil does not flag the array name, its resolved id replaces
            // mDataStateTextIds; otherwise the value already held stays. In both cases a
            // non-positive id falls back to DEFAULT_ID.
            String arrId = matcher.group(MATCHES_GROUP_INDEX_ARRAY);
            if (!NullUtil.isNull(arrId)) {
                this.mDataStateTextIds = Utils.getArray(arrId);
            }

            if (this.mDataStateTextIds <= 0) {
                this.mDataStateTextIds = DEFAULT_ID;
            }
            // After a match, the key group is at worst the empty string, so mDataProp is never
            // left null here.
            String dataPropStr = matcher.group(MATCHES_GROUP_INDEX_KEY);
            if (!NullUtil.isNull(dataPropStr)) {
                this.mDataProp = dataPropStr;
            } else {
                this.mDataProp = EMPTY_STRING;
            }
        } else {
            // Text that does not match resets the type, name, array and key to the unsupported
            // defaults and reports failure.
            this.mType = 0;
            this.mDataNameId = R.string.rr_repair_result_unsupport;
            this.mDataStateTextIds = DEFAULT_ID;
            this.mDataProp = EMPTY_STRING;
            result = false;
        }
        return result;
    }

    /**
     * Resolves a string array resource and returns its entry at which. It returns an empty string
     * for a null context or an index outside 0 to length minus 1; for example, which 3 on a
     * three-entry array gives an empty string.
     */
    private String getStringFromArray(Context context, int idArr, int which) {
        if (context != null) {
            String[] array = context.getResources().getStringArray(idArr);
            if (which >= 0 && which < array.length) {
                return array[which];
            }
        }
        return EMPTY_STRING;
    }
}
