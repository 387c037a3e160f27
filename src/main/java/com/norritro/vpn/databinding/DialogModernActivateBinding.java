/*
 * Holds the confirm button and the activation code input from the dialog_modern_activate layout.
 * inflate creates the tree unattached and passes it to bind. bind finds the two kept views and the
 * title beneath the root, then builds the binding around the root cast to CardView.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

/** View binding wrapper for dialog_modern_activate.xml. */
public final class DialogModernActivateBinding implements ViewBinding {
    public final CardView root;

    public final TextView confirmButton;

    /**
     * Typed as EditText, so bind's cast fails with ClassCastException if that id belongs to a
     * plain TextView in the layout.
     */
    public final EditText activationCodeInput;

    public DialogModernActivateBinding(CardView root, TextView confirmButton,
            EditText activationCodeInput) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.activationCodeInput = activationCodeInput;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogModernActivateBinding inflate(@NonNull LayoutInflater inflater) {
        // The inflated root is returned detached, because no parent is supplied.
        return bind(inflater.inflate(LayoutRes.dialog_modern_activate, null, false));
    }

    @NonNull
    public static DialogModernActivateBinding bind(@NonNull View view) {
        // Carries the id of the current lookup so a failed lookup can be named in the exception.
        int id;
        missingId: {
            id = Ids.btnActivateConfirm;
            TextView confirmButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (confirmButton == null) {
                break missingId;
            }
            id = Ids.etActivationCode;
            EditText activationCodeInput = (EditText) ViewBindings.findChildViewById(view, id);
            if (activationCodeInput == null) {
                break missingId;
            }
            // The title must be present or bind throws, although it is not stored in the binding.
            id = Ids.tvActivateTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            return new DialogModernActivateBinding((CardView) view, confirmButton, activationCodeInput
            );
        }
        // Reached only when a lookup returned null. The message gives the resource name of the
        // first such id.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
