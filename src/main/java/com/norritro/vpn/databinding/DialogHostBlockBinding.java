/*
 * Turns the dialog_host_block layout into a typed holder of its views. inflate builds the tree
 * with no parent and passes its root to bind. bind finds the OK button, sync button and status
 * text beneath that root and checks that each exists, then wraps them with the root cast to
 * CardView.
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

/** View binding wrapper for dialog_host_block.xml. */
public final class DialogHostBlockBinding implements ViewBinding {
    public final CardView root;

    public final TextView okButton;

    public final TextView syncButton;

    public final TextView statusText;

    /**
     * Stores the views without any checks, so bind is the path that confirms each one exists
     * before calling this.
     */
    public DialogHostBlockBinding(CardView root, TextView okButton, TextView syncButton,
            TextView statusText) {
        this.root = root;
        this.okButton = okButton;
        this.syncButton = syncButton;
        this.statusText = statusText;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogHostBlockBinding inflate(@NonNull LayoutInflater inflater) {
        // Because there is no parent and attachToRoot is false, this returns the layout root
        // itself, detached, and the caller decides where to place it.
        return bind(inflater.inflate(LayoutRes.dialog_host_block, null, false));
    }

    @NonNull
    public static DialogHostBlockBinding bind(@NonNull View view) {
        // Holds the id currently being looked up. A failed lookup leaves the labeled block early
        // with that id still set, so the exception can name it. For example, a missing sync button
        // leaves Ids.btnHostBlockSync here.
        int id;
        missingId: {
            id = Ids.btnHostBlockOk;
            TextView okButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (okButton == null) {
                break missingId;
            }
            id = Ids.btnHostBlockSync;
            TextView syncButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (syncButton == null) {
                break missingId;
            }
            id = Ids.tvHostBlockStatus;
            TextView statusText = (TextView) ViewBindings.findChildViewById(view, id);
            if (statusText == null) {
                break missingId;
            }

            return new DialogHostBlockBinding((CardView) view, okButton, syncButton,
                    statusText
            );
        }
        // Reached only through a break, so the message names just the first missing view, using
        // its full resource name.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
