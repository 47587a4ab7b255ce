package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds one XML element named by the tag given to the constructor. Map entries become attributes,
 * ChartItems become "Item" or "ItemData" child elements, and nested charts are written inside the
 * element.
 */
public class DdtChartOther {
    private static final String CLOSE_PARENTHESES = ")";
    private static final String COLONS = ": ";
    private static final String COMMA = ",";
    private static final String COMMA_OPEN_PARENTHESES = ";(";
    private static final String DOT = ".";
    /*
     * other common variable
     */
    public static final String DATA_TITLE = "datatitle";
    public static final String DATA = "data";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String XTITLE = "xTitle";
    public static final String YTITLE = "yTitle";
    public static final String ID = "id";
    public static final String STANDLINE = "standLine";
    public static final String SUB_TITLE = "subTitle";
    public static final String ROUND_FLAG = "RoundFlg";
    public static final String DOT_FLAG = "dotFlag";
    /*
     * Item variable
     */
    public static final String LABEL = "label";
    public static final String LEGEND = "legend";
    public static final String TIPS = "tips";
    /*
     *  Item item distinction
     */
    public static final String TAG_PARENT = "ItemParent";
    public static final String TAG_CHILD = "ItemChild";
    public static final String TAG_SUB_CHILD = "ItemSubChild";
    public static final String TAG_DATA = "ItemData";
    public static final String TAG_ITEM_TIPS = "ItemTips";
    private static final String TITLE_TYPE = "titleType";
    public static final String XLABEL = "xLabel";
    private static final String ITEM_STR = "Item";
    /*
      max number of applications.
     */
    public static final int MAX_APP = 5;
    private static final int DEFAULT_SIZE = 128;
    private static final String TAG = "DdtChartOther";
    /*
     * map
     */
    private Map<String, String> mDataMap = new HashMap<>(DEFAULT_SIZE);
    /*
     * ItemData list
     */
    private List<Map<String, String>> mInfoList = new ArrayList<>(DEFAULT_SIZE);
    /*
     *  Item list
     */
    private List<Map<String, String>> mItemDataList = new ArrayList<>(DEFAULT_SIZE);
    /**
     * Sub-charts are written recursively in the order they were added; adding a chart to itself
     * would recurse without end.
     */
    private List<DdtChartOther> mSubChartList = new ArrayList<>(DEFAULT_SIZE);
    /*
     * The label of the start tag and end tag
     */
    private String mTag = "";

    public DdtChartOther(String tag) {
        mTag = tag;
    }

    /**
     * write common data.
     *
     * @param serializer set data; and set state
     * @throws IllegalArgumentException throw Exception
     * @throws IllegalStateException throw Exception
     * @throws IOException throw Exception
     */
    public void writeChartData(XmlSerializer serializer) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // A null serializer only logs a warning and writes nothing; no exception is raised.
        if (serializer == null) {
            Log.w(TAG, "writeChartData input is null");
            return;
        }
        // Attributes must be written right after startTag and before any child tag, so the map
        // entries come first. Attribute order follows HashMap iteration and is not fixed.
        serializer.startTag(null, mTag);
        for (Map.Entry<String, String> entry : mDataMap.entrySet()) {
            serializer.attribute(null, entry.getKey(), entry.getValue());
        }
        for (Map<String, String> map : mItemDataList) {
            serializer.startTag(null, ITEM_STR);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                serializer.attribute(null, entry.getKey(), entry.getValue());
            }
            serializer.endTag(null, ITEM_STR);
        }
        for (Map<String, String> map : mInfoList) {
            serializer.startTag(null, TAG_DATA);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                serializer.attribute(null, entry.getKey(), entry.getValue());
            }
            serializer.endTag(null, TAG_DATA);
        }
        // Info items are cleared after writing, so a second call omits the ItemData children. Item
        // entries, attributes and sub-charts are kept and are written again.
        mInfoList.clear();
        for (DdtChartOther chartOther : mSubChartList) {
            chartOther.writeChartData(serializer);
        }
        serializer.endTag(null, mTag);
    }

    /**
     * write common data.
     *
     * @param key,value set data
     */
    public DdtChartOther setData(String key, String value) {
        // Returns this so calls can be chained; a repeated key overwrites the earlier value.
        mDataMap.put(key, value);
        return this;
    }

    /**
     * set common data list and some data.
     *
     * @param label data of label
     * @param title data of title
     * @param xTitle data of xTitle
     * @param yTitle data of yTitle
     * @param standLine data of standLine
     */
    public void setCommonData(@Nullable String label, @Nullable String title, @Nullable String xTitle,
            @Nullable String yTitle, @Nullable String standLine) {
        // Null arguments are stored as null map values and reach serializer.attribute as such.
        mDataMap.put(LABEL, label);
        mDataMap.put(TITLE, title);
        mDataMap.put(XTITLE, xTitle);
        mDataMap.put(YTITLE, yTitle);
        mDataMap.put(STANDLINE, standLine);
    }

    /**
     * set common data list and drop some data .
     *
     * @param label data of label
     * @param title data of title
     * @param xTitle data of xTitle
     * @param yTitle data of yTitle
     * @param titleType data of titleType
     */
    public void setCommonData(String label, String title, String xTitle, String yTitle,
            Integer titleType) {
        mDataMap.put(LABEL, label);
        mDataMap.put(TITLE, title);
        mDataMap.put(XTITLE, xTitle);
        mDataMap.put(YTITLE, yTitle);
        // This overload resets any stand lines added earlier to an empty string.
        mDataMap.put(STANDLINE, "");
        // Unboxing a null titleType throws NullPointerException here.
        mDataMap.put(TITLE_TYPE, Integer.toString(titleType));
    }

    /**
     * set common data list and drop some data
     *
     * @param id data of Id
     */
    public void setCommonData(@Nullable String id) {
        mDataMap.put(ID, id);
    }

    /**
     * set subTitle and RoundFlag
     *
     * @param subTitle data of subTitle
     * @param roundFlg data of roundFlg
     */
    public void setSubTitleAndRoundFlag(@Nullable String subTitle, @Nullable String roundFlg) {
        mDataMap.put(SUB_TITLE, subTitle);
        mDataMap.put(ROUND_FLAG, roundFlg);
    }

    /*
     * set data of abscissa parm
     */
    public void addCommonxLabel(@Nullable String condition, @Nullable String time) {
        // Each call appends "(condition,time)", joining entries with ';'. For example, "a","1" and
        // then "b","2" gives "(a,1);(b,2)".
        String xLabel = mDataMap.get((XLABEL));
        if (xLabel == null) {
            xLabel = "(" + condition + COMMA + time + CLOSE_PARENTHESES;
        } else {
            xLabel += COMMA_OPEN_PARENTHESES + condition + COMMA + time + CLOSE_PARENTHESES;
        }
        mDataMap.put(XLABEL, xLabel);
    }

    /**
     * set abscissa parm.
     *
     * @param xparm data of xparm
     */
    public void addCommonxLabel(@Nullable String xparm) {
        // Replaces any accumulated xLabel list with the given value.
        mDataMap.put((XLABEL), xparm);
    }

    /**
     * setdata of abscissa parm.
     *
     * @param condition data of condition
     * @param time data of time
     */
    public void addCommonxLabel(float condition, @Nullable String time) {
        String xLabel = mDataMap.get((XLABEL));
        if (null == xLabel) {
            // Float formatting renders a condition of 3 as "3.0", giving "(3.0,t)".
            xLabel = "(" + condition + COMMA + time + CLOSE_PARENTHESES;
        } else {
            xLabel += COMMA_OPEN_PARENTHESES + condition + COMMA + time + CLOSE_PARENTHESES;
        }
        mDataMap.put(XLABEL, xLabel);
    }

    /*
     * set data of stand line.
     */
    public void addStandLine(@Nullable String lineVal, @Nullable String color,
        @Nullable String pos) {
        String standLine = mDataMap.get(STANDLINE);
        // The check goes through NullUtil.isNull rather than a plain null test, so the empty
        // string set by the titleType overload of setCommonData is not kept in front of the first
        // entry. Each entry has the form "(val,color,pos)".
        if (NullUtil.isNull(standLine)) {
            standLine = "(" + lineVal + COMMA + color + COMMA + pos + CLOSE_PARENTHESES;
        } else {
            standLine =
                standLine + COMMA_OPEN_PARENTHESES + lineVal + COMMA + color + COMMA + pos
                        + CLOSE_PARENTHESES;
        }
        mDataMap.put(STANDLINE, standLine);
    }

    /**
     * setdata of sub charts.
     *
     * @param chartOther data of subchart
     */
    public void addSubChart(DdtChartOther chartOther) {
        if (null == chartOther) {
            return;
        }
        mSubChartList.add(chartOther);
    }

    /**
     * setdata of Item data.
     *
     * @param item data of item
     */
    public void addItemDataList(ChartItem item) {
        if (null == item) {
            return;
        }
        // The item's map is stored by reference, so later changes to the ChartItem still show up
        // when the chart is written.
        mItemDataList.add(item.getMap());
    }

    /**
     * setdata of ItemData.
     *
     * @param item data of item
     */
    public void addInfoList(ChartItem item) {
        if (null == item) {
            return;
        }
        // Entries added here are written once and dropped by writeChartData.
        mInfoList.add(item.getMap());
    }

    /*
     * chart data.
     */
    public enum ChartType {
        LINE_CHART,
        PIE_CHART,
        BRA_CHART,
        METER_CHART;
    }

    /**
     * A single attribute map for an Item or ItemData element. The addItemData overloads build up
     * the "data" attribute.
     */
    public static class ChartItem {
        private Map<String, String> mItemMap = new HashMap<>(DEFAULT_SIZE);

        public ChartItem setData(@Nullable String label, @Nullable String value) {
            // A null label is accepted as a HashMap key, but it would later be passed as an
            // attribute name.
            mItemMap.put(label, value);
            return this;
        }

        public Map<String, String> getMap() {
            return mItemMap;
        }

        public boolean hasData() {
            // The result depends on how NullUtil.isNull treats the value of "data".
            return !NullUtil.isNull(mItemMap.get(DATA));
        }

        /**
         * set condition data and subcondition.
         *
         * @param condition condition
         * @param conditionValue conditionValue.
         * @param subCondition condition
         */
        public void addItemData(int condition, String conditionValue, int subCondition) {
            String val = mItemMap.get(DATA);
            if (val == null) {
                // Each call appends "(condition,value,sub)" with ';' between entries. For example,
                // 1,"a",2 gives "(1,a,2)".
                val = "(" + condition + COMMA + conditionValue + COMMA + subCondition
                        + CLOSE_PARENTHESES;
            } else {
                val += COMMA_OPEN_PARENTHESES + condition + COMMA + conditionValue + COMMA
                        + subCondition + CLOSE_PARENTHESES;
            }
            mItemMap.put(DATA, val);
        }

        /**
         * set condition data and subcondition data.
         *
         * @param condition condition
         * @param conditionValue conditionValue.
         * @param subCondition condition
         * @param subConditionValue conditionValue.
         */
        public void addItemData(int condition, @Nullable String conditionValue, int subCondition,
                @Nullable String subConditionValue) {
            String val = mItemMap.get(DATA);
            if (val == null) {
                val = "(" + condition + COMMA + conditionValue + COMMA + subCondition
                        + COMMA + subConditionValue + CLOSE_PARENTHESES;
            } else {
                val += COMMA_OPEN_PARENTHESES + condition + COMMA + conditionValue + COMMA
                        + subCondition
                        + COMMA + subConditionValue + CLOSE_PARENTHESES;
            }
            mItemMap.put(DATA, val);
        }

        /**
        * set 4 data.
        *
        * @param condition condition
        * @param conditionValue conditionValue
        * @param subCondition condition
        * @param subConditionValue conditionValue.
        */
        public void addItemData(String condition, @Nullable String conditionValue,
                String subCondition,
                @Nullable String subConditionValue) {
            String memory = mItemMap.get(DATA);
            if (memory == null) {
                memory =
                    "(" + condition + COMMA + conditionValue + COMMA + subCondition
                        + COMMA + subConditionValue + CLOSE_PARENTHESES;
            } else {
                memory += COMMA_OPEN_PARENTHESES + condition + COMMA + conditionValue + COMMA
                    + subCondition
                    + COMMA + subConditionValue + CLOSE_PARENTHESES;
            }
            mItemMap.put(DATA, memory);
        }

        /**
         * set three measured data values.
         *
         * @param frequency value of condition
         * @param partName partName
         * @param odd partName
         */
        public void addItemData(@NonNull String frequency, @NonNull String partName,
            @NonNull String odd) {
            // This format uses a different separator from the other overloads: entries look like
            // "freq.part: odd" and are joined by the platform line separator instead of ';'.
            String memory = mItemMap.get(DATA); // 判断：第一次不拼接
            if (memory == null) {
                memory = frequency + DOT + partName + COLONS + odd;
            } else {
                memory += System.lineSeparator() + frequency + DOT + partName + COLONS + odd;
            }
            mItemMap.put(DATA, memory);
        }

        /**
         * set data.
         *
         * @param value data
         */
        public void addItemData(@Nullable String value) {
            // Overwrites any accumulated data string rather than appending to it.
            mItemMap.put(DATA, value);
        }

        /**
         * set two measured data values.
         *
         * @param index number of data
         * @param sum second value
         */
        public void addItemData(@Nullable String index, @Nullable String sum) {
            String memory = mItemMap.get(DATA); // 判断：第一次不拼接
            if (memory == null) {
                // Entries have the form "index.sum" and are separated by line separators. A null
                // argument is written as the text "null".
                memory = index + DOT + sum;
            } else {
                memory += System.lineSeparator() + index + DOT + sum;
            }
            mItemMap.put(DATA, memory);
        }

        /**
         * set two data.
         *
         * @param xData need set.
         * @param yData need set.
         */
        public void addItemData(int xData, String yData) {
            String memory = mItemMap.get(DATA);
            if (memory == null) {
                // Entries have the form "(x,y)" and are joined by ';'. For example, 1,"5" and then
                // 2,"7" gives "(1,5);(2,7)".
                memory = "(" + xData + COMMA + yData + CLOSE_PARENTHESES;
            } else {
                memory += COMMA_OPEN_PARENTHESES + xData + COMMA + yData + CLOSE_PARENTHESES;
            }
            mItemMap.put(DATA, memory);
        }
    }
}
