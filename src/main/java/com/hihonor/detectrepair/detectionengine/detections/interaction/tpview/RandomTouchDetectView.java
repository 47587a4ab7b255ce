/*
 * Runs a 60-second check that passes only if the screen is left untouched while a countdown runs.
 * startCountDown clears an 11-by-24 grid and posts CountDownRunnable, which ticks once per second
 * until it reports onDetectEnd. Any touch marks its grid cell, sets an error flag that stops the
 * countdown at its next tick, and reports onTouchedError. onDraw paints touched cells red and
 * untouched cells as centre dots, with the remaining-seconds tip over them. startCountDown must
 * run before the first draw, because onDraw reads the grid without a null check.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.tpview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.android.fsm.HwFoldScreenManagerEx;

import java.util.Optional;

/**
 * TP random touch detect view
 */
public class RandomTouchDetectView extends AppCompatTextView {
    private static final String TAG = "RandomTouchDetectView";

    private static final float TIP_TEXT_ALPHA = 0.9f;

    private static final int COL_NUMBER = 11;

    private static final int ROW_NUMBER = 24;

    private static final int RANDOM_TOUCH_DETECT_TIME = 60;

    private static final int TIP_TEXT_SIZE = 16;

    private static final int TIP_TEXT_PADDING_TOP_DIVISOR = 2;

    private static final int TIP_TEXT_PADDING = 24;

    private static final int SQUARE_SIDE_LENGTH_DIVISOR = 2;

    private static final int TIME_WAITING_DELAY = 1000;

    private static final int PAINT_POINT_STROKE = 2;

    private boolean[][] mTouchedPointArray;

    private Paint mPaint;

    private int mScreenHeightPixels;

    private int mScreenDensity;

    private int mCelX;

    private int mCelY;

    /**
     * Seconds left; CountDownRunnable decrements it and onDraw reads it for the tip text.
     */
    private int mRemainTime = RANDOM_TOUCH_DETECT_TIME;

    class CountDownRunnable implements Runnable {
        @Override
        public void run() {
            // Returning without reposting ends the tick loop until startCountDown posts the
            // runnable again.
            if (mIsTouchedErrorPosition) {
                return;
            }
            // The first tick runs at once, then one runs every 1000 ms, so mRemainTime is 60 - k
            // at second k and onDetectEnd fires about 60 s after start.
            if (mRemainTime <= 0 && mRandomTouchListener != null) {
                mRandomTouchListener.onDetectEnd();
            } else {
                mRemainTime = mRemainTime - 1;
                postDelayed(mCountDownRunnable, TIME_WAITING_DELAY);
            }
        }
    }

    private CountDownRunnable mCountDownRunnable = new CountDownRunnable();

    private boolean mIsTouchedErrorPosition;

    private ItpTouchListener mRandomTouchListener;

    private Context mContext;

    public RandomTouchDetectView(Context context, float width, float height, ItpTouchListener l) {
        super(context);
        mContext = context;
        // The cast applies to height before the integer division, so cells are whole pixels:
        // height 2400 gives mCelX 218, leaving 2 px past the last column.
        mCelX = (int) height / COL_NUMBER;
        mCelY = (int) width / ROW_NUMBER;
        mRandomTouchListener = l;
        mPaint = new Paint();
        Optional<WindowManager> windowManagerOptional = Utils.safeTypeConvert(mContext.getSystemService(Context.WINDOW_SERVICE), WindowManager.class);
        if (windowManagerOptional.isPresent()) {
            WindowManager windowManager = windowManagerOptional.get();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // Density is truncated to an int, so 2.75 becomes 2; it scales the tip padding in
            // onDraw.
            mScreenDensity = (int) metrics.density;
            mScreenHeightPixels = metrics.heightPixels;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        for (int colIndex = 0; colIndex < COL_NUMBER; colIndex++) {
            for (int rowIndex = 0; rowIndex < ROW_NUMBER; rowIndex++) {
                if (mTouchedPointArray[colIndex][rowIndex]) {
                    mPaint.setColor(Color.RED);
                    canvas.drawRect(colIndex * mCelX, rowIndex * mCelY, (colIndex + 1) * mCelX,
                        (rowIndex + 1) * mCelY, mPaint);
                } else {
                    mPaint.setColor(Color.BLACK);
                    mPaint.setStrokeWidth(PAINT_POINT_STROKE);
                    // An untouched cell shows only a 2 px dot at its centre, for example (109, 45)
                    // for the first 218-by-90 cell.
                    canvas.drawPoint(colIndex * mCelX + mCelX / SQUARE_SIDE_LENGTH_DIVISOR,
                        rowIndex * mCelY + mCelY / SQUARE_SIDE_LENGTH_DIVISOR, mPaint);
                }
            }
        }
        // The top padding puts the tip near mid-screen: heightPixels 2400 and density 3 give 1200
        // - 48 = 1152 px, with 72 px on each side.
        setPadding(TIP_TEXT_PADDING * mScreenDensity,
            mScreenHeightPixels / TIP_TEXT_PADDING_TOP_DIVISOR
                - TIP_TEXT_SIZE * mScreenDensity, TIP_TEXT_PADDING * mScreenDensity, 0);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
        setTextSize(TIP_TEXT_SIZE);
        setAlpha(TIP_TEXT_ALPHA);
        String template = mContext.getResources().getQuantityString(R.plurals.dt_mmi_nanual_random_touch_tip, mRemainTime, mRemainTime);
        String count = "" + mRemainTime;
        int countPositionStart = template.indexOf(count);
        // The count is highlighted only when it starts after the first character and ends before
        // the last. Otherwise setText is skipped and the view keeps its current text.
        if (countPositionStart > 0 && (countPositionStart + count.length() < template.length())) {
            SpannableString spannableString = new SpannableString(template);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.emui_common_blue));
            spannableString.setSpan(span, countPositionStart, countPositionStart + count.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setPointTouched(event.getX(), event.getY());
        invalidate();
        // Every touch counts as an error, wherever it lands; this flag makes the next countdown
        // tick stop.
        mIsTouchedErrorPosition = true;
        if (mRandomTouchListener != null) {
            mRandomTouchListener.onTouchedError();
        }
        return true;
    }

    private void setPointTouched(float x, float y) {
        // Coordinates are divided by the cell size and truncated, so x 450 with mCelX 218 maps to
        // column 2.
        int positionX = (int) (x / mCelX);
        int positionY = (int) (y / mCelY);
        Log.d(TAG, positionX + " - " + positionY + " is touched");

        // Both bounds are checked; a touch left of or above the view gives a negative index and
        // is skipped.
        if (mTouchedPointArray != null && positionX >= 0 && positionY >= 0
            && positionX < COL_NUMBER && positionY < ROW_NUMBER) {
            mTouchedPointArray[positionX][positionY] = true;
        }
    }

    /**
     * start count down
     */
    public void startCountDown() {
        mIsTouchedErrorPosition = false;
        mTouchedPointArray = new boolean[COL_NUMBER][ROW_NUMBER];
        invalidate();
        // On a foldable device whose display mode is not 1, the grid is still reset but no
        // countdown is posted.
        if (FoldScreenUtils.isFoldable() && HwFoldScreenManagerEx.getDisplayMode() != 1) {
            return;
        }
        post(mCountDownRunnable);
    }
}
