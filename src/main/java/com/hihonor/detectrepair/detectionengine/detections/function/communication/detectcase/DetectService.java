/*
 * Runs a queue of detection items one at a time on a background looper thread, and broadcasts
 * progress and results back to this app's own package. A start intent carrying a parcelable list
 * of items is handed to the service handler, which pulls out the list and queues a detect event.
 * Each detect event removes the head item and runs its case through onCreate, setUp, detect and
 * tearDown on a fresh per-case looper thread. It then broadcasts the result with the remaining
 * count and reposts the shortened list one second later. All handler work shares one thread, so
 * two items never run at the same time.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * communication detection service
 */
public class DetectService extends Service {
    /**
     * Action: start detect service, and transfer DetectItems which need to be detected
     * by intent to DetectService.
     *
     */
    public static final String ACTION_START_DETECT = "teledetect.intent.action.START";

    /**
     * Action: detection in progress.
     */
    public static final String ACTION_DETECT_PROGRESS = "teledetect.intent.action.DETECT_PROGRESS";

    /**
     * Action: detection result.
     */
    public static final String ACTION_DETECT_RESULT = "teledetect.intent.action.DETECT_RESULT";

    /**
     * Extra in Intent: DetectItem which will be detected.
     *
     */
    public static final String EXTRA_DETECT_ITEM = "DetectItem";

    /**
     * Extra in Intent: category of the item being detected.
     */
    public static final String EXTRA_PROGRESS = "progress";

    /**
     * Extra in Intent: DetectItem result of one detection progress.
     */
    public static final String EXTRA_DETECT_RESULT = "detect_result";

    /**
     * Extra in Intent: Remain detection count of detection.
     */
    public static final String EXTRA_REMAIN_DETECT_SUM = "remain_detect_sum";

    private static final String TAG = "DetectService";
    private static final String HANDLER_THREAD_NAME_DETECT_SERVICE = "IntentService[DetectService]";
    private static final String HANDLER_THREAD_NAME_TEST = "IntentService[test]";
    /**
     * Message codes for the service handler, and the delay in milliseconds between one item's
     * result and the start of the next item.
     */
    private static final int EVENT_START_INTENT = 0;
    private static final int EVENT_START_DETECT = 1;
    private static final int DETECT_INTERVAL = 1000;

    /**
     * Set once in onCreate. onStart and onDestroy rely on onCreate having run first.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // Detection sleeps and waits for long stretches, so the work runs on this thread rather
        // than the main thread, and onStart returns at once.
        HandlerThread thread = new HandlerThread(HANDLER_THREAD_NAME_DETECT_SERVICE);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Only hands the intent over; the action and extras are read later on the handler thread.
        Message msg = mServiceHandler.obtainMessage(EVENT_START_INTENT);
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // If the process is killed, the system does not recreate the service to redeliver the
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any pending messages, including a delayed next item, so the
        // remaining items are not run.
        mServiceLooper.quit();
        super.onDestroy();
    }

    /**
     * Queues the first item with no delay; later items go through sendDetectEvent with a delay.
     * Nothing is queued when NullUtil.isNull reports the list.
     */
    private void handleStartDetectEvent(List<DetectItem> items) {
        if (NullUtil.isNull(items)) {
            return;
        }
        Message detectMsg = mServiceHandler.obtainMessage(EVENT_START_DETECT);
        detectMsg.obj = items;
        mServiceHandler.sendMessage(detectMsg);
    }

    private void sendDetectEvent(List<DetectItem> items) {
        if (NullUtil.isNull(items)) {
            return;
        }
        Message detectMsg = mServiceHandler.obtainMessage(EVENT_START_DETECT);
        detectMsg.obj = items;
        // Each item after the first starts DETECT_INTERVAL (1000 ms) after the previous result was
        // broadcast.
        mServiceHandler.sendMessageDelayed(detectMsg, DETECT_INTERVAL);
    }

    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_START_INTENT:
                    // A null intent or any action other than ACTION_START_DETECT is ignored.
                    if (msg.obj != null && msg.obj instanceof Intent) {
                        Intent startIntent = (Intent) msg.obj;
                        if (ACTION_START_DETECT.equals(startIntent.getAction())) {
                            try {
                                // A missing extra gives null, which handleStartDetectEvent drops.
                                // An ArrayIndexOutOfBoundsException while reading the extra drops
                                // the whole request with no broadcast.
                                ArrayList<DetectItem> items =
                                        startIntent.getParcelableArrayListExtra(EXTRA_DETECT_ITEM);
                                handleStartDetectEvent(items);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                /*do nothing*/
                            }
                        }
                    }
                    break;
                case EVENT_START_DETECT:
                    startDetect(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Broadcasts the item's category before running it. A NoClassDefFoundError or RuntimeException
     * from any lifecycle step becomes a failed result with the second flag of setRunResult set,
     * instead of ending the queue.
     */
    private DetectResult handleDetectEvent(DetectItem item) {
        DetectCase detectCase = DetectCase.get(item);
        DetectResult result = new DetectResult(item);

        Intent intent = new Intent(ACTION_DETECT_PROGRESS);
        intent.putExtra(EXTRA_PROGRESS, result.getCategory());
        intent.setPackage(getPackageName());
        // Delivery is limited to this package and to receivers holding the named permission.
        sendBroadcast(intent, "com.hihonor.ddtTest.permission.MY_BROADCAST");

        HandlerThread thread = null;

        try {
            Log.i(TAG, "Run detect for:" + detectCase.getClass().getSimpleName());

            detectCase.onCreate(this, result);

            // detect() blocks the service thread, so the case gets its own looper for its handler
            // messages. The finally block quits that looper even when a step throws.
            thread = new HandlerThread(HANDLER_THREAD_NAME_TEST);
            thread.start();
            detectCase.setUp(thread.getLooper());
            boolean detectResult = detectCase.detect();
            result.setRunResult(detectResult, false);
            detectCase.tearDown();
        } catch (NoClassDefFoundError noClassError) {
            Log.i(TAG, "NoClassDefFoundError");
            result.setRunResult(false, true);
        } catch (RuntimeException runtimeError) {
            Log.i(TAG, "RuntimeException");
            result.setRunResult(false, true);
        } finally {
            if (thread != null) {
                thread.quit();
            }
        }
        Log.i(TAG, result.toString());
        return result;
    }

    /**
     * Changes the list in place: the head is removed and the same list object is reposted.
     * Example: with 3 items, the result broadcasts carry remaining counts 2, 1 and 0. The next
     * event then finds size 0 and the chain stops.
     */
    private void startDetect(Message msg) {
        if (msg != null && msg.obj instanceof List<?>) {
            List<DetectItem> items = (List<DetectItem>) msg.obj;
            if (items.size() > 0) {
                DetectItem item = items.remove(0);
                DetectResult result = handleDetectEvent(item);
                Intent intent = new Intent(ACTION_DETECT_RESULT);
                intent.putExtra(EXTRA_DETECT_RESULT, result);
                intent.putExtra(EXTRA_REMAIN_DETECT_SUM, items.size());
                intent.setPackage(getPackageName());
                sendBroadcast(intent, "com.hihonor.ddtTest.permission.MY_BROADCAST");

                sendDetectEvent(items);
            }
        }
    }
}
