/*
 * Stand-in for the vendor's window manager extension; hands on to the AOSP window manager
 * service for display sizes. AOSP has no "full screen device" flag, so that answers false.
 */
package com.huawei.android.app;

import android.graphics.Point;
import android.os.RemoteException;
import android.view.Display;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.huawei.android.util.NoExtAPIException;

public final class WindowManagerEx {
    private static final int SIZE_INITIAL = 0;
    private static final int SIZE_BASE = 1;

    private WindowManagerEx() {
    }

    public static boolean isFullScreenDevice() {
        return false;
    }

    /**
     * Long side over short side of the default display's physical size.
     *
     * @throws NoExtAPIException when the window manager service or the size is not available
     */
    public static float getDeviceMaxRatio() {
        Point size = new Point();
        try {
            getDisplaySize(SIZE_INITIAL, Display.DEFAULT_DISPLAY, size);
        } catch (RemoteException e) {
            throw new NoExtAPIException();
        }
        int longSide = Math.max(size.x, size.y);
        int shortSide = Math.min(size.x, size.y);
        if (shortSide <= 0) {
            throw new NoExtAPIException();
        }
        return (float) longSide / shortSide;
    }

    /**
     * Type 0 gives the display's initial (physical) size, type 1 its current base size; other
     * types, or no window manager service, leave the point unchanged.
     */
    public static void getDisplaySize(int type, int displayId, Point outSize) throws RemoteException {
        IWindowManager windowManager = WindowManagerGlobal.getWindowManagerService();
        if (windowManager == null || outSize == null) {
            return;
        }
        if (type == SIZE_INITIAL) {
            windowManager.getInitialDisplaySize(displayId, outSize);
        } else if (type == SIZE_BASE) {
            windowManager.getBaseDisplaySize(displayId, outSize);
        }
    }
}
