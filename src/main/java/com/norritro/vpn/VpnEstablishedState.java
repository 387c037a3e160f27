/*
 * INSTANCE is the shared VpnEstablished state; it extends StateBase, not VpnState.
 */
package com.norritro.vpn;

public final class VpnEstablishedState extends StateBase {
    public static final VpnEstablishedState INSTANCE = new VpnEstablishedState();
}
