package com.norritro.vpn;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

// Continuation state for ApiHelper.fetchNodes
public final class ConnectionStateContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper apiHelper;

    public ConnectionStateContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.apiHelper = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        // fetchNodes is re-entered with null arguments, so it cannot rely on them after
        // suspending.
        Object value = apiHelper.fetchNodes(null, null, this);
        // The suspension marker must pass through unwrapped; only a finished value is wrapped.
        if (value == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return value;
        }
        return new g1.o(value);
    }
}
