package com.norritro.vpn;

public final class ChangePasswordContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public ChangePasswordContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit before changePassword is re-entered with three null arguments.
        this.label |= Integer.MIN_VALUE;
        Object changePassword = this.this$0.changePassword(null, null, null, this);
        // COROUTINE_SUSPENDED passes through; any other result is wrapped in g1.o.
        return changePassword == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? changePassword : new g1.o(changePassword);
    }
}
