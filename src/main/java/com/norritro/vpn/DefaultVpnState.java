package com.norritro.vpn;

public final class DefaultVpnState extends VpnState {
    /**
     * A single shared instance, created when the class first loads.
     */
    public static final DefaultVpnState INSTANCE = new DefaultVpnState();
}
