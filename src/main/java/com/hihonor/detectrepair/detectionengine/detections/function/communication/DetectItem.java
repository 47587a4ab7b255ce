/*
 * Describes one SIM or radio detection as an id, a sub id (SIM slot 0, slot 1, or -1 when not tied
 * to a SIM) and a category name. It can be sent across processes as a Parcel. A fixed static table
 * lists every known item. getDetectCategory picks category names from device support flags, and
 * getDetectItemByCategory maps those names onto entries of that table, so category order decides
 * item order. Two items are equal when id and sub id match.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Detect item to uniquely represent a detect item for SIM card
 *
 */
public class DetectItem implements Parcelable {
    public static final int SUB_ID_0 = 0;
    public static final int SUB_ID_1 = 1;
    /**
     * Marks an item that applies to the device as a whole rather than to one SIM slot; toString
     * leaves out the sub id in this case.
     */
    public static final int INVALUED_SUB_ID = -1;
    /**
     * The RF pdet detect item's id
     */
    public static final int DETECT_ITEM_RFIC_PDET = 0;
    /**
     * The RF current detect item's id
     */
    public static final int DETECT_ITEM_RFIC_CURRENT = 1;
    /**
     * The user settings detect item's id
     */
    public static final int DETECT_ITEM_USER_SETTINGS = 2;
    /**
     * The SIM detect's id
     */
    public static final int DETECT_ITEM_SIM = 3;
    /**
     * The pref net type detect item's id
     */
    public static final int DETECT_ITEM_PREF_NET_TYPE = 4;
    /**
     * The service state detect item's id
     */
    public static final int DETECT_ITEM_SERVICE_STATE = 5;
    /**
     * The call detect item's id
     */
    public static final int DETECT_ITEM_CALL = 6;
    /**
     * The data detect item's id
     */
    public static final int DETECT_ITEM_DATA = 7;
    /**
     * The VoLTE detect item's id
     */
    public static final int DETECT_ITEM_VOLTE = 8;
    /**
     * The IMEI NV detect item's id
     */
    public static final int DETECT_ITEM_IMEINV = 9;
    public static final String DETECT_CATEGORY_RF = "rf";
    public static final String DETECT_CATEGORY_USER_SETTINGS = "user_settings";
    public static final String DETECT_CATEGORY_SIM = "simcard";
    public static final String DETECT_CATEGORY_PREF_NETTYPE = "pref_nettype";
    public static final String DETECT_CATEGORY_SERVICE_STATE = "service_state";
    public static final String DETECT_CATEGORY_CALL = "call";
    public static final String DETECT_CATEGORY_DATA = "data";
    public static final String DETECT_CATEGORY_IMEI_NV = "imei_nv";
    /**
     * Multipliers for hashCode: 100000 for id, 10000 for sub id, 1000 for the category's own hash.
     */
    private static final int EXPANDED_TEN_THOUSANDS_OF_TIMES = 10000;
    private static final int EXPANDED_THOUSANDS_OF_TIMES = 1000;
    private static final int MAXIMUM_EXPANSION = 100000;
    private static final String TAG = "DetectItem";
    private static final String LOG_NAME_DETECT_ITEM = "DetectItem Id:";
    private static final String LOG_NAME_CATEGORY = " Category:";
    private static final String LOG_NAME_SUBID = " SubId:";
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private int mId;
    private int mSubId;
    private String mCategory;

    /**
     * construct
     *
     * @param id item'id
     * @param subId item'subId
     * @param category item'category
     */
    public DetectItem(int id, int subId, String category) {
        this.mId = id;
        this.mSubId = subId;
        this.mCategory = category;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: id, sub id, then category.
     * Changing one side without the other corrupts the item.
     */
    DetectItem(Parcel in) {
        mId = in.readInt();
        mSubId = in.readInt();
        mCategory = in.readString();
    }

    public int getId() {
        return mId;
    }

    public int getSubId() {
        return mSubId;
    }

    /**
     * Entries returned by getDetectItemByCategory are the shared table objects themselves, so
     * calling this on one changes the table for later lookups too.
     */
    public void setSubId(int subId) {
        mSubId = subId;
    }

    public String getCategory() {
        return mCategory;
    }

    /**
     * The full list of items, in the order lookups return them. Ids with one entry per slot (SIM,
     * service state, call) appear twice, with sub id 0 and 1.
     */
    private static List<DetectItem> sStaticDeteItemList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);

    static {
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_RFIC_PDET, INVALUED_SUB_ID, DETECT_CATEGORY_RF));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_USER_SETTINGS, INVALUED_SUB_ID,
            DETECT_CATEGORY_USER_SETTINGS));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_SIM, SUB_ID_0, DETECT_CATEGORY_SIM));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_SIM, SUB_ID_1, DETECT_CATEGORY_SIM));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_PREF_NET_TYPE, INVALUED_SUB_ID,
            DETECT_CATEGORY_PREF_NETTYPE));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_SERVICE_STATE, SUB_ID_0, DETECT_CATEGORY_SERVICE_STATE));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_SERVICE_STATE, SUB_ID_1, DETECT_CATEGORY_SERVICE_STATE));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_VOLTE, INVALUED_SUB_ID, DETECT_CATEGORY_CALL));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_CALL, SUB_ID_0, DETECT_CATEGORY_CALL));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_CALL, SUB_ID_1, DETECT_CATEGORY_CALL));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_DATA, INVALUED_SUB_ID, DETECT_CATEGORY_DATA));
        sStaticDeteItemList.add(new DetectItem(DETECT_ITEM_IMEINV, INVALUED_SUB_ID, DETECT_CATEGORY_IMEI_NV));
    }

    /**
     * Returns a list of detect items based on detection categories
     *
     * @param category Detection category
     * @return List of detection item
     */
    public static List<DetectItem> getDetectItemByCategory(String category) {
        // Scans the table in order and keeps entries whose category equals the argument. For
        // example, "call" gives VoLTE (sub -1), then call sub 0, then call sub 1. A null or
        // unknown category gives an empty list.
        List<DetectItem> detectItem = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        for (DetectItem detectItem1 : sStaticDeteItemList) {
            if (detectItem1.mCategory.equals(category)) {
                detectItem.add(detectItem1);
            }
        }
        return detectItem;
    }

    /**
     * Returns a set of detect item combinations based on the Detection category list
     *
     * @param categoryList Collection of detection categories
     * @return Set of detection item
     */
    public static ArrayList<DetectItem> getDetectItemByCategory(List<String> categoryList) {
        ArrayList<DetectItem> detectItems = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        // Results are joined in the order of categoryList. A category listed twice adds its items
        // twice.
        for (String category : categoryList) {
            detectItems.addAll(getDetectItemByCategory(category));
        }
        return detectItems;
    }

    /**
     * Returns a list of feature categories based on the current device
     *
     * @param isSupportCall Does it support detecting calls
     * @param isSupportSetting Does it support settings detection
     * @param isSupportData Does it support to detect data
     * @return List of detection categories
     */
    public static List<String> getDetectCategory(boolean isSupportCall, boolean isSupportSetting,
                                                 boolean isSupportData) {
        // Categories are added in a fixed order. With hardware check support, all three flags true
        // and a non-Hisi platform, the list is user_settings, simcard, pref_nettype,
        // service_state, data, call. Without hardware check support it is just simcard and
        // service_state, plus imei_nv on Hisi. "rf" is never added here.
        List<String> categoryList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        if (DetectUtil.isSupportHwCheck() && isSupportSetting) {
            categoryList.add(DETECT_CATEGORY_USER_SETTINGS);
        }
        categoryList.add(DETECT_CATEGORY_SIM);
        if (DetectUtil.isSupportHwCheck() && isSupportSetting) {
            categoryList.add(DETECT_CATEGORY_PREF_NETTYPE);
        }
        categoryList.add(DETECT_CATEGORY_SERVICE_STATE);
        if (DetectUtil.isSupportHwCheck() && isSupportData) {
            categoryList.add(DETECT_CATEGORY_DATA);
        }
        if (DetectUtil.isSupportHwCheck() && isSupportCall) {
            categoryList.add(DETECT_CATEGORY_CALL);
        }
        if (DetectUtil.isHisiPlatform()) {
            categoryList.add(DETECT_CATEGORY_IMEI_NV);
        }
        return categoryList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mSubId);
        dest.writeString(mCategory);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DetectItem) {
            DetectItem detectItem = (DetectItem) obj;
            // Category is not compared; only id and sub id decide equality.
            return detectItem.mId == this.mId && detectItem.mSubId == this.mSubId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int iDetectItemHashCode = 0;
        if (mCategory == null) {
            Log.d(TAG, "mCategory is null");
            iDetectItemHashCode = -1;
        } else {
            // For example, id 6 with sub 1 contributes 600000 + 10000, plus 1000 times the
            // category's String hash, in int arithmetic. An item with a null category always
            // hashes to -1.
            iDetectItemHashCode = this.mId * MAXIMUM_EXPANSION + this.mSubId * EXPANDED_TEN_THOUSANDS_OF_TIMES
                + this.mCategory.hashCode() * EXPANDED_THOUSANDS_OF_TIMES;
        }
        return iDetectItemHashCode;
    }

    @Override
    public String toString() {
        // For example, id 8 in "call" with sub -1 prints "DetectItem Id:8 Category:call". Id 6
        // with sub 0 adds " SubId:0".
        return LOG_NAME_DETECT_ITEM + mId + LOG_NAME_CATEGORY + mCategory
            + (mSubId != INVALUED_SUB_ID ? LOG_NAME_SUBID + mSubId : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unpacks items with the Parcel constructor, reading in writeToParcel order.
     */
    public static final Creator<DetectItem> CREATOR = new Creator<DetectItem>() {
        @Override
        public DetectItem createFromParcel(Parcel in) {
            return new DetectItem(in);
        }

        @Override
        public DetectItem[] newArray(int size) {
            return new DetectItem[size];
        }
    };
}
