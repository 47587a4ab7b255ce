/*
 * Checked exception whose four constructors pass an optional message and cause unchanged to
 * Exception's matching constructors.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

/**
 * Fat Exception
 */

public class FatException extends Exception {
    public FatException(Throwable cause) {
        super(cause);
    }

    public FatException() {
    }

    public FatException(String message, Throwable cause) {
        super(message, cause);
    }

    public FatException(String message) {
        super(message);
    }
}
