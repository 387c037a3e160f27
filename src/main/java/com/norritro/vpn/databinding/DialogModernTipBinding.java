/*
 * Binds a dialog layout whose root is a CardView to its title, message and confirm text views, so
 * callers use final fields instead of repeated lookups. inflate builds the tree with no parent and
 * passes it to bind. bind can also take a tree inflated elsewhere; it resolves the three ids in
 * order and throws, naming the first one it cannot find.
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

public final class DialogModernTipBinding implements ViewBinding {
  @NonNull public final CardView root;

  @NonNull public final TextView btnTipOk;

  @NonNull public final TextView tvTipMessage;

  @NonNull public final TextView tvTipTitle;

  public DialogModernTipBinding(@NonNull CardView root, @NonNull TextView btnTipOk,
      @NonNull TextView tvTipMessage, @NonNull TextView tvTipTitle) {
    this.root = root;
    this.btnTipOk = btnTipOk;
    this.tvTipMessage = tvTipMessage;
    this.tvTipTitle = tvTipTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static DialogModernTipBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the root gets no layout params from a container, and the
    // caller adds getRoot() to a dialog or window itself.
    return bind(inflater.inflate(LayoutRes.dialog_modern_tip, null, false));
  }

  @NonNull
  public static DialogModernTipBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still holding the failing id, so
    // the exception below names exactly that view. A full pass returns from inside the block.
    missingId: {
      id = Ids.btnTipOk;
      TextView btnTipOk = ViewBindings.findChildViewById(rootView, id);
      if (btnTipOk == null) {
        break missingId;
      }

      id = Ids.tvTipMessage;
      TextView tvTipMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTipMessage == null) {
        break missingId;
      }

      id = Ids.tvTipTitle;
      TextView tvTipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTipTitle == null) {
        break missingId;
      }

      return new DialogModernTipBinding((CardView) rootView, btnTipOk, tvTipMessage, tvTipTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
