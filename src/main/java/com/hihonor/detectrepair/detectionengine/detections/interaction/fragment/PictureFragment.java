/*
 * Shared base for the picture fragments. It keeps the attached Context and stubs out the detect
 * and result-saver hooks. It also offers getSelectPicturePath, which turns a gallery pick result
 * into a file path string. Subclasses call that helper from onActivityResult and pass the returned
 * string on to their detection.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.hihonor.detectrepair.detectionengine.utils.PictureDetectionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 图片（定位、删除、增加）基类
 *
 */
public abstract class PictureFragment extends CommonStyleBaseFragment {
    private static final String TAG = "PictureFragment";

    private static final String EMPTY_STRING = "";

    private static final int ERROR_INDEX = -1;

    /**
     * Set in onAttach, so it is null until the fragment is attached. Subclasses use it to build
     * their detections and views.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    protected void saveDdtResultSaver() {
        // no op
    }

    @Override
    protected void initDdtResultSaver() {
        // no op
    }

    @Override
    protected void stopDetect() {
        // no op
    }

    @Override
    protected void startDetect() {
        // no op
    }

    /**
     * Returns the MediaStore DATA value for the picked URI. It returns the empty string when the
     * result is rejected, the URI is null, the query gives no row or no column, the query throws
     * IllegalArgumentException, or the value is null. Rejected results and null URIs set state 0
     * and return early. Every other path calls onDetectDoing before returning, even when the path
     * is empty.
     */
    protected String getSelectPicturePath(int requestCode, int resultCode, Intent data) {
        if (!PictureDetectionUtil.isGalleryResult(requestCode, resultCode, data)) {
            Log.i(TAG, "onActivityResult ：select image fail");
            setState(0);
            return EMPTY_STRING;
        }

        Uri mCropImageUri = data.getData();
        if (mCropImageUri == null) {
            setState(0);
            return EMPTY_STRING;
        }

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        String selectPicturePath = EMPTY_STRING;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                .query(mCropImageUri, filePathColumn, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex != ERROR_INDEX) {
                    selectPicturePath = cursor.getString(columnIndex);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "select picture result query exception!");
        } finally {
            // Closing in finally releases the cursor after a caught exception as well as after a
            // normal read.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (selectPicturePath == null) {
            selectPicturePath = EMPTY_STRING;
        }
        Log.i(TAG, "selectPicPath==" + selectPicturePath);
        onDetectDoing();
        return selectPicturePath;
    }
}
