/*
 * Forwards a dialog button click to one of six static cancel or close handlers chosen by
 * buttonIndex. This lets one listener class serve dialogs in AppFilterActivity, FirstFragment,
 * MainActivity and ProfileFragment.
 */
package com.norritro.vpn;

import android.content.DialogInterface;

public final class DialogActionClickListener implements DialogInterface.OnClickListener {
    public final int buttonIndex;

    public DialogActionClickListener(int buttonIndex) {
        this.buttonIndex = buttonIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (buttonIndex) {
            case 0:
                AppFilterActivity.onDialogCancelClick(dialog, which);
                return;
            case 1:
                FirstFragment.onDialogCancelClick(dialog, which);
                return;
            case 2:
                MainActivity.onDialogCancelClick(dialog, which);
                return;
            case 3:
                MainActivity.onDialogCloseClick(dialog, which);
                return;
            case 4:
                ProfileFragment.onDialogCancelClick(dialog, which);
                return;
            case 5:
                ProfileFragment.onDialogCloseClick(dialog, which);
                return;
            // An index outside 0–5 has no handler and only dismisses the dialog.
            default:
                dialog.dismiss();
        }
    }
}
