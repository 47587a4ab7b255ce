/*
 * Reads SIM slot state and SIM contact storage through TelephonyManager, HwTelephonyManager and
 * IccProviderUtilsEx, and assumes two slots indexed 0 and 1. Most checks start from
 * getSystemTelephonyManager and treat a missing context or service as no SIM. Calls into
 * HwTelephonyManager catch NoClassDefFoundError and NoSuchMethodError; when those extensions are
 * absent, the state concerned stays at its false, empty or -1 default. getProviderUri picks the
 * contacts provider URI for a slot, and querySimContactsNumByUri counts the rows behind such a
 * URI.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.provider.IccProviderUtilsEx;
import com.huawei.android.util.NoExtAPIException;

import java.util.Map;
import java.util.Optional;

/**
 * SimCardUtils
 *
 */
public class SimCardUtils {
    /**
     * SIM size
     */
    public static final int SIM_SIZE = 2;

    /**
     * SIM1 name
     */
    public static final String SIM_1_NAME = "SIM1";

    /**
     * SIM2 name
     */
    public static final String SIM_2_NAME = "SIM2";

    /**
     * sim card slot index
     */
    public static final int SIM_1 = 0;

    /**
     * sim card slot index
     */
    public static final int SIM_2 = 1;

    // SIM switch open
    public static final int STATE_SWITCH_ON = 1;

    /**
     * default value:-1
     */
    public static final int INVALID_VALUE = -1;

    /**
     * empty sim card
     */
    public static final int EMPTY_CARD = 0;

    /**
     * empty string constant
     */
    public static final String EMPTY_STRING = "";

    private static final String TAG = "SimCardUtils";

    private static final String SINGLE_SIM_PROVIDER_URI = "content://icc/adn";
    /**
     * Keys into the map from IccProviderUtilsEx.getSimProviderUri that hold the provider URIs for
     * slot 0 and slot 1.
     */
    private static final String FIRST_SIM_PROVIDER_URI = "sFirstSimProviderUri";
    private static final String SECOND_SIM_PROVIDER_URI = "sSecondSimProviderUri";

    /**
     * Sub-state value meaning a slot's card is switched on. It equals the public STATE_SWITCH_ON.
     */
    private static final int ONE_CARD_ENABLE = 1;

    private SimCardUtils() {

    }

    /**
     * TelephonyManager
     *
     * @param mContext context
     * @return TelephonyManager
     */
    public static Optional<TelephonyManager> getSystemTelephonyManager(Context mContext) {
        if (mContext == null) {
            return Optional.empty();
        }
        Object object = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // instanceof also rejects null, so a missing service gives an empty Optional rather than
        // an exception.
        TelephonyManager tm = object instanceof TelephonyManager ? (TelephonyManager) object : null;
        return Optional.ofNullable(tm);
    }

    /**
     * SIM card insert
     *
     * @param slotId   SIM card slot id
     * @param mContext context
     * @return true if a subscriber id is present
     */
    public static boolean isSimInsert(final int slotId, Context mContext) {
        TelephonyManager telTm = getSystemTelephonyManager(mContext).orElse(null);
        if (telTm == null) {
            return false;
        }
        // Stays empty when the extension API is absent, so the slot reads as not inserted. A null
        // subscriber id also counts as not inserted, through TextUtils.isEmpty.
        String subId = "";
        try {
            subId = HwTelephonyManager.getDefault().getSubscriberId(telTm, slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get subscriber id error.");
        }
        return !TextUtils.isEmpty(subId);
    }

    /**
     * SIM phone count
     *
     * @param mContext context
     * @return SIM phone count
     */
    public static int getSimCount(Context mContext) {
        TelephonyManager telTm = getSystemTelephonyManager(mContext).orElse(null);
        if (telTm == null) {
            return 0;
        }
        int count = telTm.getPhoneCount();
        // Negative phone counts are clamped to 0.
        return count > 0 ? count : 0;
    }

    /**
     * insert SIM card number
     *
     * @param telepManager telepManager
     * @return insert SIM card number
     */
    public static int getSimNumber(TelephonyManager telepManager) {
        int simNum = 0;
        if (telepManager == null) {
            return 0;
        }
        // PlatformUtils.getChipType decides which SIM state counts as a card. On "QUALCOMM" a slot
        // counts when it reports SIM_STATE_NOT_READY; otherwise it counts when it reports
        // SIM_STATE_READY. Only slots 0 and 1 are checked, so the result is 0, 1 or 2.
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            if (telepManager.getSimState(SIM_1) == TelephonyManager.SIM_STATE_NOT_READY) {
                simNum++;
            }
            if (telepManager.getSimState(SIM_2) == TelephonyManager.SIM_STATE_NOT_READY) {
                simNum++;
            }
        } else {
            if (telepManager.getSimState(SIM_1) == TelephonyManager.SIM_STATE_READY) {
                simNum++;
            }
            if (telepManager.getSimState(SIM_2) == TelephonyManager.SIM_STATE_READY) {
                simNum++;
            }
        }
        return simNum;
    }

    /**
     * insert two card
     *
     * @param mContext context
     * @return true or false
     */
    public static boolean isDoubleOpened(Context mContext) {
        if (mContext == null) {
            return false;
        }
        // Both slots must report a subscriber id. The && skips the slot 1 lookup when slot 0 has
        // none.
        boolean isInsertTwoCard = SimCardUtils.isSimInsert(SIM_1, mContext)
                && SimCardUtils.isSimInsert(SIM_2, mContext);
        boolean isSubstateTwoCardOpened = false;
        try {
            HwTelephonyManager htm = HwTelephonyManager.getDefault();
            // The long casts select the getSubState(long) overload, and both slots must report
            // ONE_CARD_ENABLE. If the extension call fails, this stays false and so does the
            // result.
            isSubstateTwoCardOpened = (htm.getSubState((long) SIM_1) == ONE_CARD_ENABLE)
                    && (htm.getSubState((long) SIM_2) == ONE_CARD_ENABLE);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sub state of two SIM card error.");
        }
        return isInsertTwoCard && isSubstateTwoCardOpened;
    }

    /**
     * double 4G
     *
     * @param mContext mContext
     * @return true or false
     */
    public static boolean isSupportDouble4G(Context mContext) {
        TelephonyManager telTm = getSystemTelephonyManager(mContext).orElse(null);
        if (telTm == null) {
            return false;
        }
        // With simNum below 2, the dual-card condition below is false whatever the radios report.
        int simNum = SimCardUtils.getSimNumber(telTm);
        boolean isDoubleOpenedCard = false;
        boolean isDoubleLte = false;
        try {
            HwTelephonyManager htm = HwTelephonyManager.getDefault();
            // Both radios must be on, at least two cards must be counted, and isLTESupported must
            // be true. Any missing extension API leaves the matching flag false.
            isDoubleOpenedCard = htm.isRadioOn(SIM_1) && htm.isRadioOn(SIM_2)
                    && simNum > 1;
            isDoubleLte = htm.isLTESupported();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "operate API from HwTelephonyManager error.");
        }
        return isDoubleOpenedCard && isDoubleLte;
    }

    /**
     * checkSIM state
     *
     * @param mContext mContext
     * @param simSlot  SIM slot
     * @return true or false
     */
    public static boolean isSimCardEnable(Context mContext, int simSlot) {
        boolean result = false;
        if (mContext == null) {
            return result;
        }
        int subState = -1;
        try {
            // Uses the int overload with the caller's slot. On failure subState stays -1, which
            // never equals STATE_SWITCH_ON.
            subState = HwTelephonyManager.getDefault().getSubState(simSlot);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sub state error.");
        }
        boolean isSimInsert = SimCardUtils.isSimInsert(simSlot, mContext);
        // Both conditions must hold. Example: a slot with a subscriber id but sub-state 0 gives
        // false.
        if (isSimInsert && (subState == SimCardUtils.STATE_SWITCH_ON)) {
            result = true;
        }
        return result;
    }

    /**
     * getProviderUri by diff card slot
     *
     * @param isDoubleCard  isDoubleCard
     * @param cardSlotIndex card slot index
     * @return uri
     */
    public static Uri getProviderUri(boolean isDoubleCard, int cardSlotIndex) {
        // A single-card request, or a NoExtAPIException from the extension, yields the single-SIM
        // provider URI. A dual-card lookup may return null; that is logged and handed to the
        // caller unchanged.
        try {
            if (isDoubleCard) {
                Uri result = getDualProviderUri(cardSlotIndex);
                if (result == null) {
                    Log.e(TAG, "the result uri by getProviderUri is null, slotId = " + cardSlotIndex);
                }
                return result;
            } else {
                return Uri.parse(SINGLE_SIM_PROVIDER_URI);
            }
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException occur in getProviderUri");
            return Uri.parse(SINGLE_SIM_PROVIDER_URI);
        }
    }

    private static Uri getDualProviderUri(int cardSlotIndex) {
        Map uriMap = IccProviderUtilsEx.getSimProviderUri();
        if (uriMap == null) {
            Log.e(TAG, "the result uri by getProviderUri is null, slotId = " + cardSlotIndex);
            return null;
        }
        // Slot 0 reads the first key; every other index, not only 1, reads the second key. Map
        // values that are not Uri instances give null.
        if (cardSlotIndex == SIM_1) {
            Object uri = uriMap.get(FIRST_SIM_PROVIDER_URI);
            return uri instanceof Uri ? (Uri) uri : null;
        } else {
            Object uri = uriMap.get(SECOND_SIM_PROVIDER_URI);
            return uri instanceof Uri ? (Uri) uri : null;
        }
    }

    /**
     * querySimContacts Num By Uri
     *
     * @param mContext mContext
     * @param uri      uri
     * @return sim number
     */
    public static int querySimContactsNumByUri(Context mContext, Uri uri) {
        if (mContext == null) {
            Log.e(TAG, "querySimContactsNumByUri param context is null");
            return EMPTY_CARD;
        }
        if (uri == null) {
            Log.e(TAG, "querySimContactsNumByUri param uri is null");
            return EMPTY_CARD;
        }
        String uriStr = uri.toString();
        // Only URIs that begin with the single-SIM provider prefix are queried. Any other URI
        // returns EMPTY_CARD without a query.
        if (TextUtils.isEmpty(uriStr) || !uriStr.startsWith(SINGLE_SIM_PROVIDER_URI)) {
            Log.e(TAG, "querySimContactsNumByUri param uri is null or uri is illegal");
            return EMPTY_CARD;
        }
        Cursor cursor = null;
        try {
            // Only the _ID column is projected, since just the row count is used.
            String[] columnName = {BaseColumns._ID};
            cursor = mContext.getContentResolver().query(uri, columnName,
                    null, null, null);
            // The row count is the number of contacts on the card, and a null cursor counts as
            // zero. The finally block closes the cursor on every path, including the return here.
            return cursor != null ? cursor.getCount() : EMPTY_CARD;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "querySimContactsNumByUri IllegalArgumentException happens ");
            return EMPTY_CARD;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
