/*
 * LinearLayout that takes touch events away from its children only when they come from the input
 * device named "input_mt_wrapper". Events from any other device reach the children. It mirrors
 * InterceptFullLinearLayout with the test inverted. Lookups go through InputManager, and failures
 * fall back to not intercepting.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen;

import android.content.Context;
import android.hardware.input.InputManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 拦截全屏触摸事件
 *
 */
public class InterceptMainLinearLayout extends LinearLayout {
    private static final String TAG = "InterceptMainLinearLayout";

    private static final String FULL_SCREEN_DEVICE_NAME = "input_mt_wrapper";

    /**
     * Needed to reach InputManager during each interception check.
     */
    private Context mContext;

    public InterceptMainLinearLayout(Context context) {
        super(context);
        mContext = context;
    }

    public InterceptMainLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public InterceptMainLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Evaluated for each touch event from its source device.
        return isFullScreenTouch(ev);
    }

    /**
     * 判断是否为全屏点击事件
     *
     * @param ev 事件
     * @return TRUE全屏 FALSE主屏
     */
    private boolean isFullScreenTouch(MotionEvent ev) {
        // On missing input the method answers false, so the event passes through to the children.
        if (ev == null || mContext == null) {
            Log.e(TAG, "isFullScreenTouch null error");
            return false;
        }
        boolean isFullTouch = false;
        int deviceId = ev.getDeviceId();
        Object object = mContext.getSystemService(Context.INPUT_SERVICE);
        InputManager inputManager = object instanceof InputManager ? (InputManager) object : null;
        if (inputManager != null) {
            InputDevice inputDevice = inputManager.getInputDevice(deviceId);
            if (inputDevice != null) {
                // Example: a device named "input_mt_wrapper" yields true, and this layout consumes
                // the gesture. Any other name yields false, including when the device is unknown.
                isFullTouch = TextUtils.equals(inputDevice.getName(), FULL_SCREEN_DEVICE_NAME);
            }
        }
        return isFullTouch;
    }
}
