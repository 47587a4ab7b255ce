/*
 * Accumulates one chart's description as string key/value pairs: the constructor stores the
 * lowercased chart type and the title, addChartData appends each x/y point to a single
 * semicolon-separated data string, and setLabel records the axis labels.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DdtChart {
    private static final int DEFAULT_SIZE = 128;
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    private static final String DATA = "data";
    private static final String XLABEL = "xlabel";
    private static final String YLABEL = "ylabel";
    private static final String COMMA = ",";
    private static final String COMMA_OPEN_PARENTHESES = ";(";
    private static final String OPEN_PARENTHESES = "(";
    private static final String CLOSE_PARENTHESES = ")";
    /**
     * Keyed by the fixed constant names; a second put on the same key replaces the earlier value.
     */
    private Map<String, String> mChartDataMap = new HashMap<>(DEFAULT_SIZE);

    public DdtChart(@NonNull ChartType chartType, @NonNull String title) {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so LINE_CHART
        // always becomes line_chart.
        mChartDataMap.put(TYPE, chartType.toString().toLowerCase(Locale.ENGLISH));
        mChartDataMap.put(TITLE, title);
    }

    /**
     * set x and y data
     * the data inside is f(x,y) ; f(x,y)...
     *
     * @param xData,yData x, y value
     */
    public void addChartData(@NonNull String xData, @NonNull String yData) {
        String data = mChartDataMap.get(DATA);
        // The first point gets no separator and later ones are prefixed with a semicolon, so
        // adding (1,2) then (3,4) stores "(1,2);(3,4)".
        if (null == data) {
            data = OPEN_PARENTHESES + xData + COMMA + yData + CLOSE_PARENTHESES;
        } else {
            data += COMMA_OPEN_PARENTHESES + xData + COMMA + yData + CLOSE_PARENTHESES;
        }
        mChartDataMap.put(DATA, data);
    }

    /**
     * set x and y label
     *
     * @param xLabel,yLabel x, y label
     */
    public void setLabel(@NonNull String xLabel, @NonNull String yLabel) {
        mChartDataMap.put(XLABEL, xLabel);
        mChartDataMap.put(YLABEL, yLabel);
    }

    public enum ChartType {
        LINE_CHART,
        PIE_CHART,
        BAR_CHART;
    }
}
