/*
 * INSTANCE is the shared Verifying state, extending StateBase directly, not VpnState.
 */
package com.norritro.vpn;

public final class VerifyingState extends StateBase {
    public static final VerifyingState INSTANCE = new VerifyingState();
}
