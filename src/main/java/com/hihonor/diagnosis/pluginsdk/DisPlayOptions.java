/*
 * Holds shared int codes for display, switch, mode and power-save states, plus the smart power
 * property key; the private constructor blocks instantiation.
 */
package com.hihonor.diagnosis.pluginsdk;

public class DisPlayOptions {
    public static final int INVALID_VALUE = -1;
    public static final int STATE_SWITCH_ON = 1;
    public static final int NORMAL_DISPLAY = 2;
    public static final int SMART_REPAIR = 1;
    public static final int STATE_MODE_OFF = 0;
    public static final int STATE_MODE_ON = 1;

    public static final int HIDED = 0;
    public static final int POWER_SAVE_ON = 1;
    public static final String KEY_SMART_POWER = "persist.sys.smart_power";

    private DisPlayOptions() {
    }
}
