package com.norritro.vpn;

public final class DisconnectedState2 extends StateBase {
    /**
     * Shared instance. This class adds nothing beyond StateBase.
     */
    public static final DisconnectedState2 INSTANCE = new DisconnectedState2();
}
