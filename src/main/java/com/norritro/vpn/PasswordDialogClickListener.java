/*
 * Confirm-button handler for a password dialog that a coroutine is waiting on. It reads and trims
 * the typed password; if the result is empty, it shows an error on the input layout and leaves the
 * dialog open. Otherwise it clears the error, resumes the waiting continuation with the password
 * and dismisses the dialog. The continuation is resumed only while it is still active, so a
 * cancelled or already-resumed one is skipped.
 */
package com.norritro.vpn;

import android.text.Editable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class PasswordDialogClickListener implements View.OnClickListener {
    public final View dialogView;
    public final ProfileFragment fragment;
    public final kotlinx.coroutines.CancellableContinuation<? super String> continuation;
    public final AlertDialog dialog;

    public PasswordDialogClickListener(View dialogView, ProfileFragment fragment, kotlinx.coroutines.CancellableContinuation<? super String> continuation, AlertDialog dialog) {
        this.dialogView = dialogView;
        this.fragment = fragment;
        this.continuation = continuation;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AppCompatEditText passwordInput = (TextInputEditText) this.dialogView.findViewById(Ids.etDialogPassword);
        Editable editable;
        String rawText;
        String password;
        // Trimmed password text, or empty when the field is missing
        if (passwordInput == null || (editable = passwordInput.getText()) == null || (rawText = editable.toString()) == null
                || (password = kotlin.text.StringsKt.trim((CharSequence) rawText).toString()) == null) {
            password = "";
        }
        // Whitespace-only input trims to empty, so "   " gives length 0 and the dialog stays open
        // with the error.
        if (password.length() == 0) {
            TextInputLayout errorLayout = (TextInputLayout) this.dialogView.findViewById(Ids.tilDialogPassword);
            if (errorLayout == null) {
                return;
            }
            errorLayout.setError(this.fragment.getString(StringRes.google_password_empty));
            return;
        }
        TextInputLayout passwordLayout = (TextInputLayout) this.dialogView.findViewById(Ids.tilDialogPassword);
        if (passwordLayout != null) {
            passwordLayout.setError(null);
        }
        if (this.continuation.isActive()) {
            this.continuation.resumeWith(password);
        }
        // The dialog is dismissed even when the continuation was no longer active, for example
        // after cancellation, so valid input always closes it.
        this.dialog.dismiss();
    }
}
