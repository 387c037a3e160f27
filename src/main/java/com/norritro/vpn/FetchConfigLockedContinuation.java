package com.norritro.vpn;

import kotlin.coroutines.Continuation;

public final class FetchConfigLockedContinuation extends j1.c {
    int label;
    Object result;
    final ConfigManager configManager;

    public FetchConfigLockedContinuation(ConfigManager configManager, Continuation continuation) {
        super(continuation);
        this.configManager = configManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit so fetchConfigLocked can tell this re-entry apart from a fresh call.
        this.label |= Integer.MIN_VALUE;
        Object _access$fetchConfigLocked_0E7RQCE = ConfigManager._access$fetchConfigLocked_0E7RQCE(this.configManager, null, false, this);
        // COROUTINE_SUSPENDED is matched by identity and returned unwrapped, so the caller keeps
        // suspending.
        if (_access$fetchConfigLocked_0E7RQCE == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return _access$fetchConfigLocked_0E7RQCE;
        }
        return new g1.o(_access$fetchConfigLocked_0E7RQCE);
    }
}
