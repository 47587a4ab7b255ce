/*
 * Decides whether a Rule may be used on this device and in the current detection scene.
 * setDetectType stores the detection mode and, in the same call, reads the side-connection flag
 * and the final-test flag into static fields. isCheckedRuleAttribute then checks one of two
 * things: for CHECK_RULE_DETECT_SCENE it turns the stored flags into a scene code through
 * getDetectType and looks for that code in the rule's scene list; for CHECK_RULE_BLACK_PRODUCT it
 * looks for ro.build.product in the rule's black-product list. Until setDetectType runs, the
 * detection flag stays -1, which maps to scene "5".
 */
package com.hihonor.faulttreeengine.commonutils;

import android.text.TextUtils;

import com.hihonor.faulttreeengine.model.Rule;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * 故障树引擎通用接口类
 *
 */
public class FaulttreeUtils {
    /**
     * 参数错误
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * 判断为终检时值为1
     */
    private static final int FLAG_FINAL_TEST = 1;

    /**
     * 判断为终检时值为3
     */
    private static final int FLAG_BOX_FINAL_TEST = 3;

    /**
     * 检测方法：selftest
     */
    private static final String DETECT_SELF_TYPE = "0";

    /**
     * 检测方法：remotetest
     */
    private static final String DETECT_REMOTE_TYPE = "1";

    /**
     * 检测方法：sidetest
     */
    private static final String DETECT_SIDE_WIFI_TYPE = "3";

    /**
     * 检测方法：sidetestforusb
     */
    private static final String DETECT_SIDE_USB_TYPE = "2";

    /**
     * 检测方法：side final test
     */
    private static final String DETECT_SIDE_FINAL_TYPE = "4";

    /**
     * 检测方法：smartnotifytest
     */
    private static final String DETECT_SMART_NOTIFY_TYPE = "5";

    /**
     * 单台设备检测配置检测属性标签值RO_BUILD_PRODUCT
     */
    private static final String RO_BUILD_PRODUCT = "ro.build.product";

    private static final String TAG = "FaulttreeUtils";

    /**
     * 默认支持的检测场景
     */
    private static final String[] DEFAULT_DETECT_SCENE = {
            DETECT_SELF_TYPE, DETECT_REMOTE_TYPE,
            DETECT_SIDE_USB_TYPE, DETECT_SIDE_WIFI_TYPE
    };

    /**
     * usb调试方式值
     */
    public static final int SIDE_DETECTION_TYPE_USB = 4;

    /**
     * CHECK_RULE_BLACK_PRODUCT：Rule检查黑名单
     */
    public static final int CHECK_RULE_BLACK_PRODUCT = 0;

    /**
     * CHECK_RULE_DETECT_SCENE：Rule检查的检测场景
     */
    public static final int CHECK_RULE_DETECT_SCENE = 1;

    /**
     * 检测方式标志，-1 invalid value
     */
    private static int sDetectionFlag = DEFAULT_VALUE;

    /**
     * Side调试方式标志，-1 invalid value
     */
    private static int sSideDetectionFlag = DEFAULT_VALUE;

    /**
     * 是否为final test项目
     */
    private static int sFinalTestFlag = DEFAULT_VALUE;

    private FaulttreeUtils() {
        // prevent instantiation
    }

    /**
     * 判断rule的属性是否符合rule过滤类型,如果rule可用返回true,否则返回false
     *
     * @param type 要过滤的类型 {@link #CHECK_RULE_BLACK_PRODUCT}
     *             {@link #CHECK_RULE_DETECT_SCENE}
     * @param rule 判断的rule
     * @return 返回规则是否符合过滤条件
     */
    public static boolean isCheckedRuleAttribute(int type, Rule rule) {
        // A null rule is reported as unusable for either filter type.
        if (rule == null) {
            return false;
        }
        // 获取rule中的检测场景的值
        String ruleInfo;
        // 获取当前的检测场景
        String detectProperty;
        // 如果是rule检测场景，ruleInfo是rule的detectScene属性，
        // 如果该属性不存在则取默认的检测场景
        // 如果是rule黑名单，ruleInfo是blackproduct值,如果blackproduct或者ro.build.product
        // 值不存在，则该rule可用
        if (type == CHECK_RULE_BLACK_PRODUCT) {
            ruleInfo = rule.getBlackProducts();
            detectProperty = SystemPropertiesEx.get(RO_BUILD_PRODUCT);
            // If the product property is empty, nothing can match the black list, so the rule is
            // usable whatever it lists.
            if (TextUtils.isEmpty(detectProperty)) {
                return true;
            }
        } else if (type == CHECK_RULE_DETECT_SCENE) {
            ruleInfo = rule.getDetectScene();
            detectProperty = getDetectType();
        } else {
            // An unknown filter type makes the rule unusable.
            Log.i(TAG, "the type is not exit");
            return false;
        }

        String[] blackList;
        if (ruleInfo != null) {
            // The rule attribute is split on a literal "|", so "0|2" gives ["0", "2"]; an empty
            // string gives [""], which matches no scene code and no non-empty product.
            blackList = ruleInfo.split("\\|");
        } else if (type == CHECK_RULE_DETECT_SCENE) {
            // The default scenes leave out "4" (side final test) and "5" (smart notify), so a rule
            // with no detectScene is rejected in those two scenes.
            blackList = DEFAULT_DETECT_SCENE;
        } else {
            // A rule with no black-product list never excludes any product.
            return true;
        }

        // 取rule和检测场景的交集，如果rule中存在该检测场景rule可用
        // 如果是rule黑名单，则不存在该产品时rule可用
        boolean checkSwitch = false;
        for (String item : blackList) {
            if (detectProperty.equals(item)) {
                checkSwitch = true;
                break;
            }
        }
        // The black list inverts the match and the scene list keeps it; e.g. list "a|b" with
        // product "b" returns false, while scenes "0|1" with current scene "1" return true.
        return type == CHECK_RULE_BLACK_PRODUCT ? !checkSwitch : checkSwitch;
    }

    /**
     * 设置当前产品的检测方式
     *
     * @param flag 判断调试方式变量值
     */
    public static void setDetectType(int flag) {
        sDetectionFlag = flag;
        // The side connection and the final-test flag are read from the app's current state.
        sSideDetectionFlag = Utils.getSideDetectionFlag();
        // Both flags are captured only at this call, so later changes in app state are not seen
        // until setDetectType is called again.
        sFinalTestFlag = DetectHelper.getTestFlag();
    }

    /**
     * 获取当前产品的检测场景 "0"：selftest "1"：remotetest "2"：sidetestforusb "3"：sidetest "4"：
     * side final test "5"：smartnotifytest
     */
    private static String getDetectType() {
        // Mode 2 is side detection, and final test wins over connection type; e.g. test flag 3
        // gives "4", side flag 4 gives "2", any other side flag gives "3".
        if (sDetectionFlag == 2) {
            if (isFinalTest(sFinalTestFlag)) {
                return DETECT_SIDE_FINAL_TYPE;
            } else if (sSideDetectionFlag == SIDE_DETECTION_TYPE_USB) {
                return DETECT_SIDE_USB_TYPE;
            } else {
                return DETECT_SIDE_WIFI_TYPE;
            }
        } else if (sDetectionFlag == 1) {
            return DETECT_REMOTE_TYPE;
        } else if (sDetectionFlag == 0) {
            return DETECT_SELF_TYPE;
        } else {
            // Any mode other than 0, 1 or 2, including the initial -1, falls through to the
            // smart-notify scene.
            return DETECT_SMART_NOTIFY_TYPE;
        }
    }

    private static boolean isFinalTest(int defaultValue) {
        // Despite its name, the parameter is the test flag; only values 1 and 3 count as final
        // test.
        return defaultValue == FLAG_FINAL_TEST || defaultValue == FLAG_BOX_FINAL_TEST;
    }

}
