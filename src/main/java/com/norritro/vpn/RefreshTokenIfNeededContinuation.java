package com.norritro.vpn;

public final class RefreshTokenIfNeededContinuation extends j1.c {
    Object L$0;
    Object L$1;
    Object L$2;
    int label;
    Object result;
    final ApiHelper this$0;

    public RefreshTokenIfNeededContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Calls the static form, passing the ApiHelper explicitly; the result is returned without
        // wrapping.
        return ApiHelper.refreshTokenIfNeeded(this.this$0, null, this);
    }
}
