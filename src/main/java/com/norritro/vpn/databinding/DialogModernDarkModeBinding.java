/*
 * Exposes the OK button, a radio group and three radio buttons from the dialog_modern_dark_mode
 * layout. inflate builds the tree with no parent and passes it to bind. bind looks up each view by
 * id in a fixed order and fails on the first one it cannot find.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

/** View binding wrapper for dialog_modern_dark_mode.xml. */
public final class DialogModernDarkModeBinding implements ViewBinding {
    public final CardView root;

    public final TextView okButton;

    public final RadioButton darkModeRadio;

    public final RadioButton followSystemRadio;

    public final RadioButton lightModeRadio;

    /**
     * Held alongside its radio buttons. The buttons are found directly by id beneath the root, not
     * fetched through this group.
     */
    public final RadioGroup darkModeGroup;

    public DialogModernDarkModeBinding(CardView root, TextView okButton, RadioButton darkModeRadio,
            RadioButton followSystemRadio, RadioButton lightModeRadio, RadioGroup darkModeGroup) {
        this.root = root;
        this.okButton = okButton;
        this.darkModeRadio = darkModeRadio;
        this.followSystemRadio = followSystemRadio;
        this.lightModeRadio = lightModeRadio;
        this.darkModeGroup = darkModeGroup;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogModernDarkModeBinding inflate(@NonNull LayoutInflater inflater) {
        // attachToRoot false with a null parent gives back the layout root without attaching it
        // anywhere.
        return bind(inflater.inflate(LayoutRes.dialog_modern_dark_mode, null, false));
    }

    @NonNull
    public static DialogModernDarkModeBinding bind(@NonNull View view) {
        // Set before each lookup, so a break leaves the id of the missing view in place for the
        // exception.
        int id;
        missingId: {
            id = Ids.btnDarkModeOk;
            TextView okButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (okButton == null) {
                break missingId;
            }
            // Radio buttons are checked in the order dark, follow-system, then light. The first
            // one missing is the one reported.
            id = Ids.rbDarkMode;
            RadioButton darkModeRadio = (RadioButton) ViewBindings.findChildViewById(view, id);
            if (darkModeRadio == null) {
                break missingId;
            }
            id = Ids.rbFollowSystem;
            RadioButton followSystemRadio = (RadioButton) ViewBindings.findChildViewById(view, id);
            if (followSystemRadio == null) {
                break missingId;
            }
            id = Ids.rbLightMode;
            RadioButton lightModeRadio = (RadioButton) ViewBindings.findChildViewById(view, id);
            if (lightModeRadio == null) {
                break missingId;
            }
            // The group is checked last, so a layout missing both a radio button and the group
            // reports only the radio button.
            id = Ids.rgDarkMode;
            RadioGroup darkModeGroup = (RadioGroup) ViewBindings.findChildViewById(view, id);
            if (darkModeGroup == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a CardView, or earlier at a child cast
            // if an id maps to a different widget type.
            return new DialogModernDarkModeBinding((CardView) view, okButton, darkModeRadio,
                    followSystemRadio, lightModeRadio, darkModeGroup
            );
        }
        // Only the first missing view is named, so fixing one layout problem may reveal the next
        // on a later run.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
