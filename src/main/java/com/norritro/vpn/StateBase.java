package com.norritro.vpn;

/**
 * Common supertype for states such as EmptyState; declares nothing itself.
 */
public abstract class StateBase {}
