/*
 * Keeps one shared instance that reports whether the current device supports the charging MMI
 * detection. The list of supported product prefixes is not built here: it is filled as a side
 * effect when the "Charger" configuration tree is run through the shared validator, which parses
 * the JSON handed to it. Callers therefore need to run the tree, through
 * isSupportChargingMmiDetect or getSupportProducts, before hasSupportProduct can report anything
 * but false.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChargingSupportType
 *
 */
public class ChargingSupportType {
    private static final String TAG = "ChargingSupportType";
    private static final String CHARGING_CONFIGURE_TREE_TAG = "Charger";
    private static final String SUPPORT = "SUPPORT_PRODUCTS";
    /**
     * Created lazily by getInstance; because the constructor is private, this is the only
     * instance.
     */
    private static ChargingSupportType sChargingSupportType = null;
    /**
     * Product-name prefixes parsed from the comma-separated SUPPORT_PRODUCTS value. Stays null
     * until the validator has matched a node.
     */
    private String[] mSupportProducts;
    /**
     * Set to false after the first tree walk, so isSupportChargingMmiDetect loads the
     * configuration only once per instance.
     */
    private boolean mIsSupport = true;

    private ChargingSupportType() {
    }

    public static synchronized ChargingSupportType getInstance() {
        if (sChargingSupportType == null) {
            sChargingSupportType = new ChargingSupportType();
        }
        return sChargingSupportType;
    }


    /**
     * judge whether support charging mmi
     *
     * @param context context
     * @return true if support charging mmi , false otherwise
     */
    public boolean isSupportChargingMmiDetect(Context context) {
        // Devices whose EMUI SDK level is below 21 are rejected before any configuration is read.
        if (Utils.getEmuiSdkInt() < 21) {
            return false;
        }
        String devType = Utils.getPhoneType();
        if (devType == null) {
            Log.e(TAG, "PHONE TYPE IS NULL");
            return false;
        }
        if (mIsSupport) {
            Utils.invokeTree(context, CHARGING_CONFIGURE_TREE_TAG, mFaultTreeRuleValidator);
            mIsSupport = false;
        }
        if (NullUtil.isNull(mSupportProducts)) {
            Log.e(TAG, "mSupportProducts is null");
            return false;
        }
        // The match is a case-insensitive prefix test: device type "abc-l09" matches the entry
        // "ABC", but "xabc" does not.
        for (String mSupportProduct : mSupportProducts) {
            if (devType.toUpperCase(Locale.ENGLISH).startsWith(mSupportProduct.toUpperCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    public String[] getSupportProducts(Context context) {
        // Unlike isSupportChargingMmiDetect, this walks the tree again on every call.
        Utils.invokeTree(context, CHARGING_CONFIGURE_TREE_TAG, mFaultTreeRuleValidator);
        return mSupportProducts;
    }

    public boolean hasSupportProduct() {
        return !NullUtil.isNull(mSupportProducts);
    }


    /**
     * Created as an instance field, so it exists before any public method uses it. Both overrides
     * return false, so it never reports a fault; its only effect is writing mSupportProducts.
     */
    private InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String data) {
            return false;
        }

        @Override
        public boolean validateFault(String jsonStr, String nextFaultId, String content) {
            // Only two specific fault ids carry the product list; content from any other node is
            // ignored.
            if (!TextUtils.equals("820002027", nextFaultId) && !TextUtils.equals("520002027", nextFaultId)) {
                return false;
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                String supportProducts = jsonObj.optString(SUPPORT);
                // A split of "ABC,DEF" gives {"ABC", "DEF"}. Entries are not trimmed, so a space
                // after a comma stays part of the next prefix.
                mSupportProducts = supportProducts.split(",");
            } catch (JSONException e) {
                // On malformed JSON the previous array, or null, is kept.
                Log.e(TAG, "JSONException ERROR");
            }
            return false;
        }
    };
}
