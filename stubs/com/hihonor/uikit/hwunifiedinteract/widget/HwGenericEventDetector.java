/*
 * Stand-in for the vendor's UI kit's mouse and wheel event detector: only its scroll callback type,
 * which a kit helper implements.
 */
package com.hihonor.uikit.hwunifiedinteract.widget;

import android.view.MotionEvent;

public final class HwGenericEventDetector {
    private HwGenericEventDetector() {
    }

    /**
     * Told of a scroll by mouse wheel or similar.
     */
    public interface OnScrollListener {
        /**
         * onScrollBy
         *
         * @param distanceX horizontal distance
         * @param distanceY vertical distance
         * @param event the event
         * @return true if the scroll was used
         */
        boolean onScrollBy(float distanceX, float distanceY, MotionEvent event);
    }
}
