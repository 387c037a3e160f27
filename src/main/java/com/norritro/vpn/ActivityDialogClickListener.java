/*
 * Routes a dialog button click to a confirm handler chosen by dialogKind: 0 goes to
 * AppFilterActivity and any other value to MainActivity, passing on the dialog and the pressed
 * button.
 */
package com.norritro.vpn;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int dialogKind;
    public final AppCompatActivity activity;

    public ActivityDialogClickListener(AppCompatActivity activity, int dialogKind) {
        this.dialogKind = dialogKind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (dialogKind) {
            case 0:
                // The cast throws ClassCastException unless activity is an AppFilterActivity here
                // and a MainActivity otherwise.
                AppFilterActivity.onDialogConfirmClick((AppFilterActivity) activity, dialogInterface, i);
                return;
            default:
                MainActivity.onDialogConfirmClick((MainActivity) activity, dialogInterface, i);
                return;
        }
    }
}
