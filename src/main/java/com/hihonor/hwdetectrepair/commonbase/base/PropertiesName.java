package com.hihonor.hwdetectrepair.commonbase.base;

/**
 * constant definition of property names
 *
 */
public class PropertiesName {
    /** SD is disable */
    public static final String PROPERTY_SD_DISABLE = "ro.config.detect_sd_disable";
    /** hardware property */
    public static final String PROPERTY_HARDWARE = "ro.hardware";
    /** support led */
    public static final String PROPERTY_SUPPORT_LED = "ro.config.hw_support_led";
    /** the name of the hardware platform */
    public static final String PROPERTY_BOARD_PLATFORM = "ro.board.platform";
    /** indicate that the earpiece can be used */
    public static final String PROPERTY_EARPIECE_AVAILABLE = "ro.huawei.earpiece_available";

    /** mtk dual mic support */
    public static final String PROPERTY_MTK_DUAL_MIC_SUPPORT = "ro.mtk_dual_mic_support";
    /** vendor mtk dual mic support */
    public static final String PROPERTY_MTK_VENDOR_DUAL_MIC_SUPPORT = "ro.vendor.mtk_dual_mic_support";

    /** back fingerprint config */
    public static final String PROPERTY_HW_FINGERPRINT_BACK = "ro.config.fp_spe_back";
    /** fingerprint type config */
    public static final String PROPERTY_HW_FINGERPRINT_TYPE = "ro.config.hw_fp_type";
    /** front fingerprint config */
    public static final String PROPERTY_HW_FINGERPRINT_FRONT = "ro.config.hw_front_fp_navi";
    /** prop name of prop.xml */
    public static final String PROP_XML_NAME = "PropName.xml";
    /** Package name of the contact application */
    public static final String PROPERTY_CONTACT_PACKAGE_NAME = "ro.packagename.contacts";

    /**
     * Private construction method
     *
     */
    private PropertiesName() {
    }
}
