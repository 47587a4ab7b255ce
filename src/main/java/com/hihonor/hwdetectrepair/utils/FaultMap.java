package com.hihonor.hwdetectrepair.utils;

import android.content.Context;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Faultdata storage class
 *
 */
public class FaultMap {
    /**
     * The initial storage size of a character string
     */
    private static final int STRING_SIZE = 16;

    /**
     * Initial list size , Used to store failed resources
     */
    private static final int LIST_SIZE = 10;

    /**
     * Indicates the initial size of the array for storing failure resources
     */
    private static final int MAP_SIZE = 10;

    /**
     * Invalid failure description identifier
     */
    private static final int INVAILD_DESCRIPTION = -1;

    /**
     * FaultData storage
     */
    private static final HashMap<String, FaultData> FAULTS_MAP = new HashMap<>(MAP_SIZE);

    // Length of a fault or advice ID.
    private static final int ADVICEID_LENGTH9 = 9;

    /**
     * Failure ID first digit
     */
    private static final String FAULT_ID_CONTENT_PREFIX = "8";

    /**
     * Advice ID first digit
     */
    private static final String ADVICE_ID_CONTENT_PREFIX = "5";

    /**
     * Identifies the prefix of the inserted failure resource ID.
     */
    private static final String FAULT_RES_ID_PREFIX = "fault_";

    /**
     * Identifies the prefix of the inserted advice resource ID.
     */
    private static final String ADVICE_RES_ID_PREFIX = "advice_";

    /**
     * Suffix of a newly added fault id, modify failure reasons for some items
     */
    private static final String FAULT_RES_ID_NEW = "_new";

    private static final String TAG = "FaultMap";

    /**
     * Whether the resources have been loaded
     */
    private static boolean sIsLoaded;

    // new fault, need to append suffix.
    private static final String[] NEW_FAULTS = {
            "fault_804001002", "fault_804002004", "fault_804002018",
            "fault_804002023", "fault_804003003", "fault_804003006",
            "fault_804003016", "fault_803004001", "fault_803004012"
    };

    // new advices, need to append suffix.
    private static final String[] NEW_ADVICES = {"advice_504001020", "advice_504001026"};

    private FaultMap() {
    }

    /**
     * Finds the failure description resource for a fault ID.
     *
     * @param mFaultId fault data
     * @return Failure description resource ID
     */
    private static int getFaultDes(String mFaultId, Context context) {
        // -1 marks "no resource"; callers store it and later pass it to getString, which fails and
        // is caught as NotFoundException.
        if (context == null || mFaultId == null) {
            Log.i(TAG, "getFaultDes error!   mFaultId:" + mFaultId);
            return -1;
        }
        // Only 9-character ids beginning with "8" are looked up.
        if (ADVICEID_LENGTH9 == mFaultId.length() && mFaultId.startsWith(FAULT_ID_CONTENT_PREFIX)) {
            String faultRes = FAULT_RES_ID_PREFIX + mFaultId;
            StringBuffer buffer = new StringBuffer(STRING_SIZE);
            for (String newfaultid : NEW_FAULTS) {
                // Ids in NEW_FAULTS resolve to their "_new" variant, for example fault_804002018
                // becomes fault_804002018_new.
                if (faultRes.equals(newfaultid)) {
                    // force update, we add new tag.
                    faultRes = buffer.append(faultRes).append(FAULT_RES_ID_NEW).toString();
                    break;
                }
            }
            int index = ResourceUtils.findStringRes(faultRes);
            if (index == -1) {
                Log.i(TAG, faultRes + " doesn't exist.");
            }
            return index;
        } else {
            Log.i(TAG, "getFaultDes error!   mFaultId:" + mFaultId);
            return -1;
        }
    }

    /**
     * Finds the advice description resource for an advice ID.
     *
     * @param mFaultId The advice ID
     * @return Advice for description resource identifiers
     */
    private static int getAdviceDes(String mFaultId, Context context) {
        if (context == null || mFaultId == null) {
            Log.i(TAG, "getAdviceDes error!   mFaultId:" + mFaultId);
            return -1;
        }
        if (ADVICEID_LENGTH9 == mFaultId.length() && mFaultId.startsWith(ADVICE_ID_CONTENT_PREFIX)) {
            String adviceRes = ADVICE_RES_ID_PREFIX + mFaultId;
            // Same "_new" redirect as for faults, for the ids listed in NEW_ADVICES.
            for (String newshapters : NEW_ADVICES) {
                if (adviceRes.equals(newshapters)) {
                    // force update,  we add new tag.
                    adviceRes = newshapters + FAULT_RES_ID_NEW;
                    break;
                }
            }
            int index = ResourceUtils.findStringRes(adviceRes);
            if (index == -1) {
                Log.i(TAG, adviceRes + " dones't not exist");
            }
            return index;
        } else {
            Log.i(TAG, "getAdviceDes error!   mFaultId:" + mFaultId);
            return -1;
        }
    }

    /**
     * Load failure and Suggestions from string.xml
     */
    public static void loadRes(Context context) {
        // Loads once per process. The flag is set before loading, so a failure partway through is
        // not retried, and the check and set have no synchronization.
        if (sIsLoaded) {
            return;
        }
        sIsLoaded = true;
        ArrayList<String> faultRes = new ArrayList<>(LIST_SIZE);
        // Scans the generated R.string fields by reflection, so every string named fault_xxx
        // becomes a map entry keyed by xxx.
        Field[] fields = R.string.class.getDeclaredFields();
        for (Field field : fields) {
            String id = field.getName();
            if (id.startsWith(FAULT_RES_ID_PREFIX)) {
                // The "_new" fields also yield keys ending in "_new"; these fail the 9-character
                // check in getFaultDes and are stored with resource -1.
                faultRes.add(id.substring(FAULT_RES_ID_PREFIX.length()));
            }
        }
        for (String fid : faultRes) {
            Log.i(TAG, "fault id from string.xml:" + fid);
            FaultData data = new FaultData();
            data.mFaultId = fid;
            data.mFaultRes = getFaultDes(fid, context);
            // The advice id is the fault id with its first "8" changed to "5", for example
            // 804002018 becomes 504002018.
            data.mAdviceId = fid.replaceFirst(FAULT_ID_CONTENT_PREFIX, ADVICE_ID_CONTENT_PREFIX);
            data.mAdviceRes = getAdviceDes(data.mAdviceId, context);
            FAULTS_MAP.put(fid, data);
        }
    }

    /**
     * Obtains the failure ID description by Resource ID.
     *
     * @param mFaultId The fault ID
     * @return The description identifier of the failed ID
     */
    public static int getFaultRes(String mFaultId) {
        // Before loadRes has run, the map is empty and every lookup returns -1.
        if (mFaultId == null || ADVICEID_LENGTH9 != mFaultId.length() || !mFaultId.startsWith(FAULT_ID_CONTENT_PREFIX)) {
            return INVAILD_DESCRIPTION;
        }
        FaultData faultData = FAULTS_MAP.get(mFaultId);
        if (faultData == null) {
            return -1;
        }
        Log.i(TAG, "getFaultRes :" + Integer.toHexString(faultData.mFaultRes));
        return faultData.mFaultRes;
    }

    /**
     * Obtain the suggestion ID description by resource ID.
     *
     * @param mFaultId The fault ID
     * @return Id of the proposed descriptive resource
     */
    public static int getAdviceRes(String mFaultId) {
        if (mFaultId == null || ADVICEID_LENGTH9 != mFaultId.length()) {
            return -1;
        }
        if (!mFaultId.startsWith(FAULT_ID_CONTENT_PREFIX) && !mFaultId.startsWith(ADVICE_ID_CONTENT_PREFIX)) {
            Log.i(TAG, "valid fault id or advice id:" + mFaultId);
            return -1;
        }
        if (mFaultId.startsWith(ADVICE_ID_CONTENT_PREFIX)) {
            // An advice id is mapped back to its fault id, because entries are keyed only by fault
            // id.
            mFaultId = mFaultId.replaceFirst(ADVICE_ID_CONTENT_PREFIX, FAULT_ID_CONTENT_PREFIX);
        }
        FaultData faultData = FAULTS_MAP.get(mFaultId);
        if (faultData == null) {
            return -1;
        }
        Log.i(TAG, "getAdvices :" + Integer.toHexString(faultData.mAdviceRes));
        return faultData.mAdviceRes;
    }

    /**
     * Output Fault Data.
     */
    public static void printFaultMap() {
        for (Map.Entry<String, FaultData> entry : FAULTS_MAP.entrySet()) {
            FaultData data = entry.getValue();
            Log.i(TAG, data.toString());
        }
    }

    /**
     * Faultdata storage
     */
    public static class FaultData {
        /**
         * The failure ID is the original ID.
         */
        String mFaultId = "";

        /**
         * Resource ID of a listed failure
         */
        int mFaultRes;

        /**
         * The advice ID is the original id.
         */
        String mAdviceId = "";

        /**
         * Resource ID of the advice
         */
        int mAdviceRes;

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer(STRING_SIZE);
            buffer.append("mFaultId:").append(mFaultId);
            buffer.append(System.lineSeparator());
            buffer.append("mFaultRes:").append(Integer.toHexString(mFaultRes));
            buffer.append(System.lineSeparator());
            buffer.append("mAdviceId:").append(mAdviceId);
            buffer.append(System.lineSeparator());
            buffer.append("mAdviceRes:").append(Integer.toHexString(mAdviceRes));
            buffer.append(System.lineSeparator());
            return buffer.toString();
        }
    }
}
