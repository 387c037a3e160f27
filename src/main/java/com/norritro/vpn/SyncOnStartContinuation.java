package com.norritro.vpn;

public final class SyncOnStartContinuation extends j1.c {
    int label;
    Object result;
    final RemoteHostsSync this$0;

    public SyncOnStartContinuation(RemoteHostsSync remoteHostsSync, j1.c continuation) {
        super(continuation);
        this.this$0 = remoteHostsSync;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Unlike most continuations here, the result is returned as is, never wrapped in g1.o.
        return this.this$0.syncOnStart(null, this);
    }
}
