package com.norritro.vpn;

public final class DefaultVpnPolicy extends VpnState {
    /**
     * A single shared instance, created eagerly; it also extends VpnState.
     */
    public static final DefaultVpnPolicy INSTANCE = new DefaultVpnPolicy();
}
