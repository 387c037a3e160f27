package com.norritro.vpn;

import kotlin.coroutines.Continuation;

// 获取服务器协程
public final class GetAllServersContinuation extends j1.c {
    Object result;
    int label;
    final ConfigManager this$0;

    public GetAllServersContinuation(ConfigManager manager, Continuation continuation) {
        super(continuation);
        this.this$0 = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label while keeping its low bits, then re-enters getAllServers with
        // this frame.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getAllServers(this);
    }
}
