/*
 * startCheck, called from the constructor, turns each battery event into a ChargingHistoryBean and
 * hands it to countRecord. countRecord keeps two counts in fields that both methods share.
 * startCheck then adds one fault advice for each kind of record found and writes a pass or fault
 * result for the charge module to the saver that the detect flag picks. The counts are final once
 * the constructor returns.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.charge;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.utils.ChargingUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.Const;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * Charging exception check: reads the battery events of the last days and reports charging at a
 * too high temperature and charging whose current was limited to zero. The check runs when the
 * object is made.
 */
public class ChargingExceptionCheck {
    private static final String TAG = "ChargingExceptionCheck";
    private static final int EVENT_QUERY_DAYS = 15;
    private static final String NO_CURRENT = "0";
    private static final int FAULT_LEVEL = 3;
    private static final int RESULT_PASS = 0;
    private static final int RESULT_FAULT = 1;

    private Context mContext;
    private int mDetectFlag;
    /**
     * Both counters start at zero and only countRecord raises them, once per matching record.
     */
    private int mHotChargingCount = 0;
    private int mNoCurrentCount = 0;

    /**
     * Make the check and run it.
     *
     * @param context    context
     * @param detectFlag detect flag choosing the result saver
     */
    public ChargingExceptionCheck(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
        startCheck();
    }

    private void startCheck() {
        // Without a context nothing is queried and nothing is written to the saver, not even a
        // pass.
        if (mContext == null) {
            return;
        }
        List<Event> events = ObtainEvent.getEventListAll(mContext, HiViewUtil.BATTERY_BATCAP_INDEX,
                EVENT_QUERY_DAYS);
        // A null or empty event list leaves both counts at zero, so the result saved is
        // RESULT_PASS.
        if (!NullUtil.isNull(events)) {
            for (Event event : events) {
                // An event without a parameter payload passes null to
                // ChargingHistoryBean.integrateBean.
                countRecord(ChargingHistoryBean.integrateBean(event.getParamJson().orElse(null)));
            }
        }
        Log.i(TAG, "hot charging: " + mHotChargingCount + ", no current: " + mNoCurrentCount);
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        // Either count above zero makes the result a fault. For example, hot 2 and no current 0
        // adds only the temperature advice and saves RESULT_FAULT.
        int result = RESULT_PASS;
        if (mHotChargingCount > 0) {
            saver.addFaultAdvice(ModuleInfo.CHARGE_MODULE_NAME, Const.FAULT_ID_TEMPERATUREL_IMIT,
                    Const.ADV_ID_TEMPERATUREL_IMIT, FAULT_LEVEL);
            result = RESULT_FAULT;
        }
        if (mNoCurrentCount > 0) {
            saver.addFaultAdvice(ModuleInfo.CHARGE_MODULE_NAME, Const.FAULT_ID_NON_CHARGING,
                    Const.ADV_ID_NON_CHARGING, FAULT_LEVEL);
            result = RESULT_FAULT;
        }
        saver.updateResultOfTestItem(ModuleInfo.CHARGE_MODULE_NAME, result);
    }

    private void countRecord(ChargingHistoryBean bean) {
        // The comparison is strict, so a charging temperature exactly equal to
        // ChargingUtil.TEMP_DETECT_MAX is not counted.
        if (bean.getChtp() > ChargingUtil.TEMP_DETECT_MAX) {
            mHotChargingCount++;
        }
        // Null or empty values are skipped first. Only a value that is exactly "0" after trimming
        // counts, so " 0 " counts but "00" or "0.0" do not.
        if (!TextUtils.isEmpty(bean.getLimcur()) && NO_CURRENT.equals(bean.getLimcur().trim())) {
            mNoCurrentCount++;
        }
    }
}
