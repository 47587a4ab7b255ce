/*
 * Stand-in for the vendor's filter used when reading app start-up settings. A plain data holder
 * whose setters return the filter so calls can be chained.
 */
package android.app.mtm.iaware;

public class HwAppStartupSettingFilter {
    private int[] mPolicy;
    private int[] mShow;

    public HwAppStartupSettingFilter() {
    }

    public HwAppStartupSettingFilter setPolicy(int[] policy) {
        mPolicy = policy == null ? null : policy.clone();
        return this;
    }

    public HwAppStartupSettingFilter setShow(int[] show) {
        mShow = show == null ? null : show.clone();
        return this;
    }
}
