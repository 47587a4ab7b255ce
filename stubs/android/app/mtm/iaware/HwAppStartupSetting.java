/*
 * Stand-in for the vendor's per-app start-up setting record (package name plus policy, modifier
 * and show arrays). A plain data holder.
 */
package android.app.mtm.iaware;

public class HwAppStartupSetting {
    private final String mPackageName;
    private final int[] mPolicies;
    private final int[] mModifiers;
    private final int[] mShows;

    public HwAppStartupSetting(String packageName, int[] policies, int[] modifiers, int[] shows) {
        mPackageName = packageName;
        mPolicies = policies == null ? null : policies.clone();
        mModifiers = modifiers == null ? null : modifiers.clone();
        mShows = shows == null ? null : shows.clone();
    }

    public String getPackageName() {
        return mPackageName;
    }
}
