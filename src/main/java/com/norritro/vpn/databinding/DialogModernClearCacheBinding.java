/*
 * Wraps the dialog_modern_clear_cache layout, keeping its cancel and confirm buttons. inflate
 * creates the views without a parent and passes the root to bind. bind requires four children
 * under that root: both buttons, the message and the title. Only the buttons are kept, beside the
 * root cast to CardView.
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

/** View binding wrapper for dialog_modern_clear_cache.xml. */
public final class DialogModernClearCacheBinding implements ViewBinding {
    public final CardView root;

    public final TextView cancelButton;

    public final TextView confirmButton;

    public DialogModernClearCacheBinding(CardView root, TextView cancelButton,
            TextView confirmButton) {
        // Keeps exactly the views it is given. bind has already ensured they are non-null.
        this.root = root;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogModernClearCacheBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, the returned root is standalone and the caller attaches it.
        return bind(inflater.inflate(LayoutRes.dialog_modern_clear_cache, null, false));
    }

    @NonNull
    public static DialogModernClearCacheBinding bind(@NonNull View view) {
        // Tracks the id being searched so that, after a break, the exception can name the child
        // that was not found.
        int id;
        missingId: {
            id = Ids.btnClearCacheCancel;
            TextView cancelButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (cancelButton == null) {
                break missingId;
            }
            id = Ids.btnClearCacheConfirm;
            TextView confirmButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (confirmButton == null) {
                break missingId;
            }
            // Message and title are checked for presence only. If either is missing, bind throws
            // even though neither becomes a field.
            id = Ids.tvClearCacheMessage;
            TextView messageText = (TextView) ViewBindings.findChildViewById(view, id);
            if (messageText == null) {
                break missingId;
            }
            id = Ids.tvClearCacheTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a CardView.
            return new DialogModernClearCacheBinding((CardView) view, cancelButton, confirmButton);
        }
        // Only a break leads here. The text combines a fixed prefix with the resource name of the
        // first missing id.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
