/*
 * Builds the "communication" status chart for a detection run. tableStatus runs only when
 * DetectUtil allows a remote chart for the detect flag. It then fills one XmlNodeUtil rooted at
 * "tableData": a title, then the SIM-independent table, then the SIM-related table. Each table is
 * built by loading its records with setRecords and then adding it. The finished node is handed to
 * the result saver chosen for the same flag.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.XmlNodeUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * communication detection DeviceStatusStatistic
 *
 */
public class DeviceStatusStatistic {
    private static final String TAG = DeviceStatusStatistic.class.getSimpleName();
    private StatusItem mStatusItem;
    private Context mCtx;
    private int mDetectFlag;

    /**
     * Builds the StatusItem once from the context and fault-tree instance; both tables read their
     * records from it.
     */
    public DeviceStatusStatistic(int detectFlag, Context ctx, FaultTreeInstance ftInstance) {
        this.mDetectFlag = detectFlag;
        this.mCtx = ctx;
        mStatusItem = new StatusItem(mCtx, ftInstance);
    }

    /**
     * table devices' status
     */
    public void tableStatus() {
        // When the flag does not allow a remote chart, nothing is built or saved.
        if (!DetectUtil.isSupportRemoteChart(mDetectFlag)) {
            Log.i(TAG, "tableStatus exit!");
            return;
        }
        XmlNodeUtil xmlNode = new XmlNodeUtil("tableData", mCtx);
        xmlNode.addTableTitle();

        // sim-less statistics
        tableSimlessStatus(xmlNode);

        // sim-relative statistics
        tableSimRelateStatus(xmlNode);
        // Registers the chart under "communication" with the saver for this detect flag, after
        // both tables are in the node.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraChart("communication", xmlNode);
    }

    private void tableSimlessStatus(XmlNodeUtil xmlNode) {
        // setRecords must come before addSimlessTable, because the add call turns the records
        // currently loaded into the table; the SIM-related step then replaces them.
        xmlNode.setRecords(mStatusItem.getSimlessStatus());
        xmlNode.addSimlessTable();
    }

    private void tableSimRelateStatus(XmlNodeUtil xmlNode) {
        xmlNode.setRecords(mStatusItem.getSimRelateStatus());
        xmlNode.addSimRelateTable();
    }
}
