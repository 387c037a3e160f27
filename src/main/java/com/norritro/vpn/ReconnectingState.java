/*
 * INSTANCE is the shared Reconnecting state; it extends VpnState, as IdleState does.
 */
package com.norritro.vpn;

public final class ReconnectingState extends VpnState {
    public static final ReconnectingState INSTANCE = new ReconnectingState();
}
