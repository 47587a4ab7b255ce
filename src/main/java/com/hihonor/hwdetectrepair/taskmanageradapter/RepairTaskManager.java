/*
 * Has only a private constructor, so it cannot be created from outside and carries no behavior.
 */
package com.hihonor.hwdetectrepair.taskmanageradapter;

/**
 * 兼容模式修复管理类
 *
 */
public class RepairTaskManager {
    private RepairTaskManager() {
    }
}
