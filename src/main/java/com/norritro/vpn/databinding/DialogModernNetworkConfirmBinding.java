/*
 * Wraps the dialog_modern_network_confirm layout and exposes its cancel and continue buttons.
 * inflate creates the tree unattached and passes it to bind. bind requires both buttons and the
 * message text beneath the root. It keeps the buttons with the root cast to CardView.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

/** View binding wrapper for dialog_modern_network_confirm.xml. */
public final class DialogModernNetworkConfirmBinding implements ViewBinding {
    public final CardView root;

    public final TextView cancelButton;

    public final TextView continueButton;

    /**
     * Stores its arguments as given, relying on bind to have checked them.
     */
    public DialogModernNetworkConfirmBinding(CardView root, TextView cancelButton,
            TextView continueButton) {
        this.root = root;
        this.cancelButton = cancelButton;
        this.continueButton = continueButton;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogModernNetworkConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        // Because no parent is passed, the caller receives a detached root.
        return bind(inflater.inflate(LayoutRes.dialog_modern_network_confirm, null, false));
    }

    @NonNull
    public static DialogModernNetworkConfirmBinding bind(@NonNull View view) {
        // Holds the id of the current lookup, so a break out of the block keeps the failing id.
        int id;
        missingId: {
            id = Ids.btnNetworkCancel;
            TextView cancelButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (cancelButton == null) {
                break missingId;
            }
            id = Ids.btnNetworkContinue;
            TextView continueButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (continueButton == null) {
                break missingId;
            }
            // The message text is checked for presence only. Its absence still makes bind throw.
            id = Ids.tvNetworkMessage;
            TextView messageText = (TextView) ViewBindings.findChildViewById(view, id);
            if (messageText == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is a different type than CardView.
            return new DialogModernNetworkConfirmBinding((CardView) view, cancelButton, continueButton);
        }
        // Thrown only after a break. For example, a missing continue button reports the resource
        // name of Ids.btnNetworkContinue.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
