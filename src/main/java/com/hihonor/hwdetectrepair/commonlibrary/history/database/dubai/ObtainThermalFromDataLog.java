/*
 * Gathers high thermal records from every thermal_trace database file in the history database
 * directory into one list held by a lazily created singleton. The private constructor asks
 * DubaiHiViewUtils for the matching files, reads each existing one through ObtainTable and appends
 * its high thermal list. It then deletes that file's journal companion. The work runs once, on the
 * first getInstance; later calls return the same list without rereading the files.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.history.utils.ThermalUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * obtain data from the high thermal info table in thermal_trace files
 */
public class ObtainThermalFromDataLog {
    private static final String TAG = "ObtainThermalFromDataLog";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile ObtainThermalFromDataLog sObtainChartData = null;

    private static final int INIT_LIST_SIZE = 10;

    private static final String JOURNAL = "-journal";

    private Context mContext = null;

    private List<RawThermalHeatScene> mHighThermalInfoInWeekList = new ArrayList<>(INIT_LIST_SIZE);

    private ObtainThermalFromDataLog(Context context) {
        mContext = context;
        List<String> tableSum = new ArrayList<>(INIT_LIST_SIZE);
        tableSum.add("high_thermal_info_tab");
        // thermal_trace database files in the history database directory
        List<String> fileList = DubaiHiViewUtils.getFileList(ThermalUtils.getHistoryDatabase(), "thermal_trace", true);
        if (NullUtil.isNull(fileList)) {
            return;
        }
        for (String tmpFile : fileList) {
            File thermalFile = new File(tmpFile);
            // A listed path that no longer exists is skipped, and records keep the order of the
            // file list.
            if (!thermalFile.exists()) {
                continue;
            }
            ObtainTable obtainTable = new ObtainTable(tmpFile, tableSum);
            mHighThermalInfoInWeekList.addAll(obtainTable.getHighThermalInfoList());
            // Delete the database journal file if one exists
            thermalFile = new File(tmpFile + JOURNAL);
            if (thermalFile.exists() && !thermalFile.delete()) {
                Log.e(TAG, "delete file error!");
            }
        }
    }

    /**
     * getInstance
     *
     * @param context context
     * @return object
     */
    public static ObtainThermalFromDataLog getInstance(@Nullable Context context) {
        // The context is used only by the call that creates the instance; later callers' contexts
        // are ignored.
        if (sObtainChartData == null) {
            synchronized (ObtainThermalFromDataLog.class) {
                if (sObtainChartData == null) {
                    sObtainChartData = new ObtainThermalFromDataLog(context);
                }
            }
        }
        return sObtainChartData;
    }

    /**
     * get the high thermal info of the week
     *
     * @return list
     */
    public List<RawThermalHeatScene> getHighThermalInfoInWeek() {
        // Returns the live list shared by all callers.
        return mHighThermalInfoInWeekList;
    }
}
