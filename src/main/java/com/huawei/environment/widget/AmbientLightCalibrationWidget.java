/*
 * Draws a filled rectangle over a solid background, optionally inside a larger border rectangle.
 * updatSquareMsg stores position, size and colours, splitting each colour into a separately kept
 * alpha and an opaque RGB, then schedules a redraw. onDraw copies those fields into the two Paint
 * objects and the view's own background and alpha, then draws the border first and the square on
 * top. Until updatSquareMsg runs, the default field values below are what gets drawn.
 */
package com.huawei.environment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class AmbientLightCalibrationWidget extends View {
    /**
     * Size of the inner square in pixels; when shown, the border rectangle is this size plus
     * sideWidth on every side.
     */
    private float square_width = 50.0F;

    private float square_height = 50.0F;

    private int square_color = Color.WHITE;

    private int bg_color = Color.BLACK;

    private int sideRgb = Color.parseColor("#ffffff");

    private int sideWidth = 10;

    private float LEFT_TOP_X;

    private float LEFT_TOP_Y;

    private Paint paint;

    private Paint paint_side;

    /**
     * Alphas on the 0–255 scale; the default of 1 leaves the square, the border and the whole view
     * almost fully transparent until updatSquareMsg supplies real values.
     */
    int squareAlpha = 1;

    int bgAlpha = 1;

    int sideAlpha = 1;

    boolean paintSide = false;

    public AmbientLightCalibrationWidget(Context context) {
        super(context);
        initPaint();
    }

    public AmbientLightCalibrationWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AmbientLightCalibrationWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * The paints are built once here and reused; onDraw re-applies colour, width and alpha on
     * every frame, so changing the fields is enough.
     */
    private void initPaint() {
        this.paint = new Paint();
        this.paint.setStrokeWidth(1.0F);
        this.paint.setColor(this.square_color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint_side = new Paint();
        this.paint_side.setStrokeWidth(this.sideWidth);
        this.paint_side.setColor(this.sideRgb);
        this.paint_side.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColor(this.square_color);
        // Alpha must follow setColor, because setColor replaces the paint's alpha with the
        // colour's own, which Color.rgb always makes 255.
        this.paint.setAlpha(this.squareAlpha);
        this.paint_side.setColor(this.sideRgb);
        this.paint_side.setStrokeWidth(this.sideWidth);
        this.paint_side.setAlpha(this.sideAlpha);
        setBackgroundColor(this.bg_color);
        // View-level alpha fades everything the view draws, square and border included; a bgAlpha
        // of 128 gives 128/255, about 0.5.
        setAlpha(this.bgAlpha / 255.0F);
        // The border rectangle covers the square plus sideWidth on each side: with X 0, width 50
        // and sideWidth 10 it spans 0 to 70, and the square later drawn over 10 to 60 leaves a
        // 10-pixel frame.
        if (this.paintSide) {
            float left = this.LEFT_TOP_X;
            float right = this.LEFT_TOP_X + this.square_width;
            float top = this.LEFT_TOP_Y;
            float buttom = this.LEFT_TOP_Y + this.square_height + (this.sideWidth * 2);
            canvas.drawRect(
                    new RectF(left, top, right + (this.sideWidth * 2), buttom), this.paint_side);
        }
        // The square is offset by sideWidth whether or not the border is drawn; updatSquareMsg
        // sets sideWidth to 0 when the border is off, so the square then starts exactly at
        // LEFT_TOP_X, LEFT_TOP_Y.
        float left_square = this.LEFT_TOP_X + this.sideWidth;
        float right_square = this.LEFT_TOP_X + this.square_width + this.sideWidth;
        float top_square = this.LEFT_TOP_Y + this.sideWidth;
        float buttom_square = this.LEFT_TOP_Y + this.square_height + this.sideWidth;
        canvas.drawRect(new RectF(left_square, top_square, right_square, buttom_square), this.paint);
    }

    /**
     * Colours arrive as ARGB ints: the top byte becomes the alpha and the low 24 bits the RGB. Any
     * paintSide other than 1 clears the border and zeroes its width; a value of 1 turns the
     * border on.
     */
    public void updatSquareMsg(float squareX, float squareY, float squareWidth, float squareHight, int squareCol, int bgCol, int sideRgb, int sideWidth, int paintSide) {
        this.square_width = squareWidth;
        this.square_height = squareHight;
        this.LEFT_TOP_X = squareX;
        this.LEFT_TOP_Y = squareY;
        // The unsigned shift keeps the alpha byte positive: 0x80FF0000 gives 128, where a signed
        // shift would give -128.
        this.squareAlpha = squareCol >>> 24;
        this.bgAlpha = bgCol >>> 24;
        this.sideAlpha = sideRgb >>> 24;
        // Alpha was taken above, so the colours are rebuilt from their RGB bytes alone and are
        // always opaque; alpha is applied separately in onDraw.
        int[] rgb = int2RGB(squareCol);
        int[] bgRgb = int2RGB(bgCol);
        int[] sideColor = int2RGB(sideRgb);
        this.square_color = Color.rgb(rgb[0], rgb[1], rgb[2]);
        this.bg_color = Color.rgb(bgRgb[0], bgRgb[1], bgRgb[2]);
        this.sideRgb = Color.rgb(sideColor[0], sideColor[1], sideColor[2]);
        this.sideWidth = sideWidth;
        if (paintSide != 1) {
            this.paintSide = false;
            this.sideWidth = 0;
        } else {
            this.paintSide = true;
        }
        // postInvalidate only schedules onDraw, so this method can be called from a thread other
        // than the UI thread.
        postInvalidate();
    }

    /**
     * Masks off the alpha byte, then extracts red, green and blue; 0xFF336699 yields {51, 102,
     * 153}.
     */
    public static int[] int2RGB(int number) {
        number = getUnsignedInt(number);
        return new int[] { (number & 0xFF0000) >> 16, (number & 0xFF00) >> 8, number & 0xFF };
    }

    /**
     * Keeps only the low 24 bits, so the result is never negative and carries no alpha.
     */
    public static int getUnsignedInt(int data) {
        return data & 0xFFFFFF;
    }
}
