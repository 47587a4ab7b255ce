/*
 * Runs the network compatibility enhancement from DetectUtil and turns its boolean outcome into a
 * repair result string, with SuperAirPreProcessor as the pre-processor.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

public class EnhancedConnectivityTask extends RepairTask {
    public EnhancedConnectivityTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperAirPreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // The enhancement runs before the platform check, so on a Dra platform it is still applied
        // before the task reports unsupported; a false return reports fail first.
        boolean isCompat = DetectUtil.enhanceNetworkCompatibility(mContext);
        if (!isCompat) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199201000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }
        return String.valueOf(isCompat);
    }
}
