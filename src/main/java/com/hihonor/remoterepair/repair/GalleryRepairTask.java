/*
 * Writes the requested state unchanged into one of two settings chosen by the repair type, and
 * returns the write's boolean as "true" or "false".
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirPreProcessor;

public class GalleryRepairTask extends RepairTask {
    public GalleryRepairTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperAirPreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // An unrecognised type leaves this empty, so the caller receives an empty string rather
        // than a JSON fail result.
        String result = "";
        int type = mData.getType();
        switch (type) {
            case RemoteRepairData.REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH:
                // Unlike most tasks here, a failed write returns the plain string "false" rather
                // than a fail JSON.
                result = String.valueOf(openNoTouch());
                break;
            case RemoteRepairData.REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE:
                result = String.valueOf(closeMagazine());
                break;
            default:
                break;
        }
        return result;
    }

    private boolean openNoTouch() {
        return Settings.System.putInt(mContext.getContentResolver(),
            "touch_disable_mode", mData.getState());
    }

    private boolean closeMagazine() {
        return Settings.Global.putInt(mContext.getContentResolver(),
            "enable_magazinelock_feature", mData.getState());
    }
}
