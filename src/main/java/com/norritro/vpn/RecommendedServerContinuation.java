package com.norritro.vpn;

import kotlin.coroutines.Continuation;

// Continuation state for ConfigManager.getRecommendedServer
public final class RecommendedServerContinuation extends j1.c {
    int label;
    Object result;
    final ConfigManager configManager;

    public RecommendedServerContinuation(ConfigManager configManager, Continuation continuation) {
        super(continuation);
        this.configManager = configManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resume; the lower bits keep the step reached.
        this.label |= 0x80000000;
        return configManager.getRecommendedServer(this);
    }
}
