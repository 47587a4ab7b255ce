/*
 * Re-enables components of the com.google.android.gsf package. Their class names are stored as a
 * JSON array string under "component_name" in the private "component_names" preferences. A missing
 * or empty entry yields an unsupported JSON, and malformed JSON yields "false" with the
 * preferences kept. Otherwise each component not already ENABLED is enabled with DONT_KILL_APP.
 * The whole preference file is then cleared and "true" is returned.
 */
package com.hihonor.remoterepair.repair;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * class for re-enabling saved system components
 *
 */
public class SystemComponentsTask extends RepairTask {
    private static final String TAG = "SystemComponentsTask";

    /**
     * constructor
     *
     * @param context context
     * @param data    remote repair data
     */
    public SystemComponentsTask(@NonNull Context context,
                                @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        Log.i(TAG, "SystemComponentsTask start");

        SharedPreferences sharedPreferences =
                mContext.getSharedPreferences("component_names", Context.MODE_PRIVATE);
        String componentName = sharedPreferences
                .getString("component_name", "");
        // The empty-string default means an absent key also takes the unsupported path.
        if (NullUtil.isNull(componentName)) {
            Log.e(TAG, "component name is null");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199207000");
        }
        PackageManager packageManager = mContext.getPackageManager();

        try {
            // Expects an array of class names, e.g. ["a.B","c.D"], each paired with the fixed gsf
            // package below.
            JSONArray jsonArray = new JSONArray(componentName);
            int arrayLength = jsonArray.length();
            for (int i = 0; i < arrayLength; i++) {
                String targetComponentName = jsonArray.getString(i);
                Log.i(TAG, "componentName: " + targetComponentName);

                ComponentName component =
                        new ComponentName("com.google.android.gsf", targetComponentName);
                // Only ENABLED is skipped; DEFAULT and DISABLED states are both set to ENABLED
                // explicitly.
                if (packageManager.getComponentEnabledSetting(component)
                        != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    packageManager.setComponentEnabledSetting(component,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "jsonArray error");
            // An error partway through leaves earlier components enabled and the preferences
            // intact, so a later run goes through the whole list again.
            return String.valueOf(false);
        }

        // Reached only after every array entry is processed, so the stored list is removed only
        // after a full pass.
        cleanSharePreference(sharedPreferences);
        return String.valueOf(true);
    }

    private void cleanSharePreference(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor prefStorEditor = sharedPreferences.edit();
        prefStorEditor.clear();
        // commit writes synchronously; its boolean result is ignored.
        prefStorEditor.commit();
    }

}
