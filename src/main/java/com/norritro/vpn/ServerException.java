/*
 * Checked exception that pairs an error message with an integer code, which callers read through
 * getCode.
 */
package com.norritro.vpn;

// 服务器错误异常
public final class ServerException extends Exception {
    private final int code;

    public ServerException(String str, int i) {
        super(str);
        this.code = i;
    }

    public final int getCode() {
        return this.code;
    }
}
