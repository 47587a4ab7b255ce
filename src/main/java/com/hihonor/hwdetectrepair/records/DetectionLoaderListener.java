package com.hihonor.hwdetectrepair.records;

import java.util.List;

/**
 * Receives the filtered detection records once loading finishes.
 */
public interface DetectionLoaderListener {
    /**
     * On load configuration complete.
     *
     * @param records the records
     */
    void onLoadConfigurationComplete(List<DetectionRecord> records);
}
