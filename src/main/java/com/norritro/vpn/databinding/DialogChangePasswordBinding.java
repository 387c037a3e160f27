/*
 * Inflates the change-password dialog layout and verifies that three password edit fields and
 * three matching layout fields are present, then wraps the LinearLayout root. None of the six
 * children is stored, so the binding exposes only getRoot(). A missing child makes bind throw a
 * NullPointerException with that view's resource name.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogChangePasswordBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  public DialogChangePasswordBinding(@NonNull LinearLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated without a parent and left unattached, so whoever shows the dialog
    // must supply getRoot() as its content.
    return bind(inflater.inflate(com.norritro.vpn.LayoutRes.dialog_change_password, null, false));
  }

  @NonNull
  public static DialogChangePasswordBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    missingId: {
      // The edit fields are checked first in the order confirm, new, old, and the layout fields
      // follow in the same order. The first absent ID in that sequence is the one reported.
      id = com.norritro.vpn.Ids.etConfirmNewPassword;
      TextInputEditText etConfirmNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmNewPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etNewPassword;
      TextInputEditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etOldPassword;
      TextInputEditText etOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOldPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilConfirmNewPassword;
      TextInputLayout tilConfirmNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilConfirmNewPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilNewPassword;
      TextInputLayout tilNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilNewPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilOldPassword;
      TextInputLayout tilOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilOldPassword == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new DialogChangePasswordBinding((LinearLayout) rootView);
    }
    // id holds the failed lookup's ID here, and getResourceName turns it into a readable name such
    // as package:id/tilOldPassword.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
