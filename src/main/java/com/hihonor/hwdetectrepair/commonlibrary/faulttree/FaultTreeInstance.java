/*
 * Finds hardware fault causes by loading fault-tree configuration, evaluating its rules and
 * turning the root causes each tree finds into detection results and saved tree details.
 * Configuration is read from files extracted from an update archive under the app data directory,
 * decrypted first unless the update is marked non-encrypted, or else from bundled assets; the
 * extracted copy wins only when its version is higher, and notify mode reads a separate directory.
 * parseFaultTreeConfig parses trees on a worker thread and rules, suggestions, descriptions and
 * repair texts on the calling thread, then builds one FatServiceImpl session per tree;
 * getNormalDetectionResult relies on such a prior call, while getSmartNotifyDetectionResult makes
 * its own. Static maps and lists collect rules, events and texts from every parse so the static
 * lookups can map an alarm rule name to suggestion, description or repair ids. finish removes the
 * extracted and temporary files afterwards.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faulttree;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.fat.AlarmRuleParser;
import com.hihonor.hwdetectrepair.commonlibrary.fat.CommonPartParser;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DatabaseFileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.EventDescription;
import com.hihonor.hwdetectrepair.commonlibrary.fat.EventDescriptionParser;
import com.hihonor.hwdetectrepair.commonlibrary.fat.Fat;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FatException;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FatRepairDes;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FatRepairDesParser;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FatServiceImpl;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FatSuggestion;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FatSuggestionParser;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FaultTreeParser;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FunctionBundle;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.fat.RuleBundle;
import com.hihonor.hwdetectrepair.commonlibrary.fat.RuleEngine;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.CommonPart;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Event;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.EventRule;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultItem;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultTreeHistory;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.OrRuleSingle;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeDetails;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * single instance
 */
public class FaultTreeInstance {
    /**
     * getValidator instantiates a callback class only when its fully qualified name starts with
     * this prefix; any other name from the command's JSON is ignored.
     */
    private static final String PACKAGE_NAME_PREFIX = "com.hihonor.detectrepair.detectionengine.detections";
    private static final String FAULT_TREE_XML = "FaultTrees.xml";
    private static final String FAULT_TREE_RULES_XML = "FaultTreeRules.xml";
    /**
     * Key read from the JSON in DetectionCommand.getUserDefined() that names the validator class
     * to create.
     */
    private static final String JSON_FIELD_CALLBACK_CLASS = "callback_class";
    /**
     * Subdirectory of DEFAULT_TREE_FILE_DIR that receives the extracted archive; getInputStream
     * looks here first, and unzip and finish delete it.
     */
    private static final String DECRYPT_TEMP_FILE_PATH = "temp/";
    /**
     * REPAIR_DESCRIPTION_TYPE, EVENT_DESCRIPTION_TYPE and SUGGESTION_TYPE pick which static list
     * getIdByFaultTree searches; any other value makes it return an empty list.
     */
    private static final int REPAIR_DESCRIPTION_TYPE = 2;
    private static final int EVENT_DESCRIPTION_TYPE = 1;
    private static final int SUGGESTION_TYPE = 0;
    /**
     * Computed once at class load from BaseApplication.getAppContext(), so that context must
     * already exist when this class is first touched.
     */
    private static final String DEFAULT_TREE_FILE_DIR = CommonUtils.getAppDataDir(BaseApplication.getAppContext())
            + "/faulttree";
    /**
     * Notify-mode files are read straight from this directory with no version comparison against
     * the assets.
     */
    private static final String SMART_NOTIFY_TREE_FILE_DIR = CommonUtils.getAppDataDir(BaseApplication.getAppContext())
            + "/files/smartnotify_faulttree";
    /**
     * Name of the downloaded archive; after RSA decryption the callback supplies a different file
     * name, which is kept in mDecryptFileName.
     */
    private static final String RAR_FILE_NAME = "FaultTree.zip";
    private static final String SEPARATOR = File.separator;
    /**
     * One worker is enough because each parseFaultTreeConfig call submits a single task (the tree
     * XML parse) and builds a fresh pool for it.
     */
    private static final int THREAD_POOL_SIZE = 1;
    private static final String TAG = "FaultTreeInstance";
    private static final String SINGLE_RULE_TYPE = "singleRule";
    /**
     * Database path passed to RuleEngine.isSuccessCreateJankDb when performance thresholds are
     * present in the common part.
     */
    private static final String TARGET_DB_PATH = "/data/log/log.db";
    private static final int DEFAULT_LIST_SIZE = 10;
    /**
     * Passed as the default to CommonUtils.getBatteryCapacityDesign and turned into a string for
     * the performance threshold match.
     */
    private static final int DEFAULT_BATTERY_CAPACITY = -1;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile FaultTreeInstance sFaultTreeInstance;
    /**
     * Static and only ever merged into by setRuleBundle, so rules from every parsed module stay
     * visible to the static lookups; a later bundle replaces entries with the same key.
     */
    private static Map<String, EventRule> sEventRuleMap;
    /**
     * Rule name to rule map passed to AlarmRuleParser.getAllEventNames when resolving an alarm
     * rule name in getEventName.
     */
    private static Map<String, Rule> sRuleMap;
    /**
     * Events from every session ever built are appended here; getEventId scans it in insertion
     * order, so events from the earliest parsed modules are matched first.
     */
    private static List<Event> sAllEventList = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * These three static lists are created lazily by initialDescRepairSuggestionList and grow by
     * one entry per parse; the static lookups read them and require at least one parse to have run
     * so they are non-null.
     */
    private static List<EventDescription> sStaticEventDescriptionList;
    private static List<FatSuggestion> sStaticFatSuggestionList;
    private static List<FatRepairDes> sStaticFatRepairDesList;
    /**
     * Trees of the module last parsed; parseFaultTreeXml replaces it only on a successful parse,
     * and isRunFaultTreeSucc refuses to run while it is null or empty.
     */
    private List<FaultTree> mFaultTrees = null;
    private RuleBundle mRuleBundle;
    /**
     * Copy-on-write so the loops over the sessions keep iterating a stable snapshot even if
     * parseFaultTreeConfig clears and refills the list meanwhile.
     */
    private List<FatServiceImpl> mFaultServiceSessions = new CopyOnWriteArrayList<>(new ArrayList<>(DEFAULT_LIST_SIZE));
    private Fat mFault;
    private FatSuggestion mFaultSuggestion;
    private FatRepairDes mFaultRepairDes;
    private EventDescription mEventDescription;
    /**
     * Reusable buffer: each handled session clears it and copies in its root causes, and the
     * suggestion handlers index into it up to the size taken right after the copy.
     */
    private List<FaultItem> mFaultSuggestList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private FunctionBundle mFunctionBundle = null;
    /**
     * Visitor logs of every successful normal-mode session are appended here and never reset, so
     * getFaultLog returns text from all runs of this instance.
     */
    private String mFaultLog = "";
    /**
     * Collects one history entry per successful normal-mode session whose visitor returns a
     * non-null history.
     */
    private List<FaultTreeHistory> mFaultTreeHistoryList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private Context mContext;
    /**
     * Parsed from the rules file; its threshold and database-table lists decide which extra setup
     * isRunFaultTreeSucc performs on the rule engine.
     */
    private CommonPart.CombineCommonPart mCombinePart = null;
    /**
     * Handed to each new RuleEngine in isRunFaultTreeSucc; getSmartNotifyDetectionResult sets it
     * around a single command and then sets it back to null.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator;
    /**
     * Written by the decryption callback in isDecryFaultFileSucc and read by finish to build the
     * path of the decrypted file to delete.
     */
    private String mDecryptFileName;
    private String mFaultTreeVersion = "";

    /**
     * constructor.
     *
     * @param context indicate the context
     */
    public FaultTreeInstance(@NonNull Context context) {
        // The context is used for asset access, reflection-created validators, FunctionBundle and
        // device queries during threshold selection.
        mContext = context;
    }

    /**
     * get instance of faultTree.
     *
     * @param context indicate the context
     * @return the Instance of FaultTree
     */
    public static FaultTreeInstance getInstance(@NonNull Context context) {
        // The unsynchronized check keeps later calls lock-free; only the first callers race into
        // the synchronized block, where the second check lets just one of them construct. The
        // context of that first call is the one kept.
        if (sFaultTreeInstance == null) {
            // synchronized block to remove overhead
            synchronized (FaultTreeInstance.class) {
                if (sFaultTreeInstance == null) {
                    // if instance is null, initialize
                    sFaultTreeInstance = new FaultTreeInstance(context);
                }
            }
        }
        return sFaultTreeInstance;
    }

    public String getFaultTreeVersion() {
        return mFaultTreeVersion;
    }

    public void setFaultTreeVersion(String faultTreeVersion) {
        mFaultTreeVersion = faultTreeVersion;
    }

    /**
     * unzip file.
     */
    public void unzipUnEncryptFaultFile() {
        // delete the temp dir from last update
        String path = DEFAULT_TREE_FILE_DIR + SEPARATOR + DECRYPT_TEMP_FILE_PATH;
        // Removing the previous extraction first keeps files that the new archive no longer
        // contains from being picked up by getInputStream.
        File fileDir = new File(path);
        if (fileDir.exists()) {
            Log.i(TAG, "delete temp fault tree");
            deleteDir(path);
        }
        // unzip the file
        String filePath = DEFAULT_TREE_FILE_DIR + SEPARATOR + RAR_FILE_NAME;
        File file = new File(filePath);
        // With no archive in place nothing is extracted, and readers fall back to the bundled
        // assets.
        if (file.exists()) {
            decompressFile(RAR_FILE_NAME);
        }
    }

    /**
     * Check the status of decryption of the temporary file.
     *
     * @return true if the file is unzipped, otherwise, false
     */
    public boolean isDecryFaultFileSucc() {
        // folder containing the unzipped temporary files
        File fileDir = new File(DEFAULT_TREE_FILE_DIR + SEPARATOR + DECRYPT_TEMP_FILE_PATH);
        // zip
        File fileRar = new File(DEFAULT_TREE_FILE_DIR + "/" + RAR_FILE_NAME);
        // An existing temp directory counts as success without decrypting again, since it already
        // holds extracted files.
        if (fileDir.exists()) {
            return true;
        } else {
            if (fileRar.exists()) {
                // Decryption completes through the callback, so this method returns true as soon
                // as the archive exists, possibly before the decrypted file has been extracted;
                // extraction happens only when the callback reports success.
                RsaDecryptor rsaDecryptor = new RsaDecryptor(mContext);
                // 解密成功后的回调，成功后再解压解密好的文件
                rsaDecryptor.decryptFileByRsa((isSuccess, filePath) -> {
                    if (isSuccess) {
                        mDecryptFileName = filePath;
                        decompressFile(mDecryptFileName);
                    }
                });
                // A false result means neither extracted files nor an archive exist, leaving only
                // the bundled assets as the source.
                return true;
            }
        }
        return false;
    }

    /**
     * unzip and unencrypt the FaultTree file.
     */
    public void unzipFaultTreeFile() {
        // The update's non-encrypt flag picks between plain extraction and decrypt-then-extract;
        // both routes write into the same temp directory.
        FaultTreeUpdate faultTreeUpdate = FaultTreeUpdate.getInstance(mContext);
        if (faultTreeUpdate.getNonEncryptStatus()) {
            unzipUnEncryptFaultFile();
            return;
        }
        // The boolean result is not needed here; success is visible later through the presence of
        // the temp directory.
        isDecryFaultFileSucc();
    }

    /**
     * delete temp dir, the decrypted file and the temporary database files.
     */
    public void finish() {
        // TEMP
        String decryptTempPath = DEFAULT_TREE_FILE_DIR + SEPARATOR + DECRYPT_TEMP_FILE_PATH;
        // Built from the name the decryption callback stored; when no decryption happened this
        // names no real file and the existence check below skips the delete.
        String decryptDbPath = DEFAULT_TREE_FILE_DIR + SEPARATOR + mDecryptFileName;
        // .db TEMP
        String dbTempPath = DatabaseFileUtils.getDatabasePath();
        // Deletion order does not matter here, since the temp directory, decrypted file and
        // database scratch directory are independent of each other.
        deleteDir(decryptTempPath);
        File file = new File(decryptDbPath);
        if (file.exists() && file.isFile()) {
            if (!file.delete()) {
                Log.e(TAG, "delete failure");
            }
        }

        // Only the contents of the database scratch directory are removed; deleteAllFiles leaves
        // the directory itself in place.
        File file1 = new File(dbTempPath);
        if (file1.exists() && file1.isDirectory()) {
            deleteAllFiles(file1);
        }
    }

    /**
     * Depth-first delete of everything under root, removing the contents of each subdirectory
     * before the subdirectory itself, since File.delete cannot remove a non-empty directory.
     */
    private void deleteAllFiles(File root) {
        File[] files = root.listFiles();
        // avoid NP problem
        if (files == null) {
            Log.w(TAG, "files in deleteAllFiles is null");
        } else {
            for (File file : files) {
                // Children are emptied before the directory is deleted. For a regular file the
                // recursive call finds listFiles returning null, logs a warning and returns, and
                // the file is then deleted.
                if (file.isDirectory()) {
                    deleteAllFiles(file);
                    deleteFile(file);
                } else {
                    // A child that is not a directory and no longer exists has already gone, so
                    // only the error is logged.
                    if (file.exists()) {
                        deleteAllFiles(file);
                        deleteFile(file);
                    } else {
                        Log.e(TAG, "Invalid file type");
                    }
                }
            }
        }
    }

    /**
     * SecurityException is caught so that one file that cannot be removed does not stop the rest
     * of the recursive cleanup.
     */
    private void deleteFile(File file) {
        try {
            if (!file.delete()) {
                Log.e(TAG, "delete file failure");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "delete file error");
        }
    }

    /**
     * fileName is resolved relative to DEFAULT_TREE_FILE_DIR, either the plain archive name or the
     * name returned by decryption, and its contents land in the temp directory that getInputStream
     * reads.
     */
    private void decompressFile(String fileName) {
        // zip
        String filePath = DEFAULT_TREE_FILE_DIR + SEPARATOR + fileName;
        String decompressPath = DEFAULT_TREE_FILE_DIR + SEPARATOR + DECRYPT_TEMP_FILE_PATH;
        File file = new File(filePath);
        ZipUtils.upZipFile(file, decompressPath);
    }

    private void deleteDir(String dirPath) {
        File dir = new File(dirPath);
        deleteDirWithFile(dir);
    }

    /**
     * Recursive delete that returns quietly for null, missing or non-directory paths, removes
     * files and subdirectories depth-first, and finally removes dir itself.
     */
    private void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        // Entries that are neither files nor directories are only logged and left behind, which
        // then makes the final dir.delete fail and be logged as well.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                if (!file.delete()) {
                    Log.e(TAG, "delete failure");
                }
            } else if (file.isDirectory()) {
                deleteDirWithFile(file);
            } else {
                Log.e(TAG, "invalid file type");
            }
        }
        if (!dir.delete()) {
            Log.e(TAG, "delete failure");
        }
    }

    /**
     * used to control whether update the fault tree file by version.
     *
     * @param context the Android Context.
     * @param file    the current file.
     * @param faultPath the asset file name.
     * @return true to update.
     */
    private static boolean compareFaultTreeInputStream(Context context, File file, String faultPath) {
        // Both versions come from the first start tag of each document; file is the extracted copy
        // and faultPath names the bundled asset of the same file.
        String destVersion = pullFaultTreesVersion(context, file);
        String srcVersion = pullFaultTreesVersion(context, faultPath);
        // A fixed prefix is stripped so the rest parses as a number. Example: versions
        // "<prefix>2.5" and "<prefix>2.3" give 2.5 and 2.3, and 2.5 > 2.3 selects the extracted
        // file.
        double destNum = Double.valueOf(destVersion.replace("EMUI9.0_", ""));
        double srcNum = Double.valueOf(srcVersion.replace("EMUI9.0_", ""));
        Log.i(TAG, "serverVersion " + destNum + " originVersion " + srcNum);
        // Strictly greater: equal versions keep the bundled asset, so an extracted copy is used
        // only when it is newer.
        return destNum > srcNum;
    }

    /**
     * object is either a File, opened directly, or anything else, which is turned into an asset
     * name with String.valueOf.
     */
    private static String pullFaultTreesVersion(Context context, Object object) {
        // Result codes: "0" when the stream cannot be opened, "1" when it opened but no start tag
        // was reached within ten events or parsing failed, otherwise the root tag's version
        // attribute.
        String faultVersion = "0";
        InputStream inputStream = null;
        try {
            if (object instanceof File) {
                inputStream = new FileInputStream((File) object);
            } else {
                inputStream = context.getAssets().open(String.valueOf(object));
            }
            // Set only after the stream opened, so "1" marks an opened document whose version was
            // not found.
            faultVersion = "1";
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            int detectNum = 0;
            // Only the first start tag (the root element) is read; there is no need to parse the
            // whole, possibly large, tree file.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                detectNum++;
                if (eventType == XmlPullParser.START_TAG) {
                    // getAttributeValue with a null namespace reads the plain "version" attribute;
                    // a root without it yields null instead of a code.
                    faultVersion = parser.getAttributeValue(null, "version");
                    break;
                } else if (detectNum >= 10) {
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeStream(inputStream);
        }
        return faultVersion;
    }

    /**
     * the method to get input stream for faulttree xml.
     *
     * @param mContext     for calling
     * @param faultTreeXml indicate the faulttree.xml
     * @return InputStream
     */
    public static InputStream getInputStream(@NonNull Context mContext, @NonNull String faultTreeXml) {
        // The extracted copy of the same file name is looked for in the temp directory.
        String path = DEFAULT_TREE_FILE_DIR + SEPARATOR + DECRYPT_TEMP_FILE_PATH;
        File file = new File(path + faultTreeXml);
        if (file.exists()) {
            try {
                // Both the extracted copy and the asset are read just to compare versions, and the
                // chosen one is then opened again, so three opens happen whenever an extracted
                // copy exists.
                if (compareFaultTreeInputStream(mContext, file, faultTreeXml)) {
                    return new FileInputStream(file);
                } else {
                    // An extracted copy that is not newer is ignored in favour of the bundled
                    // asset.
                    return mContext.getAssets().open(faultTreeXml);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "exception in getInputStream");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return mContext.getAssets().open(faultTreeXml);
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
        // Null is returned when no source could be opened; callers check for null and close the
        // stream they are given.
        return null;
    }

    /**
     * get the notify input stream.
     *
     * @param mContext        for calling
     * @param notifyFaultTree for notify fault tree mode
     * @return inputstream
     */
    public static InputStream getNotifyInputStream(Context mContext, String notifyFaultTree) {
        // The notify directory takes priority with no version check: any file present there is
        // used as is.
        String path = SMART_NOTIFY_TREE_FILE_DIR + SEPARATOR;
        File file = new File(path + notifyFaultTree);
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "exception in getNotifyInputStream");
            }
        } else {
            try {
                // The asset fallback adds a "Notify" prefix, so "FaultTrees.xml" becomes the asset
                // "NotifyFaultTrees.xml".
                return mContext.getAssets().open("Notify" + notifyFaultTree);
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
        return null;
    }

    /**
     * Builds an optional rule validator from the command's JSON: reads "callback_class",
     * instantiates it through its (Context) constructor, and returns it only when it implements
     * InterfaceRuleValidatorWithFaultId. Bad JSON, a missing key, a foreign package or a
     * reflection failure all give an empty Optional.
     */
    private Optional<InterfaceRuleValidatorWithFaultId> getValidator(DetectionCommand detectionCommand) {
        String userDefined = detectionCommand.getUserDefined();
        String callbackClass = null;
        if (!NullUtil.isNull(userDefined)) {
            try {
                JSONObject jsonObject = new JSONObject(userDefined);
                callbackClass = jsonObject.getString(JSON_FIELD_CALLBACK_CLASS);
            } catch (JSONException e) {
                Log.e(TAG, "getValidator JSONException");
            }
        }
        // The prefix check keeps reflection limited to detection classes under
        // PACKAGE_NAME_PREFIX.
        if (callbackClass != null && callbackClass.startsWith(PACKAGE_NAME_PREFIX)) {
            // create object
            try {
                Class<?> classObject = Class.forName(callbackClass);
                // The class must declare a public constructor taking a single Context; otherwise
                // NoSuchMethodException is logged and no validator is used.
                Object obj = classObject.getConstructor(Context.class).newInstance(mContext);

                // instanceof
                if (obj instanceof InterfaceRuleValidatorWithFaultId) {
                    Log.i(TAG, "obj create instance ok.");
                    return Optional.ofNullable((InterfaceRuleValidatorWithFaultId) obj);
                }
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                Log.e(TAG, "getValidator:ClassNotFoundException or NoSuchMethodException");
            } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
                Log.e(TAG, "getValidator:IllegalAccessException or InstantiationException or" +
                    " InvocationTargetException");
            }
        }
        return Optional.empty();
    }

    /**
     * smartNotify detection method.
     *
     * @param detectionCommands supported mode for DetectionCommand
     * @return List detectionResults
     */
    public List<DetectionResult> getSmartNotifyDetectionResult(List<DetectionCommand> detectionCommands) {
        // Each command is handled independently: its notify config is parsed, its rules are run,
        // and its matching sessions turn root causes into results that all land in this one list.
        List<DetectionResult> detectionResults = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (NullUtil.isNull(detectionCommands)) {
            Log.w(TAG, "listDetComm is null or empty");
            return detectionResults;
        }
        Utils.setDetectionFlag(3);
        for (DetectionCommand detectionCommand : detectionCommands) {
            if (detectionCommand == null) {
                continue;
            }
            // The validator must be in place before isRunFaultTreeSucc, because that call copies
            // mInterfaceRuleValidator into the new RuleEngine.
            InterfaceRuleValidatorWithFaultId interfaceRuleValidatorWithFaultId
                    = getValidator(detectionCommand).orElse(null);
            if (interfaceRuleValidatorWithFaultId != null) {
                setInterfaceRuleValidator(interfaceRuleValidatorWithFaultId);
            }
            String faultType = detectionCommand.getModule();
            // parse notify file
            parseFaultTreeConfig(faultType, FaultTreeType.NOTIFY);
            // Cleared on both paths so a validator created for one command never carries over into
            // the rule engine of the next command.
            if (!isRunFaultTreeSucc(faultType)) {
                if (interfaceRuleValidatorWithFaultId != null) {
                    setInterfaceRuleValidator(null);
                }
                continue;
            }
            if (interfaceRuleValidatorWithFaultId != null) {
                setInterfaceRuleValidator(null);
            }
            // The command name is matched against each session's fault id, so only trees with that
            // id are run and reported.
            String userDefined = detectionCommand.getName();
            List<FaultTreeDetails> faultTreeDetailsList = new ArrayList<>(DEFAULT_LIST_SIZE);
            handleSmartNotifySingleFatResult(userDefined, faultTreeDetailsList, detectionResults);
            FaultTrees faultTrees = new FaultTrees();
            faultTrees.setFaultTreeDetailsList(faultTreeDetailsList);
            Log.d(TAG, "smart notify module : " + detectionCommand.getFaultType());
            Log.d(TAG, "smart notify faultTreeDetails size : " + faultTreeDetailsList.size());
            // Tree details are saved per command under the command's fault type, and one entry is
            // saved even when no session matched and the list stays empty.
            DetectResultSaverFactory.getDetectResultSaver(3)
                    .addSmartNotifyFaultTreeDetails(detectionCommand.getFaultType(), faultTrees);
        }
        return detectionResults;
    }

    /**
     * Runs and reports only the sessions whose getFaultId equals userDefined; the others from the
     * same parse are skipped.
     */
    private void handleSmartNotifySingleFatResult(String userDefined, List<FaultTreeDetails> faultTreeDetailsList,
                                                  List<DetectionResult> detectionResults) {
        if (userDefined != null && faultTreeDetailsList != null && detectionResults != null) {
            if (NullUtil.isNull(mFaultServiceSessions)) {
                Log.w(TAG, "mFatServiceSessions is empty");
                return;
            }
            for (FatServiceImpl fatServiceImpl : mFaultServiceSessions) {
                if (fatServiceImpl == null) {
                    continue;
                }
                // equals is called on userDefined, which is known non-null here, so a session with
                // a null fault id simply does not match.
                if (userDefined.equals(fatServiceImpl.getFaultId())) {
                    handleSmartNotifySingleFatServiceImpl(fatServiceImpl, faultTreeDetailsList, detectionResults);
                }
            }
        } else {
            Log.w(TAG, "input params of handleSingleFatResult is null");
        }
    }

    /**
     * Runs one session and reports it: a failed status gives one "false" tree item; a successful
     * status with no root causes also gives one "false" item; otherwise the root causes are turned
     * into results.
     */
    private void handleSmartNotifySingleFatServiceImpl(FatServiceImpl fatServiceImpl,
                                                       List<FaultTreeDetails> faultTreeDetailsList,
                                                       List<DetectionResult> detectionResults) {
        if (fatServiceImpl != null && faultTreeDetailsList != null && detectionResults != null) {
            // run must come first; getStatus and getRootCauseList report what this run produced.
            fatServiceImpl.run();
            // add a failed result when the fault tree status is false
            if (!fatServiceImpl.getStatus()) {
                // The tree id comes from the visitor's tree so failed trees still appear in the
                // saved details.
                FaultTreeDetails failFaultTreeDetails = new FaultTreeDetails();
                FaultTreeItem faultTreeItem = new FaultTreeItem();
                faultTreeItem.setTreeId(fatServiceImpl.getFaultTreeVisitor().getFaultTree().getId());
                faultTreeItem.setResult(Boolean.FALSE.toString());
                failFaultTreeDetails.setFaultTreeItem(faultTreeItem);
                faultTreeDetailsList.add(failFaultTreeDetails);
            }
            // Status and root-cause list are both read again here; a failed status never reaches
            // the suggestion handling.
            if (fatServiceImpl.getStatus() && fatServiceImpl.getRootCauseList() != null
                    && mFaultSuggestList != null) {
                // The shared buffer is refilled for this session only, and size fixes how many
                // entries the handler reads.
                mFaultSuggestList.clear();
                mFaultSuggestList.addAll(fatServiceImpl.getRootCauseList());
                int size = mFaultSuggestList.size();
                // A tree that succeeded but found no cause is saved with result "false", the same
                // as a failed tree.
                if (size == 0) {
                    FaultTreeDetails noCausesFaultTreeDetails = new FaultTreeDetails();
                    FaultTreeItem faultTreeItem = new FaultTreeItem();
                    faultTreeItem.setTreeId(fatServiceImpl.getFaultTreeVisitor().getFaultTree().getId());
                    faultTreeItem.setResult(Boolean.FALSE.toString());
                    noCausesFaultTreeDetails.setFaultTreeItem(faultTreeItem);
                    faultTreeDetailsList.add(noCausesFaultTreeDetails);
                }
                // Called with size 0 as well, in which case its loop adds nothing.
                handleSmartNotifyFatSuggestList(size, fatServiceImpl, faultTreeDetailsList, detectionResults);
            }
        } else {
            Log.w(TAG, "input params of handleSingleFatServiceImpl is null");
        }
    }

    /**
     * Creates one DetectionResult per root cause that has at least one suggestion and a known
     * event description, and one FaultTreeDetails per distinct tree id among them. Example: causes
     * in trees A, A, B give three results but only two detail entries.
     */
    private void handleSmartNotifyFatSuggestList(int treeSize, FatServiceImpl fatServiceImpl,
                                                 List<FaultTreeDetails> faultTreeDetailsList,
                                                 List<DetectionResult> detectionResults) {
        if (fatServiceImpl != null && faultTreeDetailsList != null && detectionResults != null) {
            if (mFaultSuggestList == null) {
                Log.w(TAG, "mFatSuggestList in handleFatSuggestList is null");
                return;
            }
            Set<String> faultTreeIdSet = new HashSet<>();
            // treeSize was taken right after mFaultSuggestList was filled, so every index here is
            // in range.
            for (int index = 0; index < treeSize; index++) {
                FaultItem faultItem = mFaultSuggestList.get(index);
                if (faultItem != null) {
                    String fileItemId = faultItem.getFaultItemId();
                    String userDefined = faultItem.getUserDefined();
                    List<String> suggestionIds = faultItem.getResolutionSuggestions();
                    // Only the first suggestion id and the first description id are put into the
                    // smart-notify result.
                    if (suggestionIds != null && !suggestionIds.isEmpty()) {
                        String mResolutionSuggestions = suggestionIds.get(0);
                        if (mEventDescription != null && mEventDescription.getDescription(fileItemId) != null) {
                            String mEventDescriptions = mEventDescription.getDescription(fileItemId).get(0);
                            // detectionResult
                            DetectionResult detectionResult = new DetectionResult();
                            detectionResult.setFaultDescriptionId(mEventDescriptions);
                            detectionResult.setSuggestionId(mResolutionSuggestions);
                            // Repair ids and the custom attribute are set together, and only when
                            // a repair description exists for this fault item.
                            if (mFaultRepairDes != null && mFaultRepairDes.getRepairDes(fileItemId) != null) {
                                detectionResult.setRepairId(mFaultRepairDes.getRepairDes(fileItemId));
                                detectionResult.setFaultCustomAttribute(userDefined);
                            }
                            detectionResults.add(detectionResult);
                            // Only the first cause of each tree adds a details entry, and the node
                            // list stored is the whole session's node list.
                            if (!faultTreeIdSet.contains(mFaultSuggestList.get(index).getTreeId())) {
                                faultTreeIdSet.add(mFaultSuggestList.get(index).getTreeId());
                                FaultTreeDetails faultTreeDetails = new FaultTreeDetails();
                                FaultTreeItem faultTreeItem = new FaultTreeItem();
                                faultTreeItem.setTreeId(mFaultSuggestList.get(index).getTreeId());
                                faultTreeItem.setResult(String.valueOf(fatServiceImpl.getStatus()));
                                faultTreeDetails.setFaultTreeItem(faultTreeItem);
                                faultTreeDetails.setFaultTreeNodeList(fatServiceImpl.getFaultTreeNodes());
                                faultTreeDetailsList.add(faultTreeDetails);
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "faultItem in mFaultSuggestList is null");
                }
            }
        } else {
            Log.w(TAG, "input params of handleFatSuggestList is null");
        }
    }

    /**
     * used to get ids of the given type by alarm rule name.
     *
     * @param alarmRuleName alarmRule name
     * @param type          indicate the id type.
     * @return the ids;
     */
    private static List<String> getIdByFaultTree(int type, String alarmRuleName) {
        // Resolves in two steps: the alarm rule name becomes an event name through sRuleMap, and
        // that name becomes the id of the first event whose rule references it. Either step
        // failing returns an empty list.
        String ruleName = getEventName(alarmRuleName).orElse(null);
        if (ruleName == null) {
            Log.w(TAG, "Suggestions rule name is null");
            return Collections.emptyList();
        }
        // getEventId scans every event collected from all parses, so an alarm rule can be resolved
        // even when its module was not the one parsed last.
        String eventId = getEventId(ruleName).orElse(null);
        if (eventId == null) {
            Log.w(TAG, "Suggestions event Id is null");
            return Collections.emptyList();
        }
        // Default returned for an unknown type and passed to the helpers as their starting value.
        List<String> tmpIds = Collections.emptyList();
        switch (type) {
            case SUGGESTION_TYPE:
                tmpIds = doForSuggestionType(eventId, tmpIds);
                break;
            case EVENT_DESCRIPTION_TYPE:
                tmpIds = doForEventDescriptionType(eventId, tmpIds);
                break;
            case REPAIR_DESCRIPTION_TYPE:
                tmpIds = doForRepairDescriptionType(eventId, tmpIds);
                break;
            default:
                break;
        }
        return tmpIds;
    }

    /**
     * Scans sStaticFatRepairDesList in the order the parses added entries and stops at the first
     * non-null list. With an empty static list the given default is returned; with no match the
     * last entry's null result is returned.
     */
    private static List<String> doForRepairDescriptionType(String eventId, List<String> tmpIds) {
        List<String> retIds = tmpIds;
        // The static list is non-null only after at least one parseFaultTreeRuleXml call has
        // created it.
        for (FatRepairDes fatRepairDes : sStaticFatRepairDesList) {
            retIds = fatRepairDes.getRepairDes(eventId);
            if (retIds != null) {
                break;
            }
        }
        return retIds;
    }

    /**
     * Same first-non-null scan as the repair variant, over the event descriptions collected from
     * every parse.
     */
    private static List<String> doForEventDescriptionType(String eventId, List<String> tmpIds) {
        List<String> retIds = tmpIds;
        for (EventDescription eventDescription : sStaticEventDescriptionList) {
            retIds = eventDescription.getDescription(eventId);
            if (retIds != null) {
                break;
            }
        }
        return retIds;
    }

    /**
     * Same first-non-null scan, over the suggestion sets collected from every parse.
     */
    private static List<String> doForSuggestionType(String eventId, List<String> tmpIds) {
        List<String> retIds = tmpIds;
        for (FatSuggestion fatSuggestion : sStaticFatSuggestionList) {
            retIds = fatSuggestion.getResolutionSuggestion(eventId);
            if (retIds != null) {
                break;
            }
        }
        return retIds;
    }

    /**
     * used to get the resolution suggestion id by alarm rule name.
     *
     * @param alarmRuleName alarmRule name
     * @return the first suggestion id;
     */
    public static Optional<String> getResolutionSuggestion(@NonNull String alarmRuleName) {
        // NullUtil.isNull covers both an empty list and a null one from a scan with no match, so
        // only a list with at least one id reaches get(0).
        List<String> resolutionSuggestions = getIdByFaultTree(SUGGESTION_TYPE, alarmRuleName);
        if (NullUtil.isNull(resolutionSuggestions)) {
            Log.w(TAG, "resolutionSuggestions size is null or size is 0");
            return Optional.empty();
        }
        // only use first id
        return Optional.ofNullable(resolutionSuggestions.get(0));
    }

    /**
     * used to get the event description id by alarm rule name.
     *
     * @param alarmRuleName alarmRule name
     * @return the first event description id;
     */
    public static Optional<String> getEventDescription(String alarmRuleName) {
        List<String> eventDescription = getIdByFaultTree(EVENT_DESCRIPTION_TYPE, alarmRuleName);
        if (NullUtil.isNull(eventDescription)) {
            Log.w(TAG, "eventDescription size is null");
            return Optional.empty();
        }
        // only use first id
        return Optional.ofNullable(eventDescription.get(0));
    }

    /**
     * Returns the first non-null repair list found for eventId in parse order, skipping null
     * entries; with no match an empty list is returned. Requires a prior parse so the static list
     * exists.
     */
    public static List<String> getRepairDescriptionsByEventId(String eventId) {
        List<String> repairDescription = Collections.emptyList();
        // The size is read once; the list is copy-on-write, so entries appended meanwhile are not
        // visited and reads stay valid.
        int listSize = sStaticFatRepairDesList.size();
        for (int index = 0; index < listSize; index++) {
            FatRepairDes fatRepairDes = sStaticFatRepairDesList.get(index);
            if (fatRepairDes != null) {
                repairDescription = fatRepairDes.getRepairDes(eventId);
                // The earliest parse that knows the id wins, even if a later parse has a different
                // list for it.
                if (repairDescription != null) {
                    return repairDescription;
                }
            }
        }
        return repairDescription;
    }

    /**
     * Appends the events of each given session to the static list; nothing is removed, so events
     * from every parse so far stay searchable.
     */
    private static void setAllEventList(List<FatServiceImpl> fatServiceImpls) {
        for (FatServiceImpl fatServiceImpl : fatServiceImpls) {
            if (fatServiceImpl == null) {
                continue;
            }
            // Each session's visitor supplies all events of its tree, including those of trees
            // that were never run.
            sAllEventList.addAll(fatServiceImpl.getFaultTreeVisitor().getAllEventList());
        }
    }

    /**
     * Merges a module's rules into the shared static maps, creating them on first use; keys
     * already present are overwritten by the newer bundle.
     */
    private static void setRuleBundle(RuleBundle ruleBundle) {
        if (sRuleMap == null) {
            sRuleMap = new HashMap<>(DEFAULT_LIST_SIZE);
        }
        if (sEventRuleMap == null) {
            sEventRuleMap = new HashMap<>(DEFAULT_LIST_SIZE);
        }
        // putAll copies the entries, so later changes to the bundle's own maps do not reach these
        // static maps.
        sRuleMap.putAll(ruleBundle.getRuleMap());
        sEventRuleMap.putAll(ruleBundle.getEventRuleMap());
    }

    /**
     * Returns the id of the first collected event whose EventRule mentions ruleName, skipping
     * events without a rule, or empty when none does.
     */
    private static Optional<String> getEventId(String ruleName) {
        Optional<String> eventId = Optional.empty();
        try {
            // sAllEventList is a plain ArrayList that parseFaultTreeConfig appends to, so
            // iterating while another thread parses can throw ConcurrentModificationException.
            for (Event mEvent : sAllEventList) {
                if (mEvent == null) {
                    continue;
                }
                // Events are linked to rules through sEventRuleMap by event id; an event whose id
                // has no entry cannot match.
                EventRule eventRule = sEventRuleMap.get(mEvent.getId());
                if (eventRule == null) {
                    continue;
                }
                eventId = handleSingleEventRule(eventRule, mEvent, ruleName);
                if (eventId.isPresent()) {
                    return eventId;
                }
            }
        } catch (ConcurrentModificationException e) {
            // Only the exception is logged; eventId is still empty here because any match has
            // already returned, so the caller gets Optional.empty().
            Log.e(TAG, "concurrentModificationException");
            e.printStackTrace();
        }
        return eventId;
    }

    /**
     * Checks each OR branch of an event's rule: a "singleRule" branch compares its single rule
     * name, any other type checks its list of rule names. The first branch that matches yields the
     * event's id.
     */
    private static Optional<String> handleSingleEventRule(EventRule eventRule, Event mEvent, String ruleName) {
        String eventId = null;
        for (OrRuleSingle orRuleSigle : eventRule.getRuleList()) {
            if (orRuleSigle == null) {
                continue;
            }
            // The comparison is exact and case-sensitive on both branch types.
            if (SINGLE_RULE_TYPE.equals(orRuleSigle.getType())) {
                if (ruleName.equals(orRuleSigle.getRuleName())) {
                    eventId = mEvent.getId();
                    break;
                }
            } else {
                // A null name list is skipped so a malformed branch cannot stop the other branches
                // from matching.
                List<String> ruleNameList = orRuleSigle.getRuleNames();
                if (ruleNameList != null && ruleNameList.contains(ruleName)) {
                    eventId = mEvent.getId();
                    break;
                }
            }
        }
        return Optional.ofNullable(eventId);
    }

    /**
     * Delegates to AlarmRuleParser with the merged static rule map, so this lookup sees rules from
     * every parsed module.
     */
    private static Optional<String> getEventName(String alarmRuleName) {
        return AlarmRuleParser.getAllEventNames(alarmRuleName, sRuleMap);
    }

    /**
     * normal detection method.
     *
     * @param faultType supported mode
     * @return IncludeTreeInfoResult object
     */
    public IncludeTreeInfoResult getNormalDetectionResult(@NonNull String faultType) {
        // Needs a prior parseFaultTreeConfig for faultType; with no trees parsed the empty result
        // object is returned with neither trees nor results set.
        IncludeTreeInfoResult includeTreeInfoResult = new IncludeTreeInfoResult();
        if (!isRunFaultTreeSucc(faultType)) {
            return includeTreeInfoResult;
        }
        // Called only after isRunFaultTreeSucc has evaluated every session's rules; the sessions
        // then run against what the rules produced.
        mFunctionBundle.releaseEventMap();
        List<DetectionNormalResult> detectionNormalResults = new ArrayList<>(DEFAULT_LIST_SIZE);
        // With no sessions the result carries an empty results list and no FaultTrees object.
        if (mFaultServiceSessions.size() != 0) {
            Log.d(TAG, "size = " + mFaultServiceSessions.size());
            List<FaultTreeDetails> faultTreeDetailsList = new ArrayList<>(DEFAULT_LIST_SIZE);
            handleFatServiceSessions(faultType, faultTreeDetailsList, detectionNormalResults);
            Log.d(TAG, "module = " + faultType + "the end faultTreeDetails size ==" + faultTreeDetailsList.size());
            FaultTrees faultTrees = new FaultTrees();
            faultTrees.setFaultTreeDetailsList(faultTreeDetailsList);
            includeTreeInfoResult.setFaultTrees(faultTrees);
        }
        includeTreeInfoResult.setDetectionNormalResults(detectionNormalResults);
        return includeTreeInfoResult;
    }

    /**
     * Runs each session and collects its tree details and normal results; unlike the smart-notify
     * path every session is run, and successful ones also add their visitor log and history.
     */
    private void handleFatServiceSessions(String faultType, List<FaultTreeDetails> faultTreeDetailsList,
                                          List<DetectionNormalResult> detectionNormalResults) {
        if (faultTreeDetailsList != null && detectionNormalResults != null) {
            for (FatServiceImpl fatServiceImpl : mFaultServiceSessions) {
                if (fatServiceImpl == null) {
                    continue;
                }
                // run precedes the status checks, so getStatus and getRootCauseList reflect this
                // run.
                fatServiceImpl.run();
                // add a failed result when the fault tree status is false
                if (!fatServiceImpl.getStatus()) {
                    FaultTreeDetails failFaultTreeDetails = new FaultTreeDetails();
                    FaultTreeItem faultTreeItem = new FaultTreeItem();
                    faultTreeItem.setTreeId(fatServiceImpl.getFaultTreeVisitor().getFaultTree().getId());
                    faultTreeItem.setResult(Boolean.FALSE.toString());
                    failFaultTreeDetails.setFaultTreeItem(faultTreeItem);
                    faultTreeDetailsList.add(failFaultTreeDetails);
                }
                if (fatServiceImpl.getStatus() && fatServiceImpl.getRootCauseList() != null) {
                    Log.d(TAG, "module = " + faultType + " getRootcauselist = "
                            + fatServiceImpl.getRootCauseList().size());
                    // The shared buffer is refilled for this session, and size bounds how many
                    // entries handleFatSuggestList reads.
                    mFaultSuggestList.clear();
                    mFaultSuggestList.addAll(fatServiceImpl.getRootCauseList());
                    int size = mFaultSuggestList.size();
                    if (size == 0) {
                        FaultTreeDetails noCausesFaultTreeDetails = new FaultTreeDetails();
                        FaultTreeItem faultTreeItem = new FaultTreeItem();
                        faultTreeItem.setTreeId(fatServiceImpl.getFaultTreeVisitor().getFaultTree().getId());
                        faultTreeItem.setResult(Boolean.FALSE.toString());
                        noCausesFaultTreeDetails.setFaultTreeItem(faultTreeItem);
                        faultTreeDetailsList.add(noCausesFaultTreeDetails);
                    }
                    Log.d(TAG, "module = " + faultType + " faultTreeDetails size = " + faultTreeDetailsList.size());
                    handleFatSuggestList(size, fatServiceImpl, faultTreeDetailsList, detectionNormalResults);
                    // The log and history are added for every successful session, including those
                    // that found no root cause.
                    mFaultLog += fatServiceImpl.getFaultTreeVisitor().toLog();
                    FaultTreeHistory faultTreeHistory = fatServiceImpl.getFaultTreeVisitor().getHistory();
                    if (faultTreeHistory != null) {
                        mFaultTreeHistoryList.add(faultTreeHistory);
                    }
                }
            }
        } else {
            Log.w(TAG, "params of handleFatServiceSessions is null");
        }
    }

    /**
     * Builds one DetectionNormalResult per root cause that has a description and a non-null
     * suggestion list, and one FaultTreeDetails per distinct tree id, mirroring the smart-notify
     * handler but keeping every suggestion and repair id.
     */
    private void handleFatSuggestList(int treeSize, FatServiceImpl fatServiceImpl,
                                      List<FaultTreeDetails> faultTreeDetailsList,
                                      List<DetectionNormalResult> detectionNormalResults) {
        if (fatServiceImpl != null && faultTreeDetailsList != null && detectionNormalResults != null) {
            Set<String> faultTreeIdSet = new HashSet<>();
            try {
                for (int index = 0; index < treeSize; index++) {
                    // Each field is read from mFaultSuggestList by index; a null item would throw
                    // NullPointerException here, which this try does not catch.
                    String treeId = mFaultSuggestList.get(index).getTreeId();
                    String treeType = mFaultSuggestList.get(index).getTreeType();
                    String faultItemId = mFaultSuggestList.get(index).getFaultItemId();
                    List<String> resolutionSuggestions = mFaultSuggestList.get(index).getResolutionSuggestions();
                    // Causes without a description or a suggestion list are skipped and produce
                    // neither a result nor tree details.
                    if (mEventDescription != null && mEventDescription.getDescription(faultItemId) != null
                            && resolutionSuggestions != null) {
                        String eventDescriptionIds = mEventDescription.getDescription(faultItemId).get(0);
                        // detectionResult
                        DetectionNormalResult detectionNormalResult = new DetectionNormalResult();
                        detectionNormalResult.setTreeId(treeId);
                        detectionNormalResult.setTreeType(treeType);
                        detectionNormalResult.setDefaultId(eventDescriptionIds);
                        // The full suggestion list is stored, while the description is reduced to
                        // its first id.
                        detectionNormalResult.setSuggestionIds(resolutionSuggestions);
                        if (fatServiceImpl.getFaultTreeVisitor() != null
                                && fatServiceImpl.getFaultTreeVisitor().getEventMap() != null) {
                            Log.d(TAG, "event map size = "
                                    + fatServiceImpl.getFaultTreeVisitor().getEventMap().size());
                        }
                        if (mFaultRepairDes != null && mFaultRepairDes.getRepairDes(faultItemId) != null) {
                            // Repair ids are optional; the result is still added without them.
                            detectionNormalResult.setRepairIds(mFaultRepairDes.getRepairDes(faultItemId));
                        }
                        detectionNormalResult.setResult(fatServiceImpl.getStatus());
                        detectionNormalResult.setUserDefined(mFaultSuggestList.get(index).getUserDefined());
                        detectionNormalResults.add(detectionNormalResult);
                        // Example: causes in trees A, A, B add three results but only two details
                        // entries, each holding the session's whole node list.
                        if (!faultTreeIdSet.contains(treeId)) {
                            faultTreeIdSet.add(treeId);
                            FaultTreeDetails faultTreeDetails = new FaultTreeDetails();
                            FaultTreeItem faultTreeItem = new FaultTreeItem();
                            faultTreeItem.setTreeId(treeId);
                            faultTreeItem.setResult(String.valueOf(fatServiceImpl.getStatus()));
                            faultTreeDetails.setFaultTreeItem(faultTreeItem);
                            faultTreeDetails.setFaultTreeNodeList(fatServiceImpl.getFaultTreeNodes());
                            faultTreeDetailsList.add(faultTreeDetails);
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // An index failure, for example get(0) on an empty description list, ends
                // processing of the remaining causes of this session; results already added stay
                // in the lists.
                Log.e(TAG, "out of bounds error");
            }
        } else {
            Log.w(TAG, "params of handleFatSuggestList is null");
        }
    }

    /**
     * Returns the log text accumulated over every normal-mode run of this instance.
     */
    public String getFaultLog() {
        return mFaultLog;
    }

    /**
     * setInterfaceRuleValidator.
     *
     * @param setInterfaceRuleValidator validator Instance
     */
    public void setInterfaceRuleValidator(InterfaceRuleValidator setInterfaceRuleValidator) {
        // Stored only; it takes effect at the next isRunFaultTreeSucc, which copies it into a new
        // RuleEngine.
        mInterfaceRuleValidator = setInterfaceRuleValidator;
    }

    /**
     * RunFaultTree.
     *
     * @param faultType mode
     * @return return true if run success
     */
    public boolean isRunFaultTreeSucc(String faultType) {
        // The trees come from the last parseFaultTreeConfig; with none the method returns false
        // before any rule is evaluated.
        if (mFaultTrees == null || mFaultTrees.size() == 0) {
            Log.w(TAG, "runFaulttree No given tree , module  " + faultType
                    + ", mTreels:" + mFaultTrees);
            return false;
        }
        // A new engine is built on every call from the current rule and function bundles, so
        // settings made on an earlier engine do not carry over.
        RuleEngine ruleEngine = new RuleEngine(mRuleBundle, mFunctionBundle);
        ruleEngine.setInterfaceRuleValidator(mInterfaceRuleValidator);
        CommonPart commonPart = new CommonPart();
        // Performance thresholds are set up only when the common part lists at least one threshold
        // entry.
        if (mCombinePart != null && mCombinePart.getThresholdHiviewList() != null
                && mCombinePart.getThresholdHiviewList().size() > 0) {
            commonPart.setCombineCommon(mCombinePart);
            // The device CPU name, RAM size, screen resolution and design battery capacity are
            // passed as strings to pick matching thresholds; the battery value falls back to
            // DEFAULT_BATTERY_CAPACITY when the design capacity is not available.
            commonPart.isPerformanceSetThreshold(JankUtil.getDeviceCpuName(),
                    "" + JankUtil.getDeviceRamSize(mContext),
                    "" + JankUtil.getDeviceResolution(mContext),
                    String.valueOf(CommonUtils.getBatteryCapacityDesign(DEFAULT_BATTERY_CAPACITY)));
            ruleEngine.setCommonPart(commonPart);
            // The engine creates its jank database from TARGET_DB_PATH; the returned status is not
            // checked.
            ruleEngine.isSuccessCreateJankDb(TARGET_DB_PATH);
        }
        // Database-table setup is independent of the threshold setup above; both can run in one
        // call, and each sets the same common part on the engine.
        if (mCombinePart != null && mCombinePart.getDefDbTableCommonList() != null
                && mCombinePart.getDefDbTableCommonList().size() > 0) {
            commonPart.setCombineCommon(mCombinePart);
            ruleEngine.setCommonPart(commonPart);
            // Copies the database and creates the tables declared in the common part before any
            // rule runs, so table-based rules can query them.
            ruleEngine.copyDbAndCreateTable();
        }
        // Rules are evaluated for every stored session from the latest parseFaultTreeConfig call.
        for (FatServiceImpl fatServiceImpl : mFaultServiceSessions) {
            fatServiceImpl.runRules(ruleEngine);
        }
        // true only means rules were run; each session's own outcome is read later through
        // getStatus.
        return true;
    }

    /**
     * Runs on the worker thread from parseFaultTreeConfig. The tree file name is fixed and
     * faultTreeXml (the module name) is handed to the parser; on a parse error mFaultTrees keeps
     * its previous value.
     */
    private void parseFaultTreeXml(String faultTreeXml, FaultTreeType type) {
        InputStream serverFaultTreeIn = null;
        // Notify mode reads the smart-notify directory or the "Notify"-prefixed asset; otherwise
        // the extracted or bundled default tree file is used.
        if (type == FaultTreeType.NOTIFY) {
            serverFaultTreeIn = getNotifyInputStream(mContext, FAULT_TREE_XML);
        } else {
            serverFaultTreeIn = getInputStream(mContext, FAULT_TREE_XML);
        }
        if (serverFaultTreeIn != null) {
            try {
                // The worker thread's write to mFaultTrees is seen by the waiting thread because
                // countDown happens-before the return from await.
                mFaultTrees = FaultTreeParser.getTreeList(serverFaultTreeIn, faultTreeXml, mContext);
            } catch (FatException | ParserConfigurationException | SAXException | IOException e) {
                Log.e(TAG, "FATException or ParserConfigurationException or SAXException or IOException");
            }
        }
        // Closed here on every path, including after a parse error, since only this method holds
        // the stream.
        FileUtil.closeStream(serverFaultTreeIn);
    }

    /**
     * Opens the same rules file six times because each parser below consumes a stream of its own;
     * all six are closed at the end. The parse results replace the instance's bundles and texts
     * and are added to the static collections.
     */
    private void parseFaultTreeRuleXml(String faultTreeXml, FaultTreeType type) {
        InputStream serverFaultTreeRuleIn = null;
        InputStream serverAlarmInputStream = null;
        InputStream serverSuggestInputStream = null;
        InputStream serverEventDescInputStream = null;
        InputStream serverRepairDesInputStream = null;
        InputStream serverCommonPartInputStream = null;
        // rules
        if (type == FaultTreeType.NOTIFY) {
            // Each notify stream is opened separately from the notify directory or the prefixed
            // asset, like the tree file.
            serverFaultTreeRuleIn = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            serverAlarmInputStream = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            serverSuggestInputStream = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            serverEventDescInputStream = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            serverRepairDesInputStream = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            serverCommonPartInputStream = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
        } else {
            // Each call repeats the version comparison in getInputStream, so all six streams come
            // from the same source.
            serverFaultTreeRuleIn = getInputStream(mContext, FAULT_TREE_RULES_XML);
            serverAlarmInputStream = getInputStream(mContext, FAULT_TREE_RULES_XML);
            serverSuggestInputStream = getInputStream(mContext, FAULT_TREE_RULES_XML);
            serverEventDescInputStream = getInputStream(mContext, FAULT_TREE_RULES_XML);
            serverRepairDesInputStream = getInputStream(mContext, FAULT_TREE_RULES_XML);
            serverCommonPartInputStream = getInputStream(mContext, FAULT_TREE_RULES_XML);
        }
        // initial sEventDescriptions .setInstance
        initialDescRepairSuggestionList();
        // initial sRuleMap .setInstance
        if (serverAlarmInputStream != null) {
            // Without an alarm stream the previous rule bundle is kept and nothing is merged into
            // the static maps.
            mRuleBundle = new RuleBundle(serverFaultTreeRuleIn, serverAlarmInputStream, faultTreeXml);
            setRuleBundle(mRuleBundle);
        }
        // The static lists must already exist here; the call just above creates them on first use.
        initialFatDescRepairSuggestionList(faultTreeXml, serverSuggestInputStream,
                serverEventDescInputStream, serverRepairDesInputStream);
        // A fresh function bundle is created on every parse, so getNormalDetectionResult releases
        // the event map of this bundle only.
        mFunctionBundle = new FunctionBundle(mContext);
        // mCombinePart is replaced only when the stream opened; otherwise the previous module's
        // common part is kept.
        if (serverCommonPartInputStream != null) {
            mCombinePart = new CommonPartParser(faultTreeXml, serverCommonPartInputStream)
                    .getPerformanceCommon();
        }
        // FileUtil.closeStream is given null for any stream that failed to open.
        FileUtil.closeStream(serverFaultTreeRuleIn);
        FileUtil.closeStream(serverAlarmInputStream);
        FileUtil.closeStream(serverSuggestInputStream);
        FileUtil.closeStream(serverEventDescInputStream);
        FileUtil.closeStream(serverRepairDesInputStream);
        FileUtil.closeStream(serverCommonPartInputStream);
    }

    /**
     * Each parsed text set becomes the instance's current one and is also appended to its static
     * list, so the static lookups can still reach texts from modules parsed earlier.
     */
    private void initialFatDescRepairSuggestionList(String faultTreeXml, InputStream serverSuggestInputStream,
                                                    InputStream serverEventDescInputStream,
                                                    InputStream serverRepairDesInputStream) {
        if (serverSuggestInputStream != null) {
            mFaultSuggestion = new FatSuggestion();
            mFaultSuggestion.setFaultItemsList(FatSuggestionParser.getEventSolutionList(serverSuggestInputStream,
                    faultTreeXml));
            // The static list grows by one entry per parse, even when the same module is parsed
            // again.
            sStaticFatSuggestionList.add(mFaultSuggestion);
        }
        if (serverRepairDesInputStream != null) {
            mFaultRepairDes = new FatRepairDes();
            mFaultRepairDes.setFaultItemsList(FatRepairDesParser
                    .getRepairDescList(serverRepairDesInputStream, faultTreeXml));
            sStaticFatRepairDesList.add(mFaultRepairDes);
        }
        if (serverEventDescInputStream != null) {
            mEventDescription = new EventDescription();
            mEventDescription.setFaultItemsList(EventDescriptionParser
                    .getEventDescriptionList(serverEventDescInputStream, faultTreeXml));
            sStaticEventDescriptionList.add(mEventDescription);
        }
    }

    /**
     * Creates the static lists once; they are copy-on-write so static lookups can iterate while a
     * parse appends to them.
     */
    private void initialDescRepairSuggestionList() {
        if (sStaticEventDescriptionList == null) {
            // The check and the creation are not synchronized, so two parses on separate instances
            // could each create a list, and entries added to the one replaced are lost.
            sStaticEventDescriptionList = new CopyOnWriteArrayList<>(new ArrayList<>(DEFAULT_LIST_SIZE));
        }
        if (sStaticFatRepairDesList == null) {
            sStaticFatRepairDesList = new CopyOnWriteArrayList<>(new ArrayList<>(DEFAULT_LIST_SIZE));
        }
        if (sStaticFatSuggestionList == null) {
            sStaticFatSuggestionList = new CopyOnWriteArrayList<>(new ArrayList<>(DEFAULT_LIST_SIZE));
        }
    }

    /**
     * the function to get the trees by module name.
     *
     * @param faultType module name
     * @param type      fault tree type
     */
    public void parseFaultTreeConfig(String faultType, FaultTreeType type) {
        // parse the tree xml on a worker thread while the rule xml is parsed on this thread
        ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        // The latch lets this thread parse the rules while the worker parses the trees, and then
        // wait until the trees are ready before sessions are built.
        CountDownLatch countdown = new CountDownLatch(1);
        String faultTreeXml = faultType;
        // The lambda captures faultTreeXml and type; the parse writes mFaultTrees on the worker
        // thread.
        threadPool.execute(() -> {
            parseFaultTreeXml(faultTreeXml, type);
            countdown.countDown();
        });

        // Runs before waiting, so the rule bundle and suggestions used below are ready once the
        // latch opens.
        parseFaultTreeRuleXml(faultType, type);
        // wait
        try {
            // Sessions need both the trees from the worker and the rule bundle from this thread;
            // await ensures the worker has finished.
            countdown.await();
            // When no tree was parsed the sessions from the earlier call stay in place and no
            // events are added.
            if (NullUtil.isNull(mFaultTrees)) {
                Log.e(TAG, "No tree for tag: " + faultType);
            } else {
                // Sessions from earlier calls are cleared first, so every later run processes only
                // the trees of this module.
                mFaultServiceSessions.clear();
                for (FaultTree mFaultTree : mFaultTrees) {
                    // Every session shares the same rule bundle and the suggestion set from this
                    // parse; mFault ends up holding the one built for the last tree.
                    mFault = new Fat(faultType, mFaultTree, mRuleBundle, mFaultSuggestion);
                    FatServiceImpl fatServiceImpl = new FatServiceImpl(mFault);
                    mFaultServiceSessions.add(fatServiceImpl);
                }
                // setAllEventList receives the session list of this call only, so events from
                // earlier calls are not appended to sAllEventList again.
                setAllEventList(mFaultServiceSessions);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "createAllLocation InterruptedException");
        } finally {
            // The pool is created per call and shut down in every case, so its single worker
            // thread ends after its task even if the wait is interrupted.
            threadPool.shutdown();
        }
    }

    /**
     * enum FaultTreeType.
     */
    public enum FaultTreeType {
        /**
         * normal
         */
        DEFAULT,
        /**
         * notify
         */
        NOTIFY
    }
}
