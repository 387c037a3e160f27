package com.norritro.vpn;

public final class NotifyVpnStopContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public NotifyVpnStopContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters notifyVpnStop with two null arguments.
        this.label |= Integer.MIN_VALUE;
        Object notifyVpnStop = this.this$0.notifyVpnStop(null, null, this);
        // COROUTINE_SUSPENDED passes through; any other result is wrapped in g1.o.
        return notifyVpnStop == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? notifyVpnStop : new g1.o(notifyVpnStop);
    }
}
