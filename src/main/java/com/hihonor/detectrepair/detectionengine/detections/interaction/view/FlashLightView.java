/*
 * Flashlight check screen in which the user reports by button whether the light worked.
 * Construction maps button keys 6 and 7 to the NORMAL and FAIL results for getResult. The
 * detecting state shows yes and no buttons in the horizontal area, while success or fail show a
 * matching icon with retry buttons, plus advice on failure. When the test comes from DDT the
 * success and fail hooks return early, leaving only DetectView's result layout.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;

public class FlashLightView extends DetectView {
    /**
     * Result values stored by setResourceAlight and returned by getResult for the mapped button
     * keys.
     */
    private static final int NORMAL = 1;
    private static final int FAIL = 2;

    private static final int STRING_INDEX_TOW = 2;
    private static final int STRING_INDEX_THREE = 3;

    public FlashLightView(Context context) {
        this(context, null);
    }

    public FlashLightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setResultButtonContent() {
        // Key 6 gives NORMAL (1) with the yes string and key 7 gives FAIL (2) with the no string;
        // any other key falls back to getResult's default.
        setResourceAlight(6, NORMAL, R.string.dt_mmi_manual_yes);
        setResourceAlight(7, FAIL, R.string.dt_mmi_manual_no);
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(FLAG_SHOW_NONE);
        setImageRes(R.drawable.dt_mmi_flashlight);
        setText(R.string.dt_mmi_manual_flash_start, View.GONE);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setImageRes(R.drawable.dt_mmi_flashlight);
        setText(R.string.dt_mmi_manual_flash_start, View.GONE);
        // In quick intelligent detection the icon set just above is replaced, and the title is set
        // again with the same string.
        if (DetectHelper.isQuickIntelligentDetection()) {
            setImageRes(R.drawable.dt_ic_flashlight);
            setText(R.string.dt_mmi_manual_flash_start, View.GONE);
        }
        setBottomArea(FLAG_SHOW_HORIZONTAL_AREA);
        // Only the first two horizontal buttons are labelled; the third, fourth and fifth are
        // hidden.
        setHorizontalButton(R.string.dt_mmi_manual_flash_yes, R.string.dt_mmi_manual_flash_no, View.GONE, View.GONE);
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(FLAG_SHOW_HORIZONTAL_AREA);
        // Only the third horizontal button, a retry, is shown; the title is hidden and the notice
        // shows the remarks string.
        setHorizontalButton(View.GONE, View.GONE, R.string.dt_mmi_tryagain1, View.GONE);
        setText(View.GONE, R.string.dt_mmi_remarks);
    }

    @Override
    protected void changeToDetectFailImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_caveat);
        setBottomArea(FLAG_SHOW_HORIZONTAL_AREA);
        setHorizontalButton(View.GONE, View.GONE, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
        // The numbers 1, 2 and 3 fill the advice string's format arguments in order.
        setAdvice(String.format(getString(R.string.dt_mmi_manual_flash_fail), 1, STRING_INDEX_TOW, STRING_INDEX_THREE));
    }
}
