/*
 * Routes a FirstFragment dialog click by action: 0 goes to the notification settings handler, 1 to
 * ban confirm, and any other value to renew.
 */
package com.norritro.vpn;

import android.content.DialogInterface;

public final class FirstFragmentDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final FirstFragment fragment;

    public FirstFragmentDialogListener(FirstFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        switch (action) {
            case 0: FirstFragment.onNotificationSettingsDialogClick(fragment, d, w); break;
            case 1: FirstFragment.onBanConfirmDialogClick(fragment, d, w); break;
            default: FirstFragment.onRenewDialogClick(fragment, d, w);
        }
    }
}
