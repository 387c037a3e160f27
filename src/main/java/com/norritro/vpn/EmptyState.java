package com.norritro.vpn;

public final class EmptyState extends StateBase {
    /**
     * One shared instance of a state that carries no data.
     */
    public static final EmptyState INSTANCE = new EmptyState();
}
