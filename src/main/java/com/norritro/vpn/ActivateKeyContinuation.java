package com.norritro.vpn;

public final class ActivateKeyContinuation extends j1.c {
    Object result;
    int label;
    final ApiClient this$0;

    public ActivateKeyContinuation(ApiClient apiClient, j1.c cVar) {
        super(cVar);
        this.this$0 = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object activateKey = this.this$0.activateKey(null, null, null, null, null, null, null, this);
        // The suspended marker passes through unchanged. Any other result is wrapped in g1.o
        // before it is returned.
        return activateKey == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? activateKey : new g1.o(activateKey);
    }
}
