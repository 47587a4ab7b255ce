/*
 * Runs the picture-damage check as a message-driven flow on its own HandlerThread and reports
 * progress to the UI through mUiHandler. startDetection first asks whether the gallery has images.
 * If it has none, it marks the gallery empty and checks an empty path directly; otherwise it asks
 * the UI to pick an image. selectBeforeJob records whether an SD card is in use and asks the UI to
 * show the select page, and processSelectResult queues the chosen path. checkFile records whether
 * that file exists, collects any ".nomedia" paths and then tells the UI it has finished.
 * saveDdtResultSaver later turns the recorded flags into faults and a pass value.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.DetectBaseActivity;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.PictureDamagedView;
import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图库检测类
 */
public class PictureDamagedDetection extends PictureDetection implements PictureSelectInterface {
    private static final String TAG = "PictureDamagedDetection";

    /**
     * faultId
     */
    private static final String DETECT_FILE_EXIST = "849002007";

    private static final String DETECT_ID_NO_MEDIA = "849002006";

    private static final String DETECT_ID_SD = "849002008";

    /**
     * 得到建议id
     */
    private static final String DETECT_FILE_EXIST_SUGGEST = "549002007";

    private static final String DETECT_ID_NO_MEDIA_SUGGEST = "549002006";

    private static final String DETECT_ID_SD_SUGGEST = "549002008";

    /**
     * Private codes used only on mPictureHandler. They are separate from the UI codes 11–13 that
     * the parent class sends to mUiHandler.
     */
    private static final int MSG_WHAT_TEST_SD = 1;

    private static final int MSG_WHAT_TEST_FILE_EXISTS = 2;

    private static final int MSG_WHAT_QUERY_GALLERY = 3;

    /**
     * ui传递消息hander
     */
    private Handler mUiHandler;

    /**
     * Written on the background thread by checkFile and read by saveDdtResultSaver.
     */
    private boolean mIsFileExists = false;

    private boolean mIsDefaultInSd = false;

    /**
     * Set only when the gallery query finds no images. It stops a missing file from counting as a
     * fault.
     */
    private boolean mIsGalleryEmpty = false;

    /**
     * 当前异步检测线程
     */
    private HandlerThread mPictureHandlerThread;

    private Handler mPictureHandler;

    /**
     * Holds the paths returned by the ".nomedia" scan. When it is non-empty, the ".nomedia" fault
     * is raised and this text is attached to it.
     */
    private String mReportPathDesc;

    /**
     * 构造函数
     *
     * @param context context
     * @param uiHandler uiHandler
     * @param detectFlag detectFlag
     */
    public PictureDamagedDetection(Context context, Handler uiHandler, int detectFlag) {
        // The thread started here keeps running until releaseHandlerThread passes it to
        // ResourceReleaseUtils; nothing else in this class stops it.
        super(context, detectFlag);
        mUiHandler = uiHandler;
        mModule = "PictureDamaged";
        initHandler();
    }

    private void initHandler() {
        // The null guard means at most one background thread is created per instance.
        if (mPictureHandlerThread == null) {
            mPictureHandlerThread = new HandlerThread(TAG);
            mPictureHandlerThread.start();
            mPictureHandler = new PictureHandler(this, mPictureHandlerThread.getLooper());
        }
    }

    @Override
    public void selectBeforeJob() {
        mPictureHandler.sendEmptyMessage(MSG_WHAT_TEST_SD);
    }

    @Override
    public void processSelectResult(String path) {
        // The path travels as msg.obj. The handler ignores an obj that is not a String, so a null
        // path triggers no file check and no finish message to the UI.
        Message msg = mPictureHandler.obtainMessage(MSG_WHAT_TEST_FILE_EXISTS, path);
        mPictureHandler.sendMessage(msg);
    }

    /**
     * 设置PictureDamagedView界面
     *
     * @param pictureDamagedView 定义的view
     */
    @Override
    public void setView(PictureDamagedView pictureDamagedView) {
        if (mContext instanceof DetectBaseActivity) {
            ViewUtils.initActionBar(((DetectBaseActivity) mContext).getActionBar(), R.string.dt_picture_crack_check_title);
        }
        // Always sets step flag 2 on the view, and also sets the action-bar title when the context
        // is a DetectBaseActivity.
        pictureDamagedView.setStepFlag(2);
    }

    /**
     * 回收资源
     */
    public void releaseHandlerThread() {
        ResourceReleaseUtils.releaseHandlerThread(mPictureHandlerThread, mPictureHandler);
    }

    @Override
    public void saveDdtResultSaver() {
        Log.i(TAG, "save ddt result saver");
        // pass becomes 1 only when the selected file was not found and the gallery was not empty.
        // The SD-card and ".nomedia" faults are saved without changing it.
        int pass = 0;
        if (mIsDefaultInSd) {
            Log.i(TAG, "save for SD card");
            saveFaultAndAdvice(DETECT_ID_SD, DETECT_ID_SD_SUGGEST, 3);
        }
        // When the gallery was empty, the path checked was "", and this branch is skipped whatever
        // the existence check returned.
        if (!mIsFileExists && !mIsGalleryEmpty) {
            Log.i(TAG, "save for file exist");
            saveFaultAndAdvice(DETECT_FILE_EXIST, DETECT_FILE_EXIST_SUGGEST, 3);
            pass = 1;
        }
        if (!TextUtils.isEmpty(mReportPathDesc)) {
            Log.i(TAG, "save for .nomedia path");
            saveFaultAndAdvice(DETECT_ID_NO_MEDIA, DETECT_ID_NO_MEDIA_SUGGEST, 3);
            // Attaches the reported path text as the single extra description of the ".nomedia"
            // fault under the "PictureDamaged" module.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra("PictureDamaged", DETECT_ID_NO_MEDIA,
                            Collections.singletonList(mReportPathDesc), 3);
        }
        updateResult(pass);
    }

    private void testSdCard() {
        Log.i(TAG, "check sd card start");
        mIsDefaultInSd = PictureDetectionUtil.isUsedSdCard();
        // arg1 is 2, the same step value that setView gives the view. The page request is sent
        // only after mIsDefaultInSd has been stored.
        Message msg = mUiHandler.obtainMessage(MSG_WHAT_SHOW_SELECT_PICTURE_PAGE, 2, 0);
        mUiHandler.sendMessage(msg);
        Log.i(TAG, "check sd card end");
    }

    /**
     * Resolves the selected picture against the roots in both lists and gets the diagnosis paths
     * for FILE_PATHS, split the same way. The selected files go into the first list when
     * isExistInternalSd holds for the path, otherwise into the second. The resulting ".nomedia"
     * path names become mReportPathDesc.
     */
    private void haveNoMedia(String path) {
        Log.i(TAG, "check have .nomedia start");
        Pair<List<String>, List<String>> rootPaths = PictureDetectionUtil.getStorageRootPath(mContext);
        List<String> allPaths = new ArrayList<>();
        allPaths.addAll(rootPaths.first);
        allPaths.addAll(rootPaths.second);
        List<String> selectedFullFilePaths = PictureDetectionUtil.getSelectPictureFiles(allPaths, path);
        Pair<List<String>, List<String>> fullPaths =
                PictureDetectionUtil.getDiagnosisFullPath(rootPaths, PictureDetectionUtil.FILE_PATHS);
        if (PictureDetectionUtil.isExistInternalSd(rootPaths, path)) {
            fullPaths.first.addAll(selectedFullFilePaths);
        } else {
            fullPaths.second.addAll(selectedFullFilePaths);
        }
        mReportPathDesc = PictureDetectionUtil.getExistNoMediaFilePathNames(rootPaths, fullPaths);
        Log.i(TAG, "check have .nomedia end");
    }

    private void checkFile(String filePath) {
        Log.i(TAG, "check select picture file check start");
        // Both flags are set before MSG_WHAT_UI_FINISH is sent, so the UI is told to finish only
        // after the results it may save are ready.
        mIsFileExists = Utils.isFileExists(filePath);
        haveNoMedia(filePath);
        Log.i(TAG, "check select picture exist end");
        mUiHandler.sendEmptyMessage(MSG_WHAT_UI_FINISH);
    }

    @Override
    public void startDetection() {
        mPictureHandler.sendEmptyMessage(MSG_WHAT_QUERY_GALLERY);
    }

    /**
     * Holds the detection weakly, so this handler on a long-lived thread does not keep it
     * reachable. Messages that arrive after it has been collected are dropped.
     */
    private static class PictureHandler extends Handler {
        WeakReference<PictureDamagedDetection> mPictureDamagedDetection;

        PictureHandler(PictureDamagedDetection pictureDamagedDetection, Looper msg) {
            super(msg);
            mPictureDamagedDetection = new WeakReference<>(pictureDamagedDetection);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureDamagedDetection pictureDamagedDetection = mPictureDamagedDetection.get();
            if (pictureDamagedDetection == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_TEST_SD:
                    pictureDamagedDetection.testSdCard();
                    break;
                case MSG_WHAT_TEST_FILE_EXISTS:
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        String filePath = (String) obj;
                        pictureDamagedDetection.checkFile(filePath);
                    }
                    break;
                case MSG_WHAT_QUERY_GALLERY:
                    // For an empty gallery, the same file-check path is used with "" instead of
                    // waiting for a user pick.
                    if (pictureDamagedDetection.isGalleryEmpty()) {
                        Log.i(TAG, "media image is empty , start the detection directly");
                        pictureDamagedDetection.mIsGalleryEmpty = true;
                        pictureDamagedDetection.processSelectResult("");
                    } else {
                        pictureDamagedDetection.mUiHandler.sendEmptyMessage(MSG_WHAT_PICK_IMAGE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
