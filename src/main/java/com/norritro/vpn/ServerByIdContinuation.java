package com.norritro.vpn;

import kotlin.coroutines.Continuation;

// Continuation state for ConfigManager.getServerById
public final class ServerByIdContinuation extends j1.c {
    int label;
    Object result;
    /**
     * Keeps the server id across a suspension, because getServerById is re-entered with 0 instead
     * of the original id.
     */
    int savedId;
    final ConfigManager configManager;

    public ServerByIdContinuation(ConfigManager configManager, Continuation continuation) {
        super(continuation);
        this.configManager = configManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return configManager.getServerById(0, this);
    }
}
