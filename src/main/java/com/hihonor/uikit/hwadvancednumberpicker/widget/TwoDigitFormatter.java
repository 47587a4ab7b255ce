/*
 * Formats ints zero-padded to at least two digits with English digits, so 7 gives "07" and 123
 * gives "123", reusing one builder, Formatter and argument array across calls.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import com.hihonor.uikit.hwadvancednumberpicker.utils.HwFormatter;

import java.util.Locale;

class TwoDigitFormatter implements HwFormatter {
    final StringBuilder builder = new StringBuilder(10);

    final java.util.Formatter formatter = new java.util.Formatter(builder, Locale.ENGLISH);

    final Object[] args = new Object[1];

    @Override
    public String format(int value) {
        args[0] = value;
        // The builder must be cleared first, because the Formatter appends to it and toString
        // returns the whole buffer.
        builder.delete(0, builder.length());
        formatter.format("%02d", args);
        return formatter.toString();
    }
}
