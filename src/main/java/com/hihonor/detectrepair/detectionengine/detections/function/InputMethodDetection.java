/*
 * Checks two input method settings and reports them to the result saver under the InputMethod
 * module. initInputMethodDetection stores the listener and clears earlier results.
 * startInputMethodDetection runs the secure keyboard check and then the default input method
 * check, collecting a ResultItem for each one that fails, and signals completion to the listener.
 * finishDetect later saves those items plus one general advice item. The listener must be set
 * before starting, and nothing is saved until finishDetect is called.
 */
package com.hihonor.detectrepair.detectionengine.detections.function;

import android.content.Context;
import android.provider.Settings;

import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;

/**
 * InputMethod Detection
 *
 */
public class InputMethodDetection {
    private static final String TAG = "InputMethodDetection";

    private static final String DEFAULT_IME_CHINA =
            "com.baidu.input_hihonor/com.baidu.input_huawei.ImeService";
    private static final String SECURE_DB_SWITHER = "secure_keyboard";
    private static final String DEFAULT_IME_OVERSEA =
            "com.touchtype.swiftkey/com.touchtype.KeyboardService";
    private static final int INIT_SIZE = 4;
    private static final String LOCALE_CHINA = "CN";
    private static final String PROP_LOCALE_REGION = "ro.product.locale.region";
    private static final String EMPTY = "";
    private static final int SECURE_IME_ON = 1;
    private static final int SECURE_IME_OFF = 0;
    private int mDetectFlag;
    /**
     * Filled by the two checks and written to the saver by saveResult; it is cleared only in
     * initInputMethodDetection, so reusing an instance without re-initializing keeps old items.
     */
    private List<ResultItem> mResultList = new ArrayList<>(INIT_SIZE);
    private TaskListenerInterface mListener;
    private Context mContext;

    public InputMethodDetection(Context context, int detectFlags) {
        this.mContext = context;
        this.mDetectFlag = detectFlags;
    }

    /**
     * Initialization, create the context and communication channel for the test item
     *
     * @param taskListener the interface point
     */
    public void initInputMethodDetection(TaskListenerInterface taskListener) {
        mListener = taskListener;
        mResultList.clear();
    }

    /**
     * Start detection
     */
    public void startInputMethodDetection() {
        checkSecureInputMethod();
        checkDefaultInputMethod();
        onDetectDone();
    }

    private void checkSecureInputMethod() {
        // A missing secure_keyboard setting defaults to on, so only an explicit 0 produces a
        // result item.
        int isSecureKeyboard =
                Settings.Secure.getInt(
                        mContext.getContentResolver(),
                        SECURE_DB_SWITHER,
                        SECURE_IME_ON);
        if (isSecureKeyboard == SECURE_IME_OFF) {
            Log.i(TAG, "secure input method is off");
            ResultItem result = new ResultItem("847001055");
            result.setAdviceId("547001055");
            result.setLevel(3);
            result.addRepairItem(new RepairItem("REPAIR_SETTINGS_OPEN_SECURE_KEYBOARD"));
            mResultList.add(result);
        }
    }

    private void checkDefaultInputMethod() {
        String defaultInputMethod;
        String produceRegion = SystemPropertiesEx.get(PROP_LOCALE_REGION, EMPTY);
        // Picks the expected default by ro.product.locale.region: exactly "CN" selects
        // DEFAULT_IME_CHINA, and any other value, including the empty fallback, selects
        // DEFAULT_IME_OVERSEA.
        if (LOCALE_CHINA.equals(produceRegion)) {
            defaultInputMethod = DEFAULT_IME_CHINA;
        } else {
            defaultInputMethod = DEFAULT_IME_OVERSEA;
        }
        String currentInputMethod =
                Settings.Secure.getString(
                        mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The compare ignores case; a null current setting never matches, so it is reported as not
        // default.
        if (!defaultInputMethod.equalsIgnoreCase(currentInputMethod)) {
            Log.i(TAG, "input method is not default");
            ResultItem result = new ResultItem("847001056");
            result.setAdviceId("547001056");
            result.setLevel(3);
            result.addRepairItem(new RepairItem("REPAIR_MANUAL_SET_DEFAULT_INPUTMETHOD"));
            mResultList.add(result);
        }
    }

    private void onDetectDone() {
        // The completion flag is true no matter how many items were collected.
        mListener.onTestComplete(true);
    }

    /**
     * Done detection.
     */
    public void finishDetect() {
        saveResult();
    }

    private void saveResult() {
        // Each collected item is added before the general advice item.
        for (ResultItem result : mResultList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultItem("InputMethod", result);
        }
        ResultItem commonAdviceResult;
        // The general advice item depends on the outcome: with no collected items it uses the
        // 847001058/547001058 ids, otherwise the 847001059/547001059 ids. Both variants carry the
        // same two repair items.
        if (mResultList.isEmpty()) {
            commonAdviceResult = new ResultItem("847001058");
            commonAdviceResult.setAdviceId("547001058");
        } else {
            commonAdviceResult = new ResultItem("847001059");
            commonAdviceResult.setAdviceId("547001059");
        }
        commonAdviceResult.setLevel(3);
        commonAdviceResult.addRepairItem(
                new RepairItem("REPAIR_SETTINGS_INPUTMETHOD_CLERA_CACHE"));
        commonAdviceResult.addRepairItem(
                new RepairItem("REPAIR_SETTINGS_INPUTMETHOD_CLERA_DATA"));
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultItem("InputMethod", commonAdviceResult);
        // The module's test result is always written as 0, whatever was found.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("InputMethod",
                        0);
    }
}
