package com.hihonor.hwdetectrepair.fielddiagnosis.listener;

import com.hihonor.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * Told when the field detection items have been loaded from the configuration.
 */
public interface LoadDetectItemListener {
    /**
     * Called on the loader's thread with the loaded items.
     *
     * @param records the loaded items, never copied
     */
    void onLoadItemComplete(List<FieldDetectionItem> records);
}
