/*
 * Holds the action strings and audio parameter strings used by MMI hardware tests, plus window
 * flag constants. It also adds a vendor flag to a window's layout parameters through a
 * reflectively loaded LayoutParamsEx class. The one-argument handleKeyEvent always passes 16384,
 * while the two-argument overload passes the caller's flag. getMmiTestProperties looks keys up in
 * a static map shared by every caller.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.view.Window;
import android.view.WindowManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class MmiTestHelper {
    private static final String TAG = "MmiTestHelper";

    /**
     * Static, unsynchronized map shared across the process; getMmiTestProperties is its only
     * reader here.
     */
    private static HashMap<String, String> sAttrbuteMap = new HashMap<>();
    private static String sProductName = "";
    public static final String MMI_FINGERPRINT_TEST = "com.hihonor.hwdetectrepair.mmi.FINGERPRINT_TEST";
    public static final String MMI_KEY_TEST = "com.hihonor.hwdetectrepair.mmi.KEY_TEST";
    public static final String MMI_FLASH_LIGHT_TEST = "com.hihonor.hwdetectrepair.mmi.FLASHLIGHT_TEST";
    public static final String MMI_VIBRATOR_TEST = "com.hihonor.hwdetectrepair.mmi.VIBRATOR_TEST";
    public static final String MMI_FINGER_TOUCH_TEST = "com.hihonor.hwdetectrepair.mmi.FINGER_TOUCH_TEST";
    public static final String MMI_LCDDISPLAY_TEST = "com.hihonor.hwdetectrepair.mmi.LCDDISPLAY_TEST";
    public static final String MMI_LCDBACKLIGHT_TEST = "com.hihonor.hwdetectrepair.mmi.LCDBACKLIGHT_TEST";
    public static final String MMI_SPEAKER_TEST = "com.hihonor.hwdetectrepair.mmi.SPEAKER_TEST";
    public static final String MMI_RECEIVER_TEST = "com.hihonor.hwdetectrepair.mmi.RECEIVER_TEST";
    public static final String MMI_MICLOOP_TEST = "com.hihonor.hwdetectrepair.mmi.MIC_LOOP_TEST";
    public static final String PARAMETERS_MMI_AUDIO_OFF = "mmi_test=off";
    public static final String PARAMETERS_MMI_NEO_SPEAKER = "mmi_test=on;output_device=smartpa";
    public static final String PARAMETERS_MMI_OUTPUT_RECEIVER = "mmi_test=on;output_device=receiver";
    public static final String PARAMETERS_MMI_OUTPUT_SPEAKER = "mmi_test=on;output_device=speaker";
    /**
     * Prefix for building an output-device parameter. For example, appending "speaker" gives
     * exactly PARAMETERS_MMI_OUTPUT_SPEAKER.
     */
    public static final String PARAMETERS_MMI_OUTPUT_DEVICE = "mmi_test=on;output_device=";
    public static final int FLAG_KEYEVENT_PASS_TO_USER = 0x08000000;
    /**
     * The hex literal exceeds Integer.MAX_VALUE, so as an int it is negative, equal to
     * Integer.MIN_VALUE.
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER_HOME = 0x80000000;
    public static final int STATUS_BAR_DISABLE_RECENT = 0x01000000;

    /**
     * Private constructor, so the class only offers static members.
     */
    private MmiTestHelper() {
    }

    public static String getsProductName() {
        return sProductName;
    }

    /**
     * Same steps as the two-argument overload, with the flag fixed at 16384. Null window or null
     * attributes are logged and ignored.
     */
    public static void handleKeyEvent(Window window) {
        Log.d(TAG, "handleKeyEvent, flag = " + 16384);
        if (window == null) {
            Log.e(TAG, "window is null, handle keyEvent failed");
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) {
            Log.e(TAG, "layoutParams is null, handle key Event failed");
            return;
        }
        try {
            // LayoutParamsEx is loaded by name. Any missing class, constructor or method, or any
            // failed call, is caught and only logged, leaving the window untouched.
            Class<?> layoutParams = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object newParams = layoutParams.getDeclaredConstructor(WindowManager.LayoutParams.class)
                    .newInstance(window.getAttributes());
            // The lookup uses Integer.class, so it matches only an addHwFlags declared with a
            // boxed Integer parameter, not a primitive int.
            Method addHideNavigationBarFlag = layoutParams.getDeclaredMethod("addHwFlags",
                    new Class[] {Integer.class});
            addHideNavigationBarFlag.invoke(newParams, 16384);
            window.setAttributes(params);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException exception) {
            Log.e(TAG, "LayoutParamsEx error");
        }
    }

    /**
     * Logs the requested flag before the null checks, so a log line appears even when the call
     * does nothing.
     */
    public static void handleKeyEvent(Window window, int flag) {
        Log.d(TAG, "handleKeyEvent, flag = " + flag);
        if (window == null) {
            Log.e(TAG, "window is null, handle keyEvent failed");
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) {
            Log.e(TAG, "layoutParams is null, handle key Event failed");
            return;
        }
        try {
            Class<?> layoutParams = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object newParams = layoutParams.getDeclaredConstructor(WindowManager.LayoutParams.class)
                    .newInstance(window.getAttributes());
            Method addHideNavigationBarFlag = layoutParams.getDeclaredMethod("addHwFlags",
                    new Class[] {Integer.class});
            // flag is autoboxed to Integer to fit the reflected parameter type.
            addHideNavigationBarFlag.invoke(newParams, flag);
            window.setAttributes(params);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException exception) {
            Log.e(TAG, "LayoutParamsEx error");
        }
    }

    /**
     * containsKey is checked rather than the get result, so a key stored with a null value returns
     * null, not defaultValue.
     */
    public static String getMmiTestProperties(String key, String defaultValue) {
        if (sAttrbuteMap.containsKey(key)) {
            return sAttrbuteMap.get(key);
        } else {
            return defaultValue;
        }
    }

}
