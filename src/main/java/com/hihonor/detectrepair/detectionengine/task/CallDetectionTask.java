/*
 * Runs a fixed sequence of call-related checks and records their findings as fault advice rather
 * than in the returned record. performDetectionInner returns early on the DRA platform. Otherwise
 * it runs the block list, power-key and default-dialer checks under the shared tag "call", then
 * the CHR call check against the repair helper database, and finally the drop-call and
 * intermittent-call detection. Each check writes through the result saver selected by mDetectFlag,
 * so the returned ResultRecord carries only the task id.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;
import android.telephony.HwTelephonyManager;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCallCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.NetworkDetectOfCall;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.AlarmRuleParser;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects call related faults.
 *
 */
public class CallDetectionTask extends DetectionTask {
    private static final String TAG = "CallDetectionTask";
    /**
     * Initial capacity of the match-string list; detectDefaultDialerSettingsItem adds two entries
     * to it.
     */
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    /**
     * Slot indices for a dual-SIM device; SLOT_1 is also added to a 0-based setting to turn it
     * into the 1-based number used in fault text.
     */
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;

    /**
     * Create this Task by Context
     *
     * @param context the context value
     * @param parentTag The tag of the parent fault
     */
    public CallDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected ResultRecord performDetectionInner() {
        // adaptation for dra platform
        if (PlatformUtils.isDraPlatform()) {
            // On the DRA platform no check runs, and a record holding only the task id is
            // returned.
            return new ResultRecord(getTaskId());
        }
        // Every fault added below is filed under this parent tag, not under the tag passed to the
        // constructor.
        String parentTag = "call";
        blackListDetection(parentTag);
        powerKeyDetection(parentTag);
        detectDefaultDialerSettingsItem(parentTag);

        // Call check
        ChrCheck chrCheck = new ChrCheck(mDetectFlag);
        DbUtil dbUtil = chrCheck.getOpenHwRepairHelperDb();
        Log.i(TAG, "ChrCallCheck");
        ChrCallCheck chrCallCheck = new ChrCallCheck(mDetectFlag);
        // If the helper database could not be opened, the short-circuit skips callTest. Either way
        // a failure is only logged, and the drop-call detection below still runs.
        if (dbUtil == null || !chrCallCheck.callTest(mContext, dbUtil)) {
            Log.i(TAG, "Call check Failed!");
        }

        // detect drop call
        NetworkDetectOfCall networkDetectOfCall = new NetworkDetectOfCall();
        // The parameters must be set before detectCallDropAndIntermittent, which relies on this
        // context, tag and flag.
        networkDetectOfCall.initializationParameters(mContext, parentTag, mDetectFlag);
        networkDetectOfCall.detectCallDropAndIntermittent();
        return new ResultRecord(getTaskId());
    }

    /**
     * Detects whether two CT SIM cards are inserted
     */
    private void detectDualCtCard(String parentTag) {
        int defaultVoiceSub = HwTelephonyManager.getDefault().getDefault4GSlotId();
        int otherSlot = defaultVoiceSub == 0 ? SLOT_1 : SLOT_0;
        if (DetectUtil.isDualCtSimCard()) {
            DetectUtil.initializationParameters(mContext, parentTag, mDetectFlag);
            DetectUtil.detectDualCtSimCard(otherSlot);
        }
    }

    /**
     * Power key detection
     *
     * @param parentTag The tag of the parent fault
     */
    private void powerKeyDetection(String parentTag) {
        // Runs only when the alarm rules enable event 604003006; the same id keys the fault tree
        // description and suggestion.
        if (AlarmRuleParser.isRunDetectItem("604003006")) {
            Log.i(TAG, "Power key detect run");
            if (DetectUtil.isSetPowerEndCall(mContext)) {
                // A description or suggestion missing from the fault tree is passed on as null.
                String callPowerDescription = FaultTreeInstance
                    .getEventDescription("604003006")
                    .orElse(null);
                String callPowerAdvice = FaultTreeInstance
                    .getResolutionSuggestion("604003006")
                    .orElse(null);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(parentTag, callPowerDescription,
                        callPowerAdvice, 3);
            }
        }
    }

    /**
     * Black List detection
     *
     * @param parentTag The tag of the parent fault
     */
    private void blackListDetection(String parentTag) {
        if (AlarmRuleParser.isRunDetectItem("604003005")) {
            Log.i(TAG, "Black List detect run");
            // Any non-zero block list count raises the advice, so a single blocked number is
            // enough.
            if (DetectUtil.getBlackListCount(mContext) != 0) {
                String blackListDescription = FaultTreeInstance
                    .getEventDescription("604003005")
                    .orElse(null);
                String blackListAdvice = FaultTreeInstance
                    .getResolutionSuggestion("604003005")
                    .orElse(null);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(parentTag, blackListDescription,
                            blackListAdvice, 3);
            }
        }
    }

    /**
     * detect default call settings item.
     *
     * @param parentTag The Tag of the parent fault
     */
    private void detectDefaultDialerSettingsItem(String parentTag) {
        // A value of -1 means no default calling SIM is set, and nothing is reported.
        int getDefCallSetting = DetectUtil.getDefCallSetting(mContext);
        if (getDefCallSetting != -1) {
            Context context = mContext;
            // Both slots must be ready before a default calling SIM is reported.
            boolean isSimStateReady = DetectUtil.isSimStateReady(context, SLOT_0)
                    && DetectUtil.isSimStateReady(mContext, SLOT_1);
            if (isSimStateReady) {
                List<String> matchStrs = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
                // A setting of 0 is stored as "1" (1-based); this one-entry list fills the
                // description of event 804003003.
                matchStrs.add(String.valueOf(getDefCallSetting + SLOT_1));
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(parentTag, "804003003",
                        matchStrs, 3);
                // Picks the other slot: setting 0 gives slot 1, and any other value gives slot 0.
                // With setting 0 the advice list becomes ["1", "2"].
                int furtherCallSetting = getDefCallSetting == 0 ? SLOT_1 : SLOT_0;
                matchStrs.add(String.valueOf(furtherCallSetting + SLOT_1));
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdviceExtra(parentTag, "804003003",
                        "504003003", matchStrs, 3);
            }
        }
    }
}
