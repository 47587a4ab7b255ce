/*
 * Loads the list of automatic detection items from an XML asset on a background thread and
 * delivers them to a listener. startLoadConfigurations starts a thread that parses the asset only
 * while the record map is still empty. Parsing builds DetectionRecord objects: the start tag of
 * each record creates it, and its end tag adds it to the list. filterRecords then drops names the
 * device cannot run, keeps records whose handler is null or resolves to a class, and stores them
 * by name. Finally genericRecords copies the map's values for the listener callback.
 */
package com.hihonor.hwdetectrepair.records;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.hihonor.detectrepair.detectionengine.utils.ChargingUtil;
import com.hihonor.detectrepair.detectionengine.utils.DtUtils;
import com.hihonor.detectrepair.detectionengine.utils.FingerprintUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * records.stream() in filterRecords needs API level 24, which this annotation declares.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class DetectionLoader {
    private static final int LIST_SIZE = 10;
    private static final int ZERO = 0;

    private static final String TAG = "DetectionLoader";
    private static final String TASK_PACKAGE_PREFIX =
        "com.hihonor.detectrepair.detectionengine.task.";

    private Context mAppContext;
    private Context mContext;

    /**
     * Keyed by record name in insertion order, so the listener receives items in XML order. A
     * later record with the same name replaces the value but keeps the first one's position.
     */
    private Map<String, DetectionRecord> mDetectionRecords = new LinkedHashMap<>(LIST_SIZE);
    private DetectionLoaderListener mListener;

    /**
     * Chooses between the new and the default asset file in DetectionAssetsLoader.loadAssets().
     */
    private boolean isNew;

    /**
     * Instantiates a new Detection loader.
     *
     * @param listener the listener
     * @param context the context
     */
    public DetectionLoader(DetectionLoaderListener listener, Context context, boolean isNew) {
        // The application context reads the assets and checks for a vibrator. The passed context
        // goes to each DetectionRecord and to the fingerprint and charging checks.
        mAppContext = BaseApplication.getAppContext();
        mListener = listener;
        mContext = context;
        this.isNew = isNew;
    }

    /**
     * Start load configurations.
     */
    public void startLoadConfigurations() {
        // Each call starts a new thread. The listener is therefore invoked on that worker thread,
        // not on the caller's.
        Thread thread = new Thread(new DetectionLoaderRunnable());
        thread.start();
    }

    private void startLoadConfigurationInner() {
        startLoadConfigurationInnerLocked();
        // The listener is notified even when loading failed; it then gets an empty list or the
        // records loaded earlier.
        if (mListener != null) {
            mListener.onLoadConfigurationComplete(genericRecords());
        }
    }

    private void startLoadConfigurationInnerLocked() {
        // Locking on this prevents two threads from parsing at once. The empty check lets later
        // calls reuse the loaded map, while a load that kept nothing leaves the map empty so the
        // next call parses again.
        synchronized (this) {
            if (mDetectionRecords.isEmpty()) {
                DetectionAssetsLoader loader = new DetectionAssetsLoader();
                List<DetectionRecord> records = loader.loadAssets();
                if (records != null && records.size() > ZERO) {
                    filterRecords(records);
                } else {
                    Log.i(TAG, "LoadConfiguration fail");
                }
            }
        }
    }

    private void filterRecords(List<DetectionRecord> records) {
        // First pass: removes records whose name is unsupported through the iterator, which avoids
        // a ConcurrentModificationException while walking the list.
        Iterator<DetectionRecord> iter = records.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            DetectionRecord record = null;
            if (obj instanceof DetectionRecord) {
                record = (DetectionRecord) obj;
            }
            if (record != null && isDetectionUnsupport(record.getName())) {
                iter.remove();
            }
        }
        // Second pass: a null handler is accepted without a lookup. Any other handler must load as
        // a class under TASK_PACKAGE_PREFIX.
        records.stream()
            .filter(record -> record.getHandler() == null || isMatchHandler(record.getHandler()))
            .forEach(record -> {
                mDetectionRecords.put(record.getName(), record);
                Log.i(TAG, "record " + record.getName() + " loaded");
            });
    }

    /**
     * Filter unsupported detection
     *
     * @param detection detection name
     * @return result true if unsupported else false
     */
    private boolean isDetectionUnsupport(String detection) {
        // Null or empty names count as unsupported, so no record enters the map with an empty key.
        if (TextUtils.isEmpty(detection)) {
            return true;
        }
        // Foldable devices skip the items listed as manual detection exceptions.
        if (FoldScreenUtils.isFoldable() && FoldScreenUtils.MANUAL_DETECT_TAHITI_EXCEPTIONS
            .contains(detection)) {
            return true;
        }
        // telephone_receiver is dropped when AudioUtils reports no receiver.
        if (!AudioUtils.isReceiverExists() && "telephone_receiver".equals(detection)) {
            return true;
        }
        if (!FingerprintUtil.isFingerprintSupported(mContext)
            && "finger_print".equals(detection)) {
            return true;
        }
        if ("charging_mmi".equals(detection) &&
            !ChargingUtil.isSupportChargingMmiDetect(mContext)) {
            return true;
        }
        // For vibrator the device check decides directly. Every name not matched above falls
        // through as supported.
        if ("vibrator".equals(detection)) {
            return !DtUtils.isDeviceSupportVibrator(mAppContext);
        }
        return false;
    }

    private List<DetectionRecord> genericRecords() {
        // Returns a new list, so changes by the listener do not alter mDetectionRecords.
        List<DetectionRecord> records = new ArrayList<>(mDetectionRecords.size());
        records.addAll(mDetectionRecords.values());
        return records;
    }

    private boolean isMatchHandler(String handler) {
        // For example, handler "Foo" becomes com.hihonor.detectrepair.detectionengine.task.Foo.
        String className = TASK_PACKAGE_PREFIX + handler;
        try {
            // Class.forName also initializes the class, which runs its static initializers during
            // this check.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no class matches  " + handler + " : ");
            return false;
        }
        return true;
    }

    private class DetectionLoaderRunnable implements Runnable {
        @Override
        public void run() {
            startLoadConfigurationInner();
        }
    }

    private class DetectionAssetsLoader {
        private static final String DEFAULT_ASSETS_FILE = "auto_detect_items.xml";
        private static final String NEW_DEFAULT_ASSETS_FILE = "new_auto_detect_items.xml";
        private static final String DEFAULT_ASSETS_FILE_O = "auto_detect_items_o.xml";
        private static final String DEFAULT_CHARSET = "utf-8";
        private static final String DETECTION_RECORD_TAG = "DetectionRecord";
        private static final String NAME_TAG = "name";
        private static final String TITLE_TAG = "title";
        private static final String HANDLER_TAG = "handler";
        private static final String ACTION_TAG = "action";
        private static final String ITEM_TAG = "Item";
        /**
         * Holds the record between its start and end tags and is not reset afterwards. An Item
         * appearing after one record closes but before the next opens is applied to the previous
         * record.
         */
        private DetectionRecord mCurrent = null;
        private static final String NAME_STORAGE = "storage";

        /**
         * Load assets.
         *
         * @return the list
         */
        List<DetectionRecord> loadAssets() {
            // isNew comes from the enclosing DetectionLoader's constructor.
            if (isNew) {
                return loadAssets(NEW_DEFAULT_ASSETS_FILE);
            } else {
                return loadAssets(DEFAULT_ASSETS_FILE);
            }

        }

        /**
         * Load assets.
         *
         * @return the list
         */
        List<DetectionRecord> loadAssets(String assetsFileName) {
            List<DetectionRecord> records = new ArrayList<>(LIST_SIZE);
            InputStream read = null;
            try {
                // Opens the asset through the PackageManager resources of this app's own package.
                // NameNotFoundException is thrown if that package lookup fails.
                read = mAppContext.getPackageManager()
                    .getResourcesForApplication(mAppContext.getPackageName()).getAssets()
                    .open(assetsFileName);
                // If opening fails, records stays the empty list created above, so callers get an
                // empty list rather than null.
                records = parseXml(read);
            } catch (IOException ex) {
                Log.e(TAG, "load asset failed for");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "name is not find");
            } finally {
                // Runs on every path, including when read is still null because the open failed.
                FileUtils.closeFileStreamNotThrow(read);
            }
            return records;
        }

        private List<DetectionRecord> parseXml(InputStream in) {
            List<DetectionRecord> records = new ArrayList<>(LIST_SIZE);
            XmlPullParser parser = Xml.newPullParser();
            try {
                // using InputStream and charset info to initialize the parser.
                parser.setInput(in, DEFAULT_CHARSET);
                int eventType = parser.getEventType();
                // Only start and end tags are handled; text, comments and other events are
                // skipped. An exception mid-document ends the loop, and the records completed so
                // far are returned.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            parseStartTag(parser);
                            break;
                        case XmlPullParser.END_TAG:
                            handleEndTag(parser, records);
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException ex) {
                Log.e(TAG, "load xml error");
            }
            return records;
        }

        private void parseStartTag(XmlPullParser parser) {
            String tagName = parser.getName();
            if (DETECTION_RECORD_TAG.equals(tagName)) {
                String namespace = parser.getNamespace();
                // Attributes are looked up in the tag's own namespace. An absent attribute yields
                // null in the new record.
                String name = parser.getAttributeValue(namespace, NAME_TAG);
                String title = parser.getAttributeValue(namespace, TITLE_TAG);
                String handler = parser.getAttributeValue(namespace, HANDLER_TAG);
                String action = parser.getAttributeValue(namespace, ACTION_TAG);
                mCurrent = new DetectionRecord(name, title, handler, action, mContext);
            } else if (ITEM_TAG.equals(tagName)) {
                // An Item uses its first attribute whatever its name. Items with no attributes, or
                // that come before any DetectionRecord, are ignored.
                if (parser.getAttributeCount() > 0) {
                    String attrValue = parser.getAttributeValue(0);
                    if (mCurrent != null) {
                        mCurrent.setOriginValue(attrValue);
                    }
                }
            } else {
                Log.i(TAG, "tagName : " + tagName);
            }
        }

        private void handleEndTag(XmlPullParser parser, List<DetectionRecord> records) {
            String tagName = parser.getName();
            if (DETECTION_RECORD_TAG.equals(tagName)) {
                if (mCurrent != null) {
                    Log.i(TAG, "add a Record into list : " + mCurrent.toString());
                    String name = mCurrent.getName();
                    // storage is excluded only while ro.config.detect_sd_disable reads true. It
                    // defaults to true, so storage appears only when the property is explicitly
                    // false.
                    if (!isSdDisable() || !NAME_STORAGE.equals(name)) {
                        records.add(mCurrent);
                    }
                }
            }
        }

        private boolean isSdDisable() {
            // A missing property counts as true, meaning SD detection is treated as disabled.
            return CommonUtils.getSystemPropertyBoolean("ro.config.detect_sd_disable", true);
        }

        private boolean isSdDisableInVersionO() {
            return CommonUtils.getSystemPropertyBoolean("ro.config.detect_sd_disable", false);
        }
    }
}
