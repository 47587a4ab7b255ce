/*
 * Provides the time arithmetic for the stability rules: the day distance from now, counts of
 * fault-time groups split by a day or hour gap, and the final weight product. The grouping methods
 * walk a sorted list with a ListIterator. On each gap they step back one element and recurse, so
 * the element that broke the group starts the next one. Each gap adds one to the count and one
 * level of recursion.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.List;
import java.util.ListIterator;

/**
 * 通用算法
 * 主要包含HUNG算法核心计算方法
 *
 */
public class CommonAlgorithm {
    /**
     * 定义BO时间最小段为3天，不超过3天认为是同一个时间段的BO
     */
    private static final int DEFAULT_DAY_DIFF = 3;
    /**
     * 迭代器为空时的日志
     */
    private static final String LOG_IT_IS_NULL = "time iterator is null";
    protected static final String TAG = "CommonAlgorithm";

    /**
     * 获取当前时间距离目标时间的天数
     *
     * @param originalTime 起始时间
     * @return int
     */
    public int getCurrentDayDiff(long originalTime) {
        // The current time is the first argument, so sign and rounding follow DateUtil.getDayDiff.
        return DateUtil.getDayDiff(System.currentTimeMillis(), originalTime);
    }

    /**
     * 离散步数推导
     *
     * @param iterator 时间迭代器
     * @return int
     */
    public int deduceTime(ListIterator<Long> iterator) {
        if (iterator == null) {
            Log.e(TAG, LOG_IT_IS_NULL);
            return 0;
        }
        // next() throws NoSuchElementException on an exhausted iterator, so the caller must leave
        // at least one element to read.
        long originTime = iterator.next();
        long nextTime;
        // 算法：以最远时间时间节点D1为起点，依次看D2,D3,D..的时间，
        // 若与D1的时间间隔不超过一个BO（三天），则认为其属于D1的BO集合。
        // 若该时间与D1的时间间隔超过一个BO，则置for循环指针为该时间节点Dx，开始新的循环，起点为Dx，终点为D最后。
        while (iterator.hasNext()) {
            nextTime = iterator.next();
            if (DateUtil.getDayDiff(originTime, nextTime) <= DEFAULT_DAY_DIFF) {
                // 不跳点继续循环
                continue;
            }
            // 产生跳点，开始根据新起始点循环
            if (iterator.hasPrevious()) {
                // 判断是否有下一跳 并置跳转
                long btom = iterator.previous();
                // previous() returns the element just read and moves the cursor back, so the
                // recursive next() reads it again as the new origin. Example, if getDayDiff gives
                // the forward gap for this argument order: days 0, 1, 5, 6, 10 form groups {0,1},
                // {5,6}, {10}, and the result is 3.
                return deduceTime(iterator) + 1;
            } else {
                Log.i(TAG, "noting to do !");
            }
        }
        // No gap in the rest of the list, so this group counts as one.
        return 1;
    }

    /**
     * 离散性步数计算
     *
     * @param originTime 起始时间
     * @param iterator   时间迭代器
     * @param scatter    离散性值
     * @return int
     */
    public static int getScatterCount(Long originTime, ListIterator<Long> iterator, int scatter) {
        if (iterator == null) {
            Log.e(TAG, LOG_IT_IS_NULL);
            return 0;
        }
        // List 迭代终点为列表最大值(TopTime)
        long nextTime;
        while (iterator.hasNext()) {
            nextTime = iterator.next();
            if (DateUtil.getDayDiff(nextTime, originTime) <= scatter) {
                // 不跳点继续循环
                continue;
            }
            // 产生跳点，开始根据新起始nextTime循环
            if (iterator.hasPrevious()) {
                long btom = iterator.previous();
                // Here the new origin is passed in, and the re-read element compares with itself
                // at a gap of 0. The count is one plus the groups after the gap, with scatter as
                // the day limit.
                return getScatterCount(btom, iterator, scatter) + 1;
            } else {
                Log.i(TAG, "noting to do !");
            }
        }
        return 1;
    }

    /**
     * 连续性步数计算[小时]
     *
     * @param originTime        起始时间
     * @param iterator          时间迭代器
     * @param continuousThreads 连续性阈值
     * @return int
     */
    public static int getContinuityScatterCount(Long originTime, List<Long> iterator, int continuousThreads) {
        long targetTime = originTime;
        if (iterator == null) {
            Log.e(TAG, LOG_IT_IS_NULL);
            return 0;
        }
        int tempHung = 1;
        // 算法：遍历所有故障时间，若时间的差值大于等于设置的阈值时间，则Hung++；同时设置当前时间为临时遍历终点。
        for (long currentTime : iterator) {
            // The gap is measured from the last counted point, not from the previous element.
            // Example with threshold 4 and origin at hour 0: times at hours 2, 5 and 9 give 5-0=5
            // (count 2, target 5), then 9-5=4 (count 3), so the result is 3.
            if (getHourDiff(currentTime, targetTime) >= continuousThreads) {
                tempHung++;
                targetTime = currentTime;
            }
        }
        return tempHung;
    }

    private static int getHourDiff(long startTime, long endTime) {
        // Integer division truncates toward zero, so 3.9 hours counts as 3. A start earlier than
        // the end gives a negative value.
        return (int) ((startTime - endTime) / 3600000L);
    }

    /**
     * 获取权重积值
     *
     * @param faultWeight      故障权重
     * @param faultDensity     故障密度
     * @param faultLevelWeight 故障等级权重
     * @param attribute        属性
     * @return double
     */
    public double getWeightProduct(double faultWeight, double faultDensity, double faultLevelWeight, int attribute) {
        // Any zero factor gives 0, and an attribute of -1 flips the sign.
        return faultWeight * faultDensity * faultLevelWeight * attribute;
    }
}
