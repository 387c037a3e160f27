package com.norritro.vpn;

public final class ConnectingState2 extends StateBase {
    /**
     * Shared instance. This class adds nothing beyond StateBase.
     */
    public static final ConnectingState2 INSTANCE = new ConnectingState2();
}
