/*
 * Holds one name/value pair used to build a signed request. Pairs are ordered by name alone, while
 * equals and hashCode use both name and value.
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection;

/**
 * One name/value pair of a signed request; pairs sort by name.
 */
public class HttpParams implements Comparable<HttpParams> {
    private String mKey;

    private String mValue;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public int compareTo(HttpParams other) {
        // A null name sorts before any other name, and two null names compare equal, so sorting
        // never throws on a missing name.
        if (mKey == null || other.mKey == null) {
            return mKey == null ? (other.mKey == null ? 0 : -1) : 1;
        }
        // Plain String order, which is case-sensitive: "B" sorts before "a".
        return mKey.compareTo(other.mKey);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpParams)) {
            return false;
        }
        HttpParams other = (HttpParams) obj;
        return java.util.Objects.equals(mKey, other.mKey) && java.util.Objects.equals(mValue, other.mValue);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mKey, mValue);
    }
}
