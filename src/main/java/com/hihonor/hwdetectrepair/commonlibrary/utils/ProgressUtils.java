/*
 * Sizes a progress view to half the screen height minus the action bar and status bar heights.
 * Both bar heights come from dimension resources, and the screen height comes from
 * Utils.getScreenHeight.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.R;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

/**
 * 设置progressbar高度工具类
 *
 */
public class ProgressUtils {
    private static final String TAG = "ProgressUtils";

    private static final float SCREEN_HALF = 0.5F;

    private static final int GET_PROGRESS_HEIGHT_FAIL = -1;

    private ProgressUtils() {
    }


    /**
     * 根据传入不同的屏幕高度，设置progressbar不同的高度
     *
     * @param progress progressbar
     * @param context context
     */
    public static void setProgressHeight(View progress, Context context) {
        if (progress == null) {
            Log.e(TAG, "view is null.");
            return;
        }
        ViewGroup.LayoutParams progressLayout = progress.getLayoutParams();
        int diffHeight = getStatusAndActionHeight(context);
        // With a screen height of 2000 px and bars of 150 + 50 px, this gives 2000 * 0.5 - 200 =
        // 800 px, with any fraction truncated. The view must already have layout params.
        progressLayout.height = (int) (Utils.getScreenHeight(context) * SCREEN_HALF - diffHeight);
        progress.setLayoutParams(progressLayout);
    }

    /**
     * getProgressHeight
     *
     * @param progress progressbar
     * @param context context
     * @return int
     */
    public static int getProgressHeight(View progress, Context context) {
        if (progress == null) {
            Log.e(TAG, "view is null.");
            // -1 signals a null view; otherwise the same height as setProgressHeight is returned
            // and the view is left unchanged.
            return GET_PROGRESS_HEIGHT_FAIL;
        }
        int diffHeight = getStatusAndActionHeight(context);
        return (int) (Utils.getScreenHeight(context) * SCREEN_HALF - diffHeight);
    }

    public static int getDimensionPixelSize(Context context, int dimensId) {
        return context.getResources().getDimensionPixelSize(dimensId);
    }

    /**
     * getStatusAndActionHeight
     *
     * @param context context
     * @return int
     */
    public static int getStatusAndActionHeight(Context context) {
        // The two resource sizes are added, so the result is the combined pixel height that
        // setProgressHeight and getProgressHeight subtract from half the screen.
        return getDimensionPixelSize(context, R.dimen.action_bar_height)
                + getDimensionPixelSize(context, R.dimen.status_bar_height);
    }
}
