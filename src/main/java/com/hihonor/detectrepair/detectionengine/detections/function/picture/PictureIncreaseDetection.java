/*
 * Detects settings and image locations that can make extra pictures appear in the gallery, saving
 * a fault with advice and a manual repair entry for each finding. startDetection either runs the
 * check at once on an empty gallery or asks the UI handler to let the user pick an image, whose
 * path is later passed to startPictureDetection. That method checks the path for cache-like
 * folders, for a camera-folder image while anti-mistaken-touch mode is supported but off, and for
 * a magazine-lock image while that feature is on. It then reports result 0 and sends the finish
 * message to the UI handler.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

public class PictureIncreaseDetection extends PictureDetection {
    private static final String TAG = "PictureIncreasesDetection";

    private static final String FAULT_ID_IS_CACHE_IMAGE = "849002021";

    private static final String FAULT_ID_ANTI_MISTAKEN_TOUCH_SWITCH = "849002022";

    private static final String FAULT_ID_MAGAZINE_LOCK = "849002023";

    private static final String ADV_ID_IS_CACHE_IMAGE = "549002021";

    private static final String ADVICE_ID_ANTI_MISTAKEN_TOUCH_SWITCH = "549002022";

    private static final String ADVICE_ID_MAGAZINE_LOCK = "549002023";

    private static final String REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG = "REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG";

    private static final String REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH = "REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH";

    private static final String REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE = "REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE";

    private static final String TYPE_TEMP = "/temp";

    private static final String TYPE_CACHE = "/cache";

    private static final String TYPE_CACHES = "/caches";

    private static final String ENABLE_MAGAZINE_LOCK_FEATURE = "enable_magazinelock_feature";

    private static final int MAGAZINE_LOCK_STATUS_ENABLE = 1;

    private static final String MAGAZINE_DIR = "/Huawei/MagazineUnlock/";

    /**
     * UI handler supplied by the caller; it receives both the pick-image request and the finish
     * message.
     */
    private Handler mUiHandler;

    public PictureIncreaseDetection(Context context, Handler handler, int detectFlag) {
        super(context, detectFlag);
        this.mUiHandler = handler;
        this.mModule = "PictureIncrease";
    }

    @Override
    public void startDetection() {
        if (isGalleryEmpty()) {
            Log.i(TAG, "image is empty , start the detection directly");
            // Every fault below also requires hasImage, so if the empty path is not an existing
            // file, the run ends with only the result and the finish message.
            startPictureDetection("");
        } else {
            mUiHandler.sendEmptyMessage(MSG_WHAT_PICK_IMAGE);
        }
    }

    public void startPictureDetection(String imagePath) {
        boolean hasImage = Utils.isFileExists(imagePath);
        if (hasImage && isCacheImage(imagePath)) {
            saveFaultAndAdvice(FAULT_ID_IS_CACHE_IMAGE, ADV_ID_IS_CACHE_IMAGE, 3);
            addFaultRepairResult(FAULT_ID_IS_CACHE_IMAGE, REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG, 3);
        }
        // This fault needs three conditions: the device supports the mode, the user has it
        // switched off, and the picked image is in the camera folder.
        if (PictureDetectionUtil.isSupportAntiMistakenTouchMode()
                && !PictureDetectionUtil.isEnableAntiMistakenTouch(mContext)) {
            if (hasImage && PictureDetectionUtil.isDcimCameraDirectory(mContext, imagePath)) {
                saveFaultAndAdvice(FAULT_ID_ANTI_MISTAKEN_TOUCH_SWITCH, ADVICE_ID_ANTI_MISTAKEN_TOUCH_SWITCH,
                    3);
                addFaultRepairResult(FAULT_ID_ANTI_MISTAKEN_TOUCH_SWITCH, REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH,
                    3);
            }
        }
        if (hasImage && isMagazineImage(imagePath)) {
            saveFaultAndAdvice(FAULT_ID_MAGAZINE_LOCK, ADVICE_ID_MAGAZINE_LOCK, 3);
            addFaultRepairResult(FAULT_ID_MAGAZINE_LOCK, REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE, 3);
        }
        // These two calls run on every path through the method, so the UI handler gets its finish
        // message whether or not any fault was saved.
        updateResult(0);
        mUiHandler.sendEmptyMessage(MSG_WHAT_UI_FINISH);
    }

    public boolean isCacheImage(String imagePath) {
        if (imagePath == null) {
            return false;
        }
        // This is a plain substring match anywhere in the path, so ".../DCIM/temp/a.jpg" matches,
        // and so does a folder such as "/template".
        return imagePath.contains(TYPE_TEMP) || imagePath.contains(TYPE_CACHE) || imagePath.contains(TYPE_CACHES);
    }

    public boolean isMagazineImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        // Both conditions must hold: the path must start with the magazine directory, as judged by
        // PictureDetectionUtil, and the global setting must equal 1. A missing setting is logged
        // and counts as disabled.
        boolean isMagazineDir =
            PictureDetectionUtil.isStartsWithTargetDirectory(mContext, imagePath, MAGAZINE_DIR);
        if (isMagazineDir) {
            try {
                int magazineLockStatus = Settings.Global.getInt(mContext.getContentResolver(),
                    ENABLE_MAGAZINE_LOCK_FEATURE);
                if (magazineLockStatus == MAGAZINE_LOCK_STATUS_ENABLE) {
                    return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "magazine lock setting not found");
            }
        }
        return false;
    }
}
