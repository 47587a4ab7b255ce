/*
 * Lazily created singleton that stores self-check results per tree ID and filters them through a
 * whitelist callback. resetResultSaver must run first: it replaces the inherited mResultSaves with
 * one empty DdtResult per tree ID and sets mIsInited. The two save methods first narrow each
 * stored result's four advice maps to whitelisted keys, which permanently replaces the stored
 * maps, and then hand off to the parent's save logic. checkDetectResult filters copies without
 * touching the stored data and maps the outcome to "2", "3" or "-1".
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.GenericCallback;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Self-check result saving class.
 *
 */
public class SelfResultSaver extends DetectResultSaver {
    /**
     * 检测成功.
     */
    public static final String RESULT_SUCCESS = "2";

    /**
     * 检测失败.
     */
    public static final String RESULT_FAIL = "3";

    /**
     * 未检测.
     */
    public static final String RESULT_NO_DETECT = "-1";

    /**
     * Initial capacity of each filtered map that filter builds.
     */
    private static final int TASK_DEFAULT_SIZE = 100;

    /**
     * Created on first call of the synchronized getter and reused afterwards.
     */
    private static SelfResultSaver sSelfResultSaver;

    private SelfResultSaver() {

    }

    /**
     * Obtain an instance with a saved result unit.
     *
     * @return Saved instance.
     */
    protected static synchronized DetectResultSaver getSelfSaverInstance() {
        // The synchronized method ensures that concurrent first calls create only one instance.
        if (sSelfResultSaver == null) {
            sSelfResultSaver = new SelfResultSaver();
        }
        return sSelfResultSaver;
    }

    @Override
    public void resetResultSaver(@NonNull List<String> treeIds) {
        // Drops earlier results before rebuilding. A duplicate tree ID ends up as a single empty
        // entry, and a null list throws NullPointerException in the for-each loop because, unlike
        // the smart-notify saver, there is no null guard.
        mResultSaves.clear();
        for (String treeId : treeIds) {
            DdtResult ddt = new DdtResult();
            mResultSaves.put(treeId, ddt);
        }
        mIsInited = true;
    }

    /**
     * Saves the self-check result XML file.
     *
     * @param pkgName Package name
     * @param defaultCode Default code
     * @param context Context
     * @param type Detection type
     * @param checkWhiteList whiteList
     */
    public void saveResultXmlFile(String pkgName, Pair<Long, Long> defaultCode, Context context,
        DetectionType type,
        GenericCallback<String, Boolean> checkWhiteList) {
        // Filtering must come before the parent call so that only whitelisted entries are written.
        // Because the stored maps are replaced, later reads also see only filtered data.
        filterWhiteList(checkWhiteList);
        // defaultCode must be non-null; its first and second values are passed to the parent as
        // two separate longs.
        super.saveResultXmlFile(pkgName, defaultCode.first, defaultCode.second, context, type);
    }

    /**
     * Saves the self inspection result cache.
     *
     * @param bundle Bundle array
     * @param faultId Fault ID
     * @param errorCode Error code
     * @param context Context
     * @param checkWhiteList whiteList
     */
    public void saveResultCache(Bundle bundle, String faultId,
        long errorCode, Context context,
        GenericCallback<String, Boolean> checkWhiteList) {
        filterWhiteList(checkWhiteList);
        // The detection type is always SELF_DETECTION_TYPE, whatever the caller's context.
        super.saveResultCache(bundle, faultId, errorCode, context, DetectionType.SELF_DETECTION_TYPE);
    }

    private void filterWhiteList(GenericCallback<String, Boolean> checkWhiteList) {
        // Only the values are changed, through setters, while the keys are left alone, so
        // iterating keySet here is not disturbed. Chart-other data is cleared on every result.
        for (String key : mResultSaves.keySet()) {
            DdtResult ddtResult = mResultSaves.get(key);
            ddtResult.setErrFaultAdvice(filter(ddtResult.getErrFaultAdvice(), checkWhiteList));
            ddtResult.setNffFaultAdvice(filter(ddtResult.getNffFaultAdvice(), checkWhiteList));
            ddtResult.setInfoFaultAdvice(filter(ddtResult.getInfoFaultAdvice(), checkWhiteList));
            ddtResult.setPassFaultAdvice(filter(ddtResult.getPassFaultAdvice(), checkWhiteList));
            ddtResult.setChartOthers(null);
        }
    }

    private Map<String, ResultItem> filter(Map<String, ResultItem> map,
        GenericCallback<String, Boolean> checkWhiteList) {
        // Builds a new map holding the same ResultItem objects for keys the callback accepts,
        // leaving the source map untouched. Example: with {A, B} and a callback that accepts only
        // A, the result is {A}.
        Map<String, ResultItem> tmp = new HashMap<>(TASK_DEFAULT_SIZE);
        for (String key : map.keySet()) {
            if (checkWhiteList.satisfied(key)) {
                tmp.put(key, map.get(key));
            }
        }
        return tmp;
    }

    /**
     * Checks whether the fault exists.
     *
     * @param pkgName Tree ID
     * @param checkWhiteList whiteList
     * @return detection result code
     */
    public String checkDetectResult(String pkgName, GenericCallback<String, Boolean> checkWhiteList) {
        // A tree ID that resetResultSaver never registered has no entry and yields
        // RESULT_NO_DETECT ("-1").
        DdtResult ddtResult = mResultSaves.get(pkgName);
        if (ddtResult != null) {
            // These filtered maps are local copies, so checking does not change the stored result,
            // unlike filterWhiteList.
            Map<String, ResultItem> errMap = filter(ddtResult.getErrFaultAdvice(), checkWhiteList);
            Map<String, ResultItem> infoMap = filter(ddtResult.getInfoFaultAdvice(), checkWhiteList);
            Map<String, ResultItem> nff = filter(ddtResult.getNffFaultAdvice(), checkWhiteList);
            Map<String, ResultItem> pass = filter(ddtResult.getPassFaultAdvice(), checkWhiteList);
            int errCount = errMap.size();
            int infoCount = infoMap.size();
            int nffCount = nff.size();
            int passCount = pass.size();
            // "2" is returned only when all four filtered maps are empty. A single whitelisted
            // entry in any of them, pass included, gives "3".
            if (errCount == 0 && infoCount == 0 && nffCount == 0 && passCount == 0) {
                return RESULT_SUCCESS;
            } else {
                return RESULT_FAIL;
            }
        }
        return RESULT_NO_DETECT;
    }
}
