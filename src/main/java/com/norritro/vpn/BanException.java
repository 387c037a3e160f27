/*
 * Checked exception that carries a ban's message, reason text and until-time value; callers read
 * the reason and until-time through the getters after catching it.
 */
package com.norritro.vpn;

// 封禁异常
public final class BanException extends Exception {
    private final String banReason;
    private final long bannedUntil;
    private final int code;

    public BanException(String str, String banReason, int code, long bannedUntil) {
        super(str);
        this.bannedUntil = bannedUntil;
        this.banReason = banReason;
        this.code = code;
    }

    public final String getBanReason() {
        return banReason;
    }

    public final long getBannedUntil() {
        return bannedUntil;
    }
}
