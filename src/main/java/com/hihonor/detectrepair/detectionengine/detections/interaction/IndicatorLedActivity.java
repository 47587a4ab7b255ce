/*
 * Runs a manual indicator LED check. initExtra builds a list of red, green and blue sysfs
 * brightness nodes and drops those that cannot be tested; if none remain, it sets state -1.
 * startDetect lights one colour through MmiTestManager, advances a wrapping index and reposts
 * START_TEST every 2 seconds, so the colours cycle. onDetectReady shows the answer buttons after
 * one full pass. The user's button sets mCurrentResult and a state, and saveDdtResultSaver maps
 * mState to led fault ids and an item flag. stopDetect either restores the charging colour or
 * turns the light off.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hihonor.detectrepair.MmiTestManager;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IndicatorLedActivity extends SensorStyleBaseActivity implements Handler.Callback {
    private static final String TAG = "IndicatorLedActivity";

    // 灯光全灭
    public static final int LIGHT_OFF = 0;

    // RGB灯ID 0
    public static final int INDICATOR_LIGHT_ID = 0;

    private static final String NO_BRIGHT_VALUE = "0";

    private static final String RED = "red";

    private static final String BLUE = "blue";

    /**
     * START_TEST and SHOW_DIALOG are the message codes handled in handleMessage.
     */
    private static final int START_TEST = 1;

    private static final int TIME_TOW = 2;

    private static final int SHOW_DIALOG = 2;

    private static final int RESULT_NORMAL = 10;

    private static final int RESULT_NO_LIGHT = 11;

    private static final int RESULT_NOT_FULL = 12;

    // 当前的结果，初始时显示灯不亮
    private int mCurrentResult = RESULT_NO_LIGHT;

    private static final int LIST_SIZE = 10;

    /**
     * Position in ledList of the next colour to light; startDetect wraps it back to 0 after the
     * last entry.
     */
    private int index;

    private static final int BATTERY_STATUS_DEFAULT = -1;

    /**
     * Cleared when all three nodes read "0" at init. While it is false, stopDetect turns the light
     * off even when charging.
     */
    private boolean mIsDefaultLight = true;

    /**
     * Cleared when MmiTestManager reports -1. That suppresses both the -1 fault id and the final
     * item-result update.
     */
    private boolean mIsLedSupportDetect = true;

    /**
     * Built with this activity as its callback, so START_TEST and SHOW_DIALOG arrive in
     * handleMessage.
     */
    private Handler mHandler = new Handler(this);

    private List<LedColor> ledList = new ArrayList<>(LIST_SIZE);

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_indicator;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fourbt_button1) {
            Log.i(TAG, "led show normal");
            mCurrentResult = RESULT_NORMAL;
            setState(2);
        } else if (viewId == R.id.fourbt_button2) {
            Log.i(TAG, "led no light");
            mCurrentResult = RESULT_NO_LIGHT;
            setState(3);
        } else if (viewId == R.id.fourbt_button3) {
            Log.i(TAG, "led no show full");
            mCurrentResult = RESULT_NOT_FULL;
            setState(3);
        } else {
            Log.i(TAG, "ignore view");
        }
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    public void finish() {
        // Pending START_TEST and SHOW_DIALOG messages are dropped first, so the cycle does not
        // light another colour after stopDetect resets the light.
        mHandler.removeCallbacksAndMessages(null);
        stopDetect();
        super.finish();
    }

    @Override
    protected void doForceFailed() {
        // State -2 is saved as fault 845006005 with flag 1.
        setState(-2);
    }

    // shows the charging color that matches the battery level
    private void resetIndicatorLight() {
        // Battery thresholds: below 10 gives red, 10 to 89 gives yellow, 90 and above gives green.
        // For example, a capacity of 55 shows yellow.
        BatteryManager mBatteryManager = Utils.safeTypeConvert(getSystemService(Context.BATTERY_SERVICE), BatteryManager.class).orElse(null);
        if (mBatteryManager != null) {
            int battery = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            Log.i(TAG, "  battery:" + battery);
            if (battery < 10) {
                MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, Color.RED);
            } else if (battery < 90) {
                MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, Color.YELLOW);
            } else {
                MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, Color.GREEN);
            }
        } else {
            Log.e(TAG, "batteryManager is null !");
        }
    }

    @Override
    protected void onDetectReady() {
        setSensorContent(R.drawable.dt_mmi_indicatorlight, R.string.dt_mmi_indicator_title, R.string.dt_mmi_indicator_notice_new);
        // The delay is one full pass at 2 seconds per colour; with three testable nodes it is 3 ×
        // 2000 = 6000 ms.
        mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, ledList.size() * 2000L);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case START_TEST:
                startDetect();
                break;
            case SHOW_DIALOG:
                setSensorButtonText(R.string.dt_mmi_led_normal,
                        R.string.dt_mmi_led_no_blink,
                        R.string.dt_mmi_led_lack);
                break;
            default:
                Log.i(TAG, "nothing be cased");
                break;
        }
        return false;
    }

    @Override
    protected void initExtra() {
        // isInitTestParameterSucc fails only when no LED node remains testable.
        if (!isInitTestParameterSucc()) {
            setState(-1);
        }
    }

    private boolean isInitTestParameterSucc() {
        ledList.add(new LedColor(getString(R.string.red), "/sys/class/leds/red/brightness"));
        ledList.add(new LedColor(getString(R.string.green), "/sys/class/leds/green/brightness"));
        ledList.add(new LedColor(getString(R.string.blue), "/sys/class/leds/blue/brightness"));

        // The raw contents are trimmed before comparing to "0". Only when all three are "0" is the
        // light treated as not on by default.
        String red = FileOpenHelper.readFile("/sys/class/leds/red/brightness").trim();
        String green = FileOpenHelper.readFile("/sys/class/leds/green/brightness").trim();
        String blue = FileOpenHelper.readFile("/sys/class/leds/blue/brightness").trim();
        if (NO_BRIGHT_VALUE.equals(red) && NO_BRIGHT_VALUE.equals(green) && NO_BRIGHT_VALUE.equals(blue)) {
            mIsDefaultLight = false;
        }

        // Untestable nodes are removed through the iterator, so the loop can shrink the list while
        // walking it.
        for (Iterator<LedColor> iterator = ledList.iterator(); iterator.hasNext(); ) {
            LedColor color = iterator.next();
            Log.i(TAG, color.mColor);
            String colorNode = color.mNode;
            if (!Utils.isFileTestable(colorNode)) {
                Log.i(TAG, "IndicatorLed leds node can not test :" + colorNode);
                iterator.remove();
            }
        }

        if (ledList.isEmpty()) {
            Log.i(TAG, "IndicatorLed leds node all not exist, detect NA");
            return false;
        }
        return true;
    }

    private class LedColor {
        private String mColor;

        private String mNode;

        LedColor(String color, String node) {
            mColor = color;
            mNode = node;
        }
    }

    /**
     * Writing LIGHT_OFF as the colour switches the indicator off.
     */
    private void disableLeds() {
        MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, LIGHT_OFF);
    }

    /**
     * The colour is picked by substring of the node path: "red" gives RED, "blue" gives BLUE, and
     * anything else, including the green node, gives GREEN. The MmiTestManager return value is
     * passed back, and startDetect treats -1 as unsupported.
     */
    private int enableLed(String ledNode) {
        Log.i(TAG, "ledNode:" + ledNode);
        if (ledNode.contains(RED)) {
            return MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, Color.RED);
        } else if (ledNode.contains(BLUE)) {
            return MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, Color.BLUE);
        } else {
            return MmiTestManager.setLightBrightness(INDICATOR_LIGHT_ID, Color.GREEN);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        int flag;
        Log.i(TAG, "current result tag is " + mState);
        // -2 and 3 give flag 1, 2 gives flag 0, and -1 gives flag -1 with fault 845006004 if
        // supported. If unsupported, -1 gives flag 0 and, through the check below, no update at
        // all.
        switch (mState) {
            case -2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("led", "845006005", 1);
                flag = 1;
                break;
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("led", "845006001", 0);
                flag = 0;
                break;
            case 3:
                if (mCurrentResult == RESULT_NO_LIGHT) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice("led", "845006002", "545006002", 1);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice("led", "845006003", "545006003", 1);
                }
                flag = 1;
                break;
            case -1:
                flag = -1;
                if (mIsLedSupportDetect) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultId("led", "845006004", 3);
                } else {
                    flag = 0;
                }
                break;
            default:
                flag = 0;
                Log.i(TAG, "nothing be cased");
                break;
        }
        // The item result is written only while LEDs are known to be supported.
        if (mIsLedSupportDetect) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("led", flag);
        }
    }

    @Override
    protected void startDetect() {
        // The light is reset before each step, so only one colour shows at a time.
        stopDetect();

        // 当前不存在led节点
        if (ledList.size() == 0) {
            setState(-1);
            return;
        }
        // An index outside the list ends the test with state 3.
        if (index < 0 || index >= ledList.size()) {
            setState(3);
        } else {
            if (enableLed(ledList.get(index).mNode) == -1) {
                mIsLedSupportDetect = false;
                setState(-1);
            } else {
                // Example with three nodes: index 2 becomes 3, wraps to 0, and the next START_TEST
                // arrives 2000 ms later.
                index++;
                if (index >= ledList.size()) {
                    index = 0;
                }
                mHandler.sendEmptyMessageDelayed(START_TEST, 2000L);
            }
        }
    }

    @Override
    protected void stopDetect() {
        // The battery colour is restored only when charging and the light was on by default; in
        // every other case the LEDs are turned off.
        if (isDetectUsbDeviceWithInputManager() && mIsDefaultLight) {
            resetIndicatorLight();
        } else {
            Log.i(TAG, "stopDetect");
            disableLeds();
        }
    }

    private boolean isDetectUsbDeviceWithInputManager() {
        // Registering a null receiver for ACTION_BATTERY_CHANGED just returns the current sticky
        // battery intent, or null.
        Intent batteryStatus = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean isCharging;
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BATTERY_STATUS_DEFAULT);
            // Both the charging and full statuses count as charging; the default -1 counts as not
            // charging.
            isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);
            Log.i(TAG, "status :: " + status + " isCharging :: " + isCharging);
        } else {
            isCharging = false;
            Log.e(TAG, "battery status intent is null !");
        }
        return isCharging;
    }
}
