package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

/**
 * FaultInfo
 *
 */
public interface FaultInfo {
    /**
     * Get module id
     *
     * @return Faults type
     */
    String getId();

    /**
     * Get module name
     *
     * @return Fault name
     */
    String getName();

    /**
     * Get module version
     *
     * @return Version
     */
    String getVersion();

    /**
     * Get the fault tree information of a module
     *
     * @return Fault tree information of a module
     */
    FaultTree getFaultTree();
}
