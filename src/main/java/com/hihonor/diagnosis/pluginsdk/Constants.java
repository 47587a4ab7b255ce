/*
 * Result levels for detection items, from 0 for pass to 4 for unsure; items built from the fault
 * tree use LVL_INFO.
 */
package com.hihonor.diagnosis.pluginsdk;

/**
 * 常量类
 */
public class Constants {
    public static final int LVL_PASS = 0;
    public static final int LVL_ERR = 1;
    public static final int LVL_NFF = 2;
    public static final int LVL_INFO = 3;
    public static final int LVL_UNSURE = 4;

    private Constants() {}
}
