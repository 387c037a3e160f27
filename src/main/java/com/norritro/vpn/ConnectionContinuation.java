package com.norritro.vpn;

// Continuation state for ApiHelper.requestTokenRenewal
public final class ConnectionContinuation extends j1.c {
    int label;
    Object result;
    /**
     * These saved references survive the suspension; requestTokenRenewal is re-entered with null
     * arguments and must read its values from here.
     */
    Object savedRef0;
    Object savedRef1;
    Object savedRef2;
    final ApiHelper apiHelper;

    public ConnectionContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.apiHelper = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return apiHelper.requestTokenRenewal(null, null, this);
    }
}
