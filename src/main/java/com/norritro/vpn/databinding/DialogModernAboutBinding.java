/*
 * Wraps the dialog_modern_about layout in an object that holds its OK button, body text and
 * version text. inflate creates the view tree and passes it to bind. bind looks up each child by
 * id in a fixed order and fails fast on the first one that is absent. Callers then read the fields
 * and show getRoot.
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

/** View binding wrapper for dialog_modern_about.xml. */
public final class DialogModernAboutBinding implements ViewBinding {
    public final CardView root;

    public final TextView okButton;

    public final TextView bodyText;

    public final TextView versionText;

    public DialogModernAboutBinding(CardView root, TextView okButton, TextView bodyText,
            TextView versionText) {
        this.root = root;
        this.okButton = okButton;
        this.bodyText = bodyText;
        this.versionText = versionText;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogModernAboutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root comes back unattached and can be placed by the
        // caller.
        return bind(inflater.inflate(LayoutRes.dialog_modern_about, null, false));
    }

    @NonNull
    public static DialogModernAboutBinding bind(@NonNull View view) {
        // Records which lookup is running, so the error after a break names the view that was not
        // found.
        int id;
        missingId: {
            id = Ids.btnAboutOk;
            TextView okButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (okButton == null) {
                break missingId;
            }
            id = Ids.tvAboutBody;
            TextView bodyText = (TextView) ViewBindings.findChildViewById(view, id);
            if (bodyText == null) {
                break missingId;
            }
            id = Ids.tvAboutVersion;
            TextView versionText = (TextView) ViewBindings.findChildViewById(view, id);
            if (versionText == null) {
                break missingId;
            }

            // The CardView cast throws ClassCastException if the layout root is a different view
            // type. The child casts above fail the same way on a type mismatch.
            return new DialogModernAboutBinding((CardView) view, okButton, bodyText,
                    versionText
            );
        }
        // Only a break reaches this point. A successful run returns inside the block, so this
        // exception always concerns a missing child.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
