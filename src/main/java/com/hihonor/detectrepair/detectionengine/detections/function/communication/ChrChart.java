/*
 * Builds the communication charts. chartChr first asks DetectUtil whether remote charting is
 * supported for the detect flag. If it is, it opens handles on protocol.db, log.db and
 * HwRepairHelper.db at fixed paths, passes them to ChrSignalChart for the signal strength profile
 * and to ChrCallChart for the call profile, then closes them. The three DbUtil fields are shared
 * state: the open helpers fill them and closeRelateDb clears them, so charting must sit between
 * those two calls.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.io.File;

/**
 * ChrChart
 */
public class ChrChart {
    private static final String TAG = "ChrChart";
    /**
     * Detect flag set at construction and handed to DetectUtil.isSupportRemoteChart and to both
     * chart builders.
     */
    private int mDetectFlag;

    private String mDbPathHisiForR = "/log/chr/";
    private String mDbNameForR = "HwRepairHelper.db";
    private String mDbPathHisiForP = "/data/log/protocol/";
    private String mDbNameForP = "protocol.db";
    private String mLogDbFullPath = "/data/log/log.db";

    // db
    private DbUtil mHelperDbUtil = null;
    /**
     * Each handle stays null until its open helper finds the file. The handles are passed to the
     * chart builders as they are, null included.
     */
    private DbUtil mProtocalDbUtil = null;
    private DbUtil mLogDbUtil = null;

    public ChrChart(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    /**
     * 打开HwRepairHelper.db
     *
     * @return boolean
     */
    private boolean openHwRepairHelperDb() {
        boolean ret = true;
        final String hwRepairHelperPath = mDbPathHisiForR + mDbNameForR;
        // 判断db文件在不在
        File file = new File(hwRepairHelperPath);
        // A missing file returns before any DbUtil is built, so the field keeps its earlier value,
        // which is null on a fresh object.
        if (!file.exists()) {
            Log.i(TAG, "The HwRepairHelper.db file in the /log/chr/Database/ directory does not exist!");
            return false;
        }
        mHelperDbUtil = new DbUtil(hwRepairHelperPath);
        // If the file exists but does not open, the unopened DbUtil stays in the field and
        // closeRelateDb still closes it.
        if (!mHelperDbUtil.isOpenDb()) {
            Log.d(TAG, "openHwRepairHelperDb failed.");
            ret = false;
        }
        return ret;
    }

    /**
     * 打开 protocal.db
     *
     * @return boolean
     */
    private boolean openProtocalDb() {
        boolean ret = true;
        final String protocalPath = mDbPathHisiForP + mDbNameForP;

        // 判断db文件在不在
        File file = new File(protocalPath);
        if (!file.exists()) {
            Log.i(TAG, "The protocol.db file in the /data/log/protocol/ directory does not exist!");
            return false;
        }
        mProtocalDbUtil = new DbUtil(protocalPath);
        if (!mProtocalDbUtil.isOpenDb()) {
            Log.d(TAG, "openProtocolDb failed.");
            ret = false;
        }
        return ret;
    }

    /**
     * 打开 log.db
     *
     * @return boolean
     */
    private boolean openLogDb() {
        boolean ret = true;

        // 判断db文件在不在
        File file = new File(mLogDbFullPath);
        if (!file.exists()) {
            Log.i(TAG, "The log.db file in the /data/log/ directory does not exist!");
            return false;
        }
        mLogDbUtil = new DbUtil(mLogDbFullPath);
        if (!mLogDbUtil.isOpenDb()) {
            Log.d(TAG, "openLogDb failed.");
            ret = false;
        }
        return ret;
    }

    /**
     * 操作数据库，确定是否成功
     *
     * @return 操作数据库结果：true - 成功，false - 失败
     */
    private boolean isOpenRelateDbSuc() {
        boolean ret = true;

        // &= does not short-circuit, so every open is tried even after one fails. For example,
        // with protocol.db missing, ret turns false, yet log.db and HwRepairHelper.db are still
        // opened for the charts.
        ret &= openProtocalDb();

        ret &= openLogDb();

        ret &= openHwRepairHelperDb();
        return ret;
    }

    /**
     * 关闭相关数据库
     *
     */
    private void closeRelateDb() {
        if (mHelperDbUtil != null) {
            mHelperDbUtil.closeDb();
            // Each field is nulled after closing, so a later chartChr call starts with no stale
            // handle.
            mHelperDbUtil = null;
        }

        if (mProtocalDbUtil != null) {
            mProtocalDbUtil.closeDb();
            mProtocalDbUtil = null;
        }

        if (mLogDbUtil != null) {
            mLogDbUtil.closeDb();
            mLogDbUtil = null;
        }
    }

    public void chartChr(Context strProp) {
        if (!DetectUtil.isSupportRemoteChart(mDetectFlag)) {
            return;
        }

        // 数据库操作
        if (!isOpenRelateDbSuc()) {
            // An open failure is only logged. Both charts still run with whichever handles were
            // set.
            Log.i(TAG, "something is worng when open db !");
        }

        // 信号强度分布画像, 对信号强度概率统计
        if (!new ChrSignalChart(mDetectFlag).signalChart(strProp, mProtocalDbUtil,
                mLogDbUtil, mHelperDbUtil)) {
            Log.i(TAG, "Signal chart Failed!");
        }

        // 服务能力画像, 通话驻网时长
        if (!new ChrCallChart(mDetectFlag).callChart(strProp, mHelperDbUtil)) {
            Log.i(TAG, "Call chart Failed!");
        }

        // 关闭db
        closeRelateDb();
    }
}
