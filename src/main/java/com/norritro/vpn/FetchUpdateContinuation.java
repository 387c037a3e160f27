package com.norritro.vpn;

public final class FetchUpdateContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public FetchUpdateContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters fetchUpdate with this continuation.
        this.label |= Integer.MIN_VALUE;
        Object fetchUpdate = this.this$0.fetchUpdate(null, this);
        // COROUTINE_SUSPENDED is returned unwrapped; other results are wrapped in g1.o.
        return fetchUpdate == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? fetchUpdate : new g1.o(fetchUpdate);
    }
}
