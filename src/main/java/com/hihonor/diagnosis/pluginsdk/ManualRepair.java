/*
 * Base for manual repair actions that open a page in another app. Subclasses name the package,
 * build the intent and decide whether the package is trusted, and getIntent combines the three.
 * repair and isSupport both check that the intent resolves to an activity before using it.
 * setContext or repair must run first, because isSupport and isActivityExist(Intent) use the
 * stored application context.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.List;

public abstract class ManualRepair {
    private static final String TAG = "ManualRepair";

    Context mContext;

    /**
     * setContext
     *
     * @param context context
     */
    public void setContext(Context context) {
        // The application context is stored instead of the given one, so no shorter-lived context
        // is held.
        mContext = context.getApplicationContext();
    }

    /**
     * 手动修复接口
     *
     * @param context 上下文
     */
    public void repair(Context context) {
        mContext = context.getApplicationContext();
        Intent intent = getIntent();
        // The resolution check comes first; the catch still handles a start that fails despite it.
        if (isActivityExist(intent)) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "ActivityNotFoundException");
            }
        }
    }

    /**
     * 判断当前app中intent里的activity是否存在
     *
     * @param context 上下文
     * @param intent  intent
     * @return 是 true，否 false
     */
    public static boolean isActivityExist(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matching to activities that declare the default category.
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * 判断当前app中intent里的activity是否存在
     *
     * @return 是 true，否 false
     */
    protected boolean isActivityExist(Intent intent) {
        // Unlike the static overload, this lists every matching activity and returns true when the
        // list is non-empty.
        return !NullUtil.isNull(queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY));
    }

    private List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        PackageManager packageManager = mContext.getPackageManager();
        return packageManager.queryIntentActivities(intent, flags);
    }

    /**
     * 判断手动修复接口是否支持
     * 默认实现是判断手动修复接口跳转的页面是否存在，可重写此方法修改支持逻辑
     *
     * @return 是 true，否 false
     */
    public boolean isSupport() {
        return isActivityExist(mContext, getIntent());
    }

    /**
     * 返回跳转的intent
     *
     * @return intent
     */
    public Intent getIntent() {
        // An untrusted package gets a bare Intent with no package, component or action, instead of
        // the subclass's intent.
        if (!isInTrustList(getPackageName())) {
            return new Intent();
        }
        Intent intent = createIntent();
        intent.setPackage(getPackageName());
        // NEW_TASK is required when the intent is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 返回跳转的包名
     *
     * @return packageName
     */
    abstract String getPackageName();

    /**
     * 创建跳转的intent
     *
     * @return intent
     */
    abstract Intent createIntent();

    /**
     * 校验packageName是否在可信清单列表中
     *
     * @param packageName packageName
     * @return 是 true，否 false
     */
    abstract boolean isInTrustList(String packageName);
}
