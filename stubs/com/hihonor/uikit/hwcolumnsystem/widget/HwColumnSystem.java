/*
 * Stand-in for the vendor's UI kit's column grid. Android has no grid of its own, so this is the
 * usual responsive layout grid over the window width: 4 columns below 600dp, 8 below 840dp and
 * 12 from there, with 16dp margins and gutters below 600dp and 24dp from there. The kit keeps
 * grids for several kinds of content; the stand-in has this one only.
 */
package com.hihonor.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.content.res.Configuration;

public class HwColumnSystem {
    private static final int MEDIUM_WIDTH_DP = 600;
    private static final int LARGE_WIDTH_DP = 840;

    private final Context context;

    /**
     * HwColumnSystem
     *
     * @param context context whose window width sets the grid
     */
    public HwColumnSystem(Context context) {
        this.context = context;
    }

    /**
     * Chooses the kind of grid; there is one kind only, so the type is not used.
     *
     * @param columnType the kit's grid type
     */
    public void setColumnType(int columnType) {
    }

    /**
     * getTotalColumnCount
     *
     * @return number of columns across the window
     */
    public int getTotalColumnCount() {
        int widthDp = getConfiguration().screenWidthDp;
        if (widthDp < MEDIUM_WIDTH_DP) {
            return 4;
        }
        return widthDp < LARGE_WIDTH_DP ? 8 : 12;
    }

    /**
     * getMargin
     *
     * @return space at each side of the grid, in pixels
     */
    public int getMargin() {
        return dpToPx(getConfiguration().screenWidthDp < MEDIUM_WIDTH_DP ? 16 : 24);
    }

    /**
     * getGutter
     *
     * @return space between two columns, in pixels
     */
    public int getGutter() {
        return getMargin();
    }

    /**
     * getSingleColumnWidth
     *
     * @return width of one column, in pixels
     */
    public float getSingleColumnWidth() {
        int count = getTotalColumnCount();
        float widthPx = getConfiguration().screenWidthDp * context.getResources().getDisplayMetrics().density;
        return (widthPx - 2 * getMargin() - (count - 1) * getGutter()) / count;
    }

    /**
     * getColumnWidth
     *
     * @param columns number of columns spanned
     * @return width of that many columns with the gutters between them, in pixels
     */
    public float getColumnWidth(int columns) {
        return columns * getSingleColumnWidth() + (columns - 1) * getGutter();
    }

    private Configuration getConfiguration() {
        return context.getResources().getConfiguration();
    }

    private int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
