/*
 * Holds typed references to the views of a CardView-rooted dialog layout: two text buttons, a
 * check box and two text fields. inflate builds the tree with no parent and delegates to bind.
 * bind looks up the five ids in declaration order and stops at the first one absent; otherwise it
 * casts the root to CardView and constructs the holder. The fields are final and set once in the
 * constructor, so an instance stays tied to the one tree it was bound from.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

public final class DialogModernUpdateBinding implements ViewBinding {
  @NonNull public final CardView root;

  @NonNull public final TextView btnUpdateLater;

  @NonNull public final TextView btnUpdateNow;

  @NonNull public final CheckBox cbAutoDeleteApk;

  @NonNull public final TextView tvUpdateMessage;

  @NonNull public final TextView tvUpdateVersion;

  public DialogModernUpdateBinding(@NonNull CardView root, @NonNull TextView btnUpdateLater,
      @NonNull TextView btnUpdateNow, @NonNull CheckBox cbAutoDeleteApk,
      @NonNull TextView tvUpdateMessage, @NonNull TextView tvUpdateVersion) {
    this.root = root;
    this.btnUpdateLater = btnUpdateLater;
    this.btnUpdateNow = btnUpdateNow;
    this.cbAutoDeleteApk = cbAutoDeleteApk;
    this.tvUpdateMessage = tvUpdateMessage;
    this.tvUpdateVersion = tvUpdateVersion;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static DialogModernUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(LayoutRes.dialog_modern_update, null, false));
  }

  @NonNull
  public static DialogModernUpdateBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so the error path after it can still read the last
    // id tried.
    int id;
    missingId: {
      id = Ids.btnUpdateLater;
      TextView btnUpdateLater = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateLater == null) {
        break missingId;
      }

      id = Ids.btnUpdateNow;
      TextView btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNow == null) {
        break missingId;
      }

      id = Ids.cbAutoDeleteApk;
      // findChildViewById is generic, so the CheckBox type comes from this assignment. A view
      // under this id of another class fails here with ClassCastException rather than with the
      // missing-view error.
      CheckBox cbAutoDeleteApk = ViewBindings.findChildViewById(rootView, id);
      if (cbAutoDeleteApk == null) {
        break missingId;
      }

      id = Ids.tvUpdateMessage;
      TextView tvUpdateMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateMessage == null) {
        break missingId;
      }

      id = Ids.tvUpdateVersion;
      TextView tvUpdateVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateVersion == null) {
        break missingId;
      }

      // The inflated root itself must be a CardView, or this cast throws ClassCastException even
      // though every child was found.
      return new DialogModernUpdateBinding((CardView) rootView, btnUpdateLater, btnUpdateNow,
          cbAutoDeleteApk, tvUpdateMessage, tvUpdateVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
