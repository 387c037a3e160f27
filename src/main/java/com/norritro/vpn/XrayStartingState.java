/*
 * INSTANCE is the shared XrayStarting state, a direct StateBase subclass like VerifyingState.
 */
package com.norritro.vpn;

public final class XrayStartingState extends StateBase {
    public static final XrayStartingState INSTANCE = new XrayStartingState();
}
