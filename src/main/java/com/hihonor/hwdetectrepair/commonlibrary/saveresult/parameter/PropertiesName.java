/*
 * Groups string constants: keys in the ro. and persist. system property namespaces, plus one XML
 * file name. The class holds no state and has no behavior.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter;

public class PropertiesName {
    public static final String PROPERTY_HARDWARE = "ro.hardware";
    public static final String PROPERTY_BOARD_PLATFORM = "ro.board.platform";
    public static final String PROPERTY_EARPIECE_AVAILABLE = "ro.huawei.earpiece_available";
    public static final String PROPERTY_SUPPORT_LED = "ro.config.hw_support_led";
    public static final String PROPERTY_HW_FINGERPRINT_TYPE = "ro.config.hw_fp_type";
    public static final String PROPERTY_HW_FINGERPRINT_BACK = "ro.config.fp_spe_back";
    public static final String PROPERTY_HW_FINGERPRINT_FRONT = "ro.config.hw_front_fp_navi";
    /**
     * Unlike the other keys, this one is in the persist. namespace rather than the read-only ro.
     * namespace.
     */
    public static final String PROPERTY_HW_MIDIA_USBVOICE = "persist.kirin.media.usbvoice.enable";
    public static final String PROPERTY_CONTACT_PACKAGE_NAME = "ro.packagename.contacts";
    public static final String PROPERTY_MTK_DUAL_MIC_SUPPORT = "ro.mtk_dual_mic_support";
    public static final String PROPERTY_MTK_VENDOR_DUAL_MIC_SUPPORT = "ro.vendor.mtk_dual_mic_support";
    public static final String PROPERTY_SD_DISABLE = "ro.config.detect_sd_disable";
    /**
     * This is a file name, not a property key.
     */
    public static final String PROP_XML_NAME = "PropName.xml";
    /**
     * The constructor is private and empty, so the class cannot be instantiated and serves only as
     * a holder of static constants.
     */
    private PropertiesName() {
    }
}
