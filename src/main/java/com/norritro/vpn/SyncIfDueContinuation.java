package com.norritro.vpn;

public final class SyncIfDueContinuation extends j1.c {
    long J$0;
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final RemoteHostsSync this$0;

    public SyncIfDueContinuation(RemoteHostsSync remoteHostsSync, j1.c continuation) {
        super(continuation);
        this.this$0 = remoteHostsSync;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters syncIfDue with null, 0L and this continuation.
        this.label |= Integer.MIN_VALUE;
        Object syncIfDue = this.this$0.syncIfDue(null, 0L, this);
        // COROUTINE_SUSPENDED is returned unwrapped; a completed result is wrapped in g1.o.
        return syncIfDue == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? syncIfDue : new g1.o(syncIfDue);
    }
}
