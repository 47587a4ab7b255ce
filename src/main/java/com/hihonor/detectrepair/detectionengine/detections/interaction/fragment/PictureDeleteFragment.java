/*
 * Runs the gallery picture-deletion check. The choose-local-picture button first asks a
 * PictureDeleteDetection whether the gallery is empty; if it is not, the button opens a gallery
 * picker. The picked item's content URI is resolved to a file path through a MediaStore query, and
 * that path is kept in mPicturePath before the fragment moves to state 1. startDetect then hands
 * the stored path to a new PictureDeleteDetection, runs it and sets state 2. Saving the result
 * only reports the detection as finished.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.PictureDeleteDetection;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.PictureDetectView;
import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

/**
 * 图片删除
 *
 */
public class PictureDeleteFragment extends PictureFragment {
    private static final String TAG = "PictureDeleteFragment";

    private static final int ERROR_INDEX = -1;

    private static final String INTENT_TYPE = "image/*";

    //从图库选择图片时弹出的对话框的标题
    private static final String CHOOSER_TITLE = "Select Picture";

    /**
     * Path from the MediaStore DATA column of the last picked image, read by startDetect. It is
     * null at first and keeps its earlier value when the query finds no row or no such column.
     */
    private String mPicturePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("GalleryDelete");
    }

    @Override
    protected DetectView getDetectView() {
        // In quick intelligent detection the result screen is turned off before the view is built.
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new PictureDetectView(mContext,
            PictureDetectView.DetectTypeEnum.PICTURE_DELETE);
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        PictureDeleteDetection mPictureDeleteDetectionFu
            = new PictureDeleteDetection(mContext, mDetectFlag);
        mPictureDeleteDetectionFu.setPath(mPicturePath);
        mPictureDeleteDetectionFu.startDetection();
        setState(2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.twobt_button6 /*选择本地图片*/) {
            pickImageFromGallery();
        } else {
            super.onClick(v);
        }
    }

    private void pickImageFromGallery() {
        PictureDeleteDetection pictureDeleteDetection
                = new PictureDeleteDetection(mContext, mDetectFlag);
        // An empty gallery goes straight to state 3, and no picker is launched.
        if (pictureDeleteDetection.isGalleryEmpty()) {
            setState(3);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The pick intent is pinned to one gallery package: com.android.gallery3d when it is
        // installed, otherwise the other gallery package. createChooser then wraps this pinned
        // intent.
        if (Utils.isAppInstalled(mContext, "com.android.gallery3d")) {
            intent.setPackage("com.android.gallery3d");
        } else {
            intent.setPackage("com.hihonor.photos");
        }
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                INTENT_TYPE);

        // Launching the Intent
        startActivityForResult(Intent.createChooser(intent, CHOOSER_TITLE),
                10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results rejected by isGalleryResult are only logged and the state is left as it was. The
        // shared getSelectPicturePath, by contrast, sets state 0 in this case.
        if (!PictureDetectionUtil.isGalleryResult(requestCode, resultCode, data)) {
            Log.i(TAG, "onActivityResult ：select image fail");
            return;
        }

        Log.i(TAG, "onActivityResult ：select image success");
        Uri mCropImageUri = data.getData();
        if (mCropImageUri == null) {
            // A result that carries no data URI resets the fragment to state 0.
            setState(0);
            return;
        }

        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        try (Cursor cursor = mContext.getContentResolver()
                .query(mCropImageUri, filePathColumn, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // An empty cursor is skipped, so getString only runs on a row;
                // only IllegalStateException is caught here.
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex != ERROR_INDEX) {
                    mPicturePath = cursor.getString(columnIndex);
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "onActivityResult ：query image exception !");
        }
        // State 1 is set after every non-null URI, even when the query threw or found no path. In
        // that case mPicturePath still holds whatever it held before.
        setState(1);
    }
}
