/*
 * Stand-in for the vendor's exception thrown when an extension API is not available on the device.
 */
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
