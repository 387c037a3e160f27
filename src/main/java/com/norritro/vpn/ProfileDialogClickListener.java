/*
 * Sends a dialog button click on the profile screen to a fragment action chosen by a fixed kind.
 */
package com.norritro.vpn;

import android.content.DialogInterface;

public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ProfileFragment fragment;

    public ProfileDialogClickListener(ProfileFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 passes the dialog and button to the logout handler; any other kind calls
        // performUnbind, whichever button was pressed.
        switch (kind) {
            case 0:
                ProfileFragment.onLogoutConfirmed(fragment, dialog, which);
                return;
            default:
                fragment.performUnbind();
                return;
        }
    }
}
