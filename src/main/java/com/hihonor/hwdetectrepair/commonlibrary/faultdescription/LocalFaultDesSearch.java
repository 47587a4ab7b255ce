package com.hihonor.hwdetectrepair.commonlibrary.faultdescription;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * local fault description search
 */
public class LocalFaultDesSearch {
    private static final String TAG = "LocalFaultDesSearch";
    /**
     * fault result resString start
     */
    private static final String FAULT_DES_PREFIX = "smfault_";

    /**
     * advice resString start
     */
    private static final String ADVICE_DES_PREFIX = "smadvice_";

    /**
     * fault code start
     */
    private static final char FAULT_FIRST_LETTER = '8';

    /**
     * advice code start
     */
    private static final char ADVICE_FIRST_LETTER = '5';

    private static final String OLD_DES_SUFFIX = "_old";

    private static final int INIT_SIZE = 3;

    /**
     * Ids in this list switch to the "_old" resource name when the service app is not updated to
     * the required version code.
     */
    private static final List<String> SETTING_TYPE_FAULT_ID_LIST = new ArrayList<String>(INIT_SIZE) {
        {
            add("504004001");
            add("504004003");
            add("531001001");
            add("504004007");
        }
    };

    /**
     * INIT_SIZE is only an initial capacity, so holding four or two entries here is fine.
     */
    private static final List<String> LIIMIT_EMUI_FAULT_ID_LIST = new ArrayList<String>(INIT_SIZE) {
        {
            add("820001047");
            add("520001047");
        }
    };

    private Context mContext;

    public LocalFaultDesSearch(Context context) {
        mContext = context;
    }

    /**
     * introduction: get local fault description by ids.
     * @param ids fault id list
     * @return List<FaultDetail> FaultDetail list
     */
    public List<FaultDetail> getLocalFaultDesByIds(List<String> ids) {
        // The list stays empty when ids is null or when no id resolves to a non-empty resource
        // string.
        List<FaultDetail> localReason = new CopyOnWriteArrayList<>();
        if (ids == null) {
            return localReason;
        }
        for (String id : ids) {
            // An id whose resource string is empty or missing is skipped, so the result can be
            // shorter than ids.
            String faultDes = CommonUtils.getResString(mContext, formatResId(id));
            if (!TextUtils.isEmpty(faultDes)) {
                FaultDetail faultDetail = new FaultDetail();
                faultDetail.setCode(id);
                faultDetail.setDetail(faultDes);
                localReason.add(faultDetail);
            }
        }
        return localReason;
    }

    /**
     * introduction: get resource id.
     * @param resId fault id
     * @return String resource id
     */
    private String formatResId(String resId) {
        if (resId == null) {
            Log.w(TAG, "resId is null");
            return "";
        }

        // An empty id throws StringIndexOutOfBoundsException here, because only null is guarded
        // above.
        char startCode = resId.charAt(0);
        StringBuilder tmp;
        switch (startCode) {
            // For example "820001047" becomes "smfault_820001047".
            case FAULT_FIRST_LETTER:
                tmp = new StringBuilder(FAULT_DES_PREFIX.length() + resId.length());
                tmp.append(FAULT_DES_PREFIX).append(resId);
                break;
            // For example "520001047" becomes "smadvice_520001047".
            case ADVICE_FIRST_LETTER:
                tmp = new StringBuilder(ADVICE_DES_PREFIX.length() + resId.length());
                tmp.append(ADVICE_DES_PREFIX).append(resId);
                break;
            default:
                // Ids starting with any other character map to an empty name, unless the
                // compatibility step below appends a suffix.
                tmp = new StringBuilder(0);
                break;
        }
        // This must run after the prefix is applied, so that "_old" ends up as a suffix of the
        // full name.
        tmp = formatCompatibleResId(resId, tmp);
        return tmp.toString();
    }

    /**
     * introduction: format compatible resource id.
     * @param resourceId fault resource id
     * @param tmp string fault des
     * @return StringBuilder builder
     */
    private StringBuilder formatCompatibleResId(String resourceId, StringBuilder tmp) {
        // Matching uses the raw id, not the prefixed name.
        if (SETTING_TYPE_FAULT_ID_LIST.contains(resourceId)) {
            // if local fault res id is not the latest, use "_old" suffix
            return formatResIdByServiceVersion(tmp);
        }
        return tmp;
    }

    /**
     * introduction: format resource id by service version.
     * @param tmp string fault des
     * @return StringBuilder builder
     */
    private StringBuilder formatResIdByServiceVersion(StringBuilder tmp) {
        // When the service app is not updated to 100005600, "smadvice_504004001" becomes
        // "smadvice_504004001_old".
        if (!CommonUtils.isServiceAppUpdatedByVersionCode(mContext, 100005600L)) {
            StringBuilder oldRes = new StringBuilder(tmp.length() + OLD_DES_SUFFIX.length());
            oldRes.append(tmp).append(OLD_DES_SUFFIX);
            tmp = oldRes;
        }
        return tmp;
    }

    /**
     * introduction: is use local resource id.
     * @param resId fault id
     * @return boolean true:use local res false:not use
     */
    public boolean isUseLocalResId(String resId) {
        // This is the same check formatCompatibleResId applies, so the result tells whether the
        // "_old" name would be used.
        if (SETTING_TYPE_FAULT_ID_LIST.contains(resId)
                && !CommonUtils.isServiceAppUpdatedByVersionCode(mContext, 100005600L)) {
            return true;
        }
        return false;
    }
}
