/*
 * Maps one row of the raw_usb_device table, at the cursor's current position, into a formatted
 * timestamp, a numeric timestamp, a product and a state. The constructor reads each column once,
 * and the getters only return the stored values. No setters exist, so an object keeps the values
 * of its row after construction.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * RawUsbDevice, data of raw_usb_device table.
 *
 *
 */
public class RawUsbDevice {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "raw_usb_device";

    /**
     * Name of column 'formatted_timestamp'.
     */
    private static final String COLUMN_FORMATTED_TIMESTAMP =
            "formatted_timestamp";

    /**
     * Name of column 'timestamp'.
     */
    private static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * Name of column 'product'.
     */
    private static final String COLUMN_PRODUCT = "product";

    /**
     * Name of column 'state'.
     */
    private static final String COLUMN_STATE = "state";

    /**
     * TAG for log.
     */
    private static final String TAG = "RawWirelessReverseCharge";

    /**
     * String value for empty.
     */
    private static final String STRING_EMPTY = "";

    /**
     * Int value for default.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * Long value for default.
     */
    private static final long DEFAULT_LONG_VALUE = 0L;

    /**
     * Formatted timestamp.
     */
    private String mFormattedTimestamp;

    /**
     * Timestamp.
     */
    private long mTimestamp;

    /**
     * Product.
     */
    private String mProduct;

    /**
     * State.
     */
    private int mState;

    /**
     * Constructor.
     *
     * @param cursor raw usb device cursor
     */
    public RawUsbDevice(@NonNull final Cursor cursor) {

        // A null cursor leaves every field at its Java default: null strings and zero numbers, not
        // the empty-string defaults passed below.
        if (cursor == null) {
            return;
        }

        try {
            // Read before the timestamp because the fallback just below parses this text.
            mFormattedTimestamp = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            mTimestamp = DubaiUtil.getLongSafely(cursor, COLUMN_TIMESTAMP, DEFAULT_LONG_VALUE);
            // A timestamp of 0 is treated as unset. When the formatted text is not null per
            // NullUtil, it is parsed with the pattern below and the result replaces the zero. A
            // nonzero column value is kept as read.
            if (mTimestamp == DEFAULT_LONG_VALUE && !NullUtil.isNull(mFormattedTimestamp)) {
                mTimestamp = DateUtil.dateStr2Lng(mFormattedTimestamp, "yyyy-MM-dd HH:mm:ss");
            }
            mProduct = DubaiUtil.getStringSafely(cursor, COLUMN_PRODUCT, STRING_EMPTY);
            mState = DubaiUtil.getIntSafely(cursor, COLUMN_STATE, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Fields assigned before the failing read keep their values and later ones stay at
            // Java defaults, so a partly filled object is still built.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    public String getProduct() {
        return mProduct;
    }

    public int getState() {
        return mState;
    }

    /**
     * Either the column value or the value parsed from the formatted timestamp; see the
     * constructor.
     */
    public long getTimestamp() {
        return mTimestamp;
    }
}
