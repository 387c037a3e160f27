package com.norritro.vpn;

public final class UploadLogContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public UploadLogContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters uploadLog with four null arguments.
        this.label |= Integer.MIN_VALUE;
        Object uploadLog = this.this$0.uploadLog(null, null, null, null, this);
        // Only a result that is not COROUTINE_SUSPENDED is wrapped in g1.o.
        return uploadLog == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? uploadLog : new g1.o(uploadLog);
    }
}
