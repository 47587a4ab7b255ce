/*
 * Provides static helpers for activity chrome and widgets: equalizing minimum widths across a
 * group of buttons, setting an action bar's up arrow and title, measuring status bar and action
 * bar heights, and resolving a theme attribute to a color. Button widths are equalized by clearing
 * each minimum, measuring every visible button with unconstrained specs, then applying the widest
 * result as the minimum of each visible button. Height lookups prefer values read from the running
 * activity and fall back to fixed dp defaults converted to pixels.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;

import java.util.List;

/**
 * 界面view相关的公共工具类
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    // statusbar height name in android framework
    private static final String STATUSBAR_HEIGHT_NAME = "status_bar_height";

    /**
     * This resource type is combined with STATUSBAR_HEIGHT_NAME and the "android" package to find
     * the framework's dimen.
     */
    private static final String DEFAULT_TYPE_ID = "dimen";

    // android system package name
    private static final String DEFAULT_PACKAGE_VALUE = "android";

    // 默认的状态栏高度
    private static final int STATUSBAR_HEIGHT = 24;

    // 默认的ACTIONBAR高度
    private static final int ACTIONBAR_HEIGHT = 48;

    // android app default dpi
    private static final int DENSITY_DEFAULT = 3;

    private ViewUtils() {
    }

    /**
     * 获取指定view数组中的最大宽度
     *
     * @param buttons button数组
     * @return maxWidth 宽度值
     */
    private static int getButtonMaxWidth(List<Button> buttons) {
        int maxWidth = 0;
        if (buttons == null || buttons.isEmpty()) {
            return maxWidth;
        }
        // Minimums are cleared first so that a width set by an earlier call cannot inflate the
        // measurement. Hidden buttons are cleared too.
        for (Button button : buttons) {
            button.setMinWidth(0);
        }
        for (Button button : buttons) {
            if (button.getVisibility() != View.VISIBLE) {
                continue;
            }
            // UNSPECIFIED specs let each button report its natural content width.
            button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(
                            0, View.MeasureSpec.UNSPECIFIED));
            int width = button.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * 设置按钮的最小宽度
     *
     * @param buttons 按钮列表
     */
    public static void setButtonMinWidth(List<Button> buttons) {
        if (buttons == null || buttons.isEmpty()) {
            return;
        }
        int buttonMaxWidth = getButtonMaxWidth(buttons);
        Log.i(TAG, "buttonMaxWidth:" + buttonMaxWidth);
        // The max is 0 when every button is hidden, and the buttons then keep the zero minimum set
        // during measuring.
        if (buttonMaxWidth <= 0) {
            return;
        }
        for (Button button : buttons) {
            if (button.getVisibility() != View.VISIBLE) {
                continue;
            }
            // For example, visible buttons measuring 120 and 200 px both get a 200 px minimum.
            button.setMinWidth(buttonMaxWidth);
        }
    }

    /**
     * 初始化ActionBar
     *
     * @param actionBar ActionBar
     * @param title     ActionBar需要显示的标题
     */
    public static void initActionBar(ActionBar actionBar, CharSequence title) {
        if (actionBar == null || title == null) {
            Log.d(TAG, "mActionBar or title is null.");
            return;
        }
        // This shows the up arrow; handling the tap is left to the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * 初始化ActionBar,title为String资源id
     *
     * @param actionBar      ActionBar
     * @param actionBarTitle actionBar标题id
     */
    public static void initActionBar(ActionBar actionBar, int actionBarTitle) {
        if (actionBar == null) {
            Log.d(TAG, "mActionBar is null.");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(actionBarTitle);
    }

    /**
     * 通过framework获取statusbar的高度
     *
     * @param activity activity
     * @return statusbar height
     */
    public static int getStatusBarHeight(Activity activity) {
        // 获取失败时,默认的状态栏高度
        if (activity == null) {
            // Without an activity no density is available, so 24 dp is approximated as 24 * 3 = 72
            // px.
            return STATUSBAR_HEIGHT * DENSITY_DEFAULT;
        }
        // This dp default, converted with the real density, is kept unless the framework dimen is
        // found and nonzero.
        int statusbraHeight = Utils.dip2px(activity.getApplicationContext(), STATUSBAR_HEIGHT);
        Resources resources = activity.getResources();
        if (resources != null) {
            // getIdentifier returns 0 when the framework has no such dimen, so the default stays.
            int identity = resources.getIdentifier(
                    STATUSBAR_HEIGHT_NAME, DEFAULT_TYPE_ID, DEFAULT_PACKAGE_VALUE);
            if (identity > 0) {
                int identityHeight = resources.getDimensionPixelSize(identity);
                if (identityHeight != 0) {
                    statusbraHeight = identityHeight;
                }
            }
        }
        return statusbraHeight;
    }

    /**
     * 通过framework获取actionbar的高度
     *
     * @param activity activity
     * @return ActionBar height
     */
    public static int getActionBarHeight(Activity activity) {
        if (activity == null) {
            // As with the status bar, 48 dp is approximated as 48 * 3 = 144 px.
            return ACTIONBAR_HEIGHT * DENSITY_DEFAULT;
        }
        int actionBarHeight = Utils.dip2px(activity.getApplicationContext(), ACTIONBAR_HEIGHT);
        Window window = activity.getWindow();
        if (window != null && window.findViewById(Window.ID_ANDROID_CONTENT) != null) {
            View rootView = window.findViewById(Window.ID_ANDROID_CONTENT);
            // The content view's top offset in its parent is taken as the action bar height.
            // Before layout it is 0, and the dp default is kept.
            int actionHeight = rootView.getTop();
            if (actionHeight != 0) {
                actionBarHeight = actionHeight;
            }
        }
        return actionBarHeight;
    }

    /**
     * 通过framework获取actionbar和statusbar高度和
     *
     * @param activity Activity
     * @return ActionBar and statusbar height
     */
    public static int getActionAndStatusBarHeight(Activity activity) {
        // With a null activity both fallbacks apply, giving 72 + 144 = 216 px.
        return getStatusBarHeight(activity) + getActionBarHeight(activity);
    }

    /**
     * 获取指定属性资源对应的颜色值
     *
     * @param context 上下文context
     * @param attrId  颜色属性ID
     * @return id对应属性值
     */
    public static int getColorByAttrId(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resourceId is 0 when the attribute holds a literal color rather than a resource
        // reference, and the literal color value is then returned directly.
        theme.resolveAttribute(attrId, typedValue, true);
        int colorId = typedValue.resourceId;
        if (colorId == 0 && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        }
        // An attribute that does not resolve leaves resourceId 0 with a non-color type and reaches
        // getColor(0), which throws Resources.NotFoundException.
        return context.getResources().getColor(colorId);
    }
}
