package com.hihonor.hwdetectrepair.ui.presenter;

import com.hihonor.hwdetectrepair.records.DetectionLoaderListener;
import com.hihonor.hwdetectrepair.ui.DetectionUi;

import java.util.List;

/**
 * DmPresenter.
 *
 */
public interface DmPresenter extends DetectionLoaderListener {
    /**
     * attachDetectUi
     *
     * @param detectionUi detectionUi
     */
    void attachDetectUi(DetectionUi detectionUi);

    /**
     * loadDetectItem to load Detection Item
     *
     * @param tabTag tabTag
     */
    void loadDetectItem(String tabTag);

    /**
     * uploadDetectResult to upload detection result
     */
    void uploadDetectResult();

    /**
     * startDetection to start a specific detection
     *
     * @param detectItem detectItem
     */
    void startDetection(String detectItem);

    /**
     * startDetections start list of specific detections
     *
     * @param idItems idsitems
     */
    void startDetections(List<String> idItems);

    /**
     * loadConfig load detect config items
     */
    void loadConfig();

    /**
     * onDetectUiDestroyed when detect Ui destroyed release memory resource
     *
     * @param detectionUi detection Ui
     */
    void onDetectUiDestroyed(DetectionUi detectionUi);
}
