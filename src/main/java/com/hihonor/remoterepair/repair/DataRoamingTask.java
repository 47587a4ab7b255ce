/*
 * Sets per-slot data roaming on or off for each associated item of a remote repair request. Each
 * item is mapped to SIM slot 0 or 1. It is acted on only when that slot's SIM is present and its
 * sub state is 1, and the action is a write to the slot's Settings.Global roaming key. Outcomes
 * collect in three comma-separated buffers (success, fail, unsupport), which generateToJson turns
 * into the result. A request naming two items while only one slot holds a card is rejected as a
 * whole before any write.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.android.telephony.SubscriptionManagerEx;

import java.util.List;

public class DataRoamingTask extends RepairTask {
    private static final String TAG = DataRoamingTask.class.getSimpleName();

    private static final String DATA_ROAMING_SIM1 = "data_roaming";

    private static final String DATA_ROAMING_SIM2 = "data_roaming_sim2";

    private static final int DEFAULT_BUFFER_SIZE = 128;

    private static final int MAIN_SIM_SLOT = 0;

    private static final int SECOND_SIM_SLOT = 1;

    /**
     * Entries look like "item:code,". mSucc holds bare item names, and each buffer has its final
     * comma removed after the loop.
     */
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private TelephonyManager mTelephonyManager = null;

    public DataRoamingTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        this.mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected String performRepairTaskResult() {
        List<String> associatedItems = mData.getAssociatedItems();
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        if (NullUtil.isNull(associatedItems)) {
            Log.e(TAG, "Unfixed sim card");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }
        // Both slots filled or both empty lets the request continue. A list whose size is not two
        // is only logged and still processed item by item.
        if (associatedItems != null && associatedItems.size() == 2) {
            // 勾选两个关联item但只有一个卡槽插卡时，提示错误码104205000（该项设置仅针对卡插入的卡槽）
            boolean isSlot0 = SimCardUtils.isSimInsert(MAIN_SIM_SLOT, mContext);
            boolean isSlot1 = SimCardUtils.isSimInsert(SECOND_SIM_SLOT, mContext);
            if ((isSlot0 && !isSlot1) || (!isSlot0 && isSlot1)) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "104205000");
            }
        } else {
            Log.e(TAG, "associated items error");
        }
        associatedItemsMethod(associatedItems);
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    private void associatedItemsMethod(final List<String> associatedItemsList) {
        // An item whose slot resolves to anything other than 0 or 1 (for example -1) lands in none
        // of the buffers.
        for (String item: associatedItemsList) {
            int repairSim = getRepairSim(item);
            if (repairSim == MAIN_SIM_SLOT || repairSim == SECOND_SIM_SLOT) {
                // A present SIM alone is not enough; getSubState must return 1, and -1 from a
                // missing API sends the item to unsupported.
                if (getSimState(repairSim) && getSubState(repairSim) == 1) {
                    boolean isRepairSuccess = repairDataRoaming(repairSim);
                    Log.i(TAG, "isRepairSuccess : " + isRepairSuccess);
                    if (isRepairSuccess) {
                        mSucc.append(item).append(",");
                    } else {
                        mFail.append(item).append(":").append("199201000").append(",");
                    }
                } else {
                    Log.i(TAG, "not insert simcard");
                    mUnsupport.append(item).append(":").append("104203000").append(",");
                }
            }
        }
        // Strips the single trailing comma, but only when it sits after index 0.
        if (mSucc.lastIndexOf(",") > 0) {
            mSucc.deleteCharAt(mSucc.lastIndexOf(","));
        }
        if (mFail.lastIndexOf(",") > 0) {
            mFail.deleteCharAt(mFail.lastIndexOf(","));
        }
        if (mUnsupport.lastIndexOf(",") > 0) {
            mUnsupport.deleteCharAt(mUnsupport.lastIndexOf(","));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean getSimState(int slotIdx) {
        int simState;
        if (mContext.getSystemService(Context.TELEPHONY_SERVICE) instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (mTelephonyManager == null) {
            Log.e(TAG, "mTelephonyManager is null!");
            return false;
        } else {
            simState = mTelephonyManager.getSimState(slotIdx);
            return (simState != TelephonyManager.SIM_STATE_UNKNOWN) && (simState != TelephonyManager.SIM_STATE_ABSENT);
        }
    }

    /**
     * An empty item falls back to the slot of the default data subscription, or -1 if the slot API
     * is missing. Otherwise the last character is read as a 1-based slot number: "sim1" gives 0
     * and "sim2" gives 1. A non-digit last character leaves slotIdx at 0, which returns -1, so the
     * item is skipped.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private int getRepairSim(String item) {
        int defaultDataSdkID;
        final int sdkIdStartIndex = item.length();
        if (sdkIdStartIndex == 0) {
            int dataDefaultSubID = getDefaultDataSubId(mContext);
            try {
                defaultDataSdkID = SubscriptionManagerEx.getSlotIndex(dataDefaultSubID);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                defaultDataSdkID = -1;
                Log.e(TAG, "get slot index error.");
            }
            return defaultDataSdkID;
        } else {
            String sdkID = item.substring(sdkIdStartIndex - 1, sdkIdStartIndex);
            int slotIdx = 0;
            try {
                slotIdx = Integer.parseInt(sdkID);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }
            // item numbering starts at 1, slots at 0
            return (slotIdx - 1);
        }
    }

    /**
     * Returns Settings.Global.putInt's success flag. Airplane mode is switched off first whenever
     * the display action is 1.
     */
    private boolean setDataValue(String name, int value) {
        if (mData.getDisplayAction() == 1) {
            Utils.setAirPlaneMode(mContext, DataConnTask.AITPLANE_MODE_DISABLED);
        }
        return Settings.Global.putInt(mContext.getContentResolver(), name, value);
    }

    private boolean repairDataRoaming(final int slotIdx) {
        // Any requested state other than 1 is written as 0 (roaming off).
        int state = mData.getState() != 1 ? 0 : 1;
        // Slot 0 uses data_roaming; every other slot value uses data_roaming_sim2.
        String dataRoamingName = slotIdx == MAIN_SIM_SLOT ? DATA_ROAMING_SIM1 : DATA_ROAMING_SIM2;
        return setDataValue(dataRoamingName, state);
    }

    private int getSubState(int slotId) {
    int subState;
    try {
        subState = HwTelephonyManager.getDefault().getSubState(slotId);
    } catch (NoClassDefFoundError | NoSuchMethodError e) {
        subState = -1;
        Log.e(TAG, "get sub state error.");
    }
    return subState;
}

    private int getDefaultDataSubId(Context context) {
        // A null context or an absent multi_sim_data_call setting both yield subscription id 0.
        return context == null ? 0 : Settings.Global.getInt(context.getContentResolver(), "multi_sim_data_call", 0);
    }
}
