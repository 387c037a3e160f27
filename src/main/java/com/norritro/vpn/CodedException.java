/*
 * Exception that pairs its message with a string code, which callers read back through getCode.
 */
package com.norritro.vpn;

/** Exception carrying an error code. */
public final class CodedException extends Exception {

    private final String code;

    public CodedException(String message, String code) {
        super(message);
        this.code = code;
    }

    public final String getCode() {
        return code;
    }
}
