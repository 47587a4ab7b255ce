package com.hihonor.diagnosis.pluginsdk;

import java.util.Map;

/**
 * Supplies repair data keyed by name.
 */
public interface IRepairMapGenerator {
    /**
     * getRepairMap
     *
     * @return map of repair data
     */
    Map<String, RemoteRepairData> getRepairMap();
}
