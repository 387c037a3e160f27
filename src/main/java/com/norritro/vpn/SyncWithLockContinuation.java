package com.norritro.vpn;

public final class SyncWithLockContinuation extends j1.c {
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final RemoteHostsSync this$0;

    public SyncWithLockContinuation(RemoteHostsSync remoteHostsSync, j1.c continuation) {
        super(continuation);
        this.this$0 = remoteHostsSync;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before syncWithLock is re-entered with this object.
        this.label |= Integer.MIN_VALUE;
        Object syncWithLock = this.this$0.syncWithLock(null, this);
        // COROUTINE_SUSPENDED passes through unwrapped; only a finished result is wrapped in g1.o.
        return syncWithLock == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? syncWithLock : new g1.o(syncWithLock);
    }
}
