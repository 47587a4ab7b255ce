/*
 * Exposes an imported fault tree's name, id, version and FaultTree.
 */
package com.hihonor.faulttreeengine.model;

/**
 * 故障树导入信息接口类
 *
 */
public interface FaultInfo {
    String getName();

    String getId();

    String getVersion();

    FaultTree getFaultTree();
}
