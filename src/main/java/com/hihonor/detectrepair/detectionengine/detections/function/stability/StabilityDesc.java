/*
 * Builds a catalog of abnormal-event records, each pairing a reset or fault code name with a
 * localized description and a localized repair advice read from the string resources of an Android
 * Context. initAbnormalList is the single public entry: it returns an empty list for a null
 * Context, and otherwise concatenates the output of four private builders in a fixed order.
 * Records are AbnormalDesc instances whose equality depends on the name alone, ignoring case, so a
 * reported code can be matched against the catalog with equals-based lookups such as List.indexOf
 * or contains. The two public process-name lists are independent of the builders.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Description 初始化稳定性描述信息
 */
public class StabilityDesc {
    /**
     * Fixed-size list from Arrays.asList: set replaces an element, but add or remove throws
     * UnsupportedOperationException. Because it is public and static, any replacement is seen by
     * every reader.
     */
    public static final List<String> CRITICAL_PROCESS = Arrays.asList(
            "surfaceflinger", "system_server", "servicemanager", "zygote",
            "android.hardware.graphics.composer", "android.hardware.graphics.allocator");
    /**
     * Also fixed-size, with the same set-only mutability as CRITICAL_PROCESS.
     */
    public static final List<String> EXCEPTION_PROCESS = Arrays.asList(
            "system_server_crash", "system_server_watchdog", "system_tombstone",
            "app_native_crash");

    /**
     * Lower-case keys can still match upper-case input, because AbnormalDesc.equals compares names
     * with equalsIgnoreCase.
     */
    private static final String POWER_ON_FAILED = "poweronfailed";
    private static final String WATCHDOG = "watchdog";
    private static final String HW_RESET = "hwreset";
    private static final String POWER_COLLAPSE = "powercollapse";
    private static final String MOUNT_FAIL = "MOUNTFAIL";
    /**
     * Initial capacity only, not a cap. The combined list ends with 86 entries (22 + 23 + 23 +
     * 18), so ArrayList grows its backing array during the later addAll calls.
     */
    private static final int DEFAULT_LIST_SIZE = 50;

    /**
     * Each constant's value is the exact string stored as a record's mName. The value sometimes
     * differs from the Java name: HUNG_DETECT holds HUNGDETECT, VM_REBOOT holds VMREBOOT, and
     * CP_S_RESET_FAIL holds CP_S_RESETFAIL. Search by value when tracing a reported code.
     */
    private static final String BIT1_SMPL = "BIT1_SMPL";
    private static final String BIT7_KPDPWR_N = "BIT7_KPDPWR_N";
    private static final String BIT13_UVLO = "BIT13_UVLO";
    private static final String BIT15_STAGE3 = "BIT15_STAGE3";
    private static final String PRESS10S = "press10s";
    private static final String AP_S_ABNORMAL = "AP_S_ABNORMAL";
    private static final String APANIC = "APANIC";
    private static final String WDT_BARK = "WDT_BARK";
    private static final String WDT_BITE = "WDT_BITE";
    private static final String THERMAL = "THERMAL";
    private static final String RPM_ERR = "RPM_ERR";
    private static final String RPM_WDT = "RPM_WDT";
    private static final String CNOC_ERR = "CNOC_ERR";
    private static final String SNOC_ERR = "SNOC_ERR";
    private static final String MNOC_ERR = "MNOC_ERR";
    private static final String PNOC_ERR = "PNOC_ERR";
    private static final String AHB_TIMEOUT = "AHB_TIMEOUT";
    private static final String XPU_SEC = "XPU_SEC";
    private static final String XPU_NS = "XPU_NS";
    private static final String TZ_OTHERS = "TZ_OTHERS";
    private static final String AP_S_AWDT = "AP_S_AWDT";
    private static final String HUNG_DETECT = "HUNGDETECT";
    private static final String AP_S_TSENSOR0 = "AP_S_TSENSOR0";
    private static final String AP_S_TSENSOR1 = "AP_S_TSENSOR1";
    private static final String AP_S_DDR_SELF_REFLASH = "AP_S_DDR_SELFREFLASH";
    private static final String AP_S_DDR_FATAL_INTER = "AP_S_DDR_FATAL_INTER";
    private static final String AP_S_PANIC = "AP_S_PANIC";
    private static final String AP_S_PMU = "AP_S_PMU";
    private static final String AP_S_GPIO = "AP_S_GPIO";
    private static final String MMC_S_EXCEPTION = "MMC_S_EXCEPTION";
    private static final String LPM3_S_GLOBALWDT = "LPM3_S_GLOBALWDT";
    private static final String G3D_S_G3DTSENSOR = "G3D_S_G3DTSENSOR";
    private static final String LPM3_S_LPMCURST = "LPM3_S_LPMCURST";
    private static final String CP_S_CPTSENSOR = "CP_S_CPTSENSOR";
    private static final String IOM3_S_IOMCURST = "IOM3_S_IOMCURST";
    private static final String ASP_S_ASPWD = "ASP_S_ASPWD";
    /**
     * These short codes reuse the description resources of longer names. QC00 shares the
     * description of VMREBOOT, QC02 that of APANIC, and QC04 that of the power-collapse group.
     */
    private static final String QC00 = "QC00";
    private static final String QC02 = "QC02";
    private static final String QC04 = "QC04";
    private static final String CP_S_CPWD = "CP_S_CPWD";
    private static final String IVP_S_IVPWD = "IVP_S_IVPWD";
    private static final String ISP_S_ISPWD = "ISP_S_ISPWD";
    private static final String AP_S_NOC = "AP_S_NOC";
    private static final String AP_S_DDRC_SEC = "AP_S_DDRC_SEC";
    private static final String AP_S_DIE = "AP_S_DIE";
    private static final String CP_S_MODEMAP = "CP_S_MODEMAP";
    private static final String CP_S_EXCEPTION = "CP_S_EXCEPTION";
    private static final String CP_S_RESET_FAIL = "CP_S_RESETFAIL";
    private static final String LPM3_S_EXCEPTION = "LPM3_S_EXCEPTION";
    private static final String IOM3_S_EXCEPTION = "IOM3_S_EXCEPTION";
    private static final String TEE_S_EXCEPTION = "TEE_S_EXCEPTION";
    private static final String AP_S_BL31_PANIC = "AP_S_BL31_PANIC";
    private static final String AP_S_HHEE_PANIC = "AP_S_HHEE_PANIC";
    private static final String FASTBOOT_S_PANIC = "FASTBOOT_S_PANIC";
    private static final String UNDEF = "UNDEF";
    private static final String AP_S_F2FS = "AP_S_F2FS";
    private static final String AP_S_DDR_UCE_WD = "AP_S_DDR_UCE_WD";
    private static final String OCBC_S_WD = "OCBC_S_WD";
    private static final String XLOADER_S_DDRINIT_FAIL = "XLOADER_S_DDRINIT_FAIL";
    private static final String XLOADER_S_EMMCINIT_FAIL = "XLOADER_S_EMMCINIT_FAIL";
    private static final String XLOADER_S_LOAD_FAIL = "XLOADER_S_LOAD_FAIL";
    private static final String XLOADER_S_WATCHDOG = "XLOADER_S_WATCHDOG";
    private static final String FASTBOOT_S_EMMCINIT_FAIL = "FASTBOOT_S_EMMCINIT_FAIL";
    private static final String FASTBOOT_S_WATCHDOG = "FASTBOOT_S_WATCHDOG";
    private static final String FASTBOOT_S_MISC_ERR = "FASTBOOT_S_MISC_ERR";
    private static final String FASTBOOT_S_LOAD_DTIMG_ERR = "FASTBOOT_S_LOAD_DTIMG_ERR";
    private static final String FASTBOOT_S_LOAD_OTHER_IMGS_ERR = "FASTBOOT_S_LOAD_OTHER_IMGS_ERR";
    private static final String FASTBOOT_S_KERNEL_IMG_ERR = "FASTBOOT_S_KERNEL_IMG_ERR";
    private static final String FASTBOOT_S_LOADLPMCU_FAIL = "FASTBOOT_S_LOADLPMCU_FAIL";
    private static final String FASTBOOT_S_IMG_VERIFY_FAIL = "FASTBOOT_S_IMG_VERIFY_FAIL";
    private static final String CHARGER_S_WDT = "CHARGER_S_WDT";
    private static final String BR_L2_CACHE_FAIL = "BR_L2_CACHE_FAIL";
    private static final String FASTBOOT_S_SOC_TEMP_ERR = "FASTBOOT_S_SOC_TEMP_ERR";
    private static final String BR_REBOOT_CPU_BUCK = "BR_REBOOT_CPU_BUCK";
    private static final String FASTBOOT_S_OCV_VOL_ERR = "FASTBOOT_S_OCV_VOL_ERR";
    private static final String FASTBOOT_S_BAT_TEMP_ERR = "FASTBOOT_S_BAT_TEMP_ERR";
    /**
     * The three COMMON_ codes are the last entries added to the catalog.
     */
    private static final String VM_REBOOT = "VMREBOOT";
    private static final String COMMON_APP_SW_ERROR = "COMMON_APP_SW_ERROR";
    private static final String COMMON_HW_ERROR = "COMMON_HW_ERROR";
    private static final String COMMON_SYS_SW_ERROR = "COMMON_SYS_SW_ERROR";

    /**
     * Returns a new mutable list on every call, built from freshly created records, so a caller
     * may modify its copy without affecting later calls. A null Context yields an empty list
     * rather than an exception, since every record needs the Context to resolve its text.
     */
    public List<AbnormalDesc> initAbnormalList(Context context) {
        List<AbnormalDesc> abnormalDescList = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (context == null) {
            return abnormalDescList;
        }
        // The order of these four calls fixes the list order. Any first-match lookup by equals,
        // such as indexOf, sees part-one records before later ones when two names are equal
        // ignoring case.
        abnormalDescList.addAll(initAbnormalListPartOne(context));
        abnormalDescList.addAll(initAbnormalListPartTow(context));
        abnormalDescList.addAll(initAbnormalListPartThree(context));
        abnormalDescList.addAll(initAbnormalListPartFour(context));
        return abnormalDescList;
    }

    /**
     * Adds 22 records: the QC short codes, VMREBOOT, the panic, watchdog and bus-error family, and
     * the BIT-prefixed codes. getString runs while each record is built, so the text is fixed in
     * the locale current at that moment; a later locale change shows only after the list is
     * rebuilt.
     */
    private ArrayList<AbnormalDesc> initAbnormalListPartOne(Context context) {
        ArrayList<AbnormalDesc> abnormalDescList = new ArrayList<>(DEFAULT_LIST_SIZE);
        // Arguments are the name constant, then the description resource, then the advice
        // resource. The constructor assigns them by position, so swapping the two getString calls
        // would silently store advice as the description.
        abnormalDescList.add(new AbnormalDesc(QC00, context.getString(R.string.vmreboot_or_appdog),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(QC02, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(QC04, context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        abnormalDescList.add(new AbnormalDesc(VM_REBOOT, context.getString(R.string.vmreboot_or_appdog),
                context.getString(R.string.adv_reset)));
        // Most panic-type codes pair R.string.panic with R.string.adv_sft_upgrade. Each entry
        // resolves its own resources, so editing one pairing leaves the others unchanged.
        abnormalDescList.add(new AbnormalDesc(APANIC, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(WDT_BARK, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(WDT_BITE, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        // THERMAL has its own thermal description and the adv_sft_board advice instead of the
        // panic pairing used by its neighbours.
        abnormalDescList.add(new AbnormalDesc(THERMAL, context.getString(R.string.thermal),
                context.getString(R.string.adv_sft_board)));
        abnormalDescList.add(new AbnormalDesc(RPM_ERR, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(RPM_WDT, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(CNOC_ERR, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(SNOC_ERR, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(MNOC_ERR, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(PNOC_ERR, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(AHB_TIMEOUT, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(XPU_SEC, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(XPU_NS, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(TZ_OTHERS, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        // BIT1_SMPL and BIT13_UVLO get battery and board advice, while BIT7_KPDPWR_N and
        // BIT15_STAGE3 share the power_key description and the adv_check_power advice.
        abnormalDescList.add(new AbnormalDesc(BIT1_SMPL, context.getString(R.string.smpl),
                context.getString(R.string.adv_bat_board)));
        abnormalDescList.add(new AbnormalDesc(BIT7_KPDPWR_N, context.getString(R.string.power_key),
                context.getString(R.string.adv_check_power)));
        abnormalDescList.add(new AbnormalDesc(BIT13_UVLO, context.getString(R.string.uvlo),
                context.getString(R.string.adv_bat_board)));
        abnormalDescList.add(new AbnormalDesc(BIT15_STAGE3, context.getString(R.string.power_key),
                context.getString(R.string.adv_check_power)));
        return abnormalDescList;
    }

    /**
     * Adds 23 records covering the AP_S_ sensor, DDR, PMU and GPIO codes, the MMC code, the
     * lower-case power event keys, and several subsystem watchdog codes.
     */
    private ArrayList<AbnormalDesc> initAbnormalListPartTow(Context context) {
        ArrayList<AbnormalDesc> abnormalDescList = new ArrayList<>(DEFAULT_LIST_SIZE);
        abnormalDescList.add(new AbnormalDesc(HUNG_DETECT, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        // Both temperature-sensor codes map to the tsensor description with board-only advice.
        abnormalDescList.add(new AbnormalDesc(AP_S_TSENSOR0, context.getString(R.string.tsensor),
                context.getString(R.string.adv_board)));
        abnormalDescList.add(new AbnormalDesc(AP_S_TSENSOR1, context.getString(R.string.tsensor),
                context.getString(R.string.adv_board)));
        abnormalDescList.add(new AbnormalDesc(AP_S_DDR_SELF_REFLASH, context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        abnormalDescList.add(new AbnormalDesc(AP_S_DDR_FATAL_INTER, context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        abnormalDescList.add(new AbnormalDesc(AP_S_PANIC, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(AP_S_PMU, context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        abnormalDescList.add(new AbnormalDesc(AP_S_GPIO, context.getString(R.string.gpio_abnormal),
                context.getString(R.string.adv_board)));
        abnormalDescList.add(new AbnormalDesc(MMC_S_EXCEPTION, context.getString(R.string.emmc_abnormal),
                context.getString(R.string.adv_board)));
        // PRESS10S reuses the power_key description and advice of BIT7_KPDPWR_N and BIT15_STAGE3.
        abnormalDescList.add(new AbnormalDesc(PRESS10S, context.getString(R.string.power_key),
                context.getString(R.string.adv_check_power)));
        // This is the only record that uses the adv_sft_board_bat advice.
        abnormalDescList.add(new AbnormalDesc(POWER_ON_FAILED, context.getString(R.string.poweronfailed),
                context.getString(R.string.adv_sft_board_bat)));
        // POWER_COLLAPSE, WATCHDOG and HW_RESET share the abnormal_powerdown description and the
        // adv_bat_board advice with QC04 and AP_S_PMU.
        abnormalDescList.add(new AbnormalDesc(POWER_COLLAPSE, context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        abnormalDescList.add(new AbnormalDesc(WATCHDOG, context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        abnormalDescList.add(new AbnormalDesc(HW_RESET, context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        abnormalDescList.add(new AbnormalDesc(MOUNT_FAIL, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(AP_S_ABNORMAL, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(AP_S_AWDT, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(LPM3_S_GLOBALWDT, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        // These codes keep the panic description but take adv_sft_board advice instead of
        // adv_sft_upgrade.
        abnormalDescList.add(new AbnormalDesc(G3D_S_G3DTSENSOR, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        abnormalDescList.add(new AbnormalDesc(LPM3_S_LPMCURST, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        abnormalDescList.add(new AbnormalDesc(CP_S_CPTSENSOR, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(IOM3_S_IOMCURST, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        abnormalDescList.add(new AbnormalDesc(ASP_S_ASPWD, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        return abnormalDescList;
    }

    /**
     * Adds 23 records covering the CP, IVP, ISP, NOC, TEE, BL31 and HHEE codes, the first fastboot
     * panic, and the XLOADER boot-stage codes.
     */
    private ArrayList<AbnormalDesc> initAbnormalListPartThree(Context context) {
        ArrayList<AbnormalDesc> abnormalDescList = new ArrayList<>(DEFAULT_LIST_SIZE);
        abnormalDescList.add(new AbnormalDesc(CP_S_CPWD, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(IVP_S_IVPWD, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(ISP_S_ISPWD, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(AP_S_NOC, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        // AP_S_DDRC_SEC uses the ddr_abnormal description with board-only advice, like the other
        // DDR codes in part two.
        abnormalDescList.add(new AbnormalDesc(AP_S_DDRC_SEC, context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        abnormalDescList.add(new AbnormalDesc(AP_S_DIE, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(CP_S_MODEMAP, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(CP_S_EXCEPTION, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(CP_S_RESET_FAIL, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(LPM3_S_EXCEPTION, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        abnormalDescList.add(new AbnormalDesc(IOM3_S_EXCEPTION, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        abnormalDescList.add(new AbnormalDesc(TEE_S_EXCEPTION, context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        // From here on most records use the adv_reset_sft_board advice instead of adv_sft_upgrade.
        abnormalDescList.add(new AbnormalDesc(AP_S_BL31_PANIC, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(AP_S_HHEE_PANIC, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_PANIC, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(UNDEF, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(AP_S_F2FS, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(AP_S_DDR_UCE_WD, context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(OCBC_S_WD, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        // The XLOADER DDR and eMMC init failures get hardware descriptions with board-only advice,
        // unlike the other XLOADER codes.
        abnormalDescList.add(new AbnormalDesc(XLOADER_S_DDRINIT_FAIL, context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        abnormalDescList.add(new AbnormalDesc(XLOADER_S_EMMCINIT_FAIL, context.getString(R.string.emmc_abnormal),
                context.getString(R.string.adv_board)));
        abnormalDescList.add(new AbnormalDesc(XLOADER_S_LOAD_FAIL, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(XLOADER_S_WATCHDOG, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        return abnormalDescList;
    }

    /**
     * Adds 18 records covering the remaining fastboot errors, the charger watchdog, the BR_ codes,
     * the battery checks, and the three COMMON_ category codes.
     */
    private ArrayList<AbnormalDesc> initAbnormalListPartFour(Context context) {
        ArrayList<AbnormalDesc> abnormalDescList = new ArrayList<>(DEFAULT_LIST_SIZE);
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_EMMCINIT_FAIL, context.getString(R.string.emmc_abnormal),
                context.getString(R.string.adv_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_WATCHDOG, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_MISC_ERR, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_LOAD_DTIMG_ERR, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_LOAD_OTHER_IMGS_ERR, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_KERNEL_IMG_ERR, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_LOADLPMCU_FAIL, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_IMG_VERIFY_FAIL, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(CHARGER_S_WDT, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(BR_L2_CACHE_FAIL, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        // FASTBOOT_S_SOC_TEMP_ERR reuses the thermal description that part one gives THERMAL.
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_SOC_TEMP_ERR, context.getString(R.string.thermal),
                context.getString(R.string.adv_reset_sft_board)));
        // BR_REBOOT_CPU_BUCK is the only record that uses the pmu_abnormal description.
        abnormalDescList.add(new AbnormalDesc(BR_REBOOT_CPU_BUCK, context.getString(R.string.pmu_abnormal),
                context.getString(R.string.adv_reset_sft_board)));
        // The battery-voltage and battery-temperature checks share the adv_sft_bat_board advice.
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_OCV_VOL_ERR, context.getString(R.string.bat_vol_low),
                context.getString(R.string.adv_sft_bat_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_BAT_TEMP_ERR, context.getString(R.string.bat_tem_abnormal),
                context.getString(R.string.adv_sft_bat_board)));
        abnormalDescList.add(new AbnormalDesc(FASTBOOT_S_BAT_TEMP_ERR, context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        // The COMMON_ codes reuse descriptions from the specific codes: app-watchdog text,
        // power-down text and panic text respectively.
        abnormalDescList.add(new AbnormalDesc(COMMON_APP_SW_ERROR, context.getString(R.string.vmreboot_or_appdog),
                context.getString(R.string.adv_sft_board)));
        abnormalDescList.add(new AbnormalDesc(COMMON_HW_ERROR, context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_reset_sft_board)));
        abnormalDescList.add(new AbnormalDesc(COMMON_SYS_SW_ERROR, context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        return abnormalDescList;
    }

    /**
     * abnormal type
     */
    public static class AbnormalDesc {
        /**
         * The code name, and the only field that equals and hashCode read.
         */
        private String mName;
        /**
         * Localized description text, already resolved from a string resource when the record was
         * built.
         */
        private String mDesc;
        /**
         * Left null by the constructor and filled only by setmRepairIds, so readers must handle
         * null.
         */
        private List<String> mRepairIds;
        /**
         * Null until setmFaultId is called; no builder in this class sets it.
         */
        private String mFaultId;
        /**
         * Null until setmAdvId is called; it is stored separately from the advice text in mAdv.
         */
        private String mAdvId;
        /**
         * Localized advice text, resolved from a string resource when the record was built.
         */
        private String mAdv;

        /**
         * Package-private, so records can only be created from this package. The description and
         * advice must be resolved strings, not resource ids.
         */
        AbnormalDesc(String name, String strDesc, String advice) {
            mName = name;
            mDesc = strDesc;
            mAdv = advice;
        }

        /**
         * Equality depends only on mName, compared ignoring case. For example, a record built as
         * new AbnormalDesc("apanic", null, null) equals the catalog's APANIC entry and is found by
         * List.indexOf. If either name is null the result is false, even when a record is compared
         * with itself.
         */
        @Override
        public boolean equals(Object abnormalDescObject) {
            if (abnormalDescObject instanceof AbnormalDesc) {
                String value = ((AbnormalDesc) abnormalDescObject).mName;
                if (value != null && mName != null) {
                    return mName.equalsIgnoreCase(value);
                }
            }

            return false;
        }

        /**
         * Reads mName directly, so a record needs a non-null name before it is placed in a
         * hash-based collection.
         */
        @Override
        public int hashCode() {
            return mName.hashCode();
        }

        public String getmName() {
            return mName;
        }

        /**
         * Changing the name changes both equality and hash code. A record already held in a
         * HashSet or used as a HashMap key would then no longer be found.
         */
        public void setmName(String strName) {
            this.mName = strName;
        }

        public String getmDesc() {
            return mDesc;
        }

        public void setmDesc(String strDesc) {
            this.mDesc = strDesc;
        }

        /**
         * Returns the stored reference itself, so changes made through it alter this record's
         * list.
         */
        public List<String> getmRepairIds() {
            return mRepairIds;
        }

        /**
         * Stores the caller's list reference as given, so later changes by the caller show up
         * here.
         */
        public void setmRepairIds(List<String> repairIds) {
            this.mRepairIds = repairIds;
        }

        public String getmFaultId() {
            return mFaultId;
        }

        /**
         * Only this setter assigns the fault id.
         */
        public void setmFaultId(String strFaultId) {
            this.mFaultId = strFaultId;
        }

        public String getmAdvId() {
            return mAdvId;
        }

        /**
         * Only this setter assigns the advice id; it does not change the advice text in mAdv.
         */
        public void setmAdvId(String strAdvId) {
            this.mAdvId = strAdvId;
        }

        public String getmAdv() {
            return mAdv;
        }

        /**
         * Replaces the advice text that the constructor stored from a string resource.
         */
        public void setmAdv(String strAdv) {
            this.mAdv = strAdv;
        }
    }
}
