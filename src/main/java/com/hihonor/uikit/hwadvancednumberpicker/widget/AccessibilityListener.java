/*
 * Forwards accessibility on/off changes to the static
 * HwAdvancedNumberPicker.handleAccessibilityStateChanged, passing along the picker and
 * AccessibilityManager captured at construction, so one static handler can serve every picker that
 * registers a listener.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.view.accessibility.AccessibilityManager;

class AccessibilityListener implements AccessibilityManager.AccessibilityStateChangeListener {
    private final AccessibilityManager manager;

    private final HwAdvancedNumberPicker picker;

    AccessibilityListener(HwAdvancedNumberPicker numberPicker, AccessibilityManager accessibilityManager) {
        picker = numberPicker;
        manager = accessibilityManager;
    }

    @Override
    public void onAccessibilityStateChanged(boolean isEnabled) {
        HwAdvancedNumberPicker.handleAccessibilityStateChanged(picker, isEnabled, manager);
    }
}
