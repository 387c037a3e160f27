package com.norritro.vpn;

public final class FetchTrafficStatsContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public FetchTrafficStatsContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit before fetchTrafficStats is re-entered with three null arguments.
        this.label |= Integer.MIN_VALUE;
        Object fetchTrafficStats = this.this$0.fetchTrafficStats(null, null, null, this);
        // COROUTINE_SUSPENDED passes through; any other result is wrapped in g1.o.
        return fetchTrafficStats == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? fetchTrafficStats : new g1.o(fetchTrafficStats);
    }
}
