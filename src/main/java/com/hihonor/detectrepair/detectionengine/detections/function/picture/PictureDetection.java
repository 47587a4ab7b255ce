/*
 * Shared base for the picture detections. It defines the message codes that subclasses send to
 * their UI handler and the image and video MIME types. It also has helpers that report whether the
 * device's media store holds any images or videos, and it opens a pick screen for one of them.
 * startGallery uses request code 10, which the calling fragment's result handling has to match.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

/**
 * 图片公共父类
 */
public abstract class PictureDetection extends AbstractDetection {
    public static final String IMAGE_TYPE = "image/*";

    public static final String VIDEO_TYPE = "video/*";

    /**
     * UI-side message codes; PictureDamagedDetection sends these through its UI handler.
     */
    public static final int MSG_WHAT_PICK_IMAGE = 11;
    public static final int MSG_WHAT_UI_FINISH = 12;
    public static final int MSG_WHAT_SHOW_SELECT_PICTURE_PAGE = 13;

    private static final String TAG = "PictureDetection";

    private static final Uri MEDIA_PROVIDER_URI = Uri.parse("content://media/external/images/media");

    public PictureDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    /**
     * Returns false only when the query succeeds with at least one row. A null cursor, zero rows
     * or an IllegalStateException all count as empty. The cursor is closed in every case.
     */
    public boolean isGalleryEmpty() {
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(MEDIA_PROVIDER_URI, null, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return true;
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "query media image exception");
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 图库是否无视频
     *
     * @return 是否无视频
     */
    public boolean isVideoEmpty() {
        // Without a context there is nothing to query, so the answer is "no videos".
        if (mContext == null) {
            return true;
        }
        // Starts as true, so a null cursor or an IllegalStateException also reports no videos;
        // only a positive row count gives false.
        boolean isResult = true;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                isResult = cursor.getCount() <= 0;
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "get MediaStore Video exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isResult;
    }

    /**
     * 打开图库
     *
     * @param fragment 上下文
     * @param type 图片/视频
     */
    public void startGallery(CommonStyleBaseFragment fragment, String type) {
        // Does nothing when the fragment is null, the type is empty, or the type is neither the
        // video nor the image constant.
        if (fragment != null && !TextUtils.isEmpty(type)) {
            Uri uri;
            if (type.equals(VIDEO_TYPE)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (type.equals(IMAGE_TYPE)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                return;
            }
            Intent intent = new Intent("android.intent.action.PICK", uri);
            // Targets the first gallery package when it is installed, otherwise the second fixed
            // package.
            if (Utils.isAppInstalled(mContext, "com.android.gallery3d")) {
                intent.setPackage("com.android.gallery3d");
            } else {
                intent.setPackage("com.hihonor.photos");
            }
            // Sets the data again together with the MIME type, so the intent carries both the
            // collection URI and the type.
            intent.setDataAndType(uri, type);
            // The chooser wraps the pick intent, and the result comes back to the fragment with
            // request code 10.
            fragment.startActivityForResult(Intent.createChooser(intent, null), 10);
        }
    }

    /**
     * Shortcut that always picks images.
     */
    public void startGallery(CommonStyleBaseFragment fragment) {
        startGallery(fragment, IMAGE_TYPE);
    }
}
