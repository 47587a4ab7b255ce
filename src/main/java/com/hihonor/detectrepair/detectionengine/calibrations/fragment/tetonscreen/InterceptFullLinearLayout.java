/*
 * LinearLayout that takes touch events away from its children whenever they come from an input
 * device not named "input_mt_wrapper". Only events from that named device reach child views. Each
 * event's device is looked up through InputManager. A missing event, context, service or device
 * means no interception.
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
 * 拦截主屏触摸事件
 *
 */
public class InterceptFullLinearLayout extends LinearLayout {
    private static final String TAG = "InterceptFullLinearLayout";

    /**
     * 全屏设备名称
     */
    private static final String FULL_SCREEN_DEVICE_NAME = "input_mt_wrapper";

    /**
     * Needed to reach InputManager during each interception check.
     */
    private Context mContext;

    public InterceptFullLinearLayout(Context context) {
        super(context);
        mContext = context;
    }

    public InterceptFullLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public InterceptFullLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Decided per event from its source device, so the outcome can differ between touches from
        // different panels.
        return isMainScreenTouch(ev);
    }

    /**
     * 判断是否为主屏点击事件
     *
     * @param ev 事件
     * @return TRUE主屏 FALSE全屏
     */
    private boolean isMainScreenTouch(MotionEvent ev) {
        // On missing input the method answers false, so the event passes through to the children.
        if (ev == null || mContext == null) {
            Log.e(TAG, "isMainScreenTouch null error");
            return false;
        }
        boolean isMainTouch = false;
        int deviceId = ev.getDeviceId();
        Object object = mContext.getSystemService(Context.INPUT_SERVICE);
        InputManager inputManager = object instanceof InputManager ? (InputManager) object : null;
        if (inputManager != null) {
            InputDevice inputDevice = inputManager.getInputDevice(deviceId);
            if (inputDevice != null) {
                // Example: a device named "input_mt_wrapper" yields false and the children get the
                // event. Any other name yields true, and the event goes to this layout's own
                // onTouchEvent.
                isMainTouch = !TextUtils.equals(inputDevice.getName(), FULL_SCREEN_DEVICE_NAME);
            }
        }
        return isMainTouch;
    }
}
