/*
 * Holds process-wide flags and a list of fault description ids that together decide whether a
 * fault is shown when the app is launched from the phone assistant. setCustomRepair rebuilds the
 * list from whitelist items, and isCustomRepair combines that list with the launch flag.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import com.hihonor.hwdetectrepair.commonlibrary.saveresult.WhitelistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * PhoneAssistantSPUtil
 *
 */
public class PhoneAssistantSPUtil {
    public static final String CUSTOMER_REPAIR = "CustomerRepair";

    /**
     * 默认的列表长度
     */
    private static final int LIST_SIZE = 10;
    private static List<String> sCustomerRepairList = new ArrayList<>(LIST_SIZE);
    private static boolean sIsFromPhoneAssistant;
    private static boolean sIsSingleTest;

    /**
     * 是否跳过展示
     *
     * @param description fault description id
     * @return result
     */
    public static boolean isCustomRepair(String description) {
        if (!getFromPhoneAssistant()) {
            return false;
        }
        if (getCustomRepair() == null || getCustomRepair().isEmpty()) {
            return false;
        }
        // True only when launched from the phone assistant, the list is non-empty and the
        // description is absent. With the list ["A"], "B" gives true and "A" gives false.
        return !getCustomRepair().contains(description);
    }

    public static boolean getFromPhoneAssistant() {
        return sIsFromPhoneAssistant;
    }

    public static void setFromPhoneAssistant(boolean isFromPhoneAssistant) {
        sIsFromPhoneAssistant = isFromPhoneAssistant;
    }

    public static boolean isSingleTest() {
        return sIsSingleTest;
    }

    public static void setIsSingleTest(boolean isSingleTest) {
        sIsSingleTest = isSingleTest;
    }

    /**
     * Set custom repair.
     *
     * @param serials serials.
     */
    public static void setCustomRepair(List<WhitelistItem> serials) {
        // Each call replaces the list, so entries from earlier calls are dropped; a null argument
        // throws NullPointerException in the loop.
        sCustomerRepairList = new ArrayList<String>(LIST_SIZE);
        for (WhitelistItem item : serials) {
            if (item.getHandleType().equals(CUSTOMER_REPAIR)) {
                sCustomerRepairList.add(item.getFaultDescriptionId());
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect isCustomRepair.
     */
    public static List<String> getCustomRepair() {
        return sCustomerRepairList;
    }
}
