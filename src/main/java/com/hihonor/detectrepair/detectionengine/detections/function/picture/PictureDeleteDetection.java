/*
 * Checks why a gallery picture appears deleted, based on a path supplied through setPath before
 * startDetection. When the file no longer exists, it looks in the Application fault-tree results
 * for a sync-error fault and saves each match with its first advice id. If there is no match, it
 * saves the stored-locally fault and sets the result to 1. When the file exists but its path lacks
 * the default storage prefix, it saves the SD-card fault. The Application fault-tree config is
 * parsed once, in the constructor.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 图库删除项检测
 *
 */
public class PictureDeleteDetection extends PictureDetection {
    // fault id
    private static final String FAULT_ID_STORE_IN_LOCAL = "849002018";
    private static final String FAULT_ID_STORE_SD_CARD = "849002013";
    private static final String FAULT_ID_SNYC_ERROR = "849002009";

    // advice id

    private static final String ADVICE_ID_STORE_IN_LOCAL = "549002018";
    private static final String ADVICE_ID_STORE_SD_CARD = "549002013";

    // category id

    private static final String APPLICATION_CATEGORY = "Application";
    
    private static final String SD_CARD_PATH = "/storage/emulated/0/";
    private static final String EMPTY_STRING = "";
    private static final int DEFAULT_SIZE = 10;

    /**
     * Replaced by the list that handleSyncResult reads from the fault tree.
     */
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(DEFAULT_SIZE);

    private FaultTreeInstance mFaultTreeInstance;

    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    
    private String mPath;

    /**
     * Set to 1 only in handleSyncResult and never reset, so later runs on the same instance keep
     * 1.
     */
    private int result = 0;

    public PictureDeleteDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "GalleryDelete";
        initFaultTree();
    }

    private void initFaultTree() {
        mFaultTreeInstance = FaultTreeInstance.getInstance(mContext);
        mFaultTreeInstance.parseFaultTreeConfig(APPLICATION_CATEGORY, FaultTreeInstance.FaultTreeType.DEFAULT);
    }

    @Override
    public void startDetection() {
        // When NullUtil treats the path as null, the method returns without calling updateResult.
        if (NullUtil.isNull(mPath)) {
            return;
        }
        // 同步结果获取
        if (!Utils.isFileExists(mPath)) {
            handleSyncResult();
        } else if (!mPath.contains(SD_CARD_PATH)) {
            saveFaultAndAdvice(FAULT_ID_STORE_SD_CARD, ADVICE_ID_STORE_SD_CARD, 3);
        }

        updateResult(result);
    }

    private void handleSyncResult() {
        if (mFaultTreeInstance == null) {
            return;
        }
        mIncludeTreeInfoResult = mFaultTreeInstance.getNormalDetectionResult(APPLICATION_CATEGORY);
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        boolean isSave = false;
        if (!NullUtil.isNull(mFtaResultList)) {
            // Every matching entry is saved, so duplicate sync-error results are each recorded.
            for (DetectionNormalResult result : mFtaResultList) {
                if (FAULT_ID_SNYC_ERROR.equals(result.getDefaultId())) {
                    isSave = true;
                    List<String> adviceIds = result.getSuggestionIds();
                    // Uses the first suggestion id, or an empty id when the result has none.
                    String adviceId = !NullUtil.isNull(adviceIds) ? adviceIds.get(0) : EMPTY_STRING;
                    saveFaultAndAdvice(result.getDefaultId(), adviceId, 3);
                }
            }
        }
        // The stored-locally fault, with level 1, is the only case that marks the result as 1.
        if (!isSave) {
            saveFaultAndAdvice(FAULT_ID_STORE_IN_LOCAL, ADVICE_ID_STORE_IN_LOCAL, 1);
            result = 1;
        }
    }
    /**
     * Must be called before startDetection, which otherwise does nothing.
     */
    public void setPath(String path) {
        mPath = path;
    }

    public int getResult() {
        return result;
    }
}
