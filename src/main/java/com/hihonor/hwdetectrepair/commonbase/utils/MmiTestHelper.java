/*
 * Holds constants for MMI hardware tests: intent action strings, window flag values and audio
 * parameter strings in key=value;key=value form. handleKeyEvent loads a vendor LayoutParamsEx
 * class by reflection, wraps the window's current layout params, and calls addHwFlags on it with a
 * flag. It then reapplies the params to the window; the one-argument form uses a fixed flag. Null
 * inputs and reflection failures are logged and end the call early. getMmiTestProperties reads the
 * shared static attribute map and falls back to the supplied default.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.view.Window;
import android.view.WindowManager;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Helper class for MMI Test Activity.
 */
public class MmiTestHelper {
    /**
     * MMI_LCDDISPLAY_TEST String.
     */
    public static final String MMI_LCDDISPLAY_TEST = "com.hihonor.hwdetectrepair.mmi.LCDDISPLAY_TEST";
    /**
     * MMI_RECEIVER_TEST String.
     */
    public static final String MMI_RECEIVER_TEST = "com.hihonor.hwdetectrepair.mmi.RECEIVER_TEST";
    /**
     * MMI_MICLOOP_TEST String.
     */
    public static final String MMI_MICLOOP_TEST = "com.hihonor.hwdetectrepair.mmi.MIC_LOOP_TEST";
    /**
     * MMI_SPEAKER_TEST String.
     */
    public static final String MMI_SPEAKER_TEST = "com.hihonor.hwdetectrepair.mmi.SPEAKER_TEST";
    /**
     * MMI_LCDBACKLIGHT_TEST String.
     */
    public static final String MMI_LCDBACKLIGHT_TEST = "com.hihonor.hwdetectrepair.mmi.LCDBACKLIGHT_TEST";
    /**
     * MMI_VIBRATOR_TEST String.
     */
    public static final String MMI_VIBRATOR_TEST = "com.hihonor.hwdetectrepair.mmi.VIBRATOR_TEST";
    /**
     * MMI_FLASH_LIGHT_TEST String.
     */
    public static final String MMI_FLASH_LIGHT_TEST = "com.hihonor.hwdetectrepair.mmi.FLASHLIGHT_TEST";
    /**
     * MMI_FINGERPRINT_TEST String.
     */
    public static final String MMI_FINGERPRINT_TEST = "com.hihonor.hwdetectrepair.mmi.FINGERPRINT_TEST";
    /**
     * MMI_FINGER_TOUCH_TEST String.
     */
    public static final String MMI_FINGER_TOUCH_TEST = "com.hihonor.hwdetectrepair.mmi.FINGER_TOUCH_TEST";
    /**
     * MMI_KEY_TEST String.
     */
    public static final String MMI_KEY_TEST = "com.hihonor.hwdetectrepair.mmi.KEY_TEST";

    /**
     * FLAG_KEYEVENT_PASS_TO_USER
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER = 0x08000000;

    /**
     * FLAG_KEYEVENT_PASS_TO_USER_HOME int.
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER_HOME = 0x80000000;

    /**
     * STATUS_BAR_DISABLE_RECENT int
     */
    public static final int STATUS_BAR_DISABLE_RECENT = 0x01000000;
    /**
     * PARAMETERS_MMI_OUTPUT_RECEIVER
     */
    public static final String PARAMETERS_MMI_OUTPUT_RECEIVER = "mmi_test=on;output_device=receiver";

    /**
     * PARAMETERS_MMI_OUTPUT_SPEAKER
     */
    public static final String PARAMETERS_MMI_OUTPUT_SPEAKER = "mmi_test=on;output_device=speaker";

    /**
     * PARAMETERS_MMI_NEO_SPEAKER
     */
    public static final String PARAMETERS_MMI_NEO_SPEAKER = "mmi_test=on;output_device=smartpa";
    /**
     * PARAMETERS_MMI_OUTPUT_DEVICE
     */
    public static final String PARAMETERS_MMI_OUTPUT_DEVICE = "mmi_test=on;output_device=";
    /**
     * PARAMETERS_MMI_AUDIO_OFF
     */
    public static final String PARAMETERS_MMI_AUDIO_OFF = "mmi_test=off";

    private static final String TAG = "MmiTestHelper";


    /**
     * Static and therefore shared by the whole process; a HashMap is unsynchronized, so concurrent
     * access from several threads needs outside coordination.
     */
    private static HashMap<String, String> sAttrbuteMap = new HashMap<>();
    private static String sProductName = "";


    private MmiTestHelper() {
    }

    /**
     * getsProductName
     *
     * @return sProductName
     */
    public static String getsProductName() {
        return sProductName;
    }

    /**
     * handleKeyEvent with the default hw flag
     *
     * @param window window
     */
    public static void handleKeyEvent(Window window) {
        // The log line comes before the null checks, so it appears even when the call then stops
        // early.
        Log.d(TAG, "handleKeyEvent, flag = " + 16384);
        if (window == null) {
            Log.e(TAG, "window is null, handle keyEvent failed");
            return;
        }
        WindowManager.LayoutParams attr = window.getAttributes();
        if (attr == null) {
            Log.e(TAG, "layoutParams is null, handle key Event failed");
            return;
        }
        try {
            // On a device without this class, ClassNotFoundException is caught below and the
            // window is left untouched.
            Class<?> layoutParamsExClass =
                    Class.forName("com.huawei.android.view.LayoutParamsEx");
            // The wrapper's constructor takes WindowManager.LayoutParams and is handed the
            // window's current attributes.
            Object layoutParamsExObj = layoutParamsExClass
                    .getDeclaredConstructor(WindowManager.LayoutParams.class)
                    .newInstance(window.getAttributes());
            // getDeclaredMethod matches only methods declared on that class with exactly an
            // Integer parameter; any other signature ends in NoSuchMethodException.
            Method addHwFlagsMethod = layoutParamsExClass
                    .getDeclaredMethod("addHwFlags", Integer.class);
            // The int literal is autoboxed to Integer to match the looked-up parameter type.
            addHwFlagsMethod.invoke(layoutParamsExObj, 16384);
            // 将layoutParams 应用到window
            window.setAttributes(attr);
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            Log.e(TAG, "LayoutParamsEx error");
        } catch ( InvocationTargetException | InstantiationException
                | IllegalAccessException exception) {
            // Both catch groups log the same text with no exception detail, so the failure cause
            // cannot be told apart in logs.
            Log.e(TAG, "LayoutParamsEx error");
        }
    }

    /**
     * handleKeyEvent
     *
     * @param window      Window.
     * @param keyDownFlag passkey event flag.
     */
    public static void handleKeyEvent(Window window, int keyDownFlag) {
        // Callers pass one of the flags above, e.g. FLAG_KEYEVENT_PASS_TO_USER, which is
        // 0x08000000.
        Log.d(TAG, "handleKeyEvent, flag = " + keyDownFlag);
        if (window == null) {
            Log.e(TAG, "window is null, handle keyEvent failed");
            return;
        }
        WindowManager.LayoutParams attr = window.getAttributes();
        if (attr == null) {
            Log.e(TAG, "layoutParams is null, handle key Event failed");
            return;
        }
        try {
            Class<?> layoutParamsExClass =
                    Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object layoutParamsExObj = layoutParamsExClass
                    .getDeclaredConstructor(WindowManager.LayoutParams.class)
                    .newInstance(window.getAttributes());
            Method addHwFlagsMethod = layoutParamsExClass
                    .getDeclaredMethod("addHwFlags", Integer.class);
            // keyDownFlag is boxed as it is; FLAG_KEYEVENT_PASS_TO_USER_HOME, 0x80000000, arrives
            // as the negative int -2147483648.
            addHwFlagsMethod.invoke(layoutParamsExObj, keyDownFlag);
            // 将layoutParams 应用到window
            window.setAttributes(attr);
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            Log.e(TAG, "LayoutParamsEx error");
        } catch ( InvocationTargetException | InstantiationException
                | IllegalAccessException exception) {
            Log.e(TAG, "LayoutParamsEx error");
        }
    }

    /**
     * get mmi test properties.
     *
     * @param attrib mmi test property.
     * @param deft   default value for the property.
     * @return property value.
     */
    public static String getMmiTestProperties(String attrib, String deft) {
        // Lookup order matters: a key present with a null value returns null rather than deft, and
        // only an absent key yields deft; e.g. ("x", "0") with no "x" entry returns "0".
        if (sAttrbuteMap.containsKey(attrib)) {
            return sAttrbuteMap.get(attrib);
        }
        return deft;
    }
}
