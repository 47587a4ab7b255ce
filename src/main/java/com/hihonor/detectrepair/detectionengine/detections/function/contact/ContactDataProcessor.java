/*
 * Turns recorded contact-deletion events into bar-chart data: a month view by day, a day view by
 * hour, and a per-hour ranking of what deleted contacts. It plugs three serial writers and a rank
 * creator into AbstractDataProcessor, and it overrides the two config hooks that set titles,
 * labels and chart type. The rank creator groups each hour's deletions under account sync, the
 * contacts app, or the deleting package. It then sorts those counts in descending order and fills
 * the hour's rank list, turning package names into app labels. One shared instance keeps the first
 * context it was given.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.AbstractDataProcessor;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankCreator;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankInfo;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SomeDaysData;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.bean.TimingRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.DaySerialWriter;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.HourDataSerialWriter;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.RankInfoSerialWriter;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SomeDaysDataSerialWriter;
import com.hihonor.detectrepair.detectionengine.detections.function.contact.model.HwDetectContact;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据处理转为最终图表结果工具类
 *
 */
public class ContactDataProcessor extends AbstractDataProcessor {
    private static final int STAND_LINE_COUNT = 0;

    private static final String DATA_TYPE = "bar_chart";

    private static final String DELETE_BY_HW_ACCOUNT = "deleteByHwAccount";

    private static final String DELETE_BY_HW_CONTACT_APP = "deleteByHwContactApp";

    private static final int RANK_INDEX_COUNT = 1;

    private static final int DELETE_CONTACT_COUNT = 1;

    private static final int CONTACT_DELETE_COUNT = -1;

    private static final int CONTACT_ACTION_1 = 1;

    private static final int CONTACT_ACTION_3 = 3;

    private static final int INIT_CAPACITY = 5;

    private static final int MIN_DELETE_CONTACT_COUNT = 0;

    private static final String HUAWEI_CONTACTS_SYNC_PACKAGE = "com.hihonor.contacts.sync";

    private static final String HUAWEI_HIDISK_PACKAGE = "com.huawei.hidisk";

    /**
     * Created lazily under the class lock in getInstance. Later calls ignore their context
     * argument.
     */
    private static ContactDataProcessor sInstance;

    private Context mContext;

    private static final String TAG = ContactDataProcessor.class.getName();

    private ContactDataProcessor(Context context) {
        mContext = context;
    }

    /**
     * 获取单例
     */
    public synchronized static ContactDataProcessor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactDataProcessor(context);
            // Field initializers, including mCreator, run before the constructor body, so this
            // call passes a non-null rank creator.
            sInstance.init();
        }
        return sInstance;
    }

    public void init() {
        init(new SomeDaysDataSerialWriter(), new DaySerialWriter(),
            new HourDataSerialWriter(), mCreator);
    }

    /**
     * Ranks one hour's deletions. For example, two records from the hidisk package, one record
     * with action 2 from some other package, and three records from package X give X=3,
     * deleteByHwAccount=2 and deleteByHwContactApp=1. These are ranked 1, 2 and 3 in that order if
     * X has an app label.
     */
    private RankCreator mCreator = new RankCreator() {
        @Override
        public void create(HourData hourData) {
            List<TimingRecord> records = hourData.getRecordList();
            Map<String, Integer> map = new HashMap<>(INIT_CAPACITY);
            int hwAccount = 0;
            int hwContactApp = 0;
            for (TimingRecord record : records) {
                // Only HwDetectContact records carry a delete package and an action, so other
                // record types are ignored.
                if (!(record instanceof HwDetectContact)) {
                    continue;
                }
                HwDetectContact co = (HwDetectContact) record;
                // The package test runs first. A sync or hidisk deletion with action 1 to 3
                // therefore counts as an account deletion, not a contacts-app one.
                if (isDeleteByHwAccount(co)) {
                    hwAccount++;
                } else if (isDeleteByHwContactApp(co)) {
                    hwContactApp++;
                } else {
                    // Any other deletion is counted under its delete package name, starting at 1.
                    Integer integer = map.get(co.getmDeletePackage());
                    if (integer == null) {
                        map.put(co.getmDeletePackage(), DELETE_CONTACT_COUNT);
                    } else {
                        integer += DELETE_CONTACT_COUNT;
                        map.put(co.getmDeletePackage(), integer);
                    }
                }
            }
            // Both totals are always added, even when they are 0, because fillRankList drops zero
            // entries.
            map.put(DELETE_BY_HW_ACCOUNT, hwAccount);
            map.put(DELETE_BY_HW_CONTACT_APP, hwContactApp);
            List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
            // Sorted descending, so the entry with the most deletions gets rank 1 and the smallest
            // ends last. Ties keep HashMap iteration order.
            Collections.sort(list, (o1, o2) -> (o2.getValue()).compareTo(o1.getValue()));
            List<RankInfo> rankInfoList = hourData.getRankList();
            Context context = hourData.getContext();
            fillRankList(list, rankInfoList, context);
        }
    };

    @Override
    protected void configSomeDaysData(SomeDaysData someDaysData) {
        someDaysData.setTitle(mContext.getString(R.string.contact_title_last_month));
        someDaysData.setLabel(mContext.getString(R.string.contact_title_last_month));
        someDaysData.setStandLine(STAND_LINE_COUNT);
        someDaysData.setRoundFlag(true);
        someDaysData.setSubTitle(mContext.getString(R.string.show_detail));
        someDaysData.setHorizontalTitle(mContext.getString(R.string.date));
        someDaysData.setVerticalTitle(mContext.getString(R.string.contact_delete_count));
        someDaysData.setTips(true);
        someDaysData.setLegend(mContext.getString(R.string.contact_delete_count));
        someDaysData.setType(DATA_TYPE);
        someDaysData.setHorizontalLabel(getHorizontalLable(someDaysData));
    }

    @Override
    protected void configDayData(DayData dayData) {
        dayData.setTitle(mContext.getString(R.string.contact_by_hour));
        // The hour labels come from the day's own context, while the titles use the processor's
        // stored context.
        dayData.setHorizontalLabel(getDayHorizontalLable(dayData.getContext()));
        dayData.setLabel(getLabel(dayData));
        dayData.setRoundFlag(false);
        dayData.setStandLine(STAND_LINE_COUNT);
        dayData.setSubTitle(getSubTitle(dayData));
        dayData.setHorizontalTitle(mContext.getString(R.string.time));
        dayData.setVerticalTitle(mContext.getString(R.string.contact_delete_count));
        dayData.setTips(true);
        dayData.setLegend(mContext.getString(R.string.contact_delete_count));
        dayData.setType(DATA_TYPE);
    }

    private void fillRankList(
        List<Map.Entry<String, Integer>> list, List<RankInfo> rankInfoList, Context context) {
        for (Map.Entry<String, Integer> map : list) {
            // Zero counts are skipped so they never take a rank.
            if (map.getValue() == MIN_DELETE_CONTACT_COUNT) {
                continue;
            }
            if (DELETE_BY_HW_ACCOUNT.equals(map.getKey())) {
                RankInfo rankInfo = new RankInfo(context);
                rankInfo.setWriter(new RankInfoSerialWriter());
                rankInfo.setCount(map.getValue());
                rankInfo.setTitle(mContext.getString(R.string.ct_deleted_information));
                rankInfo.setName(mContext.getString(R.string.ct_exit_hw_delete));
                // The rank is the list's current size plus 1. Ranks therefore continue after any
                // entries already in the list, and they stay consecutive when entries are skipped.
                rankInfo.setRankIndex(rankInfoList.size() + RANK_INDEX_COUNT);
                rankInfoList.add(rankInfo);
            } else if (DELETE_BY_HW_CONTACT_APP.equals(map.getKey())) {
                RankInfo rankInfo = new RankInfo(context);
                rankInfo.setWriter(new RankInfoSerialWriter());
                rankInfo.setCount(map.getValue());
                rankInfo.setTitle(mContext.getString(R.string.ct_deleted_information));
                rankInfo.setName(mContext.getString(R.string.ct_deleted_by_address));
                rankInfo.setRankIndex(rankInfoList.size() + RANK_INDEX_COUNT);
                rankInfoList.add(rankInfo);
            } else {
                RankInfo rankInfo = new RankInfo(context);
                rankInfo.setWriter(new RankInfoSerialWriter());
                rankInfo.setCount(map.getValue());
                rankInfo.setTitle(mContext.getString(R.string.ct_deleted_information));
                String appName = getAppName(context, map.getKey());
                // A package with no resolvable label is left out of the ranking entirely, and the
                // next entry takes its rank.
                if (appName == null || "".equals(appName)) {
                    continue;
                }
                rankInfo.setName(mContext.getString(R.string.ct_deleted, appName, CONTACT_DELETE_COUNT));
                rankInfo.setRankIndex(rankInfoList.size() + RANK_INDEX_COUNT);
                rankInfoList.add(rankInfo);
            }
        }
    }

    /**
     * Returns the package's application label, or an empty string when the package is not found.
     */
    private String getAppName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.applicationInfo.loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }
        return "";
    }

    private boolean isDeleteByHwAccount(HwDetectContact record) {
        return HUAWEI_HIDISK_PACKAGE.equals(record.getmDeletePackage())
            || HUAWEI_CONTACTS_SYNC_PACKAGE.equals(record.getmDeletePackage());
    }

    private boolean isDeleteByHwContactApp(HwDetectContact record) {
        // Actions 1 to 3 inclusive count as contacts-app deletions. An action of 0 or 4 falls
        // through to the per-package count.
        return record.getmAction() >= CONTACT_ACTION_1 && record.getmAction() <= CONTACT_ACTION_3;
    }
}
