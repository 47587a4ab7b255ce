/*
 * Derives a field name, a state suffix and a numeric level from repair command strings, and builds
 * a map of repair entries from the RemoteRepair.xml asset. The three getField methods each match
 * the command's trailing suffix on their own and share no state. Loading runs loadConfig, then
 * parseXml, then parseXmlInner for each parser event. parseXmlInner keeps the entry being built in
 * mData and its id in mRepairId, and stores the pair in mRepairMaps when the entry's closing tag
 * arrives.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonbase.utils.ApplicationUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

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

public class ParseRepairTask {
    public static final int STATE_SWITCH_OFF = 0;
    public static final int STATE_SWITCH_ON = 1;

    private static final String EMPTY_STRING = "";
    private static final String STATE_NAME_ON = "ON";
    private static final String STATE_NAME_OFF = "OFF";
    private static final String STATE_NAME_LOW = "LOW";
    private static final String STATE_NAME_MID = "MID";
    private static final String STATE_NAME_HIG = "HIG";
    private static final String STATE_NAME_VALUE1 = "VALUE1";
    private static final String STATE_NAME_VALUE2 = "VALUE2";
    private static final String STATE_NAME_VALUE3 = "VALUE3";
    private static final String STATE_NAME_SINGLE = "SINGLE";

    /**
     * Characters getFieldName removes: the suffix plus the one character before it, so 3 for ON, 4
     * for OFF/LOW/MID/HIG and 7 for the six-letter suffixes.
     */
    private static final int SUB_LENGTH_THREE = 3;
    private static final int SUB_LENGTH_FOUR = 4;
    private static final int SUB_LENGTH_SEVEN = 7;

    private static final int STATE_PROGRESS_LOW = 0;
    private static final int STATE_PROGRESS_HIG = 2;
    private static final int STATE_PROGRESS_MID = 1;

    private static final int STATE_VALUE1 = 0;
    private static final int STATE_VALUE2 = 1;
    private static final int STATE_VALUE3 = 2;
    private static final int DEFAULT_MAP_SIZE = 128;

    private static final String CONFIG_FILE_NAME = "RemoteRepair.xml";
    private static final String REMOTE_REPAIR_DATA = "RemoteRepairData";
    private static final String MANUAL_REPAIR = "ManualRepair";
    
    private static final String REPAIR_ID = "RepairId";
    private static final String TYPE = "type";
    private static final String SET = "set";
    private static final String ID = "id";
    private static final String CLASS_NAME = "className";
    private static final String TITLE_RES_NAME = "titleResName";
    private static final String STATE_RES_NAME = "stateResName";
    private static final String TYPE_STRING = "string";
    private static final String DOT = ".";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstances sees a fully
     * constructed instance.
     */
    private static volatile ParseRepairTask sInstances = null;
    private static final String RR_DISPLAY_RATIO_INFO = "rr_display_ratio_info";
    private static final String RR_TOP_SCREEN_DISPLAY_INFO = "rr_top_screen_display_info";
    private static final String RR_SETTING_TEXT_SIZE = "rr_setting_text_size";
    private static final String RR_WIFI_TO_PDP = "rr_wifi_to_pdp";
    private static final String RR_KEEP_WLAN_ON_DURING_CHARGE = "rr_keep_wlan_on_during_charge";
    private static final String RR_DEFAULT_DATA_CONN = "rr_default_data_conn";
    private static final String RR_STATE_NOTIFICATION = "rr_state_notification";
    private static final String RR_STATE_BATTERY = "rr_state_battery";
    private static final String TAG = ParseRepairTask.class.getSimpleName();
    private Context mContext;
    /**
     * Filled only by the XML parse; a later entry with the same id replaces the earlier one.
     */
    private Map<String, RemoteRepairData> mRepairMaps = new HashMap<>(DEFAULT_MAP_SIZE);
    /**
     * Neither is reset between entries, so each carries over until the next RepairId or
     * RemoteRepairData tag replaces it.
     */
    private String mRepairId;
    private RemoteRepairData mData;

    public ParseRepairTask() {
        mContext = ApplicationUtils.getApplication();
    }

    /**
     * The inner check under the lock stops two racing threads from each creating an instance; the
     * constructor is still public, so other instances can be made directly.
     */
    public static ParseRepairTask getInstances() {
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
     * getFieldName by RepairCommand
     *
     * @param repairCommand repairCommand
     * @return FieldName
     */
    public String getFieldName(String repairCommand) {
        // Tests ON first, then the three-letter and six-letter suffixes. For example "abc_OFF"
        // (length 7) loses 4 characters and gives "abc", and "abc_VALUE2" (length 10) loses 7 and
        // also gives "abc". A command without a known suffix comes back whole. One shorter than
        // the removed length, such as "ON" alone, makes substring throw
        // StringIndexOutOfBoundsException.
        String cmd = repairCommand;
        String str;
        if (!NullUtil.isNull(cmd)) {
            if (cmd.endsWith(STATE_NAME_ON)) {
                str = cmd.substring(0, cmd.length() - SUB_LENGTH_THREE);
            } else if (cmd.endsWith(STATE_NAME_OFF) || cmd.endsWith(STATE_NAME_LOW)
                    || cmd.endsWith(STATE_NAME_MID) || cmd.endsWith(STATE_NAME_HIG)) {
                str = cmd.substring(0, cmd.length() - SUB_LENGTH_FOUR);
            } else if (cmd.endsWith(STATE_NAME_VALUE1) || cmd.endsWith(STATE_NAME_VALUE2)
                    || cmd.endsWith(STATE_NAME_VALUE3)) {
                str = cmd.substring(0, cmd.length() - SUB_LENGTH_SEVEN);
            } else if (cmd.endsWith(STATE_NAME_SINGLE)) {
                str = cmd.substring(0, cmd.length() - SUB_LENGTH_SEVEN);
            } else {
                str = cmd;
            }
        } else {
            // Rejected input yields the empty string, not an exception.
            Log.e(TAG, "getFieldName:The repair command are invalid");
            str = EMPTY_STRING;
        }
        return str;
    }

    /**
     * getFieldProp by RepairCommand
     *
     * @param repairCommand repairCommand
     * @return Prop
     */
    public String getFieldProp(String repairCommand) {
        // Returns the matched suffix itself, so "abc_MID" gives "MID". SINGLE is not checked here,
        // so a command ending in it, like any unknown one, gives the empty string and an error
        // log, although getFieldName strips it.
        String str;
        if (!NullUtil.isNull(repairCommand)) {
            if (repairCommand.endsWith(STATE_NAME_ON)) {
                str = STATE_NAME_ON;
            } else if (repairCommand.endsWith(STATE_NAME_OFF)) {
                str = STATE_NAME_OFF;
            } else if (repairCommand.endsWith(STATE_NAME_LOW)) {
                str = STATE_NAME_LOW;
            } else if (repairCommand.endsWith(STATE_NAME_MID)) {
                str = STATE_NAME_MID;
            } else if (repairCommand.endsWith(STATE_NAME_HIG)) {
                str = STATE_NAME_HIG;
            } else if (repairCommand.endsWith(STATE_NAME_VALUE1)) {
                str = STATE_NAME_VALUE1;
            } else if (repairCommand.endsWith(STATE_NAME_VALUE2)) {
                str = STATE_NAME_VALUE2;
            } else if (repairCommand.endsWith(STATE_NAME_VALUE3)) {
                str = STATE_NAME_VALUE3;
            } else {
                str = EMPTY_STRING;
                Log.e(TAG, "prop error ");
            }
        } else {
            Log.e(TAG, "getFieldProp:The repair command are invalid");
            str = EMPTY_STRING;
        }
        return str;
    }

    /**
     * getFieldState by RepairCommand
     *
     * @param repairCommand repairCommand
     * @return State
     */
    public int getFieldState(String repairCommand) {
        // ON and MID give 1, HIG gives 2, VALUE1/VALUE2/VALUE3 give 0/1/2, and OFF and LOW keep
        // the initial 0. Unknown suffixes and rejected input also return 0, so 0 alone does not
        // show that the command was recognised.
        int state = 0;
        if (!NullUtil.isNull(repairCommand)) {
            if (repairCommand.endsWith(STATE_NAME_ON)) {
                state = STATE_PROGRESS_MID;
            } else if (!repairCommand.endsWith(STATE_NAME_OFF) && !repairCommand.endsWith(STATE_NAME_LOW)) {
                if (repairCommand.endsWith(STATE_NAME_MID)) {
                    state = STATE_PROGRESS_MID;
                } else if (repairCommand.endsWith(STATE_NAME_HIG)) {
                    state = STATE_PROGRESS_HIG;
                } else if (repairCommand.endsWith(STATE_NAME_VALUE1)) {
                    state = STATE_PROGRESS_LOW;
                } else if (repairCommand.endsWith(STATE_NAME_VALUE2)) {
                    state = STATE_PROGRESS_MID;
                } else if (repairCommand.endsWith(STATE_NAME_VALUE3)) {
                    state = STATE_PROGRESS_HIG;
                } else {
                    Log.e(TAG, "state error ");
                }
            }
            Log.i(TAG, "state == " + state);
        } else {
            Log.e(TAG, "getFieldState:The repair command are invalid");
        }
        return state;
    }

    /**
     * Without a context or asset manager it returns without loading anything. The stream is closed
     * in finally whether parsing succeeds or not; a missing asset is only logged.
     */
    private void loadConfig() {
        if (null == mContext || null == mContext.getAssets()) {
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open(CONFIG_FILE_NAME);
            parseXml(inputStream);
        } catch (IOException exception) {
            Log.e(TAG, "open asset failed");
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException exception) {
                Log.e(TAG, "loadConfig, IOException");
            }
        }
    }

    /**
     * The event that is current before the first next() is handed over too. A malformed document
     * or read error ends the walk, and the entries stored before the failure are kept.
     */
    private void parseXml(InputStream inputStream) {
        XmlPullParser xpp = Xml.newPullParser();
        try {
            xpp.setInput(inputStream, StandardCharsets.UTF_8.toString());
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                parseXmlInner(xpp, eventType);
                eventType = xpp.next();
            }
        } catch (XmlPullParserException | IOException exception) {
            Log.e(TAG, "load xml error");
        }
    }

    /**
     * The map insert on the closing RemoteRepairData tag uses the id read last, so an entry's
     * RepairId must come before that tag. An entry with none is stored under the previous entry's
     * id, or under null for the first, replacing that mapping.
     */
    private void parseXmlInner(XmlPullParser xpp, int eventType) {
        if (eventType == XmlPullParser.START_TAG) {
            if (REMOTE_REPAIR_DATA.equals(xpp.getName())) {
                mData = parseRemoteRepairData(xpp);
            } else if (MANUAL_REPAIR.equals(xpp.getName())) {
                // A ManualRepair before any RemoteRepairData is dropped. Otherwise it attaches to
                // the latest entry, even one already closed, and a failed build stores null over
                // any earlier manual repair.
                if (mData != null) {
                    Optional<ManualRepair> manualRepair = parseManualRepair(xpp);
                    mData.setManualRepair(manualRepair.orElse(null));
                }
            } else if (REPAIR_ID.equals(xpp.getName())) {
                mRepairId = parseRepairId(xpp);
            } else {
                Log.e(TAG, "tag: " + xpp.getName());
            }
        } else if (eventType == XmlPullParser.END_TAG) {
            if (REMOTE_REPAIR_DATA.equals(xpp.getName())) {
                mRepairMaps.put(mRepairId, mData);
            }
        } else {
            Log.e(TAG, "type: " + eventType);
        }
    }

    /**
     * The type attribute becomes the int later returned by getType. A missing or non-numeric type
     * throws NumberFormatException. An unknown title resource resolves to id 0, for which
     * getString throws Resources.NotFoundException; parseXml catches neither exception.
     */
    private RemoteRepairData parseRemoteRepairData(XmlPullParser xpp) {
        RemoteRepairData repairData;
        String uri = xpp.getNamespace();
        String titleResName = xpp.getAttributeValue(uri, TITLE_RES_NAME);
        int resId = getStringId(titleResName);
        String title = ApplicationUtils.getApplication().getString(resId);
        String type = xpp.getAttributeValue(uri, TYPE);
        String stateResName = xpp.getAttributeValue(uri, STATE_RES_NAME);
        repairData = new RemoteRepairData(title, Integer.parseInt(type));
        // An absent attribute leaves the state text null, an empty one sets it to the empty string
        // without a lookup, and anything else is resolved as a string resource.
        if (stateResName != null) {
            if (EMPTY_STRING.equals(stateResName)) {
                repairData.setStateText(EMPTY_STRING);
            } else {
                int idState = getStringId(stateResName);
                repairData.setStateText(mContext.getString(idState));
            }
        }
        return repairData;
    }

    /**
     * Resources.getIdentifier returns 0 when no string of that name exists in the app's package.
     */
    private int getStringId(String titleResName) {
        return mContext.getResources()
                .getIdentifier(titleResName, TYPE_STRING, mContext.getPackageName());
    }

    /**
     * Loads the class named by className from ManualRepair's own package and creates it with its
     * no-argument constructor. It then calls a public one-String setter for each further
     * attribute: for className="Foo" mode="x" it calls setmode("x"), "set" plus the name exactly
     * as written. Any reflection failure, a throwing setter, or a class that is not a ManualRepair
     * gives an empty Optional.
     */
    private Optional<ManualRepair> parseManualRepair(XmlPullParser xpp) {
        ManualRepair manualRepair;
        String uri = xpp.getNamespace();
        String className = xpp.getAttributeValue(uri, CLASS_NAME);
        Package repairPackage = ManualRepair.class.getPackage();
        if (repairPackage == null) {
            return Optional.empty();
        }
        String repairTaskPackage = repairPackage.getName();
        String fullClassName = repairTaskPackage + DOT + className;
        try {
            Class clazz = Class.forName(fullClassName);
            Object instance = clazz.newInstance();
            int count = xpp.getAttributeCount();
            // Starts at 1 because index 0 is taken as className. If className is not first, the
            // first real attribute is skipped, and a setter named setclassName is looked up, which
            // throws NoSuchMethodException unless the class has one.
            for (int j = 1; j < count; j++) {
                String attributeName = SET + xpp.getAttributeName(j);
                Method method = clazz.getMethod(attributeName, String.class);
                String attributeValue = xpp.getAttributeValue(j);
                method.invoke(instance, attributeValue);
            }
            if (instance instanceof ManualRepair) {
                manualRepair = (ManualRepair) instance;
                manualRepair.setContext(mContext);
                return Optional.of(manualRepair);
            }
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException
                | IllegalAccessException | ClassNotFoundException classNotFoundException) {
            Log.e(TAG, "parseManualRepair error");
        }
        return Optional.empty();
    }

    /**
     * Null when the id attribute is absent, and that null then becomes a map key.
     */
    private String parseRepairId(XmlPullParser xpp) {
        String uri = xpp.getNamespace();
        return xpp.getAttributeValue(uri, ID);
    }
}
