package com.norritro.vpn;

public final class FetchServerListContinuation extends j1.c {
    Object result;
    int label;
    final ApiClient this$0;

    public FetchServerListContinuation(ApiClient apiClient, j1.c cVar) {
        super(cVar);
        this.this$0 = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object fetchServerList = this.this$0.fetchServerList(null, this);
        // The suspended marker passes through unchanged. Any other result is wrapped in g1.o
        // before it is returned.
        return fetchServerList == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? fetchServerList : new g1.o(fetchServerList);
    }
}
