/*
 * Base screen for sensor-style detections, with an image area, title, notice, position area,
 * progress bar and three result buttons. initView inflates the layout through setView before any
 * lookup, applies ring-border insets, then finds the views. Subclasses that override setView or
 * setSensorImageView must supply the same ids. Subclasses fill the screen through the
 * setSensorContent and button-text helpers. The image frame is sized to a third of the screen
 * height, and it is resized along with the buttons on configuration changes.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.diagnosis.ui.activity.CombineBaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带按键的传感器样式基类
 */
public abstract class SensorStyleBaseActivity extends CombineBaseActivity implements View.OnClickListener {
    private static final String TAG = "SensorStyleBaseActivity";

    private static final int IMAGE_HEIGHT_RATIO = 3; // imageHeight : windowHeight = 1 : 3

    /**
     * Holds the three result buttons in order for the width helpers used in setSensorButtonText
     * and onConfigurationChanged; it is null until initView runs.
     */
    private List<Button> mButtons;

    /**
     * 按键区背景
     */
    protected LinearLayout mSensorButtonFrame;

    /**
     * 第一个按键
     */
    protected Button mResultButton1;

    /**
     * 第二个按键
     */
    protected Button mResultButton2;

    /**
     * 第三个按键
     */
    protected Button mResultButton3;

    /**
     * 待机，测试中图像区域
     */
    protected ImageView mSensorImage;

    /**
     * 图像区域背景
     */
    protected FrameLayout mImageFrame;

    /**
     * 传感器标题
     */
    protected TextView mSensorTitle;

    /**
     * 传感器提示语
     */
    protected TextView mSensorNotice;

    /**
     * position区域
     */
    protected ImageView mPositionArea;

    /**
     * 进度条
     */
    protected ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class creates
        // the screen.
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The layout must be set first, since every findViewById below depends on it.
        setView();
        setRingBorder();
        setSensorImageView();
        mSensorTitle = findViewById(R.id.tv_sensor_title);
        mSensorNotice = findViewById(R.id.tv_sensor_notice);
        mPositionArea = findViewById(R.id.position_area);
        mProgressBar = findViewById(R.id.progress_bar);
        mSensorButtonFrame = findViewById(R.id.ll_sensor_button);
        mResultButton1 = findViewById(R.id.fourbt_button1);
        mResultButton2 = findViewById(R.id.fourbt_button2);
        mResultButton3 = findViewById(R.id.fourbt_button3);

        mButtons = new ArrayList<>(3);
        mButtons.add(mResultButton1);
        mButtons.add(mResultButton2);
        mButtons.add(mResultButton3);

        mResultButton1.setOnClickListener(this);
        mResultButton2.setOnClickListener(this);
        mResultButton3.setOnClickListener(this);
    }

    /**
     * An empty default; all three buttons route their clicks here for subclasses to handle.
     */
    @Override
    public void onClick(View view) {
    }

    protected void setSensorImageHeight() {
        // Returns without resizing while no context is set.
        if (mContext == null) {
            Log.e(TAG, "context is null");
            return;
        }

        int imageHeight = Utils.getScreenHeight(mContext);
        ViewGroup.LayoutParams layoutParams = mImageFrame.getLayoutParams();
        // Example: a screen height of 2400 pixels gives an image frame of 800 pixels; integer
        // division drops any remainder.
        layoutParams.height = imageHeight / IMAGE_HEIGHT_RATIO; // 1:3
        mImageFrame.setLayoutParams(layoutParams);
    }

    /**
     * 设置界面布局
     */
    protected void setView() {
        this.setContentView(R.layout.dt_mmi_sensor_layout);
    }

    /**
     * 边界初始化
     */
    protected void setRingBorder() {
        // 文字
        BorderUiUtils.setRingArea(findViewById(R.id.sensor_text_frame), this);

        // 等待态
        BorderUiUtils.setRingArea(findViewById(R.id.ll_wait_frame), this);

        // position区域
        BorderUiUtils.setRingArea(findViewById(R.id.position_area), this);

        // 按键区
        BorderUiUtils.setRingArea(findViewById(R.id.ll_sensor_button), this);

        // 内容与actionbar间隔
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * 设置按键文本
     *
     * @param contentA 第一个按键文本
     * @param contentB 第二个按键文本
     * @param contentC 第三个按键文本
     */
    protected void setSensorButtonText(int contentA, int contentB, int contentC) {
        // Shows the button bar, but buttons hidden earlier by the single-button helpers stay
        // invisible, because only their text is set here.
        mSensorButtonFrame.setVisibility(View.VISIBLE);
        mResultButton1.setText(contentA);
        mResultButton2.setText(contentB);
        mResultButton3.setText(contentC);

        // Runs after all three texts are set, so the width helper sees the final labels.
        ViewUtils.setButtonMinWidth(mButtons);
    }

    /**
     * 只显示第一个按键并设置其文本
     *
     * @param contentA 按键文本
     */
    protected void setSensorButtonOneText(int contentA) {
        mSensorButtonFrame.setVisibility(View.VISIBLE);
        mResultButton1.setText(contentA);
        // INVISIBLE keeps the space of the hidden buttons, so the visible button stays in its own
        // slot.
        mResultButton2.setVisibility(View.INVISIBLE);
        mResultButton3.setVisibility(View.INVISIBLE);
    }

    /**
     * 只显示第二个按键并设置其文本
     *
     * @param contentA 按键文本
     */
    protected void setSensorButtonSecondText(int contentA) {
        mSensorButtonFrame.setVisibility(View.VISIBLE);
        mResultButton1.setVisibility(View.INVISIBLE);
        mResultButton2.setText(contentA);
        mResultButton3.setVisibility(View.INVISIBLE);
    }

    /**
     * 只显示第三个按键并设置其文本
     *
     * @param contentA 按键文本
     */
    protected void setSensorButtonThirdText(int contentA) {
        mSensorButtonFrame.setVisibility(View.VISIBLE);
        mResultButton1.setVisibility(View.INVISIBLE);
        mResultButton2.setVisibility(View.INVISIBLE);
        mResultButton3.setText(contentA);
    }

    /**
     * Each overload also resizes the image frame, so its height follows the current screen.
     */
    protected void setSensorContent(@DrawableRes int image, @StringRes int titleContent, @StringRes int content) {
        mSensorImage.setImageResource(image);
        setSensorImageHeight();
        mSensorTitle.setText(titleContent);
        mSensorNotice.setText(content);
    }

    protected void setSensorContent(@DrawableRes int image, @StringRes int titleContent) {
        mSensorImage.setImageResource(image);
        setSensorImageHeight();
        mSensorTitle.setText(titleContent);
        // The notice is cleared, so text from an earlier state does not remain.
        mSensorNotice.setText("");
    }

    protected void setSensorContent(@DrawableRes int image) {
        // The title and notice keep their current text.
        mSensorImage.setImageResource(image);
        setSensorImageHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the image height and the button widths for the new screen size, such as after
        // a fold change.
        setSensorImageHeight();
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.ll_sensor_button), mButtons);
    }

    protected void setSensorImageView() {
        mSensorImage = findViewById(R.id.iv_sensor_image);
        mImageFrame = findViewById(R.id.fl_sensorimage_frame);
    }

    @StringRes
    @Override
    protected abstract int getActionBarTitle();

    @Override
    protected void onDetectDoing() {
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }
}
