/*
 * Locks a dialog during a test by consuming hardware key presses and hiding the navigation bar.
 * interceptDialogKeyEvent and simDialogKeyEvent both install the same key listener and differ only
 * in the system UI visibility flags they set on the dialog's window.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

/**
 * Dialog工具类
 *
 */
public class DialogUtil {

    public static void setDialogKeyListener(Dialog dialog) {
        // Returning true from onKey consumes the event. The listed keys therefore never reach the
        // dialog's default handling, so Back cannot dismiss it. All other keys pass through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_HOME)
                        || (keyCode == KeyEvent.KEYCODE_BACK)
                        || (keyCode == KeyEvent.KEYCODE_SEARCH)
                        || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                        || (keyCode == KeyEvent.KEYCODE_VOLUME_UP);
            }
        });
    }

    public static void setDialogWindowParams(Dialog dialog) {
        Window window = dialog.getWindow();
        // A dialog without a window gets only the key listener, not the UI flags.
        if (window == null) {
            return;
        }
        // Both flags are needed: one lets the layout extend under the navigation bar, the other
        // hides the bar itself.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * 屏蔽Dialog按键事件
     *
     * @param dialog 对话框
     */
    public static void interceptDialogKeyEvent(Dialog dialog) {
        setDialogKeyListener(dialog);
        setDialogWindowParams(dialog);
    }

    /**
     * 屏蔽Dialog按键事件
     *
     * @param dialog 对话框
     */
    public static void simDialogKeyEvent(Dialog dialog) {
        setDialogKeyListener(dialog);
        // The key listener is installed before the window check, so it stays in place even when
        // the window is null.
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // immersive fullscreen plus hidden status bar flags
        window.getDecorView()
                .setSystemUiVisibility(23070724);
    }
}
