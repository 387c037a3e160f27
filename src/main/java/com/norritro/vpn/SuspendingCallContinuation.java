package com.norritro.vpn;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

// Continuation state for ApiHelper.fetchNotices
public final class SuspendingCallContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper apiHelper;

    public SuspendingCallContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.apiHelper = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        // The resumed call gets null for its parameter, so it cannot rely on that argument after
        // suspending.
        Object value = apiHelper.fetchNotices(null, this);
        // The suspension marker must pass through unwrapped; only a finished value is wrapped.
        if (value == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return value;
        }
        return new g1.o(value);
    }
}
