/*
 * Exposes the confirm button and the two radio options of a CardView-rooted dialog layout as final
 * fields. bind verifies four ids in order, including the radio group, and throws on the first one
 * absent. inflate builds the layout detached and defers to bind.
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

public final class DialogNetworkModeBinding implements ViewBinding {
  @NonNull public final CardView root;

  @NonNull public final TextView btnNetworkModeOk;

  @NonNull public final RadioButton rbGlobalProxy;

  @NonNull public final RadioButton rbSmartRouting;

  public DialogNetworkModeBinding(@NonNull CardView root, @NonNull TextView btnNetworkModeOk,
      @NonNull RadioButton rbGlobalProxy, @NonNull RadioButton rbSmartRouting) {
    this.root = root;
    this.btnNetworkModeOk = btnNetworkModeOk;
    this.rbGlobalProxy = rbGlobalProxy;
    this.rbSmartRouting = rbSmartRouting;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static DialogNetworkModeBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(LayoutRes.dialog_network_mode, null, false));
  }

  @NonNull
  public static DialogNetworkModeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = Ids.btnNetworkModeOk;
      TextView btnNetworkModeOk = ViewBindings.findChildViewById(rootView, id);
      if (btnNetworkModeOk == null) {
        break missingId;
      }

      id = Ids.rbGlobalProxy;
      RadioButton rbGlobalProxy = ViewBindings.findChildViewById(rootView, id);
      if (rbGlobalProxy == null) {
        break missingId;
      }

      id = Ids.rbSmartRouting;
      RadioButton rbSmartRouting = ViewBindings.findChildViewById(rootView, id);
      if (rbSmartRouting == null) {
        break missingId;
      }

      // The radio group must be present for binding to succeed, yet it is not passed to the
      // constructor. Callers reach the two buttons directly and must find the group through the
      // root view if they need it.
      id = Ids.rgNetworkMode;
      RadioGroup rgNetworkMode = ViewBindings.findChildViewById(rootView, id);
      if (rgNetworkMode == null) {
        break missingId;
      }

      return new DialogNetworkModeBinding((CardView) rootView, btnNetworkModeOk, rbGlobalProxy,
          rbSmartRouting);
    }
    // This line is reached only by a break. getResourceName turns the numeric id into its
    // package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
