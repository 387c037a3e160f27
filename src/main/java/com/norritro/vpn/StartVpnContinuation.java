package com.norritro.vpn;

import kotlin.coroutines.Continuation;

// 协程续体类
public final class StartVpnContinuation extends j1.c {
    Object L$0;
    Object L$1;
    Object result;
    int label;
    final FirstFragment this$0;

    public StartVpnContinuation(FirstFragment fragment, Continuation continuation) {
        super(continuation);
        this.this$0 = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label while keeping its low bits, then re-enters doStartVpn with
        // this frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.doStartVpn(this);
    }
}
