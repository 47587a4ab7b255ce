/*
 * Declares no members, so it behaves exactly as the library Param it extends.
 */
package com.hihonor.faulttreeengine.model;

/**
 * One parameter of a rule, as declared by a param element: the plugin engine's name for the
 * fat engine's bean, which holds its id, key, value type and value.
 */
public class Param extends com.hihonor.hwdetectrepair.commonlibrary.fat.model.Param {
    private static final long serialVersionUID = 1L;
}
