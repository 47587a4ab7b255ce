/*
 * Loads, once per process, sets of integer call cause codes from the CommunicationCallCause.xml
 * app asset and answers whether a given code is a network or an imperceptible call cause. The
 * constructor first reads the device chip type, then opens the asset and pull-parses it. Each
 * CallCauseSet element sets the current chip and cause type, and each Item after it adds its
 * comma-separated value list to the set for that type, but only when that chip matches the device
 * chip, ignoring case. After construction the lookups only read the three sets.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ChrCauseSet
 */
public class ChrCauseSet {
    private static final String TAG = "ChrCauseSet";

    private static final String CALL_CAUSE_ASSETS_FILE = "CommunicationCallCause.xml";

    private static final String XML_ITEM_TAG = "Item";

    private static final String XML_CALL_CAUSE_SET_TAG = "CallCauseSet";

    private static final String XML_ITEM_VALUE_TAG = "value";

    private static final String XML_CAUSE_TYPE_TAG = "type";

    private static final String XML_CHIP_TAG = "chip";

    private static final String CS_NET_CAUSE_STR = "csCallNetCause";

    private static final String IMS_NET_CAUSE_STR = "imsCallNetCause";

    private static final String IMPERCEPTIBLE_CAUSE_STR = "imperceptibleCallCause";

    /**
     * Cause codes from Items whose enclosing type is csCallNetCause; isNetCallIssue checks this
     * set together with mImsCallNetCause.
     */
    private HashSet<Integer> mCsCallNetCause;

    private HashSet<Integer> mImsCallNetCause;

    private HashSet<Integer> mImperceptibleCallCause;

    private static final String HISI_CHIP = "HISI";

    private static final String MTK_CHIP = "MTK";

    private static final String DEFAULT_CHARSET = "utf-8";

    private static final int DEFAULT_MAP_SIZE = 16;

    /**
     * Device chip type; it must be set before parsing, since every Item is filtered against it.
     */
    private String mChip;

    /**
     * Chip and type attributes of the most recent CallCauseSet element. They stay in effect for
     * the Items that follow until the next CallCauseSet. They become null when that element lacks
     * the attribute, and then its Items add nothing.
     */
    private String mXmlChip;

    private String mXmlCauseType;

    private static ChrCauseSet sInstance;

    private ChrCauseSet() {
        mCsCallNetCause = new HashSet<>(DEFAULT_MAP_SIZE);
        mImsCallNetCause = new HashSet<>(DEFAULT_MAP_SIZE);
        mImperceptibleCallCause = new HashSet<>(DEFAULT_MAP_SIZE);

        mChip = "";
        mXmlChip = "";
        mXmlCauseType = "";

        // initParas has to run before loading so that mChip is known when Items are filtered.
        initParas();
        loadCallCuaseAssets();
    }

    /**
     * Look for ChrCauseSet instance
     *
     * @return instance
     */
    public static ChrCauseSet getInstance() {
        // Created lazily on the first call, so the asset is parsed only then and never reloaded.
        if (sInstance == null) {
            sInstance = new ChrCauseSet();
        }
        return sInstance;
    }

    private void initParas() {
        mChip = PlatformUtils.getChipType();
    }

    /**
     * is imperceptible call issue
     *
     * @param causeCode cause code
     * @return isImperceptibleCallIssue
     */
    public boolean isImperceptibleCallIssue(Integer causeCode) {
        return this.mImperceptibleCallCause.contains(causeCode);
    }

    /**
     * is net call issue
     *
     * @param causeCode cause code
     * @return isNetCallIssue
     */
    public boolean isNetCallIssue(Integer causeCode) {
        // A code counts as a network issue if it appears in either the CS or the IMS set.
        return this.mCsCallNetCause.contains(causeCode) || this.mImsCallNetCause.contains(causeCode);
    }

    private void loadCallCuaseAssets() {
        AssetManager asset;
        InputStream in = null;
        try {
            // Assets come from this app's own package resources. If opening fails the sets stay
            // empty, and if parsing fails midway they stay partly filled; lookups then return
            // false for the missing codes.
            asset = BaseApplication.getAppContext().getPackageManager()
                .getResourcesForApplication(BaseApplication.getAppContext().getPackageName()).getAssets();
            in = asset.open(ChrCauseSet.CALL_CAUSE_ASSETS_FILE);
            parseCallCause(in);
        } catch (IOException e) {
            Log.e(TAG, "load asset failed");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "name is not find");
        } finally {
            // The stream is closed here whether opening and parsing succeeded or not.
            FileUtils.closeFileStreamNotThrow(in);
        }
    }

    private void parseCallCause(InputStream is) {
        XmlPullParser parser = Xml.newPullParser();
        int eventType;
        try {
            parser.setInput(is, DEFAULT_CHARSET);
            eventType = parser.getEventType();
            // Only START_TAG events are handled and text and end tags are skipped, so document
            // order alone links each Item to the CallCauseSet before it.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    parseStartTag(parser);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "load xml error");
        }
    }

    private void parseStartTag(XmlPullParser parser) {
        String v;
        String tag = parser.getName();
        if (XML_CALL_CAUSE_SET_TAG.equalsIgnoreCase(tag)) {
            mXmlChip = parser.getAttributeValue(null, XML_CHIP_TAG);
            mXmlCauseType = parser.getAttributeValue(null, XML_CAUSE_TYPE_TAG);
        }
        if (XML_ITEM_TAG.equalsIgnoreCase(tag)) {
            v = parser.getAttributeValue(null, XML_ITEM_VALUE_TAG);
            // Items for another chip are read but dropped.
            if (mChip.equalsIgnoreCase(mXmlChip)) {
                setOriginValue(v);
            }
        }
    }

    private void setOriginValue(String str) {
        if (CS_NET_CAUSE_STR.equalsIgnoreCase(mXmlCauseType)) {
            // Example: with type csCallNetCause, a value of "16, 31" splits into "16" and " 31",
            // trim removes the space, and 16 and 31 are added; repeated codes collapse in the set.
            for (String val : str.split(",")) {
                mCsCallNetCause.add(Integer.valueOf(val.trim()));
            }
        }

        // The three type checks are separate ifs, but a given type string can match at most one of
        // them.
        if (IMS_NET_CAUSE_STR.equalsIgnoreCase(mXmlCauseType)) {
            for (String val : str.split(",")) {
                mImsCallNetCause.add(Integer.valueOf(val.trim()));
            }
        }

        if (IMPERCEPTIBLE_CAUSE_STR.equalsIgnoreCase(mXmlCauseType)) {
            for (String val : str.split(",")) {
                mImperceptibleCallCause.add(Integer.valueOf(val.trim()));
            }
        }
    }
}
