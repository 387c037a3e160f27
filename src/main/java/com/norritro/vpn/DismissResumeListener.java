/*
 * Resumes a suspended coroutine with a null result when a dialog is dismissed, so a caller
 * awaiting a string gets no value.
 */
package com.norritro.vpn;

import android.content.DialogInterface;

public final class DismissResumeListener implements DialogInterface.OnDismissListener {
    public final kotlinx.coroutines.CancellableContinuation<? super String> continuation;

    public DismissResumeListener(kotlinx.coroutines.CancellableContinuation<? super String> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        kotlinx.coroutines.CancellableContinuation<? super String> continuation = this.continuation;
        // Skips a continuation that is no longer active, for example one already resumed by a
        // button handler or cancelled.
        if (continuation.isActive()) {
            continuation.resumeWith(null);
        }
    }
}
