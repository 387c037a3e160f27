package com.norritro.vpn;

public final class FetchProfileContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public FetchProfileContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters fetchProfile with this continuation.
        this.label |= Integer.MIN_VALUE;
        Object fetchProfile = this.this$0.fetchProfile(null, this);
        // Only a result that is not COROUTINE_SUSPENDED is wrapped in g1.o.
        return fetchProfile == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? fetchProfile : new g1.o(fetchProfile);
    }
}
