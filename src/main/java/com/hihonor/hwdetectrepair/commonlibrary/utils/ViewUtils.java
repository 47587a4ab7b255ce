/*
 * Small static helpers for views and windows. The button helpers give every visible button in a
 * group the width of the widest one. Two helpers set up an action bar with an up arrow and a
 * title. Status-bar and action-bar heights are read from the live activity or system resources,
 * falling back to fixed dp values. The remaining helpers change the status bar's color and icon
 * tone and resolve a theme attribute to a color.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.StringRes;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

import java.util.List;

/**
 * 跟view相关的Util
 *
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";
    private static final String STATUS_BAR_HEIGHT_NAME = "status_bar_height";
    private static final String DEFAULT_TYPE_ID = "dimen";
    private static final String DEFAULT_PACKAGE_VALUE = "android";
    /**
     * Fixed pixels-per-dp multiplier used only when no activity is given, so a null activity
     * yields 24 * 3 = 72 px for the status bar and 48 * 3 = 144 px for the action bar.
     */
    private static final int DENSITY_DEFAULT = 3;
    /**
     * Fallback status bar height in dp.
     */
    private static final int STATUS_BAR_HEIGHT = 24;
    /**
     * Fallback action bar height in dp.
     */
    private static final int ACTIONBAR_HEIGHT = 48;

    private ViewUtils() {
    }

    /**
     * Returns the largest natural measured width among visible buttons, or 0 when none is visible
     * or the list is null or empty.
     */
    private static int getButtonMaxWidth(List<Button> buttons) {
        if (buttons == null || buttons.isEmpty()) {
            return 0;
        }
        // Clears any minimum width left by an earlier setButtonMinWidth call. Without this the
        // widths measured below would include the old minimum, and the group could never shrink.
        for (Button button : buttons) {
            button.setMinWidth(0);
        }
        int maxWidth = 0;
        for (Button button : buttons) {
            // Invisible and gone buttons do not count toward the width.
            if (button.getVisibility() == View.VISIBLE) {
                // Measured unspecified, each button reports its natural width.
                button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int layoutWidth = button.getMeasuredWidth();
                if (layoutWidth > maxWidth) {
                    maxWidth = layoutWidth;
                }
            }
        }
        return maxWidth;
    }

    /**
     * setButtonMinWidth
     *
     * @param buttons 按钮
     */
    public static void setButtonMinWidth(List<Button> buttons) {
        if (buttons == null || buttons.isEmpty()) {
            return;
        }
        int maxWidth = getButtonMaxWidth(buttons);
        // When no button is visible the method returns here, and every button keeps the minimum
        // width of 0 set while measuring.
        if (maxWidth <= 0) {
            return;
        }
        for (Button button : buttons) {
            if (button.getVisibility() == View.VISIBLE) {
                button.setMinWidth(maxWidth);
            }
        }
    }

    /**
     * 初始化标题栏
     *
     * @param mActionBar mActionBar
     * @param title      title
     */
    public static void initActionBar(ActionBar mActionBar, CharSequence title) {
        // Both arguments must be non-null; otherwise nothing is changed and only a debug line is
        // logged.
        if (mActionBar != null && title != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(title);
        } else {
            Log.d(TAG, "mActionBar or title is null.");
        }
    }

    /**
     * 初始化标题栏
     *
     * @param mActionBar mActionBar
     * @param titleId 标题栏文本id
     */
    public static void initActionBar(ActionBar mActionBar, @StringRes int titleId) {
        if (mActionBar == null) {
            Log.d(TAG, "mActionBar is null.");
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(titleId);
    }

    /**
     * 获取顶部状态栏的高度
     *
     * @param activity activity
     * @return int 返回高度
     */
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            // activity为空时按默认密度返回默认高度
            return STATUS_BAR_HEIGHT * DENSITY_DEFAULT;
        }
        // Starts from the 24 dp fallback converted for this device, used when the system value is
        // missing.
        int statusBarHeight =
            Utils.dip2px(activity.getApplicationContext(), STATUS_BAR_HEIGHT);
        Resources resource = activity.getResources();
        if (resource != null) {
            // Looks up the platform's own status_bar_height dimension.
            int resourceId = resource
                    .getIdentifier(STATUS_BAR_HEIGHT_NAME, DEFAULT_TYPE_ID, DEFAULT_PACKAGE_VALUE);
            // getIdentifier returns 0 when the resource does not exist.
            if (resourceId > 0) {
                int systemBarHeight = resource.getDimensionPixelSize(resourceId);
                // A zero-pixel system value is ignored in favour of the dp fallback.
                if (systemBarHeight != 0) {
                    statusBarHeight = systemBarHeight;
                }
            }
        }
        return statusBarHeight;
    }

    /**
     * 设置状态栏文字为深色
     *
     * @param activity activity
     */
    public static void setStatusBarTextColor(Activity activity) {
        // The activity is not null-checked here. Below API 23 nothing changes; from 23 the
        // light-status-bar flag makes the status bar icons dark, and clearing the translucent flag
        // lets the window paint the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 设置状态栏背景色
     *
     * @param activity activity
     * @param color color
     */
    public static void setStatusBarBgColor(Activity activity, int color) {
        // The color shows only when the window draws system bar backgrounds without a translucent
        // status bar, which is what setStatusBarTextColor sets up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
        }
    }

    /**
     * 获取标题栏的高度
     *
     * @param activity activity
     * @return int 返回高度
     */
    public static int getActionBarHeight(Activity activity) {
        if (activity == null) {
            // activity为空时按默认密度返回默认高度
            return ACTIONBAR_HEIGHT * DENSITY_DEFAULT;
        }
        int actionBarHeight =
            Utils.dip2px(activity.getApplicationContext(), ACTIONBAR_HEIGHT);
        Window window = activity.getWindow();

        // The content view's top offset equals whatever sits above it in the window. Before layout
        // it is 0, and the 48 dp fallback is kept.
        if (window != null && window.findViewById(Window.ID_ANDROID_CONTENT) != null) {
            int height = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            if (height != 0) {
                actionBarHeight = height;
            }
        }

        return actionBarHeight;
    }

    /**
     * 获取顶部状态栏和标题栏的总高度
     *
     * @param activity activity
     * @return int 返回高度
     */
    public static int getActionAndStatusBarHeight(Activity activity) {
        // With a null activity both fallbacks apply: 72 + 144 = 216 px.
        return getStatusBarHeight(activity) + getActionBarHeight(activity);
    }

    /**
     * 通过主题属性取出颜色
     *
     * @param context context
     * @param attr attr
     * @return int
     */
    public static int getColorByAttrId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // The attribute may resolve to a color resource id, or to a literal color that leaves
        // resourceId as 0 and holds the color in data.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        int colorId = typedValue.resourceId;
        if (colorId == 0 && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        }
        // Reached when the attribute resolved to a color resource id. If it resolved to neither a
        // resource nor a literal color, colorId is 0 and getColor throws
        // Resources.NotFoundException.
        return context.getResources().getColor(colorId);
    }
}
