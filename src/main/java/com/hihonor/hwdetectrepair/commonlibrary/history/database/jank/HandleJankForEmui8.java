/*
 * Creates one shared object that sets up jank event storage for EMUI 8 and keeps the resulting
 * HandleJankEventRecord. On first construction it turns the ordered column-name-to-type table into
 * Param objects with ids 0, 1, 2 and so on. It then asks FunctionBundle.isSuccessCreatePerfDb to
 * create the JankEvent table in /data/log/log.db. A HandleJankEventRecord is obtained only when
 * that call reports success. Callers read it through getHandleJankEventRecord, which returns null
 * when setup failed.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.fat.FunctionBundle;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取emui8的jank事件统计
 */
public class HandleJankForEmui8 {
    private static final String JANK_EVENT = "JankEvent";

    private static final int INIT_LIST_SIZE = 10;

    private static final String STRING_EMPTY = "";

    /**
     * Volatile, so that under double-checked locking another thread never sees a half-built
     * instance.
     */
    private static volatile HandleJankForEmui8 sJankForEmui8;

    private HandleJankEventRecord mHandleJankEventRecord;

    // EMUI8的JankEvent表字段及类型
    private Map<String, String> mParamMap = new LinkedHashMap<String, String>() {
        {
            // LinkedHashMap keeps insertion order, so these 26 columns become Params in this
            // order: CASENAME gets id 0, occurrence_time gets id 1, and so on up to CNT7 with id
            // 25.
            put("CASENAME", "TEXT");
            put("occurrence_time", "Integer");
            put("ARG1", "TEXT");
            put("ARG2", "INTEGER");
            put("CPULOAD", "INTEGER");
            put("FREEMEM", "INTEGER");
            put("FREEDISK", "INTEGER");
            put("LIMIT_FREQ", "INTEGER");
            put("SYSTEM_H", "INTEGER");
            put("NPERFBUGSETTINGS", "INTEGER");
            put("CLTOP_PROC1", "TEXT");
            put("CLTOP_PROC2", "TEXT");
            put("CLTOP_PROC3", "TEXT");
            put("CLPROC1_VAL", "INTEGER");
            put("CLPROC2_VAL", "INTEGER");
            put("CLPROC3_VAL", "INTEGER");

            put("STATSDURATION", "INTEGER");
            put("FIELDNAME", "TEXT");
            put("VERSION", "TEXT");
            put("CNT1", "INTEGER");
            put("CNT2", "INTEGER");
            put("CNT3", "INTEGER");
            put("CNT4", "INTEGER");
            put("CNT5", "INTEGER");
            put("CNT6", "INTEGER");
            put("CNT7", "INTEGER");
        }
    };

    /**
     * Table setup runs exactly once, inside the constructor. Because the class is a singleton, its
     * outcome is fixed for the life of the process.
     */
    private HandleJankForEmui8(Context context) {
        handleJankForEmui8(context);
    }

    /**
     * 获取HandleJankForEmui8单例对象
     *
     * @param context context
     * @return HandleJankForEmui8
     */
    public static HandleJankForEmui8 getInstance(@Nullable Context context) {
        // Only the context from the very first call is used. Later calls get the same instance
        // whatever context they pass, and a failed setup is never retried.
        if (sJankForEmui8 == null) {
            synchronized (HandleJankForEmui8.class) {
                if (sJankForEmui8 == null) {
                    sJankForEmui8 = new HandleJankForEmui8(context);
                }
            }
        }
        return sJankForEmui8;
    }

    private void handleJankForEmui8(Context context) {
        boolean isCreateJankEvent = isCreateJankEvent(new FunctionBundle(context));
        // On failure mHandleJankEventRecord stays null, and HandleJankInfo.setJankInfo then logs
        // and fills nothing.
        if (isCreateJankEvent) {
            mHandleJankEventRecord = HandleJankEventRecord.getInstance(context);
        }
    }

    /**
     * 检测是否存在jank表
     *
     * @param functionBundle FunctionBundle
     * @return boolean
     */
    private boolean isCreateJankEvent(FunctionBundle functionBundle) {
        if (functionBundle == null) {
            return false;
        }
        // typeList is handed over empty; only paramList carries the column names and types.
        ArrayList<Integer> typeList = new ArrayList<>(INIT_LIST_SIZE);
        List<Param> paramList = new ArrayList<>(INIT_LIST_SIZE);
        int id = 0;
        for (Map.Entry<String, String> entry : mParamMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            Param param = new Param();
            // Each id is the running position as a string, matching the map's insertion order.
            param.setId(String.valueOf(id));
            param.setKey(entry.getKey());
            param.setType(entry.getValue());
            paramList.add(param);
            id++;
        }
        return functionBundle.isSuccessCreatePerfDb(typeList, paramList, JANK_EVENT,
            "/data/log/log.db");
    }

    /**
     * Null when the JankEvent table setup did not report success.
     */
    public HandleJankEventRecord getHandleJankEventRecord() {
        return mHandleJankEventRecord;
    }
}
