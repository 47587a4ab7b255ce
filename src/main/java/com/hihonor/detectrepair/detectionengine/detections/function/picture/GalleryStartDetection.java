/*
 * Runs the gallery start-up checks and records a fault for each problem it finds. startDetection
 * runs four independent checks in order: images stored outside the default storage root, the
 * system low-memory flag, free storage below a ratio of total storage, and a gallery-crash fault
 * in the fault tree's Application results. The constructor registers a validator on the fault tree
 * that can replace the storage ratio, and it reads the Application results that the crash check
 * later scans. Only the crash check changes the pass value passed to updateResult.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 图库启动项检测
 *
 */
public class GalleryStartDetection extends AbstractDetection {
    private static final String TAG = "GalleryStartDetection";

    // fault id
    private static final String FAULT_ID_PICTURE_IN_SD_CARD = "849002013";
    private static final String FAULT_ID_LOW_MEMORY = "849002015";
    private static final String FAULT_ID_GALLERY_CRASH = "849002017";

    // advice id
    private static final String ADVICE_ID_PICTURE_IN_SD_CARD = "549002013";
    private static final String ADVICE_ID_LOW_MEMORY = "549002015";
    private static final String ADVICE_ID_GALLERY_CRASH = "549002017";

    // condition
    private static final String STORAGE_PATH = "/storage/emulated/0";
    private static final String STRING_PERCENT = "%";
    /**
     * Combined with a trailing "%" in isImageInSdCard, this matches rows whose file path does not
     * start with the storage root, for example every image not under "/storage/emulated/0".
     */
    private static final String SELECTION = MediaStore.MediaColumns.DATA + " not like ?";

    // init capacity
    private static final int INIT_CAPACITY = 1;

    private static final String FREE_STORAGE = "free_storage";
    private static final String FAULT_ID_FREE_STORAGE = "847001061";
    private static final String ADVICE_ID_FREE_STORAGE = "547001061";
    /**
     * With 0.1, a fault is raised when free space is below 10% of total space.
     */
    private static final float DEFAULT_RATIO = 0.1f;
    /**
     * Starts at the default and is overwritten by isHitFaultId whenever the fault tree validates
     * the free-storage fault id.
     */
    private float mRatio = DEFAULT_RATIO;

    private static final String TREE_TAG = "Application";
    /**
     * Read once in the constructor; when it is null, checkGalleryCrash does nothing.
     */
    private IncludeTreeInfoResult mIncludeTreeInfoResult;

    /**
     * Only checkGalleryCrash sets this, so it alone decides whether updateResult receives 1.
     */
    private boolean mIsError = false;

    /**
     * The two-argument validateFault always answers false, so only the three-argument form can
     * report a hit, and only through isHitFaultId.
     */
    public GalleryStartDetection(Context context, int detectFlag, FaultTreeInstance faultTreeInstance) {
        super(context, detectFlag);
        mModule = "GalleryStart";
        mContext = context;
        mDetectFlag = detectFlag;
        faultTreeInstance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String condition) {
                return false;
            }

            @Override
            public boolean validateFault(String condition, String faultId, String adviceId) {
                return isHitFaultId(condition, faultId);
            }
        });
        // The Application results are taken here, at construction, not when startDetection runs.
        mIncludeTreeInfoResult = faultTreeInstance.getNormalDetectionResult(TREE_TAG);
    }

    @Override
    public void startDetection() {
        // Each check saves its own fault and does not stop the later checks. The storage, memory
        // and free-space faults are saved with level 3 and leave the pass value unchanged.
        if (isImageInSdCard()) {
            saveFaultAndAdvice(FAULT_ID_PICTURE_IN_SD_CARD, ADVICE_ID_PICTURE_IN_SD_CARD, 3);
        }
        if (isLowMemory()) {
            saveFaultAndAdvice(FAULT_ID_LOW_MEMORY, ADVICE_ID_LOW_MEMORY, 3);
        }
        checkFreeStorage();
        checkGalleryCrash();
        updateResult(mIsError ? 1 : 0);
    }

    /**
     * Reports a hit only for the free-storage fault id. As a side effect it stores the ratio that
     * MathUtils.getConfiguredValue reads from the condition under the free_storage key, with 0.1
     * as the default.
     */
    private boolean isHitFaultId(String condition, String faultId) {
        boolean hitFlag = false;
        if (FAULT_ID_FREE_STORAGE.equals(faultId)) {
            mRatio = MathUtils.getConfiguredValue(condition, FREE_STORAGE, DEFAULT_RATIO);
            hitFlag = true;
        }
        return hitFlag;
    }

    /**
     * Returns the first entry of the first list from getStorageRootPath when NullUtil accepts the
     * list and that entry is non-empty, otherwise "/storage/emulated/0".
     */
    private String getDefaultStoragePath(Context context) {
        Pair<List<String>, List<String>> storages = PictureDetectionUtil.getStorageRootPath(context);
        List<String> externalStorage = storages.first;
        if (!NullUtil.isNull(externalStorage)) {
            String firstStorage = externalStorage.get(0);
            if (!TextUtils.isEmpty(firstStorage)) {
                return firstStorage;
            }
        }
        return STORAGE_PATH;
    }

    private boolean isImageInSdCard() {
        boolean isInSdCard = false;
        // A single slot, for the single "?" placeholder in SELECTION.
        String[] selectionArgs = new String[INIT_CAPACITY];
        // Example: the root "/storage/emulated/0" becomes the pattern "/storage/emulated/0%".
        selectionArgs[0] = getDefaultStoragePath(mContext) + STRING_PERCENT;
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, SELECTION, selectionArgs, null);
            // Any matching row counts as an image outside the default root. A null cursor, zero
            // rows or an SQLException all leave the answer false.
            if (cursor != null && cursor.getCount() > 0) {
                isInSdCard = true;
            }
        } catch (SQLException e) {
            Log.e(TAG, "sql error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isInSdCard;
    }

    /**
     * Example: with 128,000,000,000 total bytes and ratio 0.1, the threshold is 12,800,000,000
     * bytes. Free space of 10,000,000,000 bytes raises the fault, and the free amount converted to
     * gigabytes is attached as its one description parameter. The product is computed in float
     * because mRatio is a float.
     */
    private void checkFreeStorage() {
        long freeStorage = DevicesInfoUtils.getAvailableBytes();
        long totalStorage = DevicesInfoUtils.getTotalBytes();
        // 当剩余存储空间小于此比例时，报故障
        if (freeStorage < totalStorage * mRatio) {
            saveFaultAndAdvice(FAULT_ID_FREE_STORAGE, ADVICE_ID_FREE_STORAGE, 3);
            List<String> params = new ArrayList<>(INIT_CAPACITY);
            // 单位转为GB
            params.add(MathUtils.getGigabytes(freeStorage));
            addFaultDescExtra(FAULT_ID_FREE_STORAGE, params, 3);
        }
    }


    private boolean isLowMemory() {
        boolean isLowMemory = false;
        // When the service is not an ActivityManager, the method reports false rather than
        // failing.
        if (mContext.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager) {
            ActivityManager activityManager = (ActivityManager) (mContext.getSystemService(Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            isLowMemory = memoryInfo.lowMemory;
        }
        return isLowMemory;
    }

    /**
     * Stops at the first result carrying the crash fault id, so duplicate entries are saved only
     * once. That fault is saved with level 1, and only it sets mIsError.
     */
    private void checkGalleryCrash() {
        if (mIncludeTreeInfoResult == null) {
            return;
        }
        List<DetectionNormalResult> detectionResult = mIncludeTreeInfoResult.getDetectionNormalResults();
        if (NullUtil.isNull(detectionResult)) {
            return;
        }
        for (DetectionNormalResult result : detectionResult) {
            if (FAULT_ID_GALLERY_CRASH.equals(result.getDefaultId())) {
                mIsError = true;
                saveFaultAndAdvice(FAULT_ID_GALLERY_CRASH, ADVICE_ID_GALLERY_CRASH, 1);
                return;
            }
        }
    }
}
