/*
 * Writes repair results to XML and sends them to a server, either directly or through cached files
 * that a scheduled job uploads later. Callers fill a shared map of results per test item and set
 * the transaction id, detect type and start/close times on the singleton. After that, initService
 * binds to a connection service and, once connected, commitResult posts the repair file, or
 * saveResultCache writes the map as one or more size-limited XML chunks. Each chunk's content is
 * wrapped as a Base64 JSON record in an upload_cache directory that keeps at most ten files. Tag
 * and attribute text is also appended to mXmlStrBuf, whose length decides where a chunk ends;
 * mStartKey and mIsWriteFile carry the resume point between chunks.
 */
package com.hihonor.remoterepair.upload;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService.ServerConnector;
import com.hihonor.hwdetectrepair.commonlibrary.connection.OfflineUploadService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.RemoteParams;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TestParameters;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Repair result saving class, including saving to file and uploading to server.
 *
 */
public class RepairResultSaver {
    private static final String EMPTY_STRING = "";

    private static final int DEFAULT_MAP_SIZE = 64;

    private static final String STRING_START = "start";

    private static final String STRING_INFO_ITEM = "infoItem";

    private static final String STRING_UTF_8 = "UTF-8";

    private static final String STRING_PLATFORM = "platform";

    private static final String TAG = "RepairResultSaver";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile RepairResultSaver sRepairResultSaver;

    /**
     * Non-null only while a bind is active or pending; closeServer uses it to decide whether there
     * is anything to unbind.
     */
    private RepairServiceConnection mConnectionService;

    /**
     * Binder set in onServiceConnected and cleared on disconnect; commitResult calls it right
     * after it is set.
     */
    private ServerConnector mConnector;

    /**
     * Results keyed by test item name; a second addItem with the same name replaces the earlier
     * result. It is a HashMap, so every loop over it follows hash order, and chunking depends on
     * that order staying the same between loops.
     */
    private Map<String, RepairResult> mResultSavers;

    private Context mAppContext;

    /**
     * Running text of every tag name, attribute name and value written; it ignores XML markup, so
     * its length only approximates the file size. saveResultInner compares it to 5 KB to cut
     * chunks.
     */
    private StringBuffer mXmlStrBuf;

    private JobScheduler mJobScheduler;

    /**
     * Sent with the commit request; stays empty until setTransactionId is called.
     */
    private String mTransactionId = EMPTY_STRING;
    private String mRepairCloseData;
    private String mRepairStartData;
    /**
     * Decides whether serial number and country code are written; values 0 and 3 add the country
     * code.
     */
    private int mDetectType = 0;
    /**
     * Shared by createXml, saveResultInner and saveResultCacheFile; each path opens it and closes
     * it before the next one replaces it.
     */
    private FileOutputStream mFileOutputStream = null;
    /**
     * True while saveResultInner is writing entries, from the start key to the end of the map; a
     * break at the size limit sets it back to false.
     */
    private boolean mIsWriteFile;
    /**
     * Key where the next chunk begins; the literal "start" marks that no chunk has been written
     * yet in this saveResultCache call.
     */
    private String mStartKey;

    private RepairResultSaver() {
        mResultSavers = new HashMap<>(DEFAULT_MAP_SIZE);
        mAppContext = BaseApplication.getAppContext();
        mXmlStrBuf = new StringBuffer(1000);
        mJobScheduler = null;
        mIsWriteFile = false;
        mStartKey = STRING_START;
    }

    /**
     * Get RepairResultSaver instance.
     *
     */
    public static RepairResultSaver getInstance() {
        // The outer check avoids locking once the instance exists, and the inner check stops two
        // threads that passed it together from each building one.
        if (sRepairResultSaver == null) {
            synchronized (RepairResultSaver.class) {
                if (sRepairResultSaver == null) {
                    sRepairResultSaver = new RepairResultSaver();
                }
            }
        }
        return sRepairResultSaver;
    }

    /**
     * Runs only from onServiceConnected, so mConnector is set if the binder had the expected type.
     * With a network, upload and cleanup are left to RepairServerCallback; without one, the server
     * is closed and the repair file is deleted at once, so nothing is retried from here.
     */
    private void commitResult() {
        if (Utils.isNetworkConnected(mAppContext)) {
            CommitDetectResultParams commitDetectResultParams = new CommitDetectResultParams(mTransactionId);
            commitDetectResultParams.setStartTime(mRepairStartData);
            commitDetectResultParams.setCloseTime(mRepairCloseData);
            commitDetectResultParams.setFileName("self_detection_repair_result.xml");
            commitDetectResultParams.setUploadFilePath(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
            // Operate "2" is the repair variant; getResultJson builds a record with the
            // RepairResults, RepairDate and RepCloseDate keys for it.
            commitDetectResultParams.setType("1");
            commitDetectResultParams.setDetectType(this.mDetectType);
            commitDetectResultParams.setOperate("2");
            mConnector.commitDetectResult(commitDetectResultParams, new RepairServerCallback());
        } else {
            closeServer();
            deleteFile(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
        }
    }

    /**
     * closeServer.
     */
    public void closeServer() {
        // Does nothing when no connection is held, so a second call is harmless; the result map is
        // cleared only on this path.
        if (mConnectionService != null) {
            try {
                // unbindService throws IllegalArgumentException if the connection is not
                // registered, for example after an earlier unbind; this is logged and cleanup goes
                // on.
                mAppContext.unbindService(mConnectionService);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
            mConnectionService = null;
            clearResultMap();
            Log.i(TAG, "onDestroyServer");
        }
    }

    private void deleteFile(String fileName) {
        File xmlFile = new File(fileName);
        Utils.deleteFiles(xmlFile);
    }

    /**
     * addItem.
     *
     * @param testItemName testItemName
     * @param repairResult repairResult
     */
    public void addItem(@NonNull String testItemName, @NonNull RepairResult repairResult) {
        // Overwrites any earlier result stored under the same item name.
        mResultSavers.put(testItemName, repairResult);
    }

    /**
     * clear result map.
     */
    public void clearResultMap() {
        mResultSavers.clear();
    }

    /**
     * initService.
     */
    public void initService() {
        // Reuses an existing connection object, so calling this twice binds the same connection
        // again instead of creating a second one; the result arrives later through
        // RepairServiceConnection.
        try {
            Intent serverIntent = new Intent(mAppContext, ConnectionService.class);
            if (mConnectionService == null) {
                mConnectionService = new RepairServiceConnection();
            }
            // BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected then
            // follows asynchronously.
            mAppContext.bindService(serverIntent, mConnectionService, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e1) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * set Detect Type.
     *
     * @param detectType detectType
     */
    public void setDetectType(int detectType) {
        mDetectType = detectType;
    }

    /**
     * set TransactionId.
     *
     * @param transactionId transactionId
     */
    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    /**
     * set Repair Data.
     *
     * @param repairStartData starData
     * @param repairCloseData closeData
     */
    public void setRepairData(String repairStartData, String repairCloseData) {
        mRepairStartData = repairStartData;
        mRepairCloseData = repairCloseData;
    }

    /**
     * Save test results to xml file.
     *
     * @param context      context of caller
     * @param filePath     path of xml file to save test results
     * @param testTime     test cost
     * @param totalTime    total cost
     * @param detectionType detect type
     */
    public void saveResultXmlFile(@NonNull Context context, String filePath, long testTime, long totalTime,
                                  @NonNull DetectResultSaver.DetectionType detectionType) {
        // Writes every entry of the map into one file with no size limit, unlike the chunked
        // saveResultCache path.
        if (NullUtil.isNull(filePath)) {
            Log.e(TAG, "result xml file path is null");
            return;
        }
        File fileName = new File(filePath);
        FileOutputStream resultFile = null;
        // The old file is deleted first, so a failed write leaves no stale results behind; the
        // checks below only log and go on, because opening the stream creates the file anyway.
        Utils.deleteFiles(fileName);
        if (fileName.exists()) {
            Log.e(TAG, "xml file is exists");
        }
        try {
            if (!fileName.createNewFile()) {
                Log.e(TAG, "createNewFile error!");
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }

        XmlSerializer saver = Xml.newSerializer();
        if (saver == null) {
            Log.e(TAG, "XmlSerializer new serializer failure.");
            return;
        }
        try {
            // If the stream cannot be opened, nothing is written.
            resultFile = new FileOutputStream(fileName);
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "FileOutputStream");
            return;
        }
        try {
            // Subject opens the document and the root "result" element and writes the device
            // header; branch writes the items and closes root and document. Both must run on the
            // same serializer and in this order.
            serializerSaveSubject(context, resultFile, saver, new long[]{testTime, totalTime}, detectionType);
            serializerSaveBranch(saver);
            Log.i(TAG, "xml write tail success");
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file");
        } finally {
            if (resultFile != null) {
                try {
                    resultFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "resultFile close IOException");
                }
            }
        }
    }

    /**
     * testTime holds two values: index 0 is the test duration and index 1 the total time, packed
     * together by saveResultXmlFile.
     */
    private void serializerSaveSubject(Context context, FileOutputStream resultFile,
                                       XmlSerializer xmlSerializer, long[] testTime,
                                       DetectResultSaver.DetectionType detectionType) throws IOException {
        xmlSerializer.setOutput(resultFile, STRING_UTF_8);
        // The null encoding lets the serializer use the one given to setOutput (UTF-8); true
        // writes standalone="yes" in the declaration.
        xmlSerializer.startDocument(null, true);
        addStartTag(xmlSerializer, "result");
        saveXmlTitle(xmlSerializer, testTime[0], testTime[1], context, detectionType);
    }

    /**
     * For each map entry it writes a testItem holding a repairAdv list of item elements; the
     * element order here is the same as in saveResultItemInner.
     */
    private void serializerSaveBranch(XmlSerializer xmlSerializer)
            throws IOException {
        Log.i(TAG, "mResultSaver size " + mResultSavers.size());
        for (Entry<String, RepairResult> entry : mResultSavers.entrySet()) {
            String itemName = entry.getKey();
            RepairResult item = entry.getValue();
            addStartTag(xmlSerializer, "testItem");
            addAttribute(xmlSerializer, "itemKeyName", item.mItemKeyName);
            addAttribute(xmlSerializer, "failTimes", "" + item.mFailTimes);
            addAttribute(xmlSerializer, "totalTimes", "" + item.mTotalTimes);
            addStartTag(xmlSerializer, "repairAdv");

            // An item with no repair entries still gets an empty repairAdv and a closed testItem,
            // so the output stays well formed.
            if (item.getItems() == null || item.getItems().size() <= 0) {
                addEndTag(xmlSerializer, "repairAdv");
                addEndTag(xmlSerializer, "testItem");
                continue;
            }
            for (RepairItem repairItem : item.getItems()) {
                addStartTag(xmlSerializer, "item");
                addAttribute(xmlSerializer, "repair", repairItem.mRepair);
                addAttribute(xmlSerializer, "repairid", repairItem.mRepairId);
                addAttribute(xmlSerializer, "result", repairItem.mResult);
                // errno is written only for the "unsupport" and "fail" results; for example, a
                // "succ" item carries no errno attribute.
                if ("unsupport".equals(repairItem.mResult) || "fail".equals(repairItem.mResult)) {
                    addAttribute(xmlSerializer, "errno", repairItem.mErrno);
                }
                // The succ, fail and unsupport counts appear only when mAssociatedItems is exactly
                // "associatedItem".
                if ("associatedItem".equals(repairItem.mAssociatedItems)) {
                    addAttribute(xmlSerializer, "succ", repairItem.mSucc);
                    addAttribute(xmlSerializer, "fail", repairItem.mFail);
                    addAttribute(xmlSerializer, "unsupport", repairItem.mUnsupport);
                }
                addEndTag(xmlSerializer, "item");
            }
            addEndTag(xmlSerializer, "repairAdv");
            addEndTag(xmlSerializer, "testItem");
        }
        // Info items go after all test items but still inside the root element.
        saveInfoItems(xmlSerializer);
        addEndTag(xmlSerializer, "result");
        xmlSerializer.endDocument();
        xmlSerializer.flush();
    }

    /**
     * Resets mXmlStrBuf so each chunk's size is counted from zero, and points mFileOutputStream at
     * the new file for saveResultInner to close.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<XmlSerializer> createXml(String filePath) {
        File fileName = new File(filePath);
        Utils.deleteFiles(fileName);
        mXmlStrBuf = new StringBuffer(1000);
        // If the old file could not be deleted, no chunk is written, which stops a new chunk from
        // being appended to old content.
        if (fileName.exists()) {
            Log.e(TAG, "xml file is exists");
            return Optional.empty();
        }

        XmlSerializer saver = Xml.newSerializer();
        try {
            if (!fileName.createNewFile()) {
                Log.e(TAG, "create error!");
                return Optional.empty();
            }
            // Stored in the field rather than returned, so the caller's finally block can close it
            // even though only the serializer comes back.
            mFileOutputStream = new FileOutputStream(fileName);
            saver.setOutput(mFileOutputStream, STRING_UTF_8);
            saver.startDocument(null, true);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
            return Optional.empty();
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : xmlFile createNewFile exception");
            return Optional.empty();
        }
        return Optional.ofNullable(saver);
    }

    /**
     * Writes the header elements each as an empty element with one value attribute, in this order:
     * platform, boardName, optional snInfo, detectType, productName, buildNumber, uiVersion,
     * optional country code, testDurationTime, totalTime.
     */
    private void saveXmlTitle(XmlSerializer xmlSerializer, long testTime, long totalTime,
                              Context context, DetectResultSaver.DetectionType detectionType) throws IOException {
        String chipType = PlatformUtils.getChipType();
        addStartTag(xmlSerializer, STRING_PLATFORM);
        addAttribute(xmlSerializer, "value", chipType);
        addEndTag(xmlSerializer, STRING_PLATFORM);
        String prop = PlatformUtils.getProductName();
        Log.i(TAG, "board name : " + prop);
        addStartTag(xmlSerializer, "boardName");
        addAttribute(xmlSerializer, "value", prop);
        addEndTag(xmlSerializer, "boardName");
        // The hashed serial number is written only when a context is given and CountryUtils
        // reports the current detect type as not global.
        if (context != null && !CountryUtils.isGlobal(context, mDetectType)) {
            String sn = DeviceInfo.getShaSerialNumber();
            addStartTag(xmlSerializer, "snInfo");
            addAttribute(xmlSerializer, "value", sn);
            addEndTag(xmlSerializer, "snInfo");
        }

        String type = detectionType.toString();
        addStartTag(xmlSerializer, "detectType");
        addAttribute(xmlSerializer, "value", type);
        addEndTag(xmlSerializer, "detectType");

        String deviceCode = Build.PRODUCT;
        addStartTag(xmlSerializer, "productName");
        addAttribute(xmlSerializer, "value", deviceCode);
        addEndTag(xmlSerializer, "productName");

        String eMuiVersion = DeviceInfo.getSystemVersionEx();
        addStartTag(xmlSerializer, "buildNumber");
        addAttribute(xmlSerializer, "value", eMuiVersion);
        addEndTag(xmlSerializer, "buildNumber");

        addInfo(xmlSerializer, "uiVersion", DeviceInfo.getSystemUiVersion());

        // Gets the running buffer as well, so whatever CountryUtils writes there counts toward the
        // chunk size.
        addCountryCode(context, xmlSerializer, mXmlStrBuf, mDetectType);

        Log.i(TAG, "test duration time : " + testTime);
        addStartTag(xmlSerializer, "testDurationTime");
        addAttribute(xmlSerializer, "value", String.valueOf(testTime));
        addEndTag(xmlSerializer, "testDurationTime");

        Log.i(TAG, "detect repair total time : " + totalTime);
        addStartTag(xmlSerializer, "totalTime");
        addAttribute(xmlSerializer, "value", String.valueOf(totalTime));
        addEndTag(xmlSerializer, "totalTime");
    }

    /**
     * A null value is written as an empty string, because XmlSerializer rejects null attribute
     * values.
     */
    private void addInfo(XmlSerializer xmlSerializer, String name, String uiVersion)
            throws IOException {
        addStartTag(xmlSerializer, name);
        addAttribute(xmlSerializer, "value", replaceNull(uiVersion));
        addEndTag(xmlSerializer, name);
    }

    /**
     * One infoItem element per key of the TestParameters map, with each non-null entry as an
     * attribute; null values are skipped, so an entry can become an element with no attributes.
     */
    private void saveInfoItems(XmlSerializer xmlSerializer) throws IOException {
        Map<Integer, Map<String, String>> mInfoItemMap = TestParameters.getInfoItemsMap();
        Set<Integer> set = mInfoItemMap.keySet();
        Map<String, String> infoItemMap;
        for (Integer time : set) {
            addStartTag(xmlSerializer, STRING_INFO_ITEM);
            infoItemMap = mInfoItemMap.get(time);
            for (Entry<String, String> entry : infoItemMap.entrySet()) {
                if (entry.getValue() != null) {
                    addAttribute(xmlSerializer, entry.getKey(), entry.getValue());
                }
            }
            addEndTag(xmlSerializer, STRING_INFO_ITEM);
        }
    }

    /**
     * Save test results to xml file.
     *
     * @param repairParams commitDetectResultParams
     * @param path         path of xml file to save test results
     * @param testTime     test cost
     * @param context      context of caller
     * @param detectType   DetectType
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void saveResultCache(CommitDetectResultParams repairParams, String path, long testTime,
                                Context context, DetectResultSaver.DetectionType detectType) {
        Log.i(TAG, "saveResultCache");
        // Each iteration either starts the first chunk or continues at the resume key. For
        // example, with entries A, B, C whose text passes 5 KB while writing B: A starts the
        // chunk, A and B are written, and mStartKey becomes C. B is skipped, then C writes a
        // second chunk through to the end.
        for (Entry<String, RepairResult> entry : mResultSavers.entrySet()) {
            String key = entry.getKey();
            // First iteration only: the current key becomes the start key, so saveResultInner
            // begins writing at this entry.
            if (STRING_START.equals(mStartKey)) {
                mStartKey = entry.getKey();
                saveResultInner(path, testTime, repairParams.getTotalTime(), context, detectType);
                // Runs after each XML chunk so that chunk is wrapped into its own cache file
                // before the next saveResultInner overwrites the path.
                saveResultCacheFile(repairParams, context);
                continue;
            }
            // A true flag means the last chunk reached the end of the map, so nothing is left; any
            // other key that is not the resume point has already been written or is not reached
            // yet.
            if (mIsWriteFile || !mStartKey.equals(key)) {
                Log.e(TAG, "Start key error");
                continue;
            }
            saveResultInner(path, testTime, repairParams.getTotalTime(), context, detectType);
            saveResultCacheFile(repairParams, context);
        }
        // Resets the cursor so the next call starts again from the first entry.
        mStartKey = STRING_START;
        mIsWriteFile = false;
        // The job is scheduled on every call so newly cached files are uploaded too.
        setJobInfo();
    }

    /**
     * The JobScheduler is looked up once and kept; the job needs any network and runs
     * OfflineUploadService to send the cache files.
     */
    private void setJobInfo() {
        Context context = BaseApplication.getAppContext();
        if (mJobScheduler == null) {
            Object systemService = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (systemService instanceof JobScheduler) {
                mJobScheduler = (JobScheduler) systemService;
            }
        }
        ComponentName componentName = new ComponentName(context, OfflineUploadService.class.getName());
        // Job id 0 is fixed, so scheduling again replaces the pending job instead of adding
        // another.
        JobInfo jobInfo = new JobInfo
                .Builder(0, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        mJobScheduler.schedule(jobInfo);
    }

    /**
     * Writes one chunk to path: the header, then entries from mStartKey onward until the text
     * passes 5 KB, then info items and the closing tags.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void saveResultInner(String path, long testTime, long totalTime,
                                 Context context, DetectResultSaver.DetectionType detectType) {
        if (NullUtil.isNull(path)) {
            Log.e(TAG, "result xml file path is null");
            return;
        }
        Optional<XmlSerializer> xmlSerializerOptional = createXml(path);
        XmlSerializer xmlSerializer = xmlSerializerOptional.orElse(null);
        if (xmlSerializer == null) {
            return;
        }
        try {
            addStartTag(xmlSerializer, "result");
            saveXmlTitle(xmlSerializer, testTime, totalTime, context, detectType);
            // This return happens after the root tag is opened, so the document is never closed;
            // the finally block still closes the stream.
            if (NullUtil.isNull(mResultSavers)) {
                Log.e(TAG, "no data in mResultSaver");
                return;
            }
            for (Entry<String, RepairResult> entry : mResultSavers.entrySet()) {
                String key = entry.getKey();
                RepairResult item = entry.getValue();
                // Stop once the written content exceeds 5 KB; the next call resumes from this key
                if (mXmlStrBuf.length() > 5 * 1024) {
                    mIsWriteFile = false;
                    mStartKey = key;
                    break;
                }
                // Entries before the start key are passed over without writing; writing switches
                // on at that key and stays on for the rest of the loop.
                if (!mIsWriteFile && mStartKey.equals(key)) {
                    mIsWriteFile = true;
                }
                if (mIsWriteFile) {
                    saveResultItemInner(xmlSerializer, item);
                }
            }
            // Runs after a break too, so every chunk is a complete document with its own header
            // and info items.
            saveInfoItems(xmlSerializer);
            addEndTag(xmlSerializer, "result");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            Log.i(TAG, "xml write tail success");
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file");
        } finally {
            // Closes the stream that createXml opened, on success, on IOException and on early
            // return.
            try {
                if (mFileOutputStream != null) {
                    mFileOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "resultFile close IOException");
            }
        }
    }

    /**
     * Catches serializer errors per item, so one bad item is logged and the loop in
     * saveResultInner goes on with the next.
     */
    private void saveResultItemInner(XmlSerializer xmlSerializer, RepairResult item) {
        try {
            addStartTag(xmlSerializer, "testItem");
            addAttribute(xmlSerializer, "itemKeyName", item.mItemKeyName);
            addAttribute(xmlSerializer, "failTimes", "" + item.mFailTimes);
            addAttribute(xmlSerializer, "totalTimes", "" + item.mTotalTimes);
            addStartTag(xmlSerializer, "repairAdv");
            if (item.getItems() != null && item.getItems().size() > 0) {
                saveItemInner(xmlSerializer, item);
            }
            addEndTag(xmlSerializer, "repairAdv");
            addEndTag(xmlSerializer, "testItem");
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file IOException");
        } catch (IllegalArgumentException e1) {
            Log.e(TAG, "error creating xml file IllegalArgumentException");
        } catch (IllegalStateException e1) {
            Log.e(TAG, "error creating xml file IllegalStateException");
        }
    }

    /**
     * Writes the item elements under repairAdv with the same attribute rules as
     * serializerSaveBranch.
     */
    private void saveItemInner(XmlSerializer xmlSerializer, RepairResult item) {
        try {
            for (RepairItem repairItem : item.getItems()) {
                addStartTag(xmlSerializer, "item");
                addAttribute(xmlSerializer, "repair", repairItem.mRepair);
                addAttribute(xmlSerializer, "repairid", repairItem.mRepairId);
                addAttribute(xmlSerializer, "result", repairItem.mResult);
                if ("unsupport".equals(repairItem.mResult) || "fail".equals(repairItem.mResult)) {
                    addAttribute(xmlSerializer, "errno", repairItem.mErrno);
                }
                if ("associatedItem".equals(repairItem.mAssociatedItems)) {
                    addAttribute(xmlSerializer, "succ", repairItem.mSucc);
                    addAttribute(xmlSerializer, "fail", repairItem.mFail);
                    addAttribute(xmlSerializer, "unsupport", repairItem.mUnsupport);
                }
                addEndTag(xmlSerializer, "item");
            }
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file IOException");
        } catch (IllegalArgumentException e1) {
            Log.e(TAG, "error creating xml file IllegalArgumentException");
        } catch (IllegalStateException e1) {
            Log.e(TAG, "error creating xml file IllegalStateException");
        }
    }

    /**
     * Builds one JSON record from the params and the file at their upload path, Base64-encodes it
     * and writes it to a new timestamped file in the cache directory, then trims that directory to
     * ten files.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void saveResultCacheFile(CommitDetectResultParams repairParams, Context context) {
        if (repairParams == null) {
            Log.e(TAG, "CommitDetectResultParams is null");
            return;
        }
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        int detectType = repairParams.getDetectType();
        // For detect types 3 and 0, nothing is cached unless CountryUtils.isSameUrl holds for this
        // context.
        if ((detectType == 3 || detectType == 0)
                && !CountryUtils.isSameUrl(context)) {
            Log.e(TAG, "cust and site aren't same");
            return;
        }
        // An empty Optional leaves the stream null; the JSON is still built, but nothing is
        // written.
        Optional<FileOutputStream> streamOptional = getCacheStream(context);
        mFileOutputStream = streamOptional.orElse(null);
        JSONObject jsonObject = getResultJson(repairParams, context);
        String uploadContent = null;
        try {
            // URL-safe alphabet, no '=' padding and no line breaks, so the cache file holds one
            // line of text.
            byte[] backUpData = Base64.encode(jsonObject.toString().getBytes(STRING_UTF_8),
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            uploadContent = new String(backUpData, STRING_UTF_8);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "not support the encoding : utf-8");
        }

        try {
            // Writes only when both the stream and the encoded content exist, for example not
            // after the encoding failure above.
            if (mFileOutputStream != null && uploadContent != null) {
                mFileOutputStream.write(uploadContent.getBytes(STRING_UTF_8));
            }
        } catch (IOException e) {
            Log.e(TAG, "write cache file failed");
        } finally {
            if (mFileOutputStream != null) {
                FileUtil.closeStream(mFileOutputStream);
            }
        }
        // Trimming runs even if this write failed, so the directory stays at most ten files.
        deleteOldCacheFileToTenFiles(getCacheDir(context));
    }

    /**
     * Reads the result file from the params' upload path and embeds it as text. Operate "1" picks
     * the detection keys and "2" the repair keys; any other value logs an error, but the shared
     * device fields are still added.
     */
    private JSONObject getResultJson(CommitDetectResultParams repairParams, Context context) {
        String fileName = repairParams.getFileName();
        String filePath = repairParams.getUploadFilePath();
        String result = FileOpenHelper.readFile(filePath);
        String serialNumber = DeviceInfo.getShaSerialNumber();
        JSONObject jsonObject = new JSONObject();
        String operate = repairParams.getOperate();
        try {
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("filename", fileName);
            jsonObject2.put("result", result);
            if ("1".equals(operate)) {
                jsonObject.put("DetResults", jsonObject2);
                jsonObject.put("DetectionDate", repairParams.getStartTime());
                jsonObject.put("DetCloseDate", repairParams.getCloseTime());
            } else if ("2".equals(operate)) {
                jsonObject.put("RepairResults", jsonObject2);
                jsonObject.put("RepairDate", repairParams.getStartTime());
                jsonObject.put("RepCloseDate", repairParams.getCloseTime());
            } else {
                Log.e(TAG, "error type");
            }

            jsonObject.put("Product", Build.PRODUCT);
            jsonObject.put("Version", DeviceInfo.getSystemVersionEx());
            jsonObject.put("type", repairParams.getType());
            jsonObject.put("operate", operate);
            jsonObject.put("CreateDate", DateUtil.getCurrentDateString());
            jsonObject.put("TransactionId", repairParams.getTransId());
            int repairType = repairParams.getDetectType();
            // The serial number is included only for a context whose detect type is not global, as
            // in the XML header.
            if (context != null && !CountryUtils.isGlobal(context, repairType)) {
                jsonObject.put("Sn", serialNumber);
            }
            // Fault code and handle type are added only for detect type 3.
            if (repairType == 3) {
                jsonObject.put("faultCode", repairParams.getFaultCode());
                jsonObject.put("handleType", repairParams.getHandleType());
            }
        } catch (JSONException e) {
            Log.e(TAG, "can not form json");
        }
        return jsonObject;
    }

    /**
     * Returns the directory path with a trailing separator, so callers can add a file name
     * directly.
     */
    private String getCacheDir(Context context) {
        return context.getFilesDir() + "/upload_cache" + File.separator;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<FileOutputStream> getCacheStream(Context context) {
        FileOutputStream stream = null;
        String filesDir = getCacheDir(context);
        File cacheDir = new File(filesDir);
        // Named by the current time in milliseconds, so files sort by creation; two calls in the
        // same millisecond give the same name, and createNewFile then fails and returns empty.
        String cacheFileName = filesDir + "selfservice_upload_cache_" + System.currentTimeMillis();
        File cacheFile = new File(cacheFileName);
        try {
            // A failed mkdirs is only logged; the createNewFile below then throws and the method
            // returns empty.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                Log.i(TAG, "make cache dir failed!");
            }
            if (!cacheFile.createNewFile()) {
                Log.e(TAG, "create error!");
                return Optional.empty();
            }
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : cacheFile createNewFile exception");
            return Optional.empty();
        }
        try {
            stream = new FileOutputStream(cacheFile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }
        return Optional.ofNullable(stream);
    }

    /**
     * Keeps the ten most recently modified files in the directory and deletes the rest;
     * subdirectories are not counted.
     */
    private void deleteOldCacheFileToTenFiles(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File dir = new File(filePath);
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        });
        // With ten or fewer files there is nothing to sort or delete.
        if (files != null && files.length > 10) {
            // Newest first, so everything from index 10 on is deleted
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Arguments are swapped to sort in descending order; for times 300, 100, 200
                    // the order becomes 300, 200, 100.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }

                @Override
                public boolean equals(Object obj) {
                    return false;
                }

                @Override
                public int hashCode() {
                    return super.hashCode();
                }
            });
            for (int i = 10; i < files.length; i++) {
                if (files[i].delete()) {
                    Log.i(TAG, "delete cache file " + i);
                } else {
                    Log.e(TAG, "not delete cache file " + i);
                }
            }
        }
    }

    /**
     * Each helper writes to the serializer and also adds the name, and for attributes the value,
     * to mXmlStrBuf. This text is the only measure the 5 KB chunk check uses.
     */
    private void addStartTag(XmlSerializer xmlSerializer, String name) throws IOException {
        xmlSerializer.startTag(null, name);
        mXmlStrBuf.append(name);
    }

    private void addAttribute(XmlSerializer xmlSerializer, String name, String value) throws IOException {
        xmlSerializer.attribute(null, name, value);
        mXmlStrBuf.append(name).append(value);
    }

    private void addEndTag(XmlSerializer xmlSerializer, String name) throws IOException {
        xmlSerializer.endTag(null, name);
        mXmlStrBuf.append(name);
    }

    /**
     * Only detect types 0 and 3 get a country code; it is given the running buffer so its output
     * counts toward the chunk size.
     */
    private void addCountryCode(Context context, XmlSerializer xmlSerializer, StringBuffer buffer, int detectType) {
        if (detectType == 0 || detectType == 3) {
            CountryUtils.addCountryCode(context, xmlSerializer, buffer);

        }
    }

    private String replaceNull(String str) {
        if (str == null) {
            return EMPTY_STRING;
        }
        return str;
    }

    /**
     * Repair Result.
     *
     */
    public static class RepairResult {
        /**
         * Counters and the key name go straight into the testItem attributes; the counters are
         * only ever zero in the shown code, since no setter changes them.
         */
        private int mFailTimes = 0;
        private int mTotalTimes = 0;
        private String mItemKeyName = "";
        /**
         * Null until the first addItem, which is why the writers check for null before looping.
         */
        private List<RepairItem> mItems = null;

        /**
         * set ItemKeyName.
         *
         * @param itemKeyName itemKeyName
         */
        public void setItemKeyName(String itemKeyName) {
            mItemKeyName = itemKeyName;
        }

        /**
         * The list is created lazily with room for 64. A duplicate found by equals is only logged
         * and is still added, so it is written twice.
         */
        public void addItem(RepairItem item) {
            if (mItems == null) {
                mItems = new ArrayList<>(DEFAULT_MAP_SIZE);
            }
            for (RepairItem repairItem : mItems) {
                if (repairItem.equals(item)) {
                    Log.i(TAG, "already exist");
                }
            }
            mItems.add(item);
        }

        public List<RepairItem> getItems() {
            return mItems;
        }
    }

    /**
     * Repair Item.
     *
     */
    public static class RepairItem {
        /**
         * All values default to empty strings, so unset attributes are written as empty values and
         * never as null.
         */
        private String mRepair = "";
        private String mRepairId = "";
        private String mResult = "";
        private String mAssociatedItems = "";
        private String mSucc = "";
        private String mFail = "";
        private String mUnsupport = "";
        private String mErrno = "";

        public void setRepair(String repair) {
            mRepair = repair;
        }

        public void setRepairId(String repairId) {
            mRepairId = repairId;
        }

        public void setResult(String result) {
            mResult = result;
        }

        public void setAssociatedItems(String associatedItems) {
            mAssociatedItems = associatedItems;

        }

        public void setSucc(String succ) {
            mSucc = succ;
        }

        public void setFail(String fail) {
            mFail = fail;
        }

        public void setUnsupport(String unsupport) {
            mUnsupport = unsupport;
        }

        public void setErrno(String errno) {
            mErrno = errno;
        }
    }

    /**
     * Binding and uploading are linked: a successful connection starts commitResult straight away.
     */
    private class RepairServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            Log.i(TAG, "connect service");
            // If the binder is not a ServerConnector, mConnector keeps its old value, which may be
            // null, and commitResult still runs.
            if (iBinder instanceof ServerConnector) {
                mConnector = (ServerConnector) iBinder;
            }
            commitResult();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "disconnect service");
            // Only the binder is cleared; the connection object stays, so closeServer still
            // unbinds later.
            mConnector = null;
        }
    }

    /**
     * Handles the server reply to commitResult; a reply counts as success if it contains "Succ".
     */
    protected class RepairServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(final String response) {
            if (response == null || !response.contains("Succ")) {
                Log.e(TAG, "Upload Fail");
            } else {
                Log.i(TAG, "Upload Succ");
            }
            // Cleanup runs on success and on failure alike, so a failed upload is not retried from
            // this file.
            closeServer();
            deleteFile(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
        }
    }
}
