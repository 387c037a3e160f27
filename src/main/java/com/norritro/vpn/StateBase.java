package com.norritro.vpn;

/**
 * Common supertype for states such as XrayStartingState; declares nothing itself.
 */
public abstract class StateBase {}
