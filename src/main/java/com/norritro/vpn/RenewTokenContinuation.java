package com.norritro.vpn;

public final class RenewTokenContinuation extends j1.c {
    Object L$0;
    Object L$1;
    Object L$2;
    Object L$3;
    int label;
    Object result;
    final ApiHelper this$0;

    public RenewTokenContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Static call with the ApiHelper passed explicitly; the result returns without g1.o
        // wrapping.
        return ApiHelper.renewToken(this.this$0, null, null, this);
    }
}
