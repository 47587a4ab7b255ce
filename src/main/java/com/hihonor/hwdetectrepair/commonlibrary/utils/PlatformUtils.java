/*
 * Identifies the device platform and product. It compares the platform value cached by CommonUtils
 * for HiSilicon variants, and matches the board or hardware system property against chip-name
 * prefixes to name a chip vendor. It also derives a product name from device-tree files or board
 * properties, and reads the device type, the app version name, and a settings flag for pending
 * system updates. It also checks whether a dotted X.Y.Z.T version string is lower than a target.
 * Every method is static and reads only system state, apart from the platform value held by
 * CommonUtils.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 平台标识区，提供获取平台类型的工具方法
 * 1、目前已支持3P K3V5 V8R2 MTK平台获取
 *
 */
public class PlatformUtils {
    /**
     * 产品平台
     */
    private static final String PLATE_FORM = "ro.board.platform";

    /**
     * RO_HARDWARE
     */
    private static final String RO_HARDWARE = "ro.hardware";

    /**
     * 字符下划线
     */
    private static final String STRING_UNDERLINE = "_";

    /**
     * 均表能够获取到信息
     */
    private static final int SIZE_OR_LENGTH = 2;

    /**
     * 业务标识
     */
    private static final String PRODUCT_BUILD_INFO = "ro.build.product";

    /**
     * 字符替换正则表达式
     */
    private static final String STR_REPLACE_REGEX = "[^0-9a-zA-Z_-]+";

    /**
     * hisilicon chip identifier
     */
    public static final String HISILICON = "HISI";

    /**
     * mediatek chip identifier
     */
    public static final String MEDIATEK = "MTK";

    /**
     * qualcomm chip identifier
     */
    public static final String QUALCOMM = "QUALCOMM";

    /**
     * spreadtrum chip identifier
     */
    public static final String SPRD = "SPRD";

    /**
     * unknown chip identifier
     */
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * hisi chip list
     */
    private static final String[] HISI_CHIP_LIST = {"k3", "hi", "denver", "kirin", "miamicw",
            "orlando", "baltimore"};

    /**
     * qualcomm chip list
     */
    private static final String[] QUALCOMM_CHIP_LIST = {"msm", "qsc", "titanium", "sdm", "trinket",
            "qcom", "lahaina", "holi"};

    /**
     * mtk chip list
     */
    private static final String[] MTK_CHIP_LIST = {"mt"};

    /**
     * sprd chip list
     */
    private static final String[] SPRD_CHIP_LIST = {"ums"};

    /**
     * 设备类型，平板为tablet
     */
    private static final String CHARACTERISTICS = "ro.build.characteristics";

    /**
     * 产品特征未获取时的默认值
     */
    private static final String TYPE_DEFAULT = "default";

    private static final String TABLET = "tablet";

    /**
     * 系统版本检测settings键值
     */
    private static final String SYS_VERSION_SETTINGS_KEY = "hwouc_rom_status";

    private static final String TAG = "PlatformUtils";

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

    public static boolean isHisi() {
        if (CommonUtils.getProductPlatform() != null) {
            // Relies on every HiSilicon enum name containing "HISI". It stays false until
            // CommonUtils.setPltFormInfo has set the platform.
            return CommonUtils.getProductPlatform().toString().contains(HISILICON);
        }
        return false;
    }

    /**
     * 获取校验版本名称
     *
     * @return chip vendor name.
     */
    public static String getChipType() {
        // The vendor lists are tried in the order HiSilicon, MediaTek, Qualcomm, then Spreadtrum.
        // For "kirin980" the "kirin" prefix gives HISI; "mt6765" gives MTK; "holi" does not start
        // with "hi", so it falls through to Qualcomm.
        String chipInfo = getChipInfo();
        // Lowercased because every prefix in the chip lists is lowercase.
        String platformChipName = chipInfo.toLowerCase(Locale.ENGLISH);
        String chipType;
        if (isTargetChip(platformChipName, HISI_CHIP_LIST)) {
            chipType = HISILICON;
        } else if (isTargetChip(platformChipName, MTK_CHIP_LIST)) {
            chipType = MEDIATEK;
        } else if (isTargetChip(platformChipName, QUALCOMM_CHIP_LIST)) {
            chipType = QUALCOMM;
        } else if (isTargetChip(platformChipName, SPRD_CHIP_LIST)) {
            chipType = SPRD;
        } else {
            chipType = UNKNOWN;
        }
        return chipType;
    }

    private static String getChipInfo() {
        String platform = SystemPropertiesEx.get(PLATE_FORM, "");
        // ro.hardware is read only when ro.board.platform is empty; if both are empty, "" is
        // returned and getChipType reports UNKNOWN.
        if (TextUtils.isEmpty(platform)) {
            platform = SystemPropertiesEx.get(RO_HARDWARE, "");
        }
        return platform;
    }

    private static boolean isTargetChip(String chipInfo, String[] chipList) {
        if (TextUtils.isEmpty(chipInfo)) {
            return false;
        }
        for (int index = 0; index < chipList.length; index++) {
            String chipPrefix = chipList[index];
            // Matches by prefix, so any value that starts with a listed name counts, for example
            // "sdm845" against "sdm".
            if (chipInfo.startsWith(chipPrefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取产品名称
     *
     * @return 产品名称
     */
    public static String getProductName() {
        String productName = "default";
        if (isK3V3()) {
            String boardName = Utils.readFileByChars("/proc/device-tree/hisi,boardname").trim();
            Log.i(TAG, "productName = " + boardName);
            String[] productNames = boardName.split(STRING_UNDERLINE);
            if (productNames != null && productNames.length >= SIZE_OR_LENGTH) {
                // Keeps the first two underscore-separated parts, so "ABC_DEF_GHI" becomes
                // "abc_def"; with fewer than two parts the name stays "default".
                productName = productNames[0] + STRING_UNDERLINE + productNames[1];
            }
            productName = productName.toLowerCase(Locale.US);
        } else if (isV8R2()) {
            // V8R2的product name获取方式，与其他平台不同
            productName = Utils.readFileByChars("/proc/device-tree/hisi,product_name");
            // Returns "default" when the device-tree file read gives null.
            if (productName == null) {
                return "default";
            }
            // Removes every character outside letters, digits, '_' and '-', such as spaces or a
            // trailing newline, so "xy z\n" becomes "xyz".
            productName = productName.replaceAll(STR_REPLACE_REGEX, "");
            Log.i(TAG, "productName name = " + productName);
            productName = productName.toLowerCase(Locale.US);
        } else if (isK3V3P() || isK3V5()) {
            String boardName = Utils.readFileByChars("/proc/device-tree/hisi,boardname").trim();
            String[] productNames = boardName.split(STRING_UNDERLINE);
            if (productNames != null && productNames.length >= SIZE_OR_LENGTH) {
                productName = productNames[0] + STRING_UNDERLINE + productNames[1];
            }
            productName = productName.toLowerCase(Locale.US);
        } else {
            // Other platforms use ro.board.boardname with the same two-part rule; unlike the
            // branches above, this result is not lowercased.
            String boardName = SystemPropertiesEx.get("ro.board.boardname");
            String[] bns = boardName.split("_");
            if (bns.length >= SIZE_OR_LENGTH) {
                productName = bns[0] + "_" + bns[1];
            }
        }
        return productName;
    }

    /**
     * 是否为平板
     *
     * @return boolean
     */
    public static boolean isTablet() {
        // True only when ro.build.characteristics is exactly "tablet"; a missing property reads as
        // "default".
        return TABLET.equals(SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT));
    }

    /**
     * 获取应用当前版本名称
     *
     * @param context context
     * @return versionName
     */
    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package Name Not Found.");
        }
        // Returns null when the package lookup fails or the package has no version name.
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    /**
     * 获取设备类型
     *
     * @return String
     */
    public static String getDeviceType() {
        return SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT);
    }

    /**
     * 获得设备信息
     *
     * @return 设备信息
     */
    public static String getSimpleProductInfo() {
        return SystemPropertiesEx.get(PRODUCT_BUILD_INFO, "");
    }

    /**
     * 判断当前版本号是否低于目标版本
     *
     * @param curSysVersion 当前版本
     * @param target 目标版本
     * @return 当前版本低于目标版本返回true,不成立的情况最多有两种:
     *         包含"a.b.c.d"结构的版本不低于目标整数集合,或者版本号格式非法
     */
    public static boolean isLowerVersion(String curSysVersion, int[] target) {
        /* 匹配字符串格式为：类似X.Y.Z.T，其中"."为英文半角 */
        Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");
        Matcher matcher = pattern.matcher(curSysVersion);
        // This pattern always has four groups, so a target whose length is not 4 gives false.
        // find() takes the first X.Y.Z.T run anywhere in the string, and a string without one also
        // gives false.
        if (!(matcher.find() && matcher.groupCount() == target.length)) {
            return false;
        }
        for (int i = 0; i < target.length; i++) {
            int version = 0;
            try {
                // A group too long to fit in an int throws NumberFormatException here, which makes
                // the result false.
                version = Integer.parseInt(matcher.group(i + 1));
            } catch (NumberFormatException e) {
                Log.e(TAG, "format version error");
                return false;
            }
            if (version != target[i]) {
                return version < target[i];
            }
        }
        return false;
    }

    /**
     * 判断是否为hisi平台
     *
     * @return boolean
     */
    public static boolean isHisiPlatform() {
        return HISILICON.equals(getChipType());
    }

    /**
     * 系统是否有新版本，设备无该key时视为无更新版本
     *
     * @param context context
     * @return boolean
     */
    public static boolean hasNewSystemSoftwareVersion(Context context) {
        if (context == null) {
            return false;
        }
        // A missing key reads as 0, so any non-zero stored value counts as a new version.
        int version = Settings.Global.getInt(context.getContentResolver(), SYS_VERSION_SETTINGS_KEY,
                0);
        return version != 0;
    }

    /**
     * 判断当前平台是dra平台
     *
     * @return 是返回true，不是则返回false
     */
    public static boolean isDraPlatform() {
        return false;
    }
}
