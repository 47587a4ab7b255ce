/*
 * Shows the wired charging check screen. On entering the ready state it puts the start and ignore
 * buttons in the vertical bottom area and fills the title with two bounds and two locale-formatted
 * percentages. It also replaces the top frame's contents with a centred charging animation. The
 * detecting, success and fail hooks add nothing, so those states show only what DetectView sets.
 * onPause stops the animation, and does nothing if the ready view was never shown, because the
 * animation view is created only there.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.view.ChargingAnimView;

import java.text.NumberFormat;

public class ChargingView extends DetectView {
    private static final int TEMP_DETECT_MIN = 10;
    private static final int TEMP_DETECT_MAX = 45;
    private static final double PERCENT_UNIT = 100.0d;
    /**
     * Created on each ready transition and kept so onPause can stop its animation; it is null
     * until then.
     */
    private ChargingAnimView mChargingAnimView;

    public ChargingView(Context context) {
        super(context);
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        findViewById(R.id.tv_touch_notice).setVisibility(View.GONE);
        // Runs after DetectView.changeToReadyView, which has just made the notice visible, so this
        // hides it again for this screen.
        mNoticeTextView.setVisibility(View.GONE);
        // NumberFormat's percent instance multiplies by 100 and formats in the default locale, so
        // 0.03 becomes "3%" and 0.95 becomes "95%" in an English locale; these fill the last two
        // title arguments after 10 and 45.
        String bepFormat = NumberFormat.getPercentInstance().format(0.03);
        String eepFormat = NumberFormat.getPercentInstance().format(0.95);
        mTitleTextView.setText(
                getContext().getString(R.string.dt_mmi_charging_wired_title, TEMP_DETECT_MIN, TEMP_DETECT_MAX,
                        bepFormat, eepFormat));
        RelativeLayout topFrame = (RelativeLayout) findViewById(R.id.rl_top_frame);
        // Hides each child already in the top frame before the animation view is added, so only
        // the newly added view is visible there.
        hideChildView(topFrame);
        mChargingAnimView = new ChargingAnimView(mContext);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mChargingAnimView.setLayoutParams(params);
        topFrame.addView(mChargingAnimView);
        if (mChargingAnimView != null) {
            mChargingAnimView.setVisibility(View.VISIBLE);
            mChargingAnimView.startAnimation();
        }
    }

    @Override
    protected void changeToDetectingViewImp() {
    }

    @Override
    protected void changeToDetectSuccImp() {

    }

    @Override
    protected void changeToDetectFailImp() {

    }

    public void onPause() {
        if (mChargingAnimView != null) {
            mChargingAnimView.stopAnimation();
        }
    }

    private void hideChildView(ViewGroup viewGroup) {
        // A null or empty group is left as it is.
        if (viewGroup == null || viewGroup.getChildCount() == 0) {
            return;
        }
        final int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child != null) {
                child.setVisibility(View.GONE);
            }
        }
    }
}
