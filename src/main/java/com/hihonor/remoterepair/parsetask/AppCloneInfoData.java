/*
 * Holds one app's package name, display label and a mutable checked flag. Entries sort by label
 * using the default-locale Collator, while equality and hashing use only the package name.
 */
package com.hihonor.remoterepair.parsetask;

import androidx.annotation.NonNull;

import java.text.Collator;

public class AppCloneInfoData implements Comparable<AppCloneInfoData> {

    /**
     * One Collator is shared by all instances; Collator.getInstance uses the default locale, so
     * label order follows that locale's collation rules rather than raw char codes.
     */
    private static Collator sCollator = Collator.getInstance();

    private boolean mIsCloned;

    private String mPackageName;

    private String mLabel;

    public AppCloneInfoData(boolean isChecked, @NonNull String packageName, @NonNull String label) {
        this.mIsCloned = isChecked;
        this.mPackageName = packageName;
        this.mLabel = label;
    }

    public boolean getChecked() {
        return mIsCloned;
    }

    public void setChecked(boolean isChecked) {
        this.mIsCloned = isChecked;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public int compareTo(AppCloneInfoData o) {
        // A null label on either side makes the pair compare as 0, so in a stable sort such
        // entries keep their relative order. Ordering is by label and equality by package name, so
        // two entries can compare as 0 without being equal.
        if (mLabel == null) {
            return 0;
        }

        if (o == null || o.getLabel() == null) {
            return 0;
        }

        return sCollator.compare(mLabel, o.getLabel());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AppCloneInfoData)) {
            return false;
        }

        return ((AppCloneInfoData) obj).getPackageName().equals(mPackageName);
    }

    @Override
    public int hashCode() {
        // Hashes by package name, matching equals.
        return mPackageName == null ? 0 : mPackageName.hashCode();
    }
}
