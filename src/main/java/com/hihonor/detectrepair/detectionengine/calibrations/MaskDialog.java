/*
 * Shows a full-screen dialog that cannot be cancelled and covers the whole display. onCreate
 * clears the decor padding, stretches the window to match its parent, applies the system UI and
 * window flags, and consumes the home, back, volume and search keys. onStart and onStop pair up: a
 * status bar state is set through DetectHelper while the dialog is started and reset to 0 when it
 * stops.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

public class MaskDialog extends Dialog {

    private static final String TAG = "MaskDialog";

    // 系统界面全屏显示标志
    private static final int FULL_SCREEN = 3328;

    // 窗口全屏相关标志
    private static final int FULL_SCREEN_FLAG = 2621568;

    public MaskDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Without a window, all setup below is skipped, including the non-cancelable settings.
        if (window == null) {
            Log.e(TAG, "getWindow error");
            return;
        }
        // Zero padding, together with MATCH_PARENT, lets the content reach every edge of the
        // window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        setFullScreenFlag(window);
        setDialogKeyListener();

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DetectHelper.setStatusBarStatus(getContext(), 65536);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DetectHelper.setStatusBarStatus(getContext(), 0);
    }

    private void setFullScreenFlag(Window window) {
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        // Both constants are applied as raw bit masks, in addition to the system bar background
        // flag and the DetectHelper window flag.
        window.getDecorView().setSystemUiVisibility(FULL_SCREEN);
        window.addFlags(FULL_SCREEN_FLAG);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        DetectHelper.addHwWindowFlag(window);
    }

    private void setDialogKeyListener() {
        // Returning true consumes the event, so these keys have no effect on the dialog. Every
        // other key returns false and gets default handling.
        setOnKeyListener((dialog, keyCode, event) -> (keyCode == KeyEvent.KEYCODE_HOME)
        || (keyCode == KeyEvent.KEYCODE_BACK)
        || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        || (keyCode == KeyEvent.KEYCODE_SEARCH));
    }

}
