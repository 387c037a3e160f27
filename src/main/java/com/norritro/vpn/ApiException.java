/*
 * Checked exception carrying a message plus an HTTP status and a string code; only the string code
 * has a getter.
 */
package com.norritro.vpn;

/**
 * API异常
 */
public final class ApiException extends Exception {
    private final int httpCode;
    private final String code;

    public ApiException(String message, int httpCode, String code) {
        super(message);
        this.httpCode = httpCode;
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }
}
