package com.norritro.vpn;

public final class FetchSubscriptionContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public FetchSubscriptionContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit before fetchSubscription is re-entered with three null arguments.
        this.label |= Integer.MIN_VALUE;
        Object fetchSubscription = this.this$0.fetchSubscription(null, null, null, this);
        // The suspended marker passes through; any finished value is wrapped in g1.o.
        return fetchSubscription == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? fetchSubscription : new g1.o(fetchSubscription);
    }
}
