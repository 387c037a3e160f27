/*
 * Maps the dialog_modern_notification layout to fields for its OK button, content text and title.
 * inflate builds the view tree with no parent and passes the root to bind. bind looks each child
 * up by id beneath that root and fails on the first absent one. It then wraps them with the root
 * cast to CardView.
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

/** View binding wrapper for dialog_modern_notification.xml. */
public final class DialogModernNotificationBinding implements ViewBinding {
    public final CardView root;

    public final TextView okButton;

    public final TextView contentText;

    public final TextView titleText;

    /**
     * Parameter order must match bind's call, since all three views share the TextView type and a
     * swap would still compile.
     */
    public DialogModernNotificationBinding(CardView root, TextView okButton, TextView contentText,
            TextView titleText) {
        this.root = root;
        this.okButton = okButton;
        this.contentText = contentText;
        this.titleText = titleText;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogModernNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // The inflated root is returned detached, because there is no parent and attachToRoot is
        // false.
        return bind(inflater.inflate(LayoutRes.dialog_modern_notification, null, false));
    }

    @NonNull
    public static DialogModernNotificationBinding bind(@NonNull View view) {
        // Tracks the id being searched so the exception after a failed lookup names the right
        // view.
        int id;
        missingId: {
            id = Ids.btnNotifOk;
            TextView okButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (okButton == null) {
                break missingId;
            }
            id = Ids.tvNotifContent;
            TextView contentText = (TextView) ViewBindings.findChildViewById(view, id);
            if (contentText == null) {
                break missingId;
            }
            id = Ids.tvNotifTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a CardView.
            return new DialogModernNotificationBinding((CardView) view, okButton, contentText,
                    titleText
            );
        }
        // Only a break reaches this point. The message combines a fixed prefix with the resource
        // name of the first missing id.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
