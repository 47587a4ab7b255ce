/*
 * Collects MMI request codes and result values for fingerprint tests, plus one query.
 * getCalibrationType opens an AuthenticationManager, sends the calibration query code, releases
 * the manager and returns the raw result. The result is meant to be compared with
 * NOT_NEED_CALIBRATION or the calibration type constants. The private constructor means only the
 * static members are used.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import com.huawei.securitymgr.AuthenticationManager;

/**
 * 指纹MMI测试帮助类<br>
 */

public class MmiFingerprintTestHelper {

    /**
     * 获取UD指纹背光色
     */
    public static final int MMI_TYPE_GET_BACK_LIGHT_COLOR = 904;

    /**
     * 获取UD指纹高亮区域色
     */
    public static final int MMI_TYPE_GET_HIGHLIGHT_COLOR = 903;

    /**
     * 获取UD指纹高亮区域配置大小
     */
    public static final int MMI_TYPE_GET_HIGHLIGHT_SIZE = 902;

    /**
     * 设置UI刷新完成
     */
    public static final int MMI_TYPE_SET_UI_UPDATE_COMPLETE = 908;

    /**
     * 获取UD指纹Alpha值
     */
    public static final int MMI_TYPE_GET_HIGHLIGHT_ALPHA = 907;

    /**
     * 上报UD指纹校准完成
     */
    public static final int MMI_TYPE_UD_CALIBRATION_OVER_REBOOT = 25;

    /**
     * 查询是否需要进行指纹校准<br>
     */
    public static final int MMI_TYPE_NEED_MAINTENANCE_CALIBRATION = 933;

    /**
     * 不需要进行指纹校准
     */
    public static final int NOT_NEED_CALIBRATION = 0;

    /**
     * 需要进行指纹校准，三个图片校准，复位
     */
    public static final int CALIBRATION_TYPE_PIXEL_THREE = 1;

    /**
     * 需要进行指纹校准，四个图片校准，清盲点
     */
    public static final int CALIBRATION_TYPE_PIXEL_FOUR = 2;

    /**
     * Private so the class is used only through its static members.
     */
    private MmiFingerprintTestHelper() {
    }

    /**
     * mmi查询是否需要指纹校准。
     */
    public static int getCalibrationType() {
        // 打开指纹认证管理器
        AuthenticationManager am = AuthenticationManager.open(1);
        // A manager that cannot be opened is reported as needing no calibration instead of raising
        // an error.
        if (am == null) {
            return NOT_NEED_CALIBRATION;
        }
        // The result is returned as received, without checking it against the calibration
        // constants.
        int result = am.mmiFingerprintTest(MMI_TYPE_NEED_MAINTENANCE_CALIBRATION);
        // Released right after the single query, so the manager is not kept open.
        am.release();
        return result;
    }
}
