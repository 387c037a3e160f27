/*
 * Inflates the dialog_google_password layout and binds its three children, a password edit field,
 * its layout field and a hint text, to final fields beside the LinearLayout root. bind finds them
 * in that order and throws a NullPointerException naming the first missing ID. A binding that bind
 * returns therefore has every field set.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogGooglePasswordBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  /**
   * etDialogPassword and tilDialogPassword are separate views with separate IDs, and both must be
   * present in the layout.
   */
  @NonNull
  public final TextInputEditText etDialogPassword;

  @NonNull
  public final TextInputLayout tilDialogPassword;

  @NonNull
  public final TextView tvPasswordHint;

  /**
   * Parameters are positional and bind passes them in its lookup order. A TextInputEditText is
   * also a TextView, so passing etDialogPassword in tvPasswordHint's place would still compile.
   */
  public DialogGooglePasswordBinding(@NonNull LinearLayout root,
      @NonNull TextInputEditText etDialogPassword, @NonNull TextInputLayout tilDialogPassword,
      @NonNull TextView tvPasswordHint) {
    this.root = root;
    this.etDialogPassword = etDialogPassword;
    this.tilDialogPassword = tilDialogPassword;
    this.tvPasswordHint = tvPasswordHint;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static DialogGooglePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // The inflated dialog view has no parent and is not attached, so the caller must set getRoot()
    // as the dialog's content.
    return bind(inflater.inflate(com.norritro.vpn.LayoutRes.dialog_google_password, null, false));
  }

  @NonNull
  public static DialogGooglePasswordBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    missingId: {
      id = com.norritro.vpn.Ids.etDialogPassword;
      TextInputEditText etDialogPassword = ViewBindings.findChildViewById(rootView, id);
      if (etDialogPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilDialogPassword;
      TextInputLayout tilDialogPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilDialogPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvPasswordHint;
      TextView tvPasswordHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordHint == null) {
        break missingId;
      }

      // The cast runs only after all three lookups succeed, and it throws ClassCastException if
      // the root is not a LinearLayout.
      return new DialogGooglePasswordBinding((LinearLayout) rootView, etDialogPassword,
          tilDialogPassword, tvPasswordHint);
    }
    // id names the lookup that returned null, and getResourceName turns it into a readable name
    // such as package:id/tvPasswordHint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
