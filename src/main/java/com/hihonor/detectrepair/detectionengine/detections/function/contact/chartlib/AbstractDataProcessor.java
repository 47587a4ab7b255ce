/*
 * Turns a list of timestamped records into chart data for the last given number of days, with each
 * day split into 24 hour slots. process() builds a SomeDaysData with one DayData per day and files
 * each record into the day and hour taken from its formatted time. It then lets the subclass hooks
 * configSomeDaysData and configDayData fill in titles and labels, asks every HourData to build its
 * rank list, and returns what the day-range writer produces. init() must run first: it supplies
 * the three writers and the rank creator, which process() installs as static state on the bean
 * classes. The remaining helpers build label and subtitle strings for subclasses.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankCreator;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SomeDaysData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.TimingRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * 抽象类
 *
 */
public abstract class AbstractDataProcessor<T extends TimingRecord> {
    private static final String TAG = AbstractDataProcessor.class.getName();

    /**
     * 时间开始位置
     */
    private static final int TIME_BEGIN_INDEX = 0;
    private static final int TIME_BEGIN_INDEX_OFFSET = 1;
    private static final int BUILDER_MAX_ZISE = 300;
    private static final String COMMA_DELIMITER = ",";
    private static final String LEFT_BRACKET_DELIMITER = "(";
    private static final String RIGHT_BRACKET_DELIMITER = ")";
    private static final String RIGHT_BRACKET_COMMA_DELIMITER = ");";
    private static final String SEMICOLON_SYMBOL = ";";
    /**
     * getSubTitle joins these two strings so the subtitle reads <date> 00:00~<next date> 00:00.
     */
    private static final String HOUR_OF_SEPARATION_TITLE = " 00:00~";
    private static final String HOUR_OF_MINUTE_TITLE = " 00:00";
    /**
     * This is the valid range of Calendar.DAY_OF_WEEK; getLabel subtracts the minimum to index the
     * week name array.
     */
    private static final int DAY_INDEX_MIN = 1;
    private static final int DAY_INDEX_MAX = 7;
    private static final int HOUR_START_OFFSET = 3;
    private static final int MIN_HOUR_COUNT = 0;
    /**
     * This serves both as the first 1-based index in the label loops and as the one-day step in
     * getSubTitle.
     */
    private static final int DATE_COUNT = 1;

    /**
     * These dependencies come from init(). process() returns null while any of them is null, and
     * on each call it copies them into static fields of the bean classes.
     */
    private SerialWriterInterface mSomemDaySerialWriter;
    private SerialWriterInterface mDaySerialWriter;
    private SerialWriterInterface mHourSerialWriter;
    private RankCreator mCreator;

    /**
     * 初始化各项
     *
     * @param someDaySerialWriter SerialWriterInterface
     * @param daySerialWriter SerialWriterInterface
     * @param hourSerialWriter SerialWriterInterface
     * @param creator RankCreator
     */
    public void init(SerialWriterInterface someDaySerialWriter,
                     SerialWriterInterface daySerialWriter,
                     SerialWriterInterface hourSerialWriter,
                     RankCreator creator) {
        setmCreator(creator);
        setmSomemDaySerialWriter(someDaySerialWriter);
        setmDaySerialWriter(daySerialWriter);
        setmHourSerialWriter(hourSerialWriter);
    }

    /**
     * 处理业务逻辑
     *
     * @param context 保存当前screen context
     * @param list List<T>
     * @param days 天数
     * @return 返回图表数据
     */
    public Object process(Context context, List<T> list, int days) {
        // A missing dependency or an empty record list yields null rather than an empty chart.
        if (mSomemDaySerialWriter == null ||
            mDaySerialWriter == null ||
            mHourSerialWriter == null ||
            mCreator == null ||
            list == null ||
            list.isEmpty()) {
            return null;
        }

        SomeDaysData someDaysData = new SomeDaysData(context);
        // The writer is static, so one assignment covers every SomeDaysData; serial() at the end
        // returns null unless it is set.
        SomeDaysData.setWriter(mSomemDaySerialWriter);
        // With days = 0 the init loop adds nothing, the day list stays null, no record is filed
        // and the method returns null further down.
        someDaysData.initData(days);

        // These hold the last parsed day and hour; a record is filed only if its day equals one of
        // the window's dates.
        String dayStr = "";
        String hourStr = "";
        for (TimingRecord item : list) {
            // In this pattern the date occupies characters 0 to 9 and the hour characters 11 to
            // 12, so a time formatted as yyyy/MM/dd 14:05:09 yields the hour string 14.
            String str = DateUtil.getDateString(item.getTime(), "yyyy/MM/dd HH:mm:ss");
            int len = str.length();
            if (len >= 10) {
                // "yyyy/MM/dd".length() = 10
                dayStr = str.substring(0, 10);
            }
            if (len >= 13) {
                // "yyyy/MM/dd ".length() = 11, "HH".length() = 2
                hourStr = str.substring(11, 13);
            }

            // A record whose day lies outside the window matches no DayData and is dropped.
            Optional<DayData> dayDataOptional = someDaysData.findByDayStr(dayStr);
            DayData dayData = dayDataOptional.orElse(null);
            if (dayData != null) {
                try {
                    // addData ignores an hour that matches none of the day's slots.
                    dayData.addData(Integer.parseInt(hourStr), item);
                } catch (NumberFormatException ex) {
                    Log.i(TAG, "NumberFormatException ");
                }
            }
        }

        // This runs after every record is filed, so the subclass sees final per-day and per-hour
        // counts.
        configSomeDaysData(someDaysData);

        // These static settings must be in place before makeRankList and serial run below, since
        // both do nothing or return null without them; they are shared by all instances, so the
        // latest process() call decides them.
        DayData.setWriter(mDaySerialWriter);
        HourData.setWriter(mHourSerialWriter);
        HourData.setCreator(mCreator);

        List<DayData> dataList = someDaysData.getDayDataList();
        // The list is null when days is zero or negative, because initData then adds no DayData.
        if (dataList == null) {
            return null;
        }
        // Each day is configured before its hours build rank lists, and all of this happens before
        // serialization.
        for (DayData dayData : dataList) {
            configDayData(dayData);
            for (HourData hourData : dayData.getHourDataList()) {
                hourData.makeRankList();
            }
        }
        return someDaysData.serial();
    }

    /**
     * init() uses these setters, and a subclass can also call them to swap a single dependency
     * between process() calls.
     */
    protected void setmSomemDaySerialWriter(SerialWriterInterface mSomemDaySerialWriter) {
        this.mSomemDaySerialWriter = mSomemDaySerialWriter;
    }

    protected void setmDaySerialWriter(SerialWriterInterface mDaySerialWriter) {
        this.mDaySerialWriter = mDaySerialWriter;
    }

    protected void setmHourSerialWriter(SerialWriterInterface mHourSerialWriter) {
        this.mHourSerialWriter = mHourSerialWriter;
    }

    protected void setmCreator(RankCreator mCreator) {
        this.mCreator = mCreator;
    }

    /**
     * 获取横坐标值，开头为(1，逗号的前面没有空格，横坐标名称取自getLabel
     *
     * @param someDaysData SomeDaysData
     * @return 横坐标值
     */
    protected String getHorizontalLable(SomeDaysData someDaysData) {
        // Builds one 1-based (index,label) pair per day, separated by semicolons with none after
        // the last; three days give (1,A);(2,B);(3,C), where A to C come from getLabel.
        // getDayDataList() must not be null here.
        StringBuilder sb = new StringBuilder();
        int count = someDaysData.getDayDataList().size();
        for (int i = DATE_COUNT; i <= count; i++) {
            String str = LEFT_BRACKET_DELIMITER + i + COMMA_DELIMITER + getLabel(someDaysData.getDayDataList().get(i - DATE_COUNT)) +
                    RIGHT_BRACKET_DELIMITER;
            if (i != count) {
                str += SEMICOLON_SYMBOL;
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 获取图标下方的副标题
     *
     * @param dayData DayData
     * @return 副标题
     */
    protected String getSubTitle(DayData dayData) {
        // Parses the day's date and adds one day. formatDate then converts the result from the
        // yyyy-MM-dd HH:mm:ss pattern to yyyy/MM/dd, so both ends of the range share the same
        // format.
        Date date = DateUtil.stringToDate(dayData.getDate(), "yyyy/MM/dd");
        String dateStr = DateUtil.dateToString(DateUtil.addDay(date, DATE_COUNT));
        // 格式化为日期
        String nextDay = DateUtil.formatDate(dateStr, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
        String subTitle = dayData.getDate() + HOUR_OF_SEPARATION_TITLE + nextDay + HOUR_OF_MINUTE_TITLE + System.lineSeparator();
        // The range is followed by a line break and the show_detail string from resources.
        return subTitle + dayData.getContext().getString(R.string.show_detail);
    }

    /**
     * 获取横坐标值后面的星期几
     *
     * @param dayData DayData
     * @return 横坐标值后面的星期几
     */
    public static String getLabel(DayData dayData) {
        // A null day, a null date, an unparsable date or an out-of-range weekday each return an
        // empty string.
        if (dayData == null) {
            return "";
        }
        String date = dayData.getDate();
        if (date == null) {
            return "";
        }
        String monthDay = "";
        // The text from DateUtil.START_IDX on is kept as the visible month-day part; a shorter
        // date leaves it empty.
        if (date.length() >= DateUtil.START_IDX) {
            monthDay = date.substring(DateUtil.START_IDX);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date d = null;
        try {
            d = simpleDateFormat.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(d.getTime());
            // Calendar.DAY_OF_WEEK is 1 for Sunday and 7 for Saturday, and 1 is subtracted, so
            // entry 0 of week_name is used for Sunday.
            String[] weekDays = dayData.getContext().getResources()
                    .getStringArray(com.hihonor.hwdetectrepair.commonlibrary.R.array.week_name);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek < DAY_INDEX_MIN || dayOfWeek > DAY_INDEX_MAX) {
                return "";
            }
            return monthDay + weekDays[dayOfWeek - DAY_INDEX_MIN];
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * 获取DayChart横坐标，包含24个数据
     *
     * @param context Context
     * @return 横坐标
     */
    protected String getDayHorizontalLable(Context context) {
        // Builds 24 points for a single day's chart, each written as (x as float,label); for
        // example i = 2 gives (2.0,2);. Points 1, 6, 12 and 18 add a line break and a
        // period-of-day string to the label, and 300 is only the builder's initial capacity.
        StringBuilder sb = new StringBuilder(BUILDER_MAX_ZISE);
        for (int i = DATE_COUNT; i <= 24; i++) {
            if (i == DATE_COUNT) {
                sb.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER + i + System.lineSeparator()
                        + context.getString(R.string.midnight1) + RIGHT_BRACKET_COMMA_DELIMITER);
            } else if (i == 6) {
                sb.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER + i + System.lineSeparator() +
                        context.getString(R.string.morning) + RIGHT_BRACKET_COMMA_DELIMITER);
            } else if (i == 12) {
                sb.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER + i + System.lineSeparator() +
                        context.getString(R.string.noon) + RIGHT_BRACKET_COMMA_DELIMITER);
            } else if (i == 18) {
                sb.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER + i + System.lineSeparator() +
                        context.getString(R.string.night) + RIGHT_BRACKET_COMMA_DELIMITER);
            } else if (i == 24) {
                // Position 24 is labeled as hour 0 with the midnight2 string and closes the list
                // without a trailing semicolon.
                sb.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER + MIN_HOUR_COUNT + System.lineSeparator() +
                        context.getString(R.string.midnight2) + RIGHT_BRACKET_DELIMITER);
            } else {
                sb.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER + i + RIGHT_BRACKET_COMMA_DELIMITER);
            }
        }
        return sb.toString();
    }

    /**
     *
     * 配置SomeDaysData公共内容，子类重写
     *
     * @param someDaysData SomeDaysData
     */
    protected abstract void configSomeDaysData(SomeDaysData someDaysData);

    /**
     *
     * 配置DayData公共内容，子类重写
     *
     * @param dayData DayData
     */
    protected abstract void configDayData(DayData dayData);
}
