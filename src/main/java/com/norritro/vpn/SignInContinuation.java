package com.norritro.vpn;

public final class SignInContinuation extends j1.c {
    Object L$0;
    int label;
    Object result;
    final GoogleSignInHelper this$0;

    public SignInContinuation(GoogleSignInHelper googleSignInHelper, j1.c continuation) {
        super(continuation);
        this.this$0 = googleSignInHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // signIn's result is returned directly, without the g1.o wrapping other continuations
        // apply.
        return this.this$0.signIn(null, this);
    }
}
