package com.norritro.vpn;

public final class FetchTrafficLimitContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public FetchTrafficLimitContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters fetchTrafficLimit with this continuation.
        this.label |= Integer.MIN_VALUE;
        Object fetchTrafficLimit = this.this$0.fetchTrafficLimit(null, this);
        // COROUTINE_SUSPENDED is returned as is; any other result is wrapped in g1.o.
        return fetchTrafficLimit == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? fetchTrafficLimit : new g1.o(fetchTrafficLimit);
    }
}
