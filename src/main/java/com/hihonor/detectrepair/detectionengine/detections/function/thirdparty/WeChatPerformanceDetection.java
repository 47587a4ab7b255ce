/*
 * Diagnoses WeChat slowness. When the app is installed, startDetection first walks the fault tree,
 * whose validator callbacks may replace the two storage thresholds. It then checks free storage
 * and WeChat's own size against them and delegates the version check to an AppBasicInfoDetection
 * under the same module. Five setting checks follow, each passed to detect with a fault id, advice
 * id, repair id and level 3. The thresholds are instance fields written by isHitFaultId, so
 * getDataFromFaultTree must run before the storage checks. Both paths end with updateResult(0).
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信性能异常诊断
 */

public class WeChatPerformanceDetection extends AbstractDetection {
    private static final String TAG = "WeChatPerformanceDetection";

    private static final String USED_STORAGE = "wechat_used_storage";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String FREE_STORAGE_FAULT = "847001061";
    private static final String FREE_STORAGE_ADVICE = "547001061";
    private static final String USED_STORAGE_FAULT = "847001076";
    private static final String USED_STORAGE_ADVICE = "547001076";

    private static final String FREE_STORAGE = "free_storage";
    /**
     * Default minimum free-space fraction: free storage below 10% of total storage is a fault.
     */
    private static final float DEFAULT_RATIO = 0.1f;
    /**
     * Default WeChat size limit in decimal gigabytes; getMaxSize turns 7.0 into 7,000,000,000
     * bytes.
     */
    private static final float DEFAULT_THRESHOLD = 7.0f;
    private static final int INIT_CAPACITY = 1;
    private static final String EMPTY = "";
    private static final String TREE_TAG = "Application";
    /**
     * Strictly more than 20 notifications is reported, so 21 triggers the fault and 20 does not.
     */
    private static final int NOTIFICATION_MAX_NUM = 20;
    private static final String ZOOM_GESTURE_FAULT = "847001079";
    private static final String ZOOM_GESTURE_ADVICE = "547001079";
    private static final String NOTIFICATION_FAULT = "847001081";
    private static final String NOTIFICATION_ADVICE = "547001081";
    private static final String COLOR_FAULT = "847001080";
    private static final String COLOR_ADVICE = "547001080";
    private static final String BATTERY_FAULT = "847001082";
    private static final String BATTERY_ADVICE = "547001082";
    private static final String SYSTEM_FAULT = "847001083";
    private static final String SYSTEM_ADVICE = "547001083";

    /**
     * 1G = 1000 * 1000 * 1000
     */
    private static final int THOUSAND = 1000;

    /**
     * repair ids
     */
    private static final String REPAIR_SETTING_SYSTEM_OPTIMIZATION = "REPAIR_SETTING_SYSTEM_OPTIMIZATION";
    private static final String REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT = "REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT";
    private static final String REPAIR_MANUAL_WECHAT_CLEAR = "REPAIR_MANUAL_WECHAT_CLEAR";

    /**
     * Hold their defaults unless isHitFaultId assigns configured values during
     * getDataFromFaultTree.
     */
    private float mRatio = DEFAULT_RATIO;
    private float mUsedStorageThreshold = DEFAULT_THRESHOLD;
    private InterfaceRuleValidator mInterfaceRuleValidator;
    private FaultTreeInstance mFtInstance;

    public WeChatPerformanceDetection(Context context, int detectFlag, FaultTreeInstance treeInstance) {
        super(context, detectFlag);
        mModule = "WeChat_Performance";
        mFtInstance = treeInstance;
        // The three-argument validateFault passes its second argument to isHitFaultId as the fault
        // id and returns true only for the two storage fault ids. The one-argument form always
        // returns false.
        mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String name, String jsonString, String value) {
                return isHitFaultId(name, jsonString);
            }

            @Override
            public boolean validateFault(String jsonString) {
                return false;
            }
        };
    }

    @Override
    public void startDetection() {
        if (!Utils.isAppInstalled(mContext, WECHAT_PACKAGE)) {
            updateResult(0);
            return;
        }

        // filter the data from the fault tree
        getDataFromFaultTree();
        freeStorageDetect();
        usedStorageDetect();

        // WeChat version detection
        versionDetect();

        detect(
            JankUtil.isEnableZoomGesture(mContext),
            ZOOM_GESTURE_FAULT, ZOOM_GESTURE_ADVICE,
            "REPAIR_SETTING_MAGINFICATION_SWITCH", 3);

        detect(
            JankUtil.getNotificationsNum(mContext) > NOTIFICATION_MAX_NUM,
            NOTIFICATION_FAULT, NOTIFICATION_ADVICE,
            "REPAIR_SETTING_NOTIFICATIONS_CLEAR", 3);

        detect(
            JankUtil.isEnableDaltonizer(mContext),
            COLOR_FAULT, COLOR_ADVICE,
            "REPAIR_SETTING_COLORCORRECTION_SWITCH", 3);

        detect(
            JankUtil.isEnableSaveModel(mContext),
            BATTERY_FAULT, BATTERY_ADVICE,
            "REPAIR_SETTING_BATTSAVE_SWITCH", 3);

        detect(
            PlatformUtils.hasNewSystemSoftwareVersion(mContext),
            SYSTEM_FAULT, SYSTEM_ADVICE,
            "REPAIR_SETTING_SOFTWARE_UPDATE", 3);

        // Result 0 is written whether or not any of the checks above recorded a fault.
        updateResult(0);
    }

    /**
     * get data from fault tree
     */
    private void getDataFromFaultTree() {
        // The validator is installed before traversing the TREE_TAG section, so that the
        // traversal's callbacks reach isHitFaultId.
        mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
        mFtInstance.getNormalDetectionResult(TREE_TAG);
    }

    /**
     * Reads the value stored under FREE_STORAGE or USED_STORAGE in the given section, falling back
     * to the matching default. Returns false for any other fault id and leaves both thresholds
     * unchanged.
     */
    private boolean isHitFaultId(String sectionName, String faultItem) {
        if (FREE_STORAGE_FAULT.equals(faultItem)) {
            mRatio = MathUtils.getConfiguredValue(sectionName, FREE_STORAGE, DEFAULT_RATIO);
        } else if (USED_STORAGE_FAULT.equals(faultItem)) {
            mUsedStorageThreshold = MathUtils.getConfiguredValue(sectionName, USED_STORAGE, DEFAULT_THRESHOLD);
        } else {
            return false;
        }

        return true;
    }

    /**
     * calculate memory available and compare
     */
    private void freeStorageDetect() {
        // Byte counts are held as floats. Example: with a total of 128,000,000,000 bytes and ratio
        // 0.1, the fault fires when free space is below 12,800,000,000 bytes.
        float freeStorage = DevicesInfoUtils.getAvailableBytes();
        float totalStorage = DevicesInfoUtils.getTotalBytes();

        // compare the sizes of freeStorage and ratio*totalStorage
        if (freeStorage < totalStorage * mRatio) {
            saveFaultAndAdvice(FREE_STORAGE_FAULT, FREE_STORAGE_ADVICE, 3);

            // handle abnormal fault extras extra data
            List<String> freeStorageList = new ArrayList<>(INIT_CAPACITY);
            // The fault description receives the free space converted by MathUtils.getGigabytes.
            freeStorageList.add(MathUtils.getGigabytes(freeStorage));
            addFaultDescExtra(FREE_STORAGE_FAULT, freeStorageList, 3);

            // handle abnormal repair advice extra data
            addFaultRepairResult(FREE_STORAGE_FAULT,
                REPAIR_SETTING_SYSTEM_OPTIMIZATION, 3);
        }
    }

    /**
     * detect wechat used storage size
     */
    private void usedStorageDetect() {
        long appSize = DevicesInfoUtils.getAppSize(mContext, WECHAT_PACKAGE);
        // compare the sizes of appSize and usedStorageSize
        if (appSize > getMaxSize()) {
            saveFaultAndAdvice(USED_STORAGE_FAULT, USED_STORAGE_ADVICE, 3);

            // handle abnormal fault extras extra data
            List<String> appSizeList = new ArrayList<>(INIT_CAPACITY);
            appSizeList.add(MathUtils.getGigabytes(appSize));
            addFaultDescExtra(USED_STORAGE_FAULT, appSizeList, 3);

            // handle abnormal repair advice extra data
            addFaultRepairResult(USED_STORAGE_FAULT, REPAIR_MANUAL_WECHAT_CLEAR, 3);
        }
    }

    private long getMaxSize() {
        // The product is computed in float and then cast to long. The default gives 7e9, which
        // exceeds int range but fits in long.
        return (long) (mUsedStorageThreshold * THOUSAND * THOUSAND * THOUSAND);
    }

    /**
     * WeChat version detection
     */
    private void versionDetect() {
        // A separate detector that shares this context, flag and module. Its repair id must be set
        // before startDetection runs.
        AppBasicInfoDetection appBasicInfoDetection = new AppBasicInfoDetection(
            mContext,
            mDetectFlag,
            mModule,
            WECHAT_PACKAGE,
            EMPTY);
        appBasicInfoDetection.setRepairId(REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT);
        appBasicInfoDetection.startDetection();
    }
}
