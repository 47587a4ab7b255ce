/*
 * Front camera check screen that prepares only its ready state: start and ignore buttons, the
 * front camera icon, a title and a notice. The notice string is chosen by the product name prefix
 * and gets the count 3 as its argument. It uses its own context field, which only the one-argument
 * constructor assigns. When that field is null, the title and notice are left unchanged and an
 * error is logged.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

public class FrontCameraView extends DetectView {
    private static final String TAG = "FrontCameraView";
    private static final int TIME_THREE = 3;
    /**
     * Hides DetectView.mContext; it is assigned after delegation to the two-argument constructor,
     * so it is still null while the base constructor runs.
     */
    private Context mContext;

    public FrontCameraView(@NonNull Context context) {
        this(context, null);
        mContext = context;
    }

    public FrontCameraView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        // Hides the touch notice that changeToReadyView shows whenever the DDT flag is off.
        findViewById(R.id.tv_touch_notice).setVisibility(GONE);
        setImageRes(R.drawable.dt_ic_camera_front_quick);
        if (mContext == null) {
            Log.e(TAG, "changeToReadyViewImp null context");
            return;
        }
        setText(mTitleTextView, mContext.getString(R.string.dt_mmi_manual_camera_start_title));
        String productName = Utils.getRoProductName();
        // A null or empty product name takes the default notice; only names starting with "tny"
        // take the alternative string.
        if (!TextUtils.isEmpty(productName) && productName.startsWith("tny")) {
            setText(mNoticeTextView,
                    mContext.getString(R.string.dt_mmi_manual_camera_start_new_tony, TIME_THREE));
        } else {
            setText(mNoticeTextView,
                    mContext.getString(R.string.dt_mmi_manual_camera_start_new, TIME_THREE));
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
}
