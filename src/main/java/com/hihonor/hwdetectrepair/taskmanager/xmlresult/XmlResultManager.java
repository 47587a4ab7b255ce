/*
 * Builds a detection or repair result XML document and writes it to a file, keeping the run's
 * settings in one shared instance obtained from on(). Callers set the mode with detect(type) or
 * repair(), and optionally the root status, SNs and lock config version. They then call file(path)
 * to open a fresh output file, and finally one of the write methods. Each write fills a result
 * node's header from these settings and device queries, calls adapt() to build the node tree,
 * serializes it as a standalone document and closes the stream. Settings stay on the singleton
 * between runs, so earlier values carry over unless set again.
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult;

import android.content.Context;
import android.os.Build;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.RepairResult;
import com.hihonor.faulttreeengine.FaultTreeEngine;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.utils.CommonUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.DeviceInfo;
import com.hihonor.hwdetectrepair.commonbase.utils.DevicesInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.taskmanager.xmlresult.node.DetectionResultNode;
import com.hihonor.hwdetectrepair.taskmanager.xmlresult.node.RepairResultNode;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * This is the manager of writing repair or detection result to xml
 *
 */
public class XmlResultManager {
    private static final String TAG = "XmlResultManager";

    /**
     * Volatile so the double-checked locking in on() never hands out a partly constructed
     * instance.
     */
    private static volatile XmlResultManager sInstance;

    /**
     * Stored by repair(); it matches no case in getDetectTypeString, so the header's detect type
     * becomes the empty string.
     */
    private static final int TYPE_ERROR = -1;

    /**
     * Starts at 0, so if neither detect() nor repair() is called the header reads
     * SELF_DETECTION_TYPE. The value 2 also selects the device serial and the field-detect SNs.
     */
    private int mDetectType;

    private boolean mIsRoot;

    /**
     * Null until file() is called; both write methods dereference it, so file() must come before
     * any write.
     */
    private XmlWriter mXmlWriter;

    /**
     * Defaults to empty and is written into the detection header only when isFieldDetect() holds;
     * mBatterySn follows the same rule.
     */
    private String mTpLcdSn = "";

    private String mBatterySn = "";

    /**
     * Null unless lockConfigVersion() is called; a null value leaves the lockDetectConfig element
     * out even during lock detection.
     */
    private String mLockConfigVersion;

    private XmlResultManager() {
    }

    /**
     * get the singlton instance
     *
     * @return instance
     */
    public static XmlResultManager on() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (XmlResultManager.class) {
                if (sInstance == null) {
                    sInstance = new XmlResultManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * set the root status
     *
     * @param isRoot the root status
     */
    public void root(boolean isRoot) {
        mIsRoot = isRoot;
    }

    /**
     * set the TP/LCD SN
     *
     * @param tpLcdSn tp/lcd sn
     * @return instance
     */
    public XmlResultManager setTpLcdSn(String tpLcdSn) {
        mTpLcdSn = tpLcdSn;
        return this;
    }

    /**
     * set the battery SN
     *
     * @param batterySn battery sn
     * @return instance
     */
    public XmlResultManager setBatterySn(String batterySn) {
        mBatterySn = batterySn;
        return this;
    }

    /**
     * set the LockConfig version
     *
     * @param lockConfigVersion version of config
     */
    public void lockConfigVersion(String lockConfigVersion) {
        mLockConfigVersion = lockConfigVersion;
    }

    /**
     * config the manager to detect mode
     *
     * @param detectType the type of detect
     * @return the instance
     */
    public XmlResultManager detect(int detectType) {
        mDetectType = detectType;
        return this;
    }

    /**
     * reset the manager to repair mode
     *
     * @return the instance
     */
    public XmlResultManager repair() {
        mDetectType = TYPE_ERROR;
        return this;
    }

    /**
     * specify xml file that the writing result is output to
     *
     * @param path the path of xml file
     * @return instance
     */
    public XmlResultManager file(String path) {
        // Closes the previous file's stream so that switching to a new path does not leave the old
        // stream open.
        if (mXmlWriter != null) {
            mXmlWriter.close();
        }
        // XmlWriter deletes any existing file at path, creates it anew and binds a UTF-8
        // serializer; if any of these steps fails, its serializer stays null.
        mXmlWriter = new XmlWriter(path);
        if (mXmlWriter.checkSerializerEmpty()) {
            throw new IllegalArgumentException("the file of path:" + path + " does not exist.");
        }
        return this;
    }

    /**
     * write detection result to xml
     *
     * @param detectionResultList result list
     */
    public void writeDetectionResult(List<DetectionResult> detectionResultList) {
        // The header is filled before adapt() because adapt() copies the header fields into child
        // elements; reversing the order would emit unset values.
        DetectionResultNode node = new DetectionResultNode(detectionResultList);
        fillHeader(node);
        node.adapt();
        try {
            XmlSerializer xmlSerializer = mXmlWriter.getXmlSerializer();
            // Passes no encoding argument and marks the document standalone.
            xmlSerializer.startDocument(null, true);
            node.serial(xmlSerializer);
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            // The stream is closed after each write, so file() must be called again before the
            // next write. On IOException only a log line is written and this close is not reached.
            mXmlWriter.close();
            Log.i(TAG, "write ok");
        } catch (IOException e) {
            Log.e(TAG, "serial, IOExcetion");
        }
    }

    /**
     * write repair result to xml
     *
     * @param repairResultList result list
     */
    public void writeRepairResult(List<RepairResult> repairResultList) {
        Log.i(TAG, "writeRepairResult");
        for (RepairResult it : repairResultList) {
            Log.i(TAG, "repair:" + it);
        }
        RepairResultNode node = new RepairResultNode(repairResultList);
        fillHeader(node);
        node.adapt();
        try {
            XmlSerializer xmlSerializer = mXmlWriter.getXmlSerializer();
            xmlSerializer.startDocument(null, true);
            node.serial(xmlSerializer);
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            mXmlWriter.close();
            Log.i(TAG, "write ok");
        } catch (IOException e) {
            Log.e(TAG, "serial, IOExcetion");
        }
    }

    /**
     * Fills a subset of the detection header, with no root status, app version, fault tree version
     * or field SNs. After repair(), the detect type is the empty string.
     */
    private void fillHeader(RepairResultNode node) {
        node.setPlatform(PlatformUtils.getChipType());
        node.setBoardName(Utils.getProductNameToLower());
        node.setSnInfo(getSnInfo());
        node.setDetectType(getDetectTypeString(mDetectType));
        node.setProductName(android.os.Build.PRODUCT);
        node.setBuildNumber(DeviceInfo.getSystemVersionEx());
        node.setUiVersion(DeviceInfo.getSystemUiVersion());
        // The duration preference is read as a long and stored as its decimal text, so 1500
        // becomes "1500".
        node.setTestDurationTime(String.valueOf(
                com.hihonor.hwdetectrepair.commonlibrary.Utils.getPreferenceLongValue(BaseApplication.getAppContext(),
                        "current_preferences", "ddt_test_duration")));
    }

    private void fillHeader(DetectionResultNode node) {
        // Computed once up front so the node knows whether to emit the three SN elements; the same
        // check then decides whether their values are supplied.
        node.setIsFieldDetect(isFieldDetect());
        node.setPlatform(PlatformUtils.getChipType());
        node.setBoardName(Utils.getProductNameToLower());
        node.setSnInfo(getSnInfo());
        if (isFieldDetect()) {
            node.setTcpLcdSn(mTpLcdSn);
            node.setBatterySn(mBatterySn);
            // Only in field detection is the board SN queried and attached, alongside the
            // caller-supplied TP/LCD and battery SNs.
            node.setBoardSn(DevicesInfoUtils.getIsbnOrSn(0));
        }
        node.setDetectType(getDetectTypeString(mDetectType));
        node.setProductName(android.os.Build.PRODUCT);
        node.setBuildNumber(DeviceInfo.getSystemVersionEx());
        node.setIsRootStatus(mIsRoot);
        node.setUiVersion(DeviceInfo.getSystemUiVersion());
        Context appContext = BaseApplication.getAppContext();
        node.setAppVersion(
                PlatformUtils.getAppVersionName(appContext));
        node.setTestDurationTime(String.valueOf(
                com.hihonor.hwdetectrepair.commonlibrary.Utils.getPreferenceLongValue(appContext,
                        "current_preferences", "ddt_test_duration")));
        node.setFaultTreeVersion(FaultTreeEngine.getFaultTreeVersion());
        node.setIsRepairMode(CommonUtils.isRepairMode());
        // The version is attached only while lock detection is active, and then only if it was
        // set, since DetectionResultNode skips a null value.
        if (LockDetection.getIsLockDetection()) {
            node.setLockConfigVersion(mLockConfigVersion);
        }
    }

    /**
     * For example, detect(2) on a non-global build gives true, while detect(1), repair() or a
     * global build gives false.
     */
    private boolean isFieldDetect() {
        return !CountryUtils.isGlobal() && mDetectType == 2;
    }

    /**
     * Returns the empty string when CountryUtils.isGlobal(context, mDetectType) holds or there is
     * no app context. Otherwise type 2 uses Build.getSerial() and every other type uses the SHA
     * serial number.
     */
    private String getSnInfo() {
        String snInfo = "";
        Context context = BaseApplication.getAppContext();
        if (CountryUtils.isGlobal(context, mDetectType)) {
            return snInfo;
        }
        if (context == null) {
            return snInfo;
        }
        if (mDetectType == 2) {
            snInfo = android.os.Build.getSerial();
        } else {
            snInfo = com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo.getShaSerialNumber();
        }
        return snInfo;
    }

    /**
     * Maps 0 to SELF, 1 to REMOTE, 2 to SIDE and 3 to SMART_NOTIFY; any other value, including
     * TYPE_ERROR, yields the empty string.
     */
    private String getDetectTypeString(int type) {
        String detectTypeString;
        switch (type) {
            case 0:
                detectTypeString = "SELF_DETECTION_TYPE";
                break;
            case 1:
                detectTypeString = "REMOTE_DETECTION_TYPE";
                break;
            case 2:
                detectTypeString = "SIDE_DETECTION_TYPE";
                break;
            case 3:
                detectTypeString = "SMART_NOTIFY_DETECTION_TYPE";
                break;
            default:
                detectTypeString = "";
        }
        return detectTypeString;
    }
}
