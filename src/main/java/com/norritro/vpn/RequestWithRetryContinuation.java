package com.norritro.vpn;

import kotlin.coroutines.Continuation;

public final class RequestWithRetryContinuation extends j1.c {
    int I$0;
    int I$1;
    Object L$0;
    Object L$1;
    Object L$2;
    int label;
    Object result;
    final ApiHelper this$0;

    public RequestWithRetryContinuation(ApiHelper apiHelper, Continuation continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The result goes back unwrapped; requestWithRetry gets two null arguments and this
        // continuation.
        return this.this$0.requestWithRetry(null, null, this);
    }
}
