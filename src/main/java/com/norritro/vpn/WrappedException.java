package com.norritro.vpn;

public final class WrappedException extends Exception {

    /**
     * Keeps the causing failure attached so its stack trace survives the rethrow.
     */
    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
