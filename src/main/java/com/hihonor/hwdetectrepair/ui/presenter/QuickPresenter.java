/*
 * Runs the quick detection flow and feeds its records and results to every attached DetectionUi.
 * Loaded records and per-item results are broadcast under one lock to the UIs added by
 * attachDetectUi. startDetection and startDetections hand ids to the DetectTaskManager singleton
 * with a DetectionCallBack that counts outstanding completions. On the first pass, a finished
 * "sim" test is not shown: the saved self results are checked against SIM and airplane fault ids,
 * and once every completion has arrived a second run starts over QuickDetectionFragment's filtered
 * list. formatResult filters self results, attaches fault and advice resources, drops unresolved
 * ones and sorts them by handle type rank.
 */
package com.hihonor.hwdetectrepair.ui.presenter;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.hihonor.hwdetectrepair.records.DetectionLoader;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.hwdetectrepair.ui.DetectionUi;
import com.hihonor.hwdetectrepair.ui.fragment.QuickDetectionFragment;
import com.hihonor.hwdetectrepair.utils.FaultMap;
import com.hihonor.hwdetectrepair.utils.ResourceUtils;
import com.hihonor.hwdetectrepair.whitelist.SelfDetectFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RequiresApi(api = Build.VERSION_CODES.N)
public class QuickPresenter implements DmPresenter {
    /**
     * Initial capacity for the lists built here; lists still grow past it, as the ten-entry risk
     * list shows.
     */
    private static final int LIST_SIZE = 10;

    private static final String TAG = "QuickPresenter";

    private static final String COMMUNICATION_SIM_TEST = "sim";

    private final static String FAULT_RES_ID_NEW = "_new";

    private final static String FAULT_RES_ID_PREFIX = "fault_";

    /**
     * Fault description ids compared with SelfDetectResult.getFaultDescriptionId(): ten of them
     * form the risk list in updateDetectItems, and six pick the "_new" resource lookup in
     * handleCompatibility.
     */
    private static final String DT_CARD_ABSENT = "804001002";

    private static final String DT_CARD_NOT_READY = "804001005";

    private static final String SIM1_CARD_NOT_ACTIVE = "804001018";

    private static final String SIM1_CARD_NOT_READY = "804001019";

    private static final String SIM1_CARD_PIN_OR_PUK_LOCKED = "804001020";

    private static final String SIM2_CARD_NOT_ACTIVE = "804001024";

    private static final String SIM2_CARD_NOT_READY = "804001025";

    private static final String SIM2_CARD_PIN_OR_PUK_LOCKED = "804001026";

    private static final String DT_CARD_NOT_ACTIVE = "804001004";

    private static final String AIRPLANE_MODE_ON = "804001001";

    private static final String POWER_KEY_HANGUP = "804003006";

    private static final String SAVE_MODE = "847001006";

    private static final String SAVE_MODE_CLICK = "1";

    private static final String SAVE_MODE_MANUAL = "ManualRepair";

    private static final String POWER_KEY_HANGUP_ACTION =
        "{\"activity\":\"com.android.phone.MSimCallFeaturesSetting\","
            + "\"package\":\"com.android.phone\"}";

    private static final double EMUI_O = 8.0;

    private static final double EMUI_P = 9.0;

    private static final String SAVE_MODE_ACTION = "{\"activity\":"
        + "\"com.huawei.systemmanager.power.ui.HwPowerManagerActivity\","
        + "\"package\":\"com.hihonor.systemmanager\"}";

    /**
     * Value treated as "nothing found" for fault and advice resources in handleCompatibility.
     */
    private static final int UNKNOWN_ID = -1;

    /**
     * Zero-length array used only as the monitor for mUis; every add, remove and broadcast holds
     * it, so UI callbacks run while the lock is held.
     */
    private final byte[] mUiLocks = new byte[0];

    private Context mContext;

    private DetectionLoader mDetectionLoader;

    /**
     * Sort rank per handle type for formatResult, lowest first, so a MajorTip (1) entry comes
     * before a MinorTip (5) entry.
     */
    private Map<String, Integer> mTypeMap = new HashMap<>(10);

    /**
     * Starts empty and is replaced only by a non-empty loaded list; loadConfig uses emptiness to
     * decide whether a load is still needed.
     */
    private List<DetectionRecord> mDetectionRecords;

    private List<DetectionUi> mUis = new ArrayList<>(LIST_SIZE);

    public QuickPresenter(Context context) {
        mContext = context;
        mDetectionLoader = new DetectionLoader(this, mContext, true);
        mDetectionRecords = new ArrayList<>(LIST_SIZE);
        mTypeMap.put("MajorTip", 1);
        mTypeMap.put("CustomerRepair", 2);
        mTypeMap.put("AutoRepair", 3);
        mTypeMap.put("ManualRepair", 4);
        mTypeMap.put("MinorTip", 5);
        // Resets the shared task manager each time a presenter is built, before it starts any
        // detection.
        DetectTaskManager.getInstance().reset();
    }

    @Override
    public void onLoadConfigurationComplete(List<DetectionRecord> records) {
        // A null list is logged and dropped; the UIs get no load notification in this case.
        if (null == records) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
            return;
        }

        Log.i(TAG, "onConfiguration complete, record size : " + records.size());

        // An empty result keeps the earlier records, but the UIs are still told that loading
        // finished and get the current list.
        if (records.size() > 0) {
            mDetectionRecords = records;
        }

        uiOnItemsLoadComplete();
    }

    @Override
    public void attachDetectUi(DetectionUi ui) {
        synchronized (mUiLocks) {
            mUis.add(ui);
        }
    }

    @Override
    public void onDetectUiDestroyed(DetectionUi ui) {
        synchronized (mUiLocks) {
            if (mUis.contains(ui)) {
                mUis.remove(ui);
                Log.i(TAG, "detect ui has been destroyed, release reference");
            }
        }
    }

    @Override
    public void loadConfig() {
        // Loads only while nothing has been loaded; otherwise the cached records are replayed to
        // the attached UIs at once.
        if (mDetectionRecords != null && mDetectionRecords.isEmpty()) {
            mDetectionLoader.startLoadConfigurations();
        } else {
            uiOnItemsLoadComplete();
        }
    }

    @Override
    public void startDetection(String item) {
        List<String> testIdList = new ArrayList<>(1);
        testIdList.add(item);
        // The callback expects exactly one completion for this single id.
        DetectTaskManager.getInstance().startDetections(testIdList,
            new DetectionCallBack(testIdList.size()), 0);
    }

    @Override
    public void startDetections(List<String> list) {
        // The callback expects one completion per id, so onFinished does nothing until list.size()
        // results have arrived.
        DetectTaskManager.getInstance().startDetections(list, new DetectionCallBack(list.size()),
            0);
    }

    @Override
    public void loadDetectItem(String item) {
        // The item argument is not used; the calls prepare shared per-run state and set the
        // detection flag to 0.
        ParametersUtils.getInstance().initLogFileDir(mContext);
        Utils.saveSystemStates(mContext);
        RepairIdMap.initRepairMap();
        FaultMap.loadRes(mContext);
        Utils.setDetectionFlag(0);
    }

    @Override
    public void uploadDetectResult() {
        synchronized (mUiLocks) {
            mUis.forEach(DetectionUi::onUploadDetectionResult);
        }
    }

    private void uiUpdateDetectionResult(String itemId, ResultRecord result) {
        synchronized (mUiLocks) {
            mUis.forEach((ui) -> ui.updateDetectionResult(itemId, result));
        }
    }

    private void uiOnItemsLoadComplete() {
        synchronized (mUiLocks) {
            mUis.forEach((ui) -> ui.onItemsLoadComplete(mDetectionRecords));
        }
    }

    /**
     * One instance per started run; mCallCount holds how many completions are still expected.
     */
    class DetectionCallBack implements DetectionListenerInterface {
        private AtomicInteger mCallCount;

        DetectionCallBack(int count) {
            mCallCount = new AtomicInteger(count);
        }

        @Override
        public void onDetectionBegin(@NonNull String testId) {
            // Do nothing
        }

        @Override
        public void onDetectionComplete(@NonNull String testId, @NonNull ResultRecord result) {
            // Counted before branching, so a "sim" result that is held back from the UIs still
            // counts toward onFinished.
            mCallCount.decrementAndGet();
            // Before the pre-detection update, the "sim" result is not shown and the saved self
            // results are checked instead; after the flag is set, "sim" results reach the UIs like
            // any other.
            if (COMMUNICATION_SIM_TEST.equals(testId)
                && !QuickDetectionFragment.isUpdatedPreDetections()) {
                Log.d(TAG, "Need to enter the update detection process");
                updateDetectItems();
            } else {
                uiUpdateDetectionResult(testId, result);
            }
        }

        private void updateDetectItems() {
            // Only a SelfResultSaver yields self results; any other saver leaves the list null and
            // the method returns early.
            DetectResultSaver resultSaver = DetectResultSaverFactory.getDetectResultSaver(0);
            List<SelfDetectResult> selfDetectionResult = null;
            boolean isResultSaver = resultSaver instanceof SelfResultSaver;
            SelfResultSaver selfResultSaver = null;
            if (isResultSaver) {
                selfResultSaver = (SelfResultSaver) resultSaver;
                selfDetectionResult = selfResultSaver.getSelfDetectionResult();
            }
            if (selfDetectionResult == null || selfDetectionResult.size() == 0) {
                Log.d(TAG, "selfDetectionResult is null or it's empty");
                return;
            }

            List<String> testIdRiskList = new ArrayList<>(LIST_SIZE);
            testIdRiskList.add(AIRPLANE_MODE_ON);
            testIdRiskList.add(DT_CARD_ABSENT);
            testIdRiskList.add(SIM2_CARD_PIN_OR_PUK_LOCKED);
            testIdRiskList.add(SIM1_CARD_PIN_OR_PUK_LOCKED);
            testIdRiskList.add(DT_CARD_NOT_READY);
            testIdRiskList.add(SIM1_CARD_NOT_READY);
            testIdRiskList.add(SIM2_CARD_NOT_READY);
            testIdRiskList.add(DT_CARD_NOT_ACTIVE);
            testIdRiskList.add(SIM1_CARD_NOT_ACTIVE);
            testIdRiskList.add(SIM2_CARD_NOT_ACTIVE);
            // The first result whose id is in the risk list sets the filter flag and clears the
            // saved "sim" module result, then the loop stops, so this happens at most once per
            // call; a result with AIRPLANE_MODE_ON, for example, triggers it.
            for (SelfDetectResult re : selfDetectionResult) {
                if (testIdRiskList.contains(re.getFaultDescriptionId())) {
                    QuickDetectionFragment.setIsNeedFilterList(true);
                    if (null != selfResultSaver) {
                        selfResultSaver.clearModuleResult(COMMUNICATION_SIM_TEST);
                    }
                    break;
                }
            }
        }

        @Override
        public void onFinished() {
            // Returns until every expected completion has arrived; for three ids,
            // onDetectionComplete must have run three times first.
            if (mCallCount.get() != 0) {
                return;
            }
            // The rerun's own callback reaches this point with the flag already true, so the flow
            // reruns only once.
            if (QuickDetectionFragment.isUpdatedPreDetections()) {
                Log.d(TAG, "onFinished");
                return;
            }
            // The flag is set before the rerun starts so that the rerun's callbacks do not trigger
            // another pass.
            QuickDetectionFragment.setIsUpdatedPreDetections(true);
            startDetections(QuickDetectionFragment.filterDetectionsList());
        }
    }

    /**
     * Null or empty input gives a new empty list; otherwise the entries pass SelfDetectFilter,
     * then handleCompatibility, then a sort by handle type rank.
     */
    public List<SelfDetectResult> formatResult(List<SelfDetectResult> selfResults) {
        if (selfResults == null || selfResults.size() == 0) {
            return new ArrayList<>(LIST_SIZE);
        }
        List<SelfDetectResult> filterOut = SelfDetectFilter.getInstance(BaseApplication.getAppContext())
            .filter(selfResults);
        filterOut = handleCompatibility(filterOut);
        // The comparator subtracts ranks, so AutoRepair (3) against ManualRepair (4) gives -1 and
        // AutoRepair comes first; Collections.sort is stable, so equal ranks keep their filtered
        // order.
        Collections.sort(filterOut, (result1, result2) -> {
            String handleType1 = result1.getHandleType();
            String handleType2 = result2.getHandleType();
            return mTypeMap.get(handleType1).intValue() - mTypeMap.get(handleType2).intValue();
        });
        return filterOut;
    }

    /**
     * Builds a new list of the entries whose fault text resolved, setting the fault and advice
     * resources on the same SelfDetectResult objects it receives.
     */
    private List<SelfDetectResult> handleCompatibility(List<SelfDetectResult> selfResults) {
        List<SelfDetectResult> tempResults = new ArrayList<>(LIST_SIZE);
        final List<String> specialHandlingList = getSpecialHandlingFaultIdList();
        for (SelfDetectResult sd : selfResults) {
            final String faultId = sd.getFaultDescriptionId();
            int faultRes = UNKNOWN_ID;
            int adviceRes;
            // A card-absent fault takes its text from the string resource named "fault_" plus the
            // id, not from FaultMap.
            if (DT_CARD_ABSENT.equals(faultId)) {
                faultRes = UNKNOWN_ID;
                adviceRes = FaultMap.getAdviceRes(faultId);
                faultRes = ResourceUtils.findStringRes(FAULT_RES_ID_PREFIX + faultId);
            } else if (specialHandlingList.contains(faultId)) {
                adviceRes = FaultMap.getAdviceRes(faultId);
                faultRes = ResourceUtils.findStringRes(FAULT_RES_ID_PREFIX + faultId
                    + FAULT_RES_ID_NEW);
            } else {
                faultRes = FaultMap.getFaultRes(faultId);
                adviceRes = FaultMap.getAdviceRes(faultId);
            }
            // An entry with no fault text is dropped unless it is a customized-process id, which
            // keeps the placeholder value 1.
            if (faultRes == UNKNOWN_ID && !isCustomizedProcess(sd)) {
                continue;
            } else if (faultRes == UNKNOWN_ID) {
                faultRes = 1;
            }
            sd.setFaultDes(faultRes);
            // Missing advice does not drop the entry: a customized-process id gets the placeholder
            // 1, and any other entry keeps its advice unset.
            if (adviceRes != UNKNOWN_ID) {
                sd.setAdviseDes(adviceRes);
            } else if (isCustomizedProcess(sd)) {
                sd.setAdviseDes(1);
            }
            tempResults.add(sd);
        }
        return tempResults;
    }

    /**
     * The six ids whose fault text comes from a "_new" resource; DT_CARD_ABSENT has its own
     * branch, and the NOT_READY ids use the default FaultMap path.
     */
    private List<String> getSpecialHandlingFaultIdList() {
        // Fault inquiry information key
        List<String> specialHandlingList = new ArrayList<>(LIST_SIZE);
        specialHandlingList.add(AIRPLANE_MODE_ON);
        specialHandlingList.add(DT_CARD_NOT_ACTIVE);
        specialHandlingList.add(SIM1_CARD_NOT_ACTIVE);
        specialHandlingList.add(SIM1_CARD_PIN_OR_PUK_LOCKED);
        specialHandlingList.add(SIM2_CARD_NOT_ACTIVE);
        specialHandlingList.add(SIM2_CARD_PIN_OR_PUK_LOCKED);
        return specialHandlingList;
    }

    /**
     * True only for two fixed ids; a null result or a null id gives false.
     */
    private boolean isCustomizedProcess(SelfDetectResult sd) {
        if (sd == null || (sd.getFaultDescriptionId() == null)) {
            return false;
        }
        final String faultId = sd.getFaultDescriptionId();
        return "820001091".equals(faultId) || "820001094".equals(faultId);
    }
}
