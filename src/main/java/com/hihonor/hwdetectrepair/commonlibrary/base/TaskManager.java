/*
 * Runs task startup on its own HandlerThread. initializeThread creates the thread and handler
 * once, takes the single semaphore permit and queues a config-load message. On the handler thread,
 * that message parses TaskRecord entries from the mFile asset into mTaskRecords, releases the
 * permit and may start a fault tree update. Later start messages wait, bounded by fixed polling
 * limits, for the fault tree update or the asset load, then hand off to the subclass through
 * startTaskInner or doStartInteractionDetection. All messages run one at a time on the same
 * looper, so these waits delay everything queued behind them.
 */
package com.hihonor.hwdetectrepair.commonlibrary.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeUpdate;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.TaskRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Differentiate between forms and abstracts functions and
 * task Activity classes execute their respective capabilities
 *
 */
public abstract class TaskManager {
    private static final String TAG = "TaskManager";

    /**
     * task records loaded from the asset configuration
     */
    protected Map<String, TaskRecord> mTaskRecords = new LinkedHashMap<String, TaskRecord>();

    // thread running the message queue
    private HandlerThread mHandlerThread;

    // thread max number
    private static final int THREAD_NUMBER = 2;

    // Message queue processing class
    protected Handler mHandler;

    /**
     * Starts with one permit. initializeThread takes it and the config-load handler returns it, so
     * anyone acquiring it blocks until loading has finished.
     */
    protected Semaphore semaphore = new Semaphore(1);

    // task configuration asset file
    protected String mFile;

    // task package name
    protected String mPackage;

    // Application Context
    protected Context mAppContext;

    /**
     * Set only after the asset opened and parseXml returned; it gates the interaction-detection
     * wait.
     */
    private boolean mIsAssetConfigLoaded = false;

    /**
     * Raised when a fault tree update is started, so the next detection start waits for the
     * update; it is cleared after that wait.
     */
    private boolean mIsWaitFaultTreeUpdate = false;

    /**
     * Poll interval for the interaction wait; with 10 polls the wait is capped at 10 × 500 ms = 5
     * s.
     */
    private static final int TIME_WAIT_ASSETS_LOAD = 500;

    private static final int MAX_WAIT_LOAD_ASSETS_TIMES = 10;

    /**
     * With at most 100 polls of 500 ms, a detection start waits up to 50 s for the fault tree
     * update.
     */
    private static final int TIME_WAIT_FAULTTREE_UPDATE = 500;

    private static final int MAX_WAIT_FAULTTREE_UPDATE_TIMES = 100;

    /**
     * Compared to mPackage with equals, so only a package string exactly equal to this value skips
     * the fault tree update and its wait.
     */
    private static final String TASK_REPAIR_PACKAGE_PREFIX = "com.hihonor.remoterepair.repair.";

    // start self-inspection
    public static final int MSG_START_DETECTIONS = 1;

    // initialize load configuration
    public static final int MSG_INIT_LOAD_CONFIG = 2;

    // start the interactive detection
    public static final int MSG_START_INTERACTION_DETECTIONS = 3;

    /**
     * create message queue and message processing class
     */
    public void initializeThread() {
        // The thread and handler are created only once; a repeated call reuses them but still
        // takes a permit and queues another load.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TaskManager.this.getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new LocalHandler(mHandlerThread.getLooper());
        }
        try {
            // THREAD_NUMBER - 1 is one permit. If an earlier load has not released it yet, this
            // call blocks until it does.
            semaphore.acquire(THREAD_NUMBER - 1);
        } catch (InterruptedException e) {
            Log.e(TAG, "initialize interrupt");
        }
        // The load runs on the handler thread, so any start message queued after this point runs
        // after the load.
        mHandler.sendEmptyMessage(MSG_INIT_LOAD_CONFIG);
    }

    /**
     * count arrives as 0 from handleMessage and serves as the starting poll count.
     */
    private void msgStartDetections(Message msg, boolean isOverseasTablet, int count) {
        int waitTime = count;
        if (mIsWaitFaultTreeUpdate && !isOverseasTablet) {
            if (!TASK_REPAIR_PACKAGE_PREFIX.equals(mPackage)) {
                // Polls every 500 ms until the fault tree reports it is updated or 100 polls have
                // passed.
                while (!FaultTreeUpdate.getInstance(mAppContext).isFaultTreeUpdated()
                        && waitTime < MAX_WAIT_FAULTTREE_UPDATE_TIMES) {
                    try {
                        Thread.sleep(TIME_WAIT_FAULTTREE_UPDATE);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Sleep fail");
                    }
                    ++waitTime;
                }
                // Cleared so later detection starts do not wait again.
                mIsWaitFaultTreeUpdate = false;
            }
        }
        // The task starts even if the wait timed out without an updated fault tree.
        startTaskInner(msg.obj);
    }

    /**
     * go to diagnostic launcher activity to make the detection
     */
    public abstract void startTaskInner(Object obj);

    /**
     * go to interactive test launcher activity to make the detection
     */
    public abstract void doStartInteractionDetection();

    /**
     * Message transfer execution class
     *
     */
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int waitTime = 0;
            // Recomputed for every message; overseas tablets skip both the fault tree update and
            // the wait for it.
            boolean isOverseasTablet = PlatformUtils.isTablet() && !Utils.isChinaVersion();
            Log.d(TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case MSG_START_DETECTIONS:
                    msgStartDetections(msg, isOverseasTablet, waitTime);
                    break;
                case MSG_INIT_LOAD_CONFIG:
                    TaskAssetsLoader loader = new TaskAssetsLoader();
                    loader.loadAssets();
                    // loadAssets handles its own exceptions, so the permit is returned whether or
                    // not the asset loaded. This happens before the fault tree update starts.
                    semaphore.release(THREAD_NUMBER - 1);
                    if (!isOverseasTablet && !TASK_REPAIR_PACKAGE_PREFIX.equals(mPackage)) {
                        // Set on the looper thread before the update starts, so a start message
                        // processed later on the same thread sees it and waits.
                        mIsWaitFaultTreeUpdate = true;
                        FaultTreeUpdate.getInstance(mAppContext).updateFaultTree();
                    }
                    break;
                case MSG_START_INTERACTION_DETECTIONS:
                    // Waits at most 10 × 500 ms = 5 s for the config, then starts the interaction
                    // detection whether or not it loaded.
                    while (!mIsAssetConfigLoaded && waitTime < MAX_WAIT_LOAD_ASSETS_TIMES) {
                        try {
                            Thread.sleep(TIME_WAIT_ASSETS_LOAD);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Sleep fail");
                        }
                        ++waitTime;
                    }
                    doStartInteractionDetection();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * task loading class provided by xml
     *
     */
    private class TaskAssetsLoader {
        private static final String NAME_TAG = "name";

        private static final String ACTIVITY_NAME_TAG = "activityname";

        private static final String TASK_NAME_TAG = "taskname";

        private static final String TREE_NAME_TAG = "treename";

        private static final String TASK_RECORD_TAG = "TaskRecord";

        private static final String DEFAULT_CHARSET = "utf-8";

        /**
         * load the task records from the default configuration file
         */
        public void loadAssets() {
            loadAssets(mFile);
        }

        /**
         * load the task records from the specified asset file
         */
        public void loadAssets(String fileName) {
            InputStream inputStream = null;
            try {
                // Opens the asset through the package manager's resources for this application's
                // own package.
                inputStream = mAppContext.getPackageManager()
                        .getResourcesForApplication(mAppContext.getPackageName()).getAssets().open(fileName);
                parseXml(inputStream);
                inputStream.close();
                // parseXml handles its own parse errors, so this flag is raised even when the XML
                // was malformed, as long as the asset opened.
                mIsAssetConfigLoaded = true;
            } catch (IOException e) {
                Log.e(TAG, "load asset failed");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "NameNotFoundException load asset failed");
            }
        }

        /**
         * The pull loop acts only on start tags and stops at END_DOCUMENT or at the first parse
         * error.
         */
        private void parseXml(InputStream inputStream) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            try {
                xmlPullParser.setInput(inputStream, DEFAULT_CHARSET);
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            parseStartTag(xmlPullParser);
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "load xml error ");
            }
        }

        private void parseStartTag(XmlPullParser xmlPullParser) {
            // Other tags are ignored. A missing attribute gives a null value, and a repeated name
            // replaces the earlier record while keeping its first insertion position in the
            // LinkedHashMap.
            if (TASK_RECORD_TAG.equals(xmlPullParser.getName())) {
                String nameSpace = xmlPullParser.getNamespace();
                String name = xmlPullParser.getAttributeValue(nameSpace, NAME_TAG);
                String taskName = xmlPullParser.getAttributeValue(nameSpace, TASK_NAME_TAG);
                String activityName = xmlPullParser.getAttributeValue(nameSpace, ACTIVITY_NAME_TAG);
                String treeName = xmlPullParser.getAttributeValue(nameSpace, TREE_NAME_TAG);
                mTaskRecords.put(name, new TaskRecord(name, taskName, activityName, treeName));
            }
        }
    }
}
