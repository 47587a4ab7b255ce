/*
 * Reads the events of each event id configured for a module over the last given number of days,
 * and keeps them keyed by event id for building charts. getInstance creates one instance per
 * module id and caches it. The constructor looks up the module's event ids in
 * HiViewUtil.ALL_HIVIEW_MODULE and fills the map for each id through getEventInfoData, which calls
 * ObtainEvent.getEventList page by page. Later calls for the same module return the cached
 * instance, so the context and day count of the first call decide what it holds.
 */
package com.hihonor.faulttreeengine;

import android.content.Context;
import android.util.Log;

import com.hihonor.faulttreeengine.engine.Event;
import com.hihonor.hwdetectrepair.commonbase.history.database.hiview.HiViewUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从hiview中获取图表数据
 *
 */
public class ObtainDataFromHiView {
    private static final String TAG = "ObtainDataFromHiview";

    private static final int INIT_LIST_SIZE = 10;

    /**
     * Shared by all callers and changed only inside the synchronized getInstance, so a module's
     * queries run under that lock. No shown code removes entries, so each module loads once per
     * process.
     */
    private static Map<Integer, ObtainDataFromHiView> sObtainChartDataList = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Keyed by event id. An id whose query returned nothing gets no entry, so getListEvents may
     * return an empty map.
     */
    private Map<Integer, List<Event>> mListEventsMap = new HashMap<>(INIT_LIST_SIZE);

    private Context mContext = null;

    /**
     * Passed to getDateStringAfterCertainSecond to move the next page's start past the last event
     * already read.
     */
    private static final int MILLI_SECOND = 3000;

    /**
     * 构造方法
     *
     * @param ctx 上下文
     * @param moduleId 模块id
     * @param days 查询天数
     */
    private ObtainDataFromHiView(Context ctx, Integer moduleId, int days) {
        mContext = ctx;
        if (!HiViewUtil.ALL_HIVIEW_MODULE.containsKey(moduleId)) {
            // 该模块无配置信息
            return;
        }
        List<Integer> eventIdList = HiViewUtil.ALL_HIVIEW_MODULE.get(moduleId);
        if (NullUtil.isNull(eventIdList)) {
            // hiview事件单子列表为空
            return;
        }

        List<Event> listEvents;
        for (Integer eventId : eventIdList) {
            if (eventId == null) {
                continue;
            }
            listEvents = getEventInfoData(mContext, eventId, days);
            if (NullUtil.isNull(listEvents)) {
                continue;
            }
            mListEventsMap.put(eventId, listEvents);
        }
    }

    public static synchronized ObtainDataFromHiView getInstance(Context ctx, Integer moduleId, int days) {
        // A module with no configuration still gets a cached empty instance, so it is not rebuilt
        // on later calls.
        if (!sObtainChartDataList.containsKey(moduleId) || sObtainChartDataList.get(moduleId) == null) {
            ObtainDataFromHiView obtainChartDataFromHiview = new ObtainDataFromHiView(ctx, moduleId, days);
            sObtainChartDataList.put(moduleId, obtainChartDataFromHiview);
        }
        return sObtainChartDataList.get(moduleId);
    }

    /**
     * 根据事件ID获取日志
     *
     * @param context Android context.
     * @param eventId db的事件ID.
     * @param days 查询天数
     * @return 日志列表
     */
    private List<Event> getEventInfoData(Context context, int eventId, int days) {
        List<Event> listEvents = new ArrayList<>(INIT_LIST_SIZE);
        if (days <= 0) {
            return listEvents;
        }
        // 起始时间
        String startTime = DateUtil.getDaysAgoStart(days, "yyyy-MM-dd HH:mm:ss");
        String date1;
        String date2;
        while (true) {
            Log.i(TAG, "eventid = " + eventId + ", mStartTime = " + startTime);
            List<Event> tempEvents = ObtainEvent.getEventList(context, eventId, startTime);
            if (NullUtil.isNull(tempEvents)) {
                return listEvents;
            }
            Log.i(TAG, "list size = " + tempEvents.size());
            listEvents.addAll(tempEvents);
            // Each following page starts from the occurrence time of the last event returned.
            startTime = tempEvents.get(tempEvents.size() - 1).getOccurrenceTime();
            date1 = DateUtil.getDaysAgo(days);
            date2 = startTime;
            // Example: with days = 7, the loop ends once the boundary seven days back is later
            // than the last event's time. Otherwise it queries again from just after that time. An
            // empty page also ends the loop.
            if (!DateUtil.isAfter(date1, date2)) {
                startTime = DateUtil.getDateStringAfterCertainSecond(startTime, MILLI_SECOND);
            } else {
                break;
            }
        }
        Log.i(TAG, "date1 is " + date1 + "，date2 is " + date2);
        return listEvents;
    }

    public Map<Integer, List<Event>> getListEvents() {
        return mListEventsMap;
    }
}
