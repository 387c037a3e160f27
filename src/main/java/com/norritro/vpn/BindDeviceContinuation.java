package com.norritro.vpn;

public final class BindDeviceContinuation extends j1.c {
    int label;
    Object result;
    final ApiHelper this$0;

    public BindDeviceContinuation(ApiHelper apiHelper, j1.c continuation) {
        super(continuation);
        this$0 = apiHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit so the re-entered bindDevice call recognizes this frame as a
        // resumption.
        this.label |= Integer.MIN_VALUE;
        Object bindDevice = this$0.bindDevice(null, null, null, this);
        // The suspension marker passes up unchanged; only a finished value gets wrapped.
        if (bindDevice == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return bindDevice;
        }
        return new g1.o(bindDevice);
    }
}
