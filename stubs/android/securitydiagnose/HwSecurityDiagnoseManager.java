/*
 * Stand-in for the vendor's security diagnose service (root / integrity status). AOSP has no such
 * service, so every query reports that no status is available (-1) and the extra status buffer
 * stays empty.
 */
package android.securitydiagnose;

public class HwSecurityDiagnoseManager {
    private static final int STATUS_NOT_AVAILABLE = -1;

    private static final HwSecurityDiagnoseManager INSTANCE = new HwSecurityDiagnoseManager();

    private HwSecurityDiagnoseManager() {
    }

    public static HwSecurityDiagnoseManager getInstance() {
        return INSTANCE;
    }

    public int getRootStatusSync() {
        return STATUS_NOT_AVAILABLE;
    }

    public int getStpStatusByCategory(int category, boolean inDetail, boolean withHistory,
            StpExtraStatusInfo extraStatusInfo) {
        return STATUS_NOT_AVAILABLE;
    }

    /**
     * Extra text a category query may fill in; stays empty here.
     */
    public static class StpExtraStatusInfo {
        private final StringBuffer mStpExtraStatusBuffer = new StringBuffer();

        public StpExtraStatusInfo() {
        }

        public StringBuffer getStpExtraStatusBuffer() {
            return mStpExtraStatusBuffer;
        }
    }
}
