package com.norritro.vpn;

public final class CheckHealthContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public CheckHealthContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit so the re-entered checkHealth call recognizes this frame as a
        // resumption.
        this.label |= Integer.MIN_VALUE;
        Object checkHealth = this$0.checkHealth(null, this);
        // The suspension marker passes up unchanged; only a finished value gets wrapped.
        if (checkHealth == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return checkHealth;
        }
        return new g1.o(checkHealth);
    }
}
