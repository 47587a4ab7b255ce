/*
 * Drives the ready and detecting screens of three picture checks, selected by the DetectTypeEnum
 * given at construction: location info, pictures that cannot be deleted, and abnormal picture
 * growth. Each state picks its text by comparing the type with == against PICTURE_LOCATION and
 * then PICTURE_DELETE. Any other value, including null, falls to the last branch.
 * setResultButtonContent registers a single result entry labelled normal.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;

/**
 * Picture Detection UI
 *
 */
public class PictureDetectView extends DetectView {
    /**
     * Serves as both the entry index and the result code of the one "normal" result.
     */
    private static final int RESULT_NORMAL = 1;

    /**
     * Detection type
     *
     */
    public enum DetectTypeEnum {
        PICTURE_LOCATION,
        PICTURE_DELETE,
        PICTURE_INCREASE
    }

    /**
     * Fixed at construction. A null value behaves like PICTURE_INCREASE in both state methods.
     */
    private DetectTypeEnum mDetectType;

    public PictureDetectView(Context context, DetectTypeEnum type) {
        super(context);
        this.mDetectType = type;
    }

    @Override
    protected void setResultButtonContent() {
        // Index 1 with result 1, so the screen offers only the normal outcome.
        setResourceAlight(RESULT_NORMAL, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
    }

    @Override
    protected void changeToReadyViewImp() {
        if (mDetectType == DetectTypeEnum.PICTURE_LOCATION) {
            setText(R.string.dt_image_location_info_content, View.GONE);
        } else if (mDetectType == DetectTypeEnum.PICTURE_DELETE) {
            setText(R.string.pic_can_not_be_deleted, View.GONE);
        } else {
            setText(R.string.dt_picture_increases_abnormally_text, View.GONE);
        }
        // The ready screen disables the circle view and hides the touch notice, so only the start
        // button starts the check.
        setCircleViewEnable(false);
        setTouchNoticeVisible(View.GONE);
        setImageRes(R.drawable.dt_ic_picture);
        setHorizontalButton(R.string.start_check, View.GONE, View.GONE, View.GONE);
        setBottomArea(1);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setImageRes(R.drawable.dt_ic_picture);
        if (mDetectType == DetectTypeEnum.PICTURE_LOCATION) {
            setText(R.string.dt_image_location_info_checking, View.GONE);
        } else if (mDetectType == DetectTypeEnum.PICTURE_DELETE) {
            setText(R.string.checking, View.GONE);
        } else {
            setText(R.string.dt_detecting, View.GONE);
        }
        // Passes View.GONE where the ready state passed button texts, for all three types.
        showStartDetectButton(View.GONE, View.GONE);
    }

    @Override
    protected void changeToDetectFailImp() {

    }

    @Override
    protected void changeToDetectSuccImp() {

    }
}
