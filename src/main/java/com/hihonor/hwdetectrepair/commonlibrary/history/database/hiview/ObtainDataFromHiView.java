/*
 * Collects the events of one module by event index and caches one instance per module index in a
 * static map. getInstance builds an instance the first time a module index is requested. The
 * constructor looks up that module's event indexes in HiViewUtil.ALL_HIVIEW_MODULE and, for each
 * one, pages through ObtainEvent.getEventList starting from the start of the day `days` back. Each
 * result that NullUtil.isNull does not reject is stored under its index, and getListEvents exposes
 * that map.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Obtains the hiview events of a module.
 *
 */
public class ObtainDataFromHiView {
    /**
     * Time 3s, later than last time 3s.
     */
    private static final int MILLI_SECOND = 3000;
    private static final int INIT_LIST_SIZE = 10;
    private static final String TAG = "ObtainDataFromHiview";
    /**
     * Keyed by module index. Entries are never replaced or removed, so the context and days of the
     * first request decide what an instance holds.
     */
    private static Map<Integer, ObtainDataFromHiView> sObtainChartDataList = new HashMap<>(INIT_LIST_SIZE);
    private Context mContext = null;
    private Map<Integer, List<Event>> mListEventsMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * mContext is assigned before any check, so an instance that holds no events still keeps the
     * context it was given.
     */
    private ObtainDataFromHiView(Context context, Integer moduleIndex, int days) {
        mContext = context;
        // An index that is not in ALL_HIVIEW_MODULE gives an instance with an empty map rather
        // than an error.
        if (!HiViewUtil.ALL_HIVIEW_MODULE.containsKey(moduleIndex)) {
            return;
        }
        List<Integer> hiviewModuleIndex = HiViewUtil.ALL_HIVIEW_MODULE.get(moduleIndex);
        if (NullUtil.isNull(hiviewModuleIndex)) {
            return;
        }
        for (Integer index : hiviewModuleIndex) {
            if (index == null) {
                continue;
            }
            List<Event> listEvents = getEventInfoData(mContext, index, days);
            if (NullUtil.isNull(listEvents)) {
                continue;
            }
            mListEventsMap.put(index, listEvents);
        }
    }

    /**
     * Get instance of ObtainDataFromHiView
     *
     * @param context Context
     * @param moduleIndex moduleIndex
     * @param days days
     * @return ObtainDataFromHiView
     */
    public static synchronized ObtainDataFromHiView getInstance(@Nullable Context context, Integer moduleIndex,
        int days) {
        // A missing key and a key mapped to null both build a new instance. A later call with a
        // different days value still gets the cached instance.
        if (!sObtainChartDataList.containsKey(moduleIndex) || sObtainChartDataList.get(moduleIndex) == null) {
            ObtainDataFromHiView obtainData = new ObtainDataFromHiView(context, moduleIndex, days);
            sObtainChartDataList.put(moduleIndex, obtainData);
        }
        return sObtainChartDataList.get(moduleIndex);
    }

    private List<Event> getEventInfoData(Context context, int index, int days) {
        List<Event> listEvents = new ArrayList<>(INIT_LIST_SIZE);
        // Zero or negative days returns an empty list without querying.
        if (days <= 0) {
            return listEvents;
        }
        String beginTime = DateUtil.getDaysAgoStart(days, "yyyy-MM-dd HH:mm:ss");
        while (true) {
            List<Event> eventList = ObtainEvent.getEventList(context, index, beginTime);
            // if event list is null, end this while.
            if (NullUtil.isNull(eventList)) {
                break;
            }
            listEvents.addAll(eventList);
            // Each batch's last event drives paging. For example, with days = 7, paging stops once
            // that event is older than DateUtil.getDaysAgo(7).
            Event event = eventList.get(eventList.size() - 1);
            String occurrenceTime = event.getOccurrenceTime();
            // stop when the last event is earlier than the beginning date
            if (DateUtil.isAfter(DateUtil.getDaysAgo(days), occurrenceTime)) {
                break;
            }
            // The next query starts MILLI_SECOND past the last occurrence time, which steps past
            // the event just read.
            beginTime = DateUtil.getDateStringAfterCertainSecond(occurrenceTime, MILLI_SECOND);
        }
        return listEvents;
    }

    /**
     * Returns the instance's own map, so a caller's changes show up in the cached instance.
     */
    public Map<Integer, List<Event>> getListEvents() {
        return mListEventsMap;
    }
}
