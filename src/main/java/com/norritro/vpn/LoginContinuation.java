package com.norritro.vpn;

public final class LoginContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public LoginContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit before login is re-entered with three null arguments.
        this.label |= Integer.MIN_VALUE;
        Object login = this.this$0.login(null, null, null, this);
        // Only a finished result is wrapped in g1.o.
        return login == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? login : new g1.o(login);
    }
}
