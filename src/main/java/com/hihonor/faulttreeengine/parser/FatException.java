package com.hihonor.faulttreeengine.parser;

/**
 * Fat exception
 */
public class FatException extends Exception {
    /**
     * Custom exception type
     */
    public FatException(Throwable cause) {
        // Wraps a cause while keeping its message and stack trace.
        super(cause);
    }

    /**
     * Custom exception type
     */
    public FatException() {
    }

    /**
     * Custom exception type
     */
    public FatException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Custom exception type
     */
    public FatException(String message) {
        super(message);
    }
}
