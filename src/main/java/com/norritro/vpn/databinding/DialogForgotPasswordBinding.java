/*
 * Inflates the forgot-password dialog layout and checks eleven children: two buttons, four edit
 * fields with four matching layout fields, and a captcha image. bind walks them in alphabetical ID
 * order and throws a NullPointerException naming the first one it cannot find. When all eleven are
 * found, it returns a binding that keeps only the LinearLayout root.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogForgotPasswordBinding implements ViewBinding {
  /**
   * This root is the sole stored view; the eleven children checked in bind are not kept, so they
   * have no fields here.
   */
  @NonNull
  public final LinearLayout root;

  public DialogForgotPasswordBinding(@NonNull LinearLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static DialogForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and attachToRoot false, so the returned binding's root is
    // detached until the caller adds it somewhere.
    return bind(inflater.inflate(com.norritro.vpn.LayoutRes.dialog_forgot_password, null, false));
  }

  @NonNull
  public static DialogForgotPasswordBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    // Each failed check breaks out of this block with id already set to the ID it looked for,
    // which is how the code after the block knows what to report.
    missingId: {
      // The two buttons are checked before any input field. If btnDialogConfirm and
      // etDialogUsername are both absent, the message names btnDialogConfirm.
      id = com.norritro.vpn.Ids.btnDialogConfirm;
      MaterialButton btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.btnDialogSendCode;
      MaterialButton btnDialogSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogSendCode == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etDialogCaptcha;
      TextInputEditText etDialogCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (etDialogCaptcha == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etDialogNewPassword;
      TextInputEditText etDialogNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etDialogNewPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etDialogResetCode;
      TextInputEditText etDialogResetCode = ViewBindings.findChildViewById(rootView, id);
      if (etDialogResetCode == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etDialogUsername;
      TextInputEditText etDialogUsername = ViewBindings.findChildViewById(rootView, id);
      if (etDialogUsername == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.ivDialogCaptcha;
      ImageView ivDialogCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogCaptcha == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilDialogCaptcha;
      TextInputLayout tilDialogCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (tilDialogCaptcha == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilDialogNewPassword;
      TextInputLayout tilDialogNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilDialogNewPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilDialogResetCode;
      TextInputLayout tilDialogResetCode = ViewBindings.findChildViewById(rootView, id);
      if (tilDialogResetCode == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilDialogUsername;
      TextInputLayout tilDialogUsername = ViewBindings.findChildViewById(rootView, id);
      if (tilDialogUsername == null) {
        break missingId;
      }

      // The cast runs only after all eleven lookups pass, and it throws ClassCastException if the
      // root is not a LinearLayout.
      return new DialogForgotPasswordBinding((LinearLayout) rootView);
    }
    // getResourceName gives a name such as package:id/ivDialogCaptcha for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
