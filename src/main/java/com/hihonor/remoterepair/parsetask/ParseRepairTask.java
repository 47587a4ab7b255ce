/*
 * Builds and serves the catalogue of remote repair items, kept in a map from a command key to a
 * RemoteRepairData entry. getRepairMap fills the map first from hard-coded groups and then from an
 * XML asset, so XML entries can replace hard-coded ones that use the same key. The XML is read
 * with a pull parser whose event handler keeps the entry being built, and its key, in instance
 * fields between events, so the order of tags inside each entry matters. Helper methods split a
 * repair command, such as a key ending in _ON or _VALUE2, into its base name, its bare suffix and
 * a numeric state. Callers that go through getInstances share one instance, so they share its map
 * and its parse fields.
 */
package com.hihonor.remoterepair.parsetask;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.R;
import com.hihonor.remoterepair.listener.RepairItemCheckListener;
import com.hihonor.remoterepair.repair.manual.GalleryManualRepair;
import com.hihonor.remoterepair.repair.manual.ManualRepair;
import com.hihonor.remoterepair.repairutil.MutualSettingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * getInstances is the only place in this class that creates an instance, so callers that go
 * through it share mRepairMaps, mRepairId and mData.
 */
public class ParseRepairTask {
    /**
     * Names a simple class. parseManualRepair and parseCheckListener put the package of
     * ManualRepair or RepairItemCheckListener in front of it before loading the class by
     * reflection.
     */
    private static final String CLASS_NAME = "className";

    /**
     * Used as the HashMap initial capacity. With the default load factor of 0.75, the map resizes
     * once it holds more than 96 entries (128 × 0.75).
     */
    private static final int DEFAULT_MAP_SIZE = 128;

    /**
     * Tag names matched in parseXmlInner. RemoteRepairData opens an entry, ManualRepair and
     * CheckListener attach objects to that entry, and RepairId supplies the key it is stored
     * under.
     */
    private static final String MANUAL_REPAIR = "ManualRepair";

    private static final String REPAIR_ID = "RepairId";

    private static final String REMOTE_REPAIR_DATA = "RemoteRepairData";

    /**
     * Attributes of a RemoteRepairData tag read by parseRemoteRepairData. titleResName,
     * stateResName and subTextRes hold resource names that are looked up at run time, not numeric
     * ids.
     */
    private static final String TITLE_RES_NAME = "titleResName";

    private static final String STATE_RES_NAME = "stateResName";

    private static final String SHOW_STATE = "showState";

    private static final String SUB_TEXT_RES = "subTextRes";

    private static final String STATE_ARRAY_RES_NAME = "stateArrayResName";

    private static final String STATE_ARRAY_RES_INDEX = "stateArrayResIndex";

    private static final String CHECK_LISTENER = "CheckListener";

    private static final String TYPE = "type";

    /**
     * Asset opened by loadConfig. If it cannot be opened, an error is logged and the map keeps
     * only the hard-coded entries.
     */
    private static final String CONFIG_FILE_NAME = "RemoteRepair.xml";

    private static final String ID = "id";

    private static final String EMPTY_STRING = "";

    /**
     * Resource type passed to getIdentifier, so every name attribute is searched among string
     * resources only.
     */
    private static final String TYPE_STRING = "string";

    private static final String DOT = ".";

    /**
     * Prefix that parseManualRepair puts before each attribute name to find a one-String setter.
     * For example, an attribute named Level leads to a call of setLevel with the attribute's
     * value.
     */
    private static final String SET = "set";

    /**
     * Keys handed to Utils.getArray to supply the option list for entries built with the
     * four-argument RemoteRepairData constructor.
     */
    private static final String RR_COLOR_SETTINGS_VALUE_RES_KEY = "rr_color_settings";

    private static final String RR_COLOR_TEMPERATURE_MODE = "rr_color_temperature_mode";

    private static final String RR_SETTING_TEXT_SIZE = "rr_setting_text_size";

    private static final String RR_WIFI_TO_PDP = "rr_wifi_to_pdp";

    private static final String RR_DEFAULT_DATA_CONN = "rr_default_data_conn";

    private static final String RR_STATE_NOTIFICATION = "rr_state_notification";

    private static final String RR_DISPLAY_RATIO_INFO = "rr_display_ratio_info";

    private static final String RR_TOP_SCREEN_DISPLAY_INFO = "rr_top_screen_display_info";

    private static final String RR_STATE_BATTERY = "rr_state_battery";

    private static final String RR_KEEP_WLAN_ON_DURING_CHARGE = "rr_keep_wlan_on_during_charge";

    /**
     * Shared instance. It is volatile so that the double-checked creation in getInstances hands
     * other threads a fully constructed object.
     */
    private static volatile ParseRepairTask sInstances;

    /**
     * Suffixes recognized at the end of a repair command by getFieldName, getFieldProp and
     * getFieldState. The checks run in the order ON, OFF, LOW, MID, HIG, VALUE1, VALUE2, VALUE3,
     * so the first match wins.
     */
    private static final String STATE_NAME_VALUE1 = "VALUE1";

    private static final String STATE_NAME_VALUE2 = "VALUE2";

    private static final String STATE_NAME_VALUE3 = "VALUE3";

    private static final String STATE_NAME_SINGLE = "SINGLE";

    private static final String STATE_NAME_ON = "ON";

    private static final String STATE_NAME_LOW = "LOW";

    private static final String STATE_NAME_MID = "MID";

    private static final String STATE_NAME_HIG = "HIG";

    private static final String STATE_NAME_OFF = "OFF";

    /**
     * Results of getFieldState. VALUE2 shares the value 1 with ON, and the progress levels LOW,
     * MID and HIG give 0, 1 and 2, the same numbers as VALUE1 to VALUE3.
     */
    private static final int STATE_VALUE2 = 1;

    private static final int STATE_VALUE3 = 2;

    private static final int STATE_PROGRESS_MID = 1;

    private static final int STATE_PROGRESS_HIG = 2;

    private static final String TAG = "ParseRepairTask";

    /*
     *0:关闭
     */
    public static final int STATE_SWITCH_OFF = 0;

    /**
     * 1:打开
     */
    public static final int STATE_SWITCH_ON = 1;

    /**
     * 长度为7
     */
    private static final int SUB_LENGTH_SEVEN = 7;

    /**
     * 长度为4
     */
    private static final int SUB_LENGTH_FOUR = 4;

    /**
     * 长度为3
     */
    private static final int SUB_LENGTH_THREE = 3;

    /**
     * 进度条LOW
     */
    private static final int STATE_PROGRESS_LOW = 0;

    /**
     * (值一)
     */
    private static final int STATE_VALUE1 = 0;

    /**
     * Application context captured when the instance is built. It serves string lookups, assets
     * and resources, and only loadConfig checks it for null.
     */
    private Context mContext = BaseApplication.getAppContext();

    /**
     * 保存检测修复项目的数据结构
     */
    private Map<String, RemoteRepairData> mRepairMaps = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Key from the most recent RepairId tag, kept from one entry to the next. Each
     * RemoteRepairData entry needs its own RepairId before its end tag, or it is stored under the
     * key left by the previous entry.
     */
    private String mRepairId;

    /**
     * Entry under construction between a RemoteRepairData start tag and its end tag. ManualRepair
     * and CheckListener tags modify this object, and the end tag puts it into mRepairMaps.
     */
    private RemoteRepairData mData;

    /**
     * 获取检测修复项数据实例
     *
     * @return 实例
     */
    public static ParseRepairTask getInstances() {
        // The first, unsynchronized check avoids taking the lock once the instance exists. The
        // second check, inside the lock, stops two threads that both saw null from each creating
        // an instance.
        if (sInstances == null) {
            synchronized (ParseRepairTask.class) {
                if (sInstances == null) {
                    sInstances = new ParseRepairTask();
                }
            }
        }
        return sInstances;
    }

    /**
     * 获取映射字段名字
     *
     * @param repairName 修复命令
     * @return 返回修复命令名
     */
    public String getFieldName(String repairName) {
        // Strips the recognized suffix together with the one separator character before it, since
        // the subtracted length is the suffix length plus one. For example, REPAIR_X_ON (11 chars)
        // minus 3 gives REPAIR_X, and REPAIR_X_SINGLE (15 chars) minus 7 also gives REPAIR_X. The
        // command must be longer than the stripped length, or substring receives a negative end
        // index and throws.
        String fieldName;
        if (!NullUtil.isNull(repairName)) {
            if (repairName.endsWith(STATE_NAME_ON)) {
                fieldName = repairName.substring(0, repairName.length() - SUB_LENGTH_THREE);
            } else if (repairName.endsWith(STATE_NAME_OFF)) {
                fieldName = repairName.substring(0, repairName.length() - SUB_LENGTH_FOUR);
            } else if (repairName.endsWith(STATE_NAME_LOW)) {
                fieldName = repairName.substring(0, repairName.length() - SUB_LENGTH_FOUR);
            } else if (repairName.endsWith(STATE_NAME_MID)) {
                fieldName = repairName.substring(0, repairName.length() - SUB_LENGTH_FOUR);
            } else if (repairName.endsWith(STATE_NAME_HIG)) {
                fieldName = repairName.substring(0, repairName.length() - SUB_LENGTH_FOUR);
            } else if (repairName.endsWith(STATE_NAME_VALUE1)) {
                fieldName = repairName.substring(0, repairName.length() - SUB_LENGTH_SEVEN);
            } else if (repairName.endsWith(STATE_NAME_VALUE2)) {
                fieldName = repairName.substring(0, repairName.length() - SUB_LENGTH_SEVEN);
            } else if (repairName.endsWith(STATE_NAME_VALUE3)) {
                fieldName = repairName.substring(0, repairName.length() - SUB_LENGTH_SEVEN);
            } else if (repairName.endsWith(STATE_NAME_SINGLE)) {
                fieldName = repairName.substring(0, repairName.length() - SUB_LENGTH_SEVEN);
            } else {
                // A name with no known suffix is returned unchanged.
                fieldName = repairName;
            }
        } else {
            // Input that NullUtil.isNull reports as null gives an empty name instead of an
            // exception.
            Log.e(TAG, "getFieldName:The repair command are invalid");
            fieldName = "";
        }
        return fieldName;
    }

    /**
     * 映射地址名字
     *
     * @param repairName 修复命令
     * @return 返回命令
     */
    public String getFieldProp(String repairName) {
        // Returns the bare suffix without its separator, so REPAIR_X_MID gives MID. SINGLE is not
        // among the checks here, so REPAIR_X_SINGLE logs "prop error" and returns an empty string,
        // as do unknown suffixes and null input.
        String fieldProp = "";
        if (!NullUtil.isNull(repairName)) {
            if (repairName.endsWith(STATE_NAME_ON)) {
                fieldProp = STATE_NAME_ON;
            } else if (repairName.endsWith(STATE_NAME_OFF)) {
                fieldProp = STATE_NAME_OFF;
            } else if (repairName.endsWith(STATE_NAME_LOW)) {
                fieldProp = STATE_NAME_LOW;
            } else if (repairName.endsWith(STATE_NAME_MID)) {
                fieldProp = STATE_NAME_MID;
            } else if (repairName.endsWith(STATE_NAME_HIG)) {
                fieldProp = STATE_NAME_HIG;
            } else if (repairName.endsWith(STATE_NAME_VALUE1)) {
                fieldProp = STATE_NAME_VALUE1;
            } else if (repairName.endsWith(STATE_NAME_VALUE2)) {
                fieldProp = STATE_NAME_VALUE2;
            } else if (repairName.endsWith(STATE_NAME_VALUE3)) {
                fieldProp = STATE_NAME_VALUE3;
            } else {
                Log.e(TAG, "prop error ");
            }
        } else {
            Log.e(TAG, "getFieldProp:The repair command are invalid");
        }
        return fieldProp;
    }

    /**
     * 映射地址状态
     *
     * @param repairName 修复名字
     * @return 地址状态
     */
    public int getFieldState(String repairName) {
        // Starts at STATE_SWITCH_OFF (0), which stays the result for unknown suffixes and null
        // input. For example, REPAIR_X_ON gives 1, REPAIR_X_HIG gives 2 and REPAIR_X_VALUE3 gives
        // 2.
        int state = STATE_SWITCH_OFF;
        if (!NullUtil.isNull(repairName)) {
            if (repairName.endsWith(STATE_NAME_ON)) {
                // ON uses STATE_VALUE2, whose value equals STATE_SWITCH_ON (1).
                state = STATE_VALUE2;
            } else if (repairName.endsWith(STATE_NAME_OFF)) {
                state = STATE_SWITCH_OFF;
            } else if (repairName.endsWith(STATE_NAME_LOW)) {
                state = STATE_PROGRESS_LOW;
            } else if (repairName.endsWith(STATE_NAME_MID)) {
                state = STATE_PROGRESS_MID;
            } else if (repairName.endsWith(STATE_NAME_HIG)) {
                state = STATE_PROGRESS_HIG;
            } else if (repairName.endsWith(STATE_NAME_VALUE1)) {
                state = STATE_VALUE1;
            } else if (repairName.endsWith(STATE_NAME_VALUE2)) {
                state = STATE_VALUE2;
            } else if (repairName.endsWith(STATE_NAME_VALUE3)) {
                state = STATE_VALUE3;
            } else {
                Log.e(TAG, "state error ");
            }
            Log.i(TAG, "state == " + state);
        } else {
            Log.e(TAG, "getFieldState:The repair command are invalid");
        }
        return state;
    }

    /**
     * 获取检测项信息结构
     *
     * @return Map<String, RemoteRepairData> 检测修复信息
     */
    public Map<String, RemoteRepairData> getRepairMap() {
        /* 显示 */
        repairMapPutDisplayValue();
        /* 软件 */
        repairMapPutSoftWareValue();
        /* 系统 */
        repairMapPutSystemValue();
        /* 设置 */
        repairMapPutSettingValue();
        /* 电量与性能 */
        repairMapPutBatteryValue();
        /* 网络与共享 */
        repairMapPutNetWorkValue();
        /* 位置信息 */
        repairMapPutLocationValue();
        /* SIM卡 */
        repairMapPutSimValue();
        /* 应用显示 */
        repairMapPutAppDisplay();
        /* 短信 */
        repairMapPutSmsValue();
        /* 联系人 */
        repairMapPutContactValue();
        /* 图库 */
        repairMapPutGalleryValue();

        // The XML asset is loaded after every hard-coded group, so an XML entry with the same
        // RepairId as a built-in key replaces it. Among the groups themselves, a later put for the
        // same key likewise overwrites an earlier one.
        loadConfig();
        // Returns the internal field itself, not a copy. Each call re-runs every put, storing
        // fresh RemoteRepairData objects under the same keys.
        return mRepairMaps;
    }

    /**
     * Adds the message clear-data item. Its state text is set to empty explicitly, and its sub
     * text is registered under show state 0.
     */
    private void repairMapPutSmsValue() {
        RemoteRepairData smsClear = new RemoteRepairData(R.string.rr_repair_sms_clear_data, EMPTY_STRING, 87);
        smsClear.setStateText(EMPTY_STRING);
        smsClear.setSubTextMaps(0, R.string.rr_repair_sms_clear_data_subtext);
        mRepairMaps.put("REPAIR_SETTINGS_MMS_CLEAR_DATA", smsClear);
    }

    /**
     * Adds three gallery-related entries. The first two use the two-argument constructor, which
     * takes no setting-key string. The magazine entry starts unchecked, and the cached-album entry
     * gets a GalleryManualRepair and a state text read from resources when this method runs.
     */
    private void repairMapPutGalleryValue() {
        RemoteRepairData closeMagazineData = new RemoteRepairData(R.string.rr_repair_settings_close_magazine, 122);
        closeMagazineData.setSubTextMaps(0, R.string.rr_repair_settings_close_magazine_subtext);
        closeMagazineData.setIsChecked(false);
        mRepairMaps.put("REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE", closeMagazineData);

        RemoteRepairData noTouchData = new RemoteRepairData(R.string.rr_repair_settings_mistouch_prevention, 123);

        mRepairMaps.put("REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH", noTouchData);
        RemoteRepairData cachedAlbumData = new RemoteRepairData(R.string.rr_repair_shielding_cached_album, 124);
        cachedAlbumData.setStateText(mContext.getString(R.string.rr_repair_block));
        cachedAlbumData.setManualRepair(new GalleryManualRepair());

        mRepairMaps.put("REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG", cachedAlbumData);

    }

    /**
     * Adds the contacts clear-data item. Its state text comes from a string resource, and its
     * content text is registered under show state 0.
     */
    private void repairMapPutContactValue() {
        RemoteRepairData contactData = new RemoteRepairData(R.string.rr_repair_contact_clear_data, EMPTY_STRING, 91);
        contactData.setStateText(mContext.getString(R.string.rr_repair_delete));
        contactData.setSubTextMaps(0, R.string.rr_repair_contact_clear_data_content);
        mRepairMaps.put("REPAIR_SETTINGS_CONTACTS_CLEAR_DATA", contactData);
    }

    /**
     * Opens the config asset and hands it to parseXml. An IOException from opening is logged and
     * leaves only the hard-coded entries. The finally block passes the stream to
     * FileUtils.closeFileStreamNotThrow whether or not opening or parsing succeeded.
     */
    private void loadConfig() {
        // Without a context or an asset manager nothing is loaded, and the hard-coded entries
        // stand alone.
        if (mContext == null || mContext.getAssets() == null) {
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open(CONFIG_FILE_NAME);
            parseXml(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "open asset failed");
        } finally {
            FileUtils.closeFileStreamNotThrow(inputStream);
        }
    }

    /**
     * Feeds every pull-parser event up to END_DOCUMENT to parseXmlInner. A malformed document, a
     * missing or non-numeric number attribute, or an unresolved string resource ends the loop at
     * the first failure; entries already stored stay in the map and the rest of the file is
     * skipped.
     */
    private void parseXml(InputStream input) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(input, StandardCharsets.UTF_8.toString());
            // The first event is START_DOCUMENT, which has no name, so parseXmlInner only logs it.
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                parseXmlInner(parser, type);
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException
                | NumberFormatException | Resources.NotFoundException exception) {
            Log.e(TAG, "load xml error");
        }
    }

    private void parseXmlInner(XmlPullParser parser, int type) {
        // Events without a name, such as the document start and text, are logged and dropped, so
        // only start and end tags reach the switches below.
        if (parser == null || parser.getName() == null) {
            Log.e(TAG, "type: " + type);
            return;
        }
        if (type == XmlPullParser.START_TAG) {
            int tagType;
            // The tag name is first mapped to a small code that the second switch acts on. Any
            // other tag name is logged and ignored, while its child tags are still visited as
            // later events.
            switch (parser.getName()) {
                case REMOTE_REPAIR_DATA:
                    tagType = 0;
                    break;
                case MANUAL_REPAIR:
                    tagType = 1;
                    break;
                case REPAIR_ID:
                    tagType = 2;
                    break;
                case CHECK_LISTENER:
                    tagType = 3;
                    break;
                default:
                    tagType = -1;
                    break;
            }
            switch (tagType) {
                case 0:
                    // A new entry replaces mData. The previous entry is already in the map if its
                    // end tag was seen.
                    mData = parseRemoteRepairData(parser);
                    break;
                case 1:
                    // A ManualRepair tag that appears before any RemoteRepairData is ignored. A
                    // class that fails to load sets the manual repair to null, replacing any value
                    // already set.
                    if (mData != null) {
                        ManualRepair customization = parseManualRepair(parser).orElse(null);
                        mData.setManualRepair(customization);
                    }
                    break;
                case 2:
                    // Only updates the key; the entry itself is stored when its end tag arrives.
                    mRepairId = parseRepairId(parser);
                    break;
                case 3:
                    // A listener class that fails to load or has the wrong type sets the current
                    // entry's listener to null.
                    RepairItemCheckListener checkListener = parseCheckListener(parser).orElse(null);
                    mData.setCheckListener(checkListener);
                    break;
                default:
                    Log.e(TAG, "unknown tag: " + parser.getName());
                    break;
            }
        } else if (type == XmlPullParser.END_TAG) {
            // Storing on the end tag means child tags (ManualRepair, CheckListener, RepairId) are
            // applied before the put. The put replaces any earlier entry with the same key,
            // built-in ones included.
            if (REMOTE_REPAIR_DATA.equals(parser.getName())) {
                mRepairMaps.put(mRepairId, mData);
            }
        } else {
            Log.e(TAG, "type: " + type);
        }
    }

    /**
     * Reads all attributes in the tag's own namespace and resolves titleResName to a string id.
     * type must be an integer, so a missing or non-numeric type throws NumberFormatException,
     * which reaches parseXml and stops parsing.
     */
    private RemoteRepairData parseRemoteRepairData(XmlPullParser parser) throws NumberFormatException {
        RemoteRepairData data;
        String namespace = parser.getNamespace();
        String titleResName = parser.getAttributeValue(namespace, TITLE_RES_NAME);
        int titleId = getStringId(titleResName);
        String remoteRepairDataType = parser.getAttributeValue(namespace, TYPE);
        String stateResName = parser.getAttributeValue(namespace, STATE_RES_NAME);
        String stateArrayResName = parser.getAttributeValue(namespace, STATE_ARRAY_RES_NAME);
        String stateArrayResIndex = parser.getAttributeValue(namespace, STATE_ARRAY_RES_INDEX);
        String showState = parser.getAttributeValue(namespace, SHOW_STATE);
        String subTextRes = parser.getAttributeValue(namespace, SUB_TEXT_RES);
        data = new RemoteRepairData(titleId, Integer.parseInt(remoteRepairDataType));
        // Sub text is added only when both showState and subTextRes are present. For example,
        // showState 1 with subTextRes rr_x registers the id of rr_x under show state 1.
        if (!NullUtil.isNull(showState) && !NullUtil.isNull(subTextRes)) {
            data.setSubTextMaps(Integer.parseInt(showState), getStringId(subTextRes));
        }
        // State text precedence: a present stateResName wins, and an empty one gives empty text.
        // Otherwise a string-array name together with an index is used, and with neither the text
        // is empty.
        if (stateResName != null) {
            if (stateResName.equals(EMPTY_STRING)) {
                data.setStateText(EMPTY_STRING);
            } else {
                int stateId = getStringId(stateResName);
                // getIdentifier returns 0 for an unknown name, and getString(0) throws
                // Resources.NotFoundException, which parseXml catches.
                data.setStateText(mContext.getString(stateId));
            }
        } else if (stateArrayResName != null && stateArrayResIndex != null) {
            // The array name and parsed index go to the RemoteRepairData overload that also takes
            // the context. A non-numeric index throws NumberFormatException.
            data.setStateText(mContext, stateArrayResName, Integer.parseInt(stateArrayResIndex));
        } else {
            data.setStateText(EMPTY_STRING);
        }
        return data;
    }

    /**
     * Looks a string resource up by name in this app's package. The result is 0 when no such
     * resource exists, so this method itself does not throw for unknown names.
     */
    private int getStringId(String titleResName) {
        return mContext.getResources()
                .getIdentifier(titleResName, TYPE_STRING, mContext.getPackageName());
    }

    /**
     * Builds a full class name from ManualRepair's package plus the className attribute, so
     * className Foo becomes that package followed by .Foo. It instantiates the class with its
     * no-argument constructor, then calls a public setter for each further attribute.
     */
    private Optional<ManualRepair> parseManualRepair(XmlPullParser parser) {
        String namespace = parser.getNamespace();
        String className = parser.getAttributeValue(namespace, CLASS_NAME);
        // getPackage can return null when no package information is available; in that case no
        // object is created.
        if (ManualRepair.class.getPackage() == null) {
            return Optional.empty();
        }
        String customizationName = ManualRepair.class.getPackage().getName() + DOT + className;
        try {
            Class<?> customizationClass = Class.forName(customizationName);
            Object customization = customizationClass.newInstance();
            // Index 0 is skipped, which leaves out className only when it is the first attribute.
            // Every other attribute needs a public set<name>(String) method, or
            // NoSuchMethodException abandons the whole object. For attributes className and Level,
            // this calls setLevel with Level's string value.
            for (int i = 1, np = parser.getAttributeCount(); i < np; i++) {
                Method method = customizationClass.getMethod(
                        SET + parser.getAttributeName(i),
                        String.class);
                method.invoke(customization, parser.getAttributeValue(i));
            }
            // The instance is returned only if it really is a ManualRepair. Other classes, and any
            // reflection failure, give an empty Optional.
            if (customization instanceof ManualRepair) {
                return Optional.of((ManualRepair) customization);
            }
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException |
                ClassNotFoundException exception) {
            Log.e(TAG, "parseManualRepair error");
        }
        return Optional.empty();
    }

    /**
     * Same package-prefixed lookup as parseManualRepair, but within RepairItemCheckListener's
     * package and without setters, so attributes other than className are never read.
     */
    private Optional<RepairItemCheckListener> parseCheckListener(XmlPullParser parser) {
        String namespace = parser.getNamespace();
        String className = parser.getAttributeValue(namespace, CLASS_NAME);
        if (RepairItemCheckListener.class.getPackage() == null) {
            return Optional.empty();
        }
        String customizationName = RepairItemCheckListener.class.getPackage().getName() + DOT + className;

        try {
            Class<?> customizationClass = Class.forName(customizationName);
            Object customization = customizationClass.newInstance();
            if (customization instanceof RepairItemCheckListener) {
                return Optional.of((RepairItemCheckListener) customization);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exception) {
            Log.e(TAG, "parse RepairItemCheckListener error");
        }
        return Optional.empty();
    }

    /**
     * Reads the id attribute, which is null when absent. A null id is still used as the key by the
     * end-tag put, since HashMap accepts a null key.
     */
    private String parseRepairId(XmlPullParser parser) {
        String namespace = parser.getNamespace();
        return parser.getAttributeValue(namespace, ID);
    }

    /**
     * Adds display and accessibility toggles. Each uses the three-argument constructor with a
     * title id, a string that is either a setting key or empty, and an integer type code passed
     * through unchanged.
     */
    private void repairMapPutDisplayValue() {
        mRepairMaps.put("REPAIR_SETTING_COLORCORRECTION_SWITCH", new RemoteRepairData(
                R.string.rr_remote_colormodify_switch,
                "accessibility_display_daltonizer_enabled",
                1));

        mRepairMaps.put("REPAIR_SETTING_MAGINFICATION_SWITCH", new RemoteRepairData(
                R.string.rr_remote_gestureenlarge_switch,
                "accessibility_display_magnification_enabled",
                1));

        mRepairMaps.put("REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH", new RemoteRepairData(
                R.string.rr_repair_auto_rotation,
                "accelerometer_rotation",
                3));

        mRepairMaps.put("REPAIR_SETTING_NFC_SWITCH", new RemoteRepairData(
                R.string.rr_repair_nfc,
                EMPTY_STRING,
                20));

        mRepairMaps.put("REPAIR_SETTING_SMART_RESOLUTION_SWITCH", new RemoteRepairData(
                R.string.rr_repair_low_resolution_switch,
                "low_resolution_switch",
                2));

        mRepairMaps.put("REPAIR_SETTING_DISPLAY_CARRIER_NAME_SWITCH", new RemoteRepairData(
                R.string.rr_repair_show_carrier_name,
                "hw_status_bar_operators",
                3));

        mRepairMaps.put("REPAIR_SETTING_EYES_PEOTECTION_MODE_SWITCH", new RemoteRepairData(
                R.string.rr_repair_eyes_protect_mode_always, "eyes_protection_mode",
                3));

        mRepairMaps.put("REPAIR_SETTING_EYE_COMFORT_SCHEDULE_SWITCH", new RemoteRepairData(
                R.string.rr_repair_eyes_protect_mode_schedule,
                "eye_comfort_schedule_switch",
                3));

        mRepairMaps.put("REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH", new RemoteRepairData(
                R.string.rr_repair_natural_tone_display,
                "hw_natural_tone_display_switch",
                3));

        // The four-argument form adds an option array from Utils.getArray; here it is keyed by the
        // color temperature name.
        mRepairMaps.put("REPAIR_SETTING_COLOR_TEMPERATURE_MODE", new RemoteRepairData(
                R.string.rr_repair_color_temperature_mode,
                "color_temperature_mode",
                3, Utils.getArray(RR_COLOR_TEMPERATURE_MODE)));

        mRepairMaps.put("REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH", new RemoteRepairData(
                R.string.rr_repair_traffic_switch,
                "traffic_switch",
                3));

        mRepairMaps.put("REPAIR_SETTING_VIBRATES_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_vibrates_when_ring,
                EMPTY_STRING,
                22));

        mRepairMaps.put("REPAIR_SETTING_SCREEN_LOCK_SOUND_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_screen_look_sounds,
                "lockscreen_sounds_enabled",
                3));
    }

    /**
     * Adds notification, keyboard and app-management items. Entries such as
     * REPAIR_APPGALLERY_SEARCH and REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT carry a dotted activity
     * class name where other entries carry a setting key or an empty string.
     */
    private void repairMapPutSoftWareValue() {
        mRepairMaps.put("REPAIR_SETTING_SMART_NOTIFICATIONS_SWITCH", new RemoteRepairData(
                R.string.rr_repair_smart_notification_on,
                "smart_notification_switch",
                32));

        mRepairMaps.put("REPAIR_SETTING_NOTIFICATION_METHOD_SWITCH", new RemoteRepairData(
                R.string.rr_repair_notification_method,
                EMPTY_STRING,
                36,
                Utils.getArray(RR_STATE_NOTIFICATION)));

        mRepairMaps.put("REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_single_hand,
                "single_hand_switch",
                3));

        mRepairMaps.put("REPAIR_APPGALLERY_SEARCH", new RemoteRepairData(
                R.string.rr_repair_appgallery_search,
                "com.huawei.appmarket.MarketActivity",
                60));

        mRepairMaps.put("REPAIR_SETTING_CLERA_CACHE_APPS", new RemoteRepairData(
                R.string.rr_repair_setting_clear_catch_app,
                EMPTY_STRING,
                33));

        mRepairMaps.put("REPAIR_SETTING_DATA_SAVER_APPS_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_app_data_save,
                EMPTY_STRING,
                35));

        mRepairMaps.put("REPAIR_SETTING_LAUNCH_APPS_SWITCH", new RemoteRepairData(
                R.string.rr_repair_app_launch_manage,
                EMPTY_STRING,
                38));

        mRepairMaps.put("REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH", new RemoteRepairData(
                R.string.rr_repair_allow_notification,
                EMPTY_STRING,
                30));

        mRepairMaps.put("REPAIR_SETTING_NOTIFICATIONS_CLEAR", new RemoteRepairData(
                R.string.rr_repair_clear_notifications,
                EMPTY_STRING,
                44));

        mRepairMaps.put("REPAIR_SETTING_APP_TWIN_SWITCH", new RemoteRepairData(
                R.string.rr_repair_app_twin, EMPTY_STRING,
                49));

        mRepairMaps.put("REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT", new RemoteRepairData(
                R.string.rr_repair_appgallery_search_wechat,
                "com.huawei.appmarket.MarketActivity",
                67));
    }

    /**
     * Adds per-app display items. The display-ratio and top-screen entries take option arrays from
     * Utils.getArray, while the others have an empty second string and no array.
     */
    private void repairMapPutAppDisplay() {
        mRepairMaps.put("REPAIR_SETTINGS_APP_BANNERS",
                new RemoteRepairData(R.string.rr_repair_app_banners, EMPTY_STRING,
                        68));
        mRepairMaps.put("REPAIR_SETTINGS_APP_DRAW_OVER_OTHER",
                new RemoteRepairData(R.string.rr_repair_app_draw_over_other, EMPTY_STRING,
                        69));
        mRepairMaps.put("REPAIR_SETTINGS_APP_DISPLAY_RATIO",
                new RemoteRepairData(R.string.rr_repair_app_display_ratio, EMPTY_STRING,
                        70, Utils.getArray(RR_DISPLAY_RATIO_INFO)));

        // 应用自定义页面顶端状态/圆点打孔/内嵌水滴屏
        mRepairMaps.put("REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY",
                new RemoteRepairData(R.string.rr_repair_app_top_screen_display, EMPTY_STRING,
                        71, Utils.getArray(RR_TOP_SCREEN_DISPLAY_INFO)));

        mRepairMaps.put("REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY",
                new RemoteRepairData(R.string.rr_repair_app_full_screen_display, EMPTY_STRING,
                        72));
    }

    /**
     * Adds system-level items, mixing setting-key toggles, entries with an empty key and, for
     * REPAIR_SETTING_SOFTWARE_UPDATE, an activity class name as the second argument.
     */
    private void repairMapPutSystemValue() {
        mRepairMaps.put("REPAIR_SETTING_NAVIDOCK_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_navidock_switch,
                "float_task_state",
                1));

        mRepairMaps.put("REPAIR_SETTING_USBDEBUG_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_usbdebug_switch,
                "adb_enabled",
                2));

        mRepairMaps.put("REPAIR_SETTING_DATA_SAVER_SWITCH", new RemoteRepairData(
                R.string.rr_repair_data_save,
                EMPTY_STRING,
                24));

        mRepairMaps.put("REPAIR_SETTING_DUAL_CLOCKS_SWITCH", new RemoteRepairData(
                R.string.rr_repair_dual_clocks,
                EMPTY_STRING,
                39));

        mRepairMaps.put("REPAIR_SETTING_LAUNCH_AUTO_SWITCH", new RemoteRepairData(
                R.string.rr_repair_launch_auto,
                EMPTY_STRING,
                41));

        mRepairMaps.put("REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_date_time_zone_auto,
                EMPTY_STRING,
                42));

        mRepairMaps.put("REPAIR_SETTING_GLOVE_MODE_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_glove_mode, "glove_file_node",
                3));

        // 没声音套问题表
        mRepairMaps.put("REPAIR_SETTING_SCREEN_TOUCH_SOUND_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_screen_touch,
                        "sound_effects_enabled",
                        3));

        // 外观保护套
        mRepairMaps.put("REPAIR_SETTING_COVER_MODE_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_cover_mode, "cover_enabled",
                2));

        // 指纹快门
        mRepairMaps.put("REPAIR_SETTING_FINGER_PRINT_TAKE_PHOTO_SWITCH",
                new RemoteRepairData(R.string.rr_repair_app_fp_take_photo,
                        "fp_take_photo",
                        1));

        mRepairMaps.put("REPAIR_SETTING_CLOSE_MAPLE_SYSTEM", new RemoteRepairData(
                R.string.rr_repair_setting_system_reboot_condition_detected,
                EMPTY_STRING,
                53));
        mRepairMaps.put("REPAIR_SETTING_SOFTWARE_UPDATE", new RemoteRepairData(
                R.string.rr_repair_software_update,
                "com.huawei.android.hwouc.ui.activities.MainEntranceActivity",
                54));

        mRepairMaps.put("REPAIR_SETTINGS_SYSTEM_COMPONENTS",
                new RemoteRepairData(
                        R.string.rr_repair_setting_system_components,
                        EMPTY_STRING,
                        86));

    }

    /**
     * Adds general setting items and ends by calling repairMapPutColorSettings, so the color
     * entries are added whenever this group is. The three sound entries share type 5 and differ
     * only in title and map key.
     */
    private void repairMapPutSettingValue() {
        mRepairMaps.put("REPAIR_SETTING_NOTEBARLIGHT_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_notebarlight_switch,
                        "notification_light_pulse",
                        3));

        mRepairMaps.put("REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_notebarautoscreen_switch,
                        "wakeup_when_receive_notification",
                        1));

        mRepairMaps.put("REPAIR_SETTING_AUTOLIGHT_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_autolight_switch,
                        "screen_brightness_mode",
                        3));

        mRepairMaps.put("REPAIR_SETTING_SLEEPTIME_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_sleeptime_switch,
                        "screen_off_timeout",
                        8));

        mRepairMaps.put("REPAIR_SETTING_AIRPLANE_MODE",
                new RemoteRepairData(R.string.rr_repair_airplane_mode,
                        "airplane_mode_on",
                        2));

        mRepairMaps.put("REPAIR_SETTING_SOUND", new RemoteRepairData(
                R.string.rr_repair_setting_sound,
                EMPTY_STRING,
                5));

        mRepairMaps.put("REPAIR_SETTING_SOUND_MUSIC", new RemoteRepairData(
                R.string.rr_repair_setting_sound_music,
                EMPTY_STRING,
                5));

        mRepairMaps.put("REPAIR_SETTING_SOUND_ALARM", new RemoteRepairData(
                R.string.rr_repair_setting_sound_alarm,
                EMPTY_STRING,
                5));

        mRepairMaps.put("REPAIR_SETTING_BLUETOOTH_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_bluetooth_switch,
                EMPTY_STRING,
                6));

        mRepairMaps.put("REPAIR_SETTING_BLUETOOTH_TETHERING_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_bluetooth_tethering_switch,
                EMPTY_STRING,
                7));

        mRepairMaps.put("REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH",
                new RemoteRepairData(R.string.rr_repair_show_step_count, EMPTY_STRING,
                        47));

        mRepairMaps.put("REPAIR_SETTING_TEXT_SIZE_SWITCH",
                new RemoteRepairData(R.string.rr_repair_text_size, EMPTY_STRING,
                        48,
                        Utils.getArray(RR_SETTING_TEXT_SIZE)));

        mRepairMaps.put("REPAIR_COMMUNICATION_ENHANCEMENT",
                new RemoteRepairData(R.string.rr_repair_enhance_communication_compatibility,
                        EMPTY_STRING, 50));

        mRepairMaps.put("REPAIR_SETTING_VIBRATE_WHEN_SILENT_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_vibrate_in_silent_mode,
                        "vibirate_when_silent",
                        2));

        mRepairMaps.put("REPAIR_SETTING_DATACON_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_datacon_switch,
                EMPTY_STRING,
                10));

        repairMapPutColorSettings();
    }

    /**
     * REPAIR_SETTING_ACCESSIBILE_DISPLAY_DALTONIER_ENABLE_SWITCH repeats the title, setting key
     * and type of REPAIR_SETTING_COLORCORRECTION_SWITCH under a second command key, so both
     * commands resolve to equivalent data.
     */
    private void repairMapPutColorSettings() {
        mRepairMaps.put("REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH",
                new RemoteRepairData(R.string.rr_repair_color, "color_mode_switch",
                        3,
                        Utils.getArray(RR_COLOR_SETTINGS_VALUE_RES_KEY)));
        mRepairMaps.put("REPAIR_SETTING_ACCESSIBILE_DISPLAY_DALTONIER_ENABLE_SWITCH",
                new RemoteRepairData(R.string.rr_remote_colormodify_switch,
                        "accessibility_display_daltonizer_enabled",
                        1));
        mRepairMaps.put("REPAIR_SETTING_ACCESSIBILE_DISPLAY_INVERSION_ENABLE_SWITCH",
                new RemoteRepairData(R.string.rr_repair_accessibility_display_inversion_enabled,
                        "accessibility_display_inversion_enabled",
                        1));

        mRepairMaps.put("REPAIR_SETTING_UI_MODE_NIGHT_SWITCH",
                new RemoteRepairData(R.string.rr_repair_dark_night_mode,
                        EMPTY_STRING, 3));
    }

    /**
     * Adds power items. Several carry activity class names as their second argument, and the
     * battery-percentage entry also takes an option array.
     */
    private void repairMapPutBatteryValue() {
        mRepairMaps.put("REPAIR_SETTING_ONE_KEY_SAVE_POWER", new RemoteRepairData(
                R.string.rr_repair_one_key_save_power,
                "com.huawei.systemmanager.power.ui.PowerWholeCheckActivity",
                56));
        mRepairMaps.put("REPAIR_SETTING_BATTERY_PERCENTAGE_SWITCH", new RemoteRepairData(
                R.string.rr_repair_battery_percentage, "battery_percent_switch",
                34, Utils.getArray(RR_STATE_BATTERY)));
        mRepairMaps.put("REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION", new RemoteRepairData(
                R.string.rr_repair_ignore_battery_optimization,
                "com.android.settings.Settings$HighPowerApplicationsActivity",
                58));
        mRepairMaps.put("REPAIR_SETTING_MANAGE_MANUALLY", new RemoteRepairData(
                R.string.rr_repair_manage_manually,
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
                59));
        // Chooses between two title strings for the same key and type, based on
        // CommonUtils.isPowerSavingMode at the time getRepairMap runs.
        if (CommonUtils.isPowerSavingMode()) {
            mRepairMaps.put("REPAIR_SETTING_BATTSAVE_SWITCH",
                    new RemoteRepairData(R.string.rr_repair_setting_battsave_switch,
                            "SmartModeStatus",
                            14));
        } else {
            mRepairMaps.put("REPAIR_SETTING_BATTSAVE_SWITCH",
                    new RemoteRepairData(R.string.rr_repair_setting_battsave_switch_version11,
                            "SmartModeStatus",
                            14));
        }
        mRepairMaps.put("REPAIR_SETTING_SYSTEM_OPTIMIZATION", new RemoteRepairData(
                R.string.rr_repair_system_optimization,
                "com.huawei.systemmanager.appfeature.spacecleaner.SpaceCleanActivity",
                55));
    }

    /**
     * Adds network and sharing items. REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH uses type 31,
     * the same code the SIM group gives REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH.
     */
    private void repairMapPutNetWorkValue() {
        mRepairMaps.put("REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH", new RemoteRepairData(
                R.string.rr_repair_keep_wlan_on_during_sleep,
                EMPTY_STRING, 31));

        mRepairMaps.put("REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH", new RemoteRepairData(
                R.string.rr_repair_auto_sync_data,
                EMPTY_STRING,
                21));

        mRepairMaps.put("REPAIR_SETTING_WLAN_UNAVAILABLE", new RemoteRepairData(
                R.string.rr_repair_setting_data_conn_mode,
                EMPTY_STRING,
                27,
                Utils.getArray(RR_WIFI_TO_PDP)));

        mRepairMaps.put("REPAIR_SETTING_DEFAULT_MOBILE_DATA",
                new RemoteRepairData(R.string.rr_repair_setting_default_data,
                        EMPTY_STRING,
                        29,
                        Utils.getArray(RR_DEFAULT_DATA_CONN)));

        // The title is looked up by name through Utils.getString instead of a compiled R.string
        // id, using the constructor overload that accepts that value.
        mRepairMaps.put("REPAIR_SETTING_WIFI_SWITCH",
                new RemoteRepairData(
                        Utils.getString("rr_repair_setting_wifi_switch"),
                        EMPTY_STRING,
                        4));

        mRepairMaps.put("REPAIR_SETTING_WLAN_SCAN_SWITCH", new RemoteRepairData(
                Utils.getString("rr_repair_wlan_scan_switch"),
                "wifi_scan_always_enabled",
                2));

        mRepairMaps.put("REPAIR_SETTING_NOTEBARNETSPEED_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_notebarnetspeed_switch,
                        "show_network_speed_enabled",
                        3));

        mRepairMaps.put("REPAIR_SETTING_DATA_ROAMING_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_dataroaming_switch,
                EMPTY_STRING,
                15));

        mRepairMaps.put("REPAIR_SETTING_NETWORKED_APPS_SWITCH", new RemoteRepairData(
                R.string.rr_repair_network_apps,
                EMPTY_STRING,
                37));

        mRepairMaps.put("REPAIR_SETTING_WLAN_AND_SWITCH",
                new RemoteRepairData(Utils.getString("rr_repair_setting_wlans_switch"),
                        "smart_network_switching",
                        3));

        mRepairMaps.put("REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP",
                new RemoteRepairData(R.string.rr_repair_setting_keep_wlan_on_during_sleep,
                        EMPTY_STRING,
                        40,
                        Utils.getArray(RR_KEEP_WLAN_ON_DURING_CHARGE)));

        mRepairMaps.put("REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH",
                new RemoteRepairData(R.string.rr_repair_network_carrier,
                        EMPTY_STRING,
                        43));

        mRepairMaps.put("REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_wlan_hotspot,
                        "com.android.settings.Settings$WifiApSettingsActivity",
                        61));
    }

    /**
     * Adds location items. REPAIR_SETTING_GPS_SWITCH and REPAIR_SETTINGS_ACESS_MY_LOCATION share
     * the setting key location_mode and type 23; only the latter has a sub text.
     */
    private void repairMapPutLocationValue() {
        mRepairMaps.put("REPAIR_SETTING_GPS_SWITCH", new RemoteRepairData(
                R.string.rr_repair_setting_location_switch,
                "location_mode",
                23));

        mRepairMaps.put("REPAIR_SETTING_GPS_MODE", new RemoteRepairData(
                R.string.rr_repair_setting_gps_mode,
                EMPTY_STRING,
                66));

        RemoteRepairData locationAccessData = new RemoteRepairData(
                R.string.rr_repair_setting_access_my_location,
                "location_mode",
                23);
        // The sub text under show state 1 depends on Utils.isChinaVersion, choosing between two
        // different string resources.
        if (Utils.isChinaVersion()) {
            locationAccessData.setSubTextMaps(1, R.string.rr_repair_setting_access_my_location_subtext);
        } else {
            locationAccessData.setSubTextMaps(1, R.string.rr_repair_setting_access_my_location_subtext_oversea);
        }
        mRepairMaps.put("REPAIR_SETTINGS_ACESS_MY_LOCATION",
                locationAccessData);
    }

    /**
     * Adds SIM and call items. Most have an empty second string; the fingerprint entry uses a
     * setting key, and the two dual-SIM entries use an activity class name chosen below.
     */
    private void repairMapPutSimValue() {
        mRepairMaps.put("REPAIR_SETTING_ENABLE_4G_SWITCH",
                new RemoteRepairData(R.string.rr_repair_enable_4G,
                        EMPTY_STRING,
                        46));

        mRepairMaps.put("REPAIR_SETTINGS_ACTIVE_SIMCARD",
                new RemoteRepairData(R.string.rr_repair_active_sim_cade,
                        EMPTY_STRING,
                        45));

        mRepairMaps.put("REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH",
                new RemoteRepairData(R.string.rr_repair_data_always_on,
                        EMPTY_STRING, 31));

        mRepairMaps.put("REPAIR_SETTING_DUAL_SIM_4G_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_dual_sim_4g,
                        EMPTY_STRING,
                        62));

        mRepairMaps.put("REPAIR_SETTING_RESET_TO_DEFAULT_APN",
                new RemoteRepairData(R.string.rr_repair_setting_reset_to_default_apn,
                        EMPTY_STRING,
                        63));

        mRepairMaps.put("REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_power_button_ends_call,
                        EMPTY_STRING,
                        64));
        mRepairMaps.put("REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH",
                new RemoteRepairData(R.string.rr_repair_setting_volte_hd_calls,
                        EMPTY_STRING,
                        65));

        mRepairMaps.put("REPAIR_SETTING_FINGER_PRINT_ANSWER_CALL_SWITCH",
                new RemoteRepairData(R.string.rr_repair_app_fp_answer_call,
                        "fp_answer_call",
                        1));
        // Fetches the application context again rather than reading mContext; both come from
        // BaseApplication.getAppContext.
        Context context = BaseApplication.getAppContext();
        String dsdsCardManagerPack = "com.huawei.dsdscardmanager.HWCardManagerActivity";
        // Falls back to the second activity class name when MutualSettingUtil.checkApplication
        // rejects the first. Both dual-SIM entries then share whichever name was chosen, along
        // with type 57.
        if (!MutualSettingUtil.checkApplication(context, dsdsCardManagerPack)) {
            dsdsCardManagerPack = "com.huawei.android.dsdscardmanager.HWCardManagerActivity";
        }
        mRepairMaps.put("REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS",
                new RemoteRepairData(R.string.rr_repair_dual_sim_settings,
                        dsdsCardManagerPack,
                        57));

        mRepairMaps.put("REPAIR_SETTING_DUAL_SIM_SETTINGS",
                new RemoteRepairData(R.string.rr_repair_dual_sim_data_settings,
                        dsdsCardManagerPack,
                        57));
    }
}
