/*
 * INSTANCE is the shared Idle state; it extends VpnState, like ReconnectingState.
 */
package com.norritro.vpn;

public final class IdleState extends VpnState {
    public static final IdleState INSTANCE = new IdleState();
}
