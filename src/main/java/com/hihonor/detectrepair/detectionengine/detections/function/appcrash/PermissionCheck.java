/*
 * Runs permission checks for one package through a fault tree and saves each distinct fault found.
 * startPermissionDetection installs a rule validator on the FaultTreeInstance, runs the tree for
 * the Application tag and then saves, so results come only from validator calls made while
 * getNormalDetectionResult runs. The validator handles only rule ids from three groups (ordinary,
 * banner checked per notification channel, and upper-layer), and only when the JSON text mentions
 * both pkgName and this package. The faults found are kept once each in mPermissionResults;
 * saveResult turns them into level-1 items, and getResult reports 0 or 1 until resetResources
 * clears the map.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class describes permission detection
 *
 */
public class PermissionCheck {
    private static final String JSON_KEY_PACKAGE_NAME = "pkgName";

    private static final String EMPTY_CHANNEL = "";

    private static final String TAG = "PermissionCheck";

    /**
     * Rule ids grouped by how getFaultBean checks them; faultIdInArray accepts a rule only if it
     * is in one of the three groups.
     */
    private static final String[] OTHER_FAULT_IDS =
            new String[] {"847001033", "847001034", "847001035", "847001036"};

    /**
     * Banner faults are checked once per notification channel and carry the package name as a
     * second argument.
     */
    private static final String[] BANNER_FAULT_IDS = new String[] {"847001038"};

    private static final String[] UPPER_LAYER_FAULT_IDS = new String[] {"847001037"};

    private static final String TREE_TAG = "Application";

    private static final int INIT_ARRAY_CAPACITY = 3;

    private Context mContext;

    private String mPackageName;

    private FaultTreeInstance mFtInstance;

    private int mDetectFlag;

    /**
     * Faults keyed by app name, fault id and package name; the map is null before
     * startPermissionDetection and after resetResources.
     */
    private Map<String, AppCrashBean> mPermissionResults;

    private String mModule;

    public PermissionCheck(Context context, int detectFlag, FaultTreeInstance instance,
            String packageName) {
        this.mContext = context;
        this.mDetectFlag = detectFlag;
        this.mPackageName = packageName;
        this.mFtInstance = instance;
    }

    /**
     * Start permission check
     */
    public void startPermissionDetection(String module) {
        this.mModule = module;
        // A new map for each run, so results from an earlier run are not saved again.
        mPermissionResults = new HashMap<>();
        // The validator must be set before the tree runs, because checkPermissionDetection is only
        // reached through these validator calls.
        mFtInstance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String jsonText) {
                // The one-argument form always returns false; only the overload with rule and
                // fault id runs checks.
                return false;
            }

            @Override
            public boolean validateFault(String jsonText, String faultRule, String faultId) {
                return checkPermissionDetection(jsonText, faultRule, faultId);
            }
        });
        mFtInstance.getNormalDetectionResult(TREE_TAG);
        // save result
        saveResult();
    }

    private void saveResult() {
        for (Map.Entry<String, AppCrashBean> entry : mPermissionResults.entrySet()) {
            AppCrashBean bean = entry.getValue();
            List<String> faultArgs = new ArrayList<>(INIT_ARRAY_CAPACITY);
            List<String> adviceArgs = new ArrayList<>(INIT_ARRAY_CAPACITY);
            faultArgs.add(bean.getAppName());
            adviceArgs.add(bean.getAppName());
            // For the banner id, the package name is added to both the fault and advice arguments,
            // giving two arguments instead of one.
            if (arrayContainFault(BANNER_FAULT_IDS, bean.getFaultId() + "")) {
                // add two args for 847001038
                faultArgs.add(bean.getPackageName());
                adviceArgs.add(bean.getPackageName());
            }
            ResultItem item = new ResultItem(bean.getFaultId() + "", faultArgs);
            item.setAdviceId(bean.getAdviceId() + "");
            item.getAdvice().setAdviceExtraParas(adviceArgs);
            item.setLevel(1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
        }
    }

    /**
     * Check permission according to package name
     *
     * @param json json str
     * @param faultRule fault rule
     * @return true that package name is exist and permission is deny return true
     * false return false
     */
    public boolean checkPermissionDetection(String json, String faultRule, String faultId) {
        // Rules outside the three groups are rejected before the JSON is looked at.
        if (!faultIdInArray(faultRule)) {
            return false;
        }
        List<AppCrashBean> beans = null;
        // beans stays null when the JSON lacks the key or the package, and then false is returned;
        // otherwise the list is saved before the result is decided.
        if (isExitPackageNameInJson(json)) {
            beans = getFaultBean(json, faultRule, faultId);
            saveFaultBeans(beans);
        }
        return !NullUtil.isNull(beans);
    }

    public boolean faultIdInArray(String faultRule) {
        return arrayContainFault(OTHER_FAULT_IDS, faultRule)
                || arrayContainFault(BANNER_FAULT_IDS, faultRule)
                || arrayContainFault(UPPER_LAYER_FAULT_IDS, faultRule);
    }

    private boolean arrayContainFault(String[] ids, String faultRule) {
        return Arrays.asList(ids).contains(faultRule);
    }

    private void saveFaultBeans(List<AppCrashBean> beans) {
        if (NullUtil.isNull(beans)) {
            return;
        }
        if (mPermissionResults == null) {
            return;
        }
        for (AppCrashBean bean : beans) {
            // Example: app Foo, fault 847001038 and package pkg give the key Foo847001038pkg; the
            // first bean for a key is kept, so later rules or channels with the same key add
            // nothing.
            String mapKey = bean.getAppName() + bean.getFaultId() + bean.getPackageName();
            if (!mPermissionResults.containsKey(mapKey)) {
                mPermissionResults.put(mapKey, bean);
            }
        }
    }

    private List<AppCrashBean> getFaultBean(String json, String faultRule, String faultId) {
        List<AppCrashBean> faultBeans = new ArrayList<>(INIT_ARRAY_CAPACITY);
        // The three groups share no ids, so one branch runs; the ordinary and upper-layer branches
        // add at most one bean each, with an empty channel.
        if (arrayContainFault(OTHER_FAULT_IDS, faultRule)) {
            if (PermissionHelper.isMeetOrdinaryPermissions(json, mContext, mPackageName)) {
                addBeanIntoList(faultRule, faultId, faultBeans, EMPTY_CHANNEL);
            }
        } else if (arrayContainFault(BANNER_FAULT_IDS, faultRule)) {
            String channelId;
            String channelName;
            // Adds one bean for each channel that meets the banner condition, labelled with that
            // channel's name.
            List<HashMap<String, String>> channels =
                    PermissionHelper.getChannel(mContext, json, mPackageName);
            int size = channels.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> channelMap = channels.get(i);
                channelId = channelMap.get("channel_id");
                channelName = channelMap.get("channel_name");
                if (PermissionHelper.isMeetBannerPermissions(
                                json, mContext, mPackageName, channelId)) {
                    addBeanIntoList(faultRule, faultId, faultBeans, channelName);
                }
            }
        } else if (arrayContainFault(UPPER_LAYER_FAULT_IDS, faultRule)) {
            if (PermissionHelper.isMeetUpperLevelPermissions(json, mContext, mPackageName)) {
                addBeanIntoList(faultRule, faultId, faultBeans, EMPTY_CHANNEL);
            }
        }
        return faultBeans;
    }

    private void addBeanIntoList(
            String faultRule, String faultId, List<AppCrashBean> faultBeans, String channel) {
        AppCrashBean resultBean =
                PermissionHelper.getFaultBean(mContext, faultRule, faultId, mPackageName, channel);
        faultBeans.add(resultBean);
    }

    private boolean isExitPackageNameInJson(String json) {
        if (NullUtil.isNull(mPackageName)) {
            return false;
        }
        if (NullUtil.isNull(json)) {
            return false;
        }
        // A plain substring test on the raw text; the JSON is not parsed.
        return json.contains(JSON_KEY_PACKAGE_NAME) && json.contains(mPackageName);
    }

    /**
     * Reset resources.
     */
    public void resetResources() {
        // Clearing the map and setting it to null makes getResult report 0 until the next run.
        if (!NullUtil.isNull(mPermissionResults)) {
            mPermissionResults.clear();
            mPermissionResults = null;
        }
    }

    private boolean hasFault() {
        if (mPermissionResults == null) {
            return false;
        }
        return !mPermissionResults.isEmpty();
    }

    public int getResult() {
        // 1 when at least one fault was stored, otherwise 0.
        int result = 0;
        if (hasFault()) {
            result = 1;
        }
        return result;
    }
}
