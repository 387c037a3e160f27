package com.norritro.vpn;

public final class SendRequestContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public SendRequestContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters sendRequest with null for all four arguments.
        this.label |= Integer.MIN_VALUE;
        Object sendRequest = this.this$0.sendRequest(null, null, null, null, this);
        // Only a non-suspended result is wrapped in g1.o.
        return sendRequest == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? sendRequest : new g1.o(sendRequest);
    }
}
