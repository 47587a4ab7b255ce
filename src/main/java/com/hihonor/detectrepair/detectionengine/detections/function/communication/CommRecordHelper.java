/*
 * Static checks on a ChrCallCheck.RowValue: whether its network RAT belongs to a group of RAT
 * names, and whether its call type is one of three CS failure types.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

public class CommRecordHelper {
    /**
     * Each RAT group is a single string joined with "||", and it is matched by substring rather
     * than split into names.
     */
    public static final String CDMA = "CDMA_1x";

    public static final String GSM = "GSM_VOICE||GSM_GPRS||GSM_EDGE";

    public static final String LTE = "LTE";

    public static final String WCDMA = "UMTS||UMTS_HSPA||TD_SCDMA";

    private static final String CALL_TYPE_CS_CALLDROP = "CS_CALLDROP";

    private static final String CALL_TYPE_CS_MO_FAIL = "CS_MO_FAIL";

    private static final String CALL_TYPE_CS_MT_FAIL = "CS_MT_FAIL";

    private CommRecordHelper() {
    }

    /**
     * Returns false when either argument or the row's RAT is null per NullUtil; otherwise it uses
     * String.contains. So a RAT of "UMTS_HSPA" matches WCDMA, and "UMTS" matches it too as part of
     * that text.
     */
    public static boolean isCallNetWorkRatConform(String networkRats, ChrCallCheck.RowValue value) {
        if (!NullUtil.isNull(networkRats) && !NullUtil.isNull(value) && !NullUtil.isNull(value.getNetworkRat())) {
            return networkRats.contains(value.getNetworkRat());
        }
        return false;
    }

    /**
     * True only when the call type equals CS_MO_FAIL, CS_MT_FAIL or CS_CALLDROP exactly, with a
     * case-sensitive comparison; a null row or call type gives false.
     */
    public static boolean isCallCsFail(ChrCallCheck.RowValue value) {
        boolean isCsFail = false;
        if (!NullUtil.isNull(value) && !NullUtil.isNull(value.getCallType())) {
            String callType = value.getCallType();
            if ("CS_MO_FAIL".equals(callType) || "CS_MT_FAIL".equals(callType) || "CS_CALLDROP".equals(callType)) {
                isCsFail = true;
            }
        }
        return isCsFail;
    }
}
