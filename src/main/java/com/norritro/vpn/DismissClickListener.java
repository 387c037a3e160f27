/*
 * Dialog button listener that only dismisses its dialog; the single stateless INSTANCE can be
 * reused by any dialog.
 */
package com.norritro.vpn;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
