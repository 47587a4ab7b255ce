/*
 * Stand-in for the vendor's GNSS self-test extension. AOSP has no GNSS self-test, so no repair
 * ids are ever reported.
 */
package android.location;

import java.util.ArrayList;

public final class LocationManagerEx {
    private LocationManagerEx() {
    }

    public static ArrayList<String> gnssDetect(Object param) {
        return new ArrayList<>();
    }
}
