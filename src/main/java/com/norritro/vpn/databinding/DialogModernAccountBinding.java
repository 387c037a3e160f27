/*
 * Maps the dialog_modern_account layout to one object holding its buttons, sections and status
 * texts. inflate builds the tree with no parent and hands it to bind. bind searches beneath the
 * root for fourteen ids in a fixed order and stops at the first that is absent. Twelve of the
 * found views, plus the root cast to CardView, are passed to the constructor and exposed as
 * fields. The Google icon and the title text are required for binding to succeed but get no field.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

/** View binding wrapper for dialog_modern_account.xml. */
public final class DialogModernAccountBinding implements ViewBinding {
    public final CardView root;

    public final TextView changePasswordButton;

    public final TextView googleBindButton;

    public final TextView googleUnbindButton;

    public final TextView loginButton;

    public final TextView logoutButton;

    public final TextView unbindButton;

    public final LinearLayout accountActionsLayout;

    public final LinearLayout accountInfoLayout;

    public final LinearLayout googleSectionLayout;

    public final TextView accountNameText;

    public final TextView accountUidText;

    public final TextView googleStatusText;

    /**
     * Arguments are positional and all typed TextView or LinearLayout, so swapping two of the same
     * type compiles but wires the wrong view. bind's call must match this order exactly.
     */
    public DialogModernAccountBinding(CardView root, TextView changePasswordButton,
            TextView googleBindButton, TextView googleUnbindButton, TextView loginButton,
            TextView logoutButton, TextView unbindButton, LinearLayout accountActionsLayout,
            LinearLayout accountInfoLayout, LinearLayout googleSectionLayout,
            TextView accountNameText, TextView accountUidText, TextView googleStatusText) {
        this.root = root;
        this.changePasswordButton = changePasswordButton;
        this.googleBindButton = googleBindButton;
        this.googleUnbindButton = googleUnbindButton;
        this.loginButton = loginButton;
        this.logoutButton = logoutButton;
        this.unbindButton = unbindButton;
        this.accountActionsLayout = accountActionsLayout;
        this.accountInfoLayout = accountInfoLayout;
        this.googleSectionLayout = googleSectionLayout;
        this.accountNameText = accountNameText;
        this.accountUidText = accountUidText;
        this.googleStatusText = googleStatusText;
    }

    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static DialogModernAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root view, not attached
        // to any container.
        return bind(inflater.inflate(LayoutRes.dialog_modern_account, null, false));
    }

    @NonNull
    public static DialogModernAccountBinding bind(@NonNull View view) {
        // Updated before every lookup so that, when the block is left by a break, it holds the id
        // that was not found.
        int id;
        missingId: {
            // Lookups run in this order, and only the first failure is reported. If both the login
            // and logout buttons are missing, the message names only the login button's id.
            id = Ids.btnChangePassword;
            TextView changePasswordButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (changePasswordButton == null) {
                break missingId;
            }
            id = Ids.btnGoogleBind;
            TextView googleBindButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (googleBindButton == null) {
                break missingId;
            }
            id = Ids.btnGoogleUnbind;
            TextView googleUnbindButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (googleUnbindButton == null) {
                break missingId;
            }
            id = Ids.btnLogin;
            TextView loginButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (loginButton == null) {
                break missingId;
            }
            id = Ids.btnLogout;
            TextView logoutButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (logoutButton == null) {
                break missingId;
            }
            id = Ids.btnUnbind;
            TextView unbindButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (unbindButton == null) {
                break missingId;
            }
            // The icon view must exist or bind throws, even though the constructor does not
            // receive it.
            id = Ids.ivGoogleIcon;
            ImageView googleIconView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (googleIconView == null) {
                break missingId;
            }
            id = Ids.llAccountActions;
            LinearLayout accountActionsLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (accountActionsLayout == null) {
                break missingId;
            }
            id = Ids.llAccountInfo;
            LinearLayout accountInfoLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (accountInfoLayout == null) {
                break missingId;
            }
            id = Ids.llGoogleSection;
            LinearLayout googleSectionLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (googleSectionLayout == null) {
                break missingId;
            }
            id = Ids.tvAccountName;
            TextView accountNameText = (TextView) ViewBindings.findChildViewById(view, id);
            if (accountNameText == null) {
                break missingId;
            }
            // Like the icon, the title view is checked for presence only. Removing it from the
            // layout makes every bind call fail.
            id = Ids.tvAccountTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }
            id = Ids.tvAccountUid;
            TextView accountUidText = (TextView) ViewBindings.findChildViewById(view, id);
            if (accountUidText == null) {
                break missingId;
            }
            id = Ids.tvGoogleStatus;
            TextView googleStatusText = (TextView) ViewBindings.findChildViewById(view, id);
            if (googleStatusText == null) {
                break missingId;
            }

            // Casting the root to CardView throws ClassCastException if the layout's top element
            // is a different type.
            return new DialogModernAccountBinding((CardView) view, changePasswordButton,
                    googleBindButton, googleUnbindButton, loginButton, logoutButton, unbindButton,
                    accountActionsLayout, accountInfoLayout, googleSectionLayout, accountNameText,
                    accountUidText, googleStatusText
            );
        }
        // Thrown only after a break. getResourceName turns the numeric id into its full resource
        // name for the message.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
