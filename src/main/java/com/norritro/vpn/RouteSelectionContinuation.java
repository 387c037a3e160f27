package com.norritro.vpn;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

// Continuation state for RemoteHostsSync.performSync
public final class RouteSelectionContinuation extends j1.c {
    int label;
    Object result;
    /**
     * savedRef0, savedRef1 and savedLong carry values across a suspension, since performSync is
     * re-entered with null arguments.
     */
    Object savedRef0;
    Object savedRef1;
    long savedLong;
    final RemoteHostsSync remoteHostsSync;

    public RouteSelectionContinuation(RemoteHostsSync remoteHostsSync, j1.c continuation) {
        super(continuation);
        this.remoteHostsSync = remoteHostsSync;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        Object value = remoteHostsSync.performSync(null, null, null, this);
        // The suspension marker is returned as is; only a finished result gets wrapped.
        if (value == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return value;
        }
        return new g1.o(value);
    }
}
