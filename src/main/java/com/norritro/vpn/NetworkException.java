/*
 * Checked exception wrapping a lower-level cause under its own message.
 */
package com.norritro.vpn;

public final class NetworkException extends Exception {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
