/*
 * Supplies the extra-XML hook that a DetectResultSaver calls while writing its result file. It
 * holds a list of DetectionResult objects, and for each non-null entry it builds a
 * DetectItemResultNode, adapts it, then serializes it into the XmlSerializer the saver passes in.
 */
package com.hihonor.hwdetectrepair.taskmanageradapter.saveresult;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.XmlNode;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.taskmanager.xmlresult.node.DetectItemResultNode;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class OnAddDetectionResultListListener implements DetectResultSaver.OnAddExtraXmlResultListener {
    private static final String TAG = "OnAddDetectionResultListListener";

    /**
     * The list is stored as passed, not copied, so entries the caller adds before the hook runs
     * are also written.
     */
    private List<DetectionResult> mDetectionResultList;

    public OnAddDetectionResultListListener(List<DetectionResult> list, DetectResultSaver detectResultSaver) {
        mDetectionResultList = list;
    }

    @Override
    public void onAddExtraResult(XmlSerializer xmlSerializer) {
        Log.e(TAG, "mDetectionResultList:" + NullUtil.isNull(mDetectionResultList));
        // A list that NullUtil.isNull flags adds no nodes, so the saver's own output stays
        // unchanged.
        if (NullUtil.isNull(mDetectionResultList)) {
            return;
        }
        Log.i(TAG, "size:" + mDetectionResultList.size());
        for (DetectionResult detectionResult : mDetectionResultList) {
            Log.i(TAG, "RESULT:" + detectionResult);
            if (detectionResult != null) {
                try {
                    // Adapt runs before serial so the node's content is prepared from the result
                    // before anything is written.
                    XmlNode xmlNode = new DetectItemResultNode(detectionResult);
                    xmlNode.adapt();
                    xmlNode.serial(xmlSerializer);
                } catch (IOException e) {
                    Log.i(TAG, "onAddExtraResult, IOException");
                }
            }
        }
    }
}
