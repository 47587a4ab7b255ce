package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.base.Constants;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * About the platform.
 *
 */
public class PlatformUtils {
    private static final String TAG = "PlatformUtils";

    private static final String PRODUCT_BUILD_INFO = "ro.build.product";

    private static final String PROPERTY_BOARD_NAME = "ro.board.boardname";

    private static final String CHARACTERISTICS = "ro.build.characteristics";

    private static final String TABLET = "tablet";

    private static final String TYPE_DEFAULT = "default";

    public static final String HISILICON = "HISI";

    public static final String MEDIATEK = "MTK";

    public static final String QUALCOMM = "QUALCOMM";

    public static final String SPRD = "SPRD";

    public static final String UNKNOWN = "UNKNOWN";

    // hisi chip type prefix
    private static final String[] HISI_CHIP_LIST = {
        "k3", "hi", "denver", "kirin", "miamicw", "orlando", "baltimore"
    };

    // qualcomm chip type prefix
    private static final String[] QUALCOMM_CHIP_LIST = {
        "msm", "qsc", "titanium", "sdm", "trinket", "qcom", "lahaina", "bengal"
    };

    // mtk chip type prefix
    private static final String[] MTK_CHIP_LIST = {
        "mt"
    };

    private static final String PLATE_FORM = "ro.board.platform";

    private static final String RO_HARDWARE = "ro.hardware";

    private static final int SIZE_OR_LENGTH = 2;

    private static final String STRING_UNDERLINE = "_";

    private static final String STR_REPLACE_REGEX = "[^0-9a-zA-Z_-]+";

    private static final String EMPTY_STRING = "";

    private static final String DRA_PLATFORM = "DRA";

    private static final String DUA_PLATFORM = "DUA";

    private static final String RO_VERSION_EMUI = "ro.build.version.emui";

    private static final String EMUI_8 = "EmotionUI_8.0.0";

    private PlatformUtils() {
    }

    public static boolean isK3V3P() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.HISIK3V3PLUS;
    }

    public static boolean isK3V3() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.HISIK3V3;
    }

    public static boolean isV8R2() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.HISIV8R2;
    }

    public static boolean isK3V5() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.HISIK3V5;
    }

    /**
     * Compares against the enum's name, so any platform constant with "HISI" in its name counts.
     */
    public static boolean isHisi() {
        if (CommonUtils.getProductPlatform() != null) {
            return CommonUtils.getProductPlatform().toString().contains(HISILICON);
        } else {
            return false;
        }
    }

    /**
     * check if it is hi platform.
     *
     * @return true if it is hi platform
     */
    public static boolean isHisiPlatform() {
        String platform = getChipType();
        return HISILICON.equals(platform);
    }

    /**
     * to judge the chip type, now support hi, mtk, qc platform.
     * get the chip info, then match the target chip, return the chip type.
     *
     * @return the chip type: HISI, MTK, QUALCOMM
     */
    public static String getChipType() {
        String chipInfo = getChipInfo().toLowerCase(Locale.ENGLISH);
        if (isTargetChip(chipInfo, HISI_CHIP_LIST)) {
            return HISILICON;
        } else if (isTargetChip(chipInfo, MTK_CHIP_LIST)) {
            return MEDIATEK;
        } else if (isTargetChip(chipInfo, QUALCOMM_CHIP_LIST)) {
            return QUALCOMM;
        } else {
            return UNKNOWN;
        }
    }

    private static String getChipInfo() {
        // get the chip info, first get the PLATE_FORM,if it is null, then get the ro.hardware
        String hardware = SystemPropertiesEx.get(PLATE_FORM, "");
        if (TextUtils.isEmpty(hardware)) {
            hardware = SystemPropertiesEx.get(RO_HARDWARE, "");
        }
        return hardware;
    }

    private static boolean isTargetChip(String chip, String[] targetChipList) {
        if (TextUtils.isEmpty(chip)) {
            return false;
        }

        for (String curTarget : targetChipList) {
            // Prefixes are matched against lowercase chip info, so the list entries must stay
            // lowercase.
            if (chip.startsWith(curTarget)) {
                return true;
            }
        }

        return false;
    }

    /**
     * get the product name.
     *
     * @return product name
     */
    public static String getProductName() {
        String[] keys;
        if (isK3V3()) {
            // Only the first two underscore-separated parts of the board name are kept, e.g.
            // "abc_def_ghi" gives "abc_def"; with fewer parts the result is "default".
            String productName = Utils.readFileByChars("/proc/device-tree/hisi,boardname").trim();
            Log.i(TAG, "productName = " + productName);
            keys = productName.split(STRING_UNDERLINE);
            if (keys != null && keys.length >= SIZE_OR_LENGTH) {
                productName = keys[0] + STRING_UNDERLINE + keys[1];
            } else {
                productName = TYPE_DEFAULT;
            }
            return productName.toLowerCase(Locale.US);
        }

        if (isV8R2()) {
            String productName = Utils.readFileByChars("/proc/device-tree/hisi,product_name");
            if (productName == null) {
                return TYPE_DEFAULT;
            }
            // Strips every character other than letters, digits, underscore and hyphen.
            productName = productName.replaceAll(STR_REPLACE_REGEX, EMPTY_STRING);
            Log.i(TAG, "productName name = " + productName);
            return productName.toLowerCase(Locale.US);
        }

        if (isK3V3P() || isK3V5()) {
            String productName = Utils.readFileByChars("/proc/device-tree/hisi,boardname").trim();
            keys = productName.split(STRING_UNDERLINE);
            if (keys != null && keys.length >= SIZE_OR_LENGTH) {
                productName = keys[0] + STRING_UNDERLINE + keys[1];
            } else {
                productName = TYPE_DEFAULT;
            }
            return productName.toLowerCase(Locale.US);
        }

        // No default is given here, unlike the other property reads.
        String boardName = SystemPropertiesEx.get(PROPERTY_BOARD_NAME);
        keys = boardName.split(STRING_UNDERLINE);
        return keys.length >= SIZE_OR_LENGTH ? keys[0] + STRING_UNDERLINE + keys[1] : TYPE_DEFAULT;
    }

    /**
     * check if the device is a tablet or not.
     * @return true if it is a tablet.
     */
    public static boolean isTablet() {
        return TABLET.equals(SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT));
    }

    /**
     * get the app version name.
     *
     * @param context the context
     * @return the app version
     */
    public static String getAppVersionName(Context context) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package Name Not Found.");
        }
        // Returns null when the package info cannot be read.
        return info != null ? info.versionName : null;
    }

    public static String getDeviceType() {
        return SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT);
    }

    /**
     * get the simple product info.
     *
     * @return simple product info.
     */
    public static String getSimpleProductInfo() {
        return SystemPropertiesEx.get(PRODUCT_BUILD_INFO, "");
    }

    /**
     * check whether the device version number is lower than the one in firmware.
     *
     * @param productionVersion the production version like 3.4.5.7
     * @param firmwareVersion the firmware version like [3,4,5,7]
     * @return true if the production version is lower than the firmware version
     */
    public static boolean isLowerVersion(String productionVersion, int[] firmwareVersion) {
        String versionPattern = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)";
        Pattern pattern = Pattern.compile(versionPattern);
        Matcher matcher = pattern.matcher(productionVersion);
        // The pattern has four groups, so any firmware array not of length 4 gives false; find
        // accepts the version anywhere in the string.
        if (!matcher.find() || matcher.groupCount() != firmwareVersion.length) {
            return false;
        }

        int count = 1;
        int number;
        for (int version : firmwareVersion) {
            try {
                number = Integer.parseInt(matcher.group(count));
            } catch (NumberFormatException e) {
                Log.e(TAG, "format version error");
                return false;
            }

            if (number != version) {
                return number < version;
            }
            ++count;
        }
        return false;
    }

    /**
     * check if the Platform is DRA.
     *
     * @return boolean if the Platform is DRA, then return true.
     *                 otherwise, then return false.
     */
    public static boolean isDraPlatform() {
        // Requires a product starting with DRA or DUA and the exact EMUI 8.0.0 version string.
        return (SystemPropertiesEx.get(PRODUCT_BUILD_INFO, "").startsWith(DRA_PLATFORM)
                || SystemPropertiesEx.get(PRODUCT_BUILD_INFO, "").startsWith(DUA_PLATFORM))
                && EMUI_8.equals(SystemPropertiesEx.get(RO_VERSION_EMUI, ""));
    }
}
