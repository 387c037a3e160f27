/*
 * Binds a dialog layout rooted at a LinearLayout whose only required child is a RecyclerView. The
 * binding keeps just the root.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

public final class DialogNodeSelectBinding implements ViewBinding {
  @NonNull public final LinearLayout root;

  public DialogNodeSelectBinding(@NonNull LinearLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static DialogNodeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(LayoutRes.dialog_node_select, null, false));
  }

  @NonNull
  public static DialogNodeSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = Ids.rvNodes;
      // The list is looked up only to prove it exists. No field holds it, so callers must find it
      // again from getRoot() with the same id, and a layout lacking it fails here with the
      // missing-view exception.
      RecyclerView rvNodes = ViewBindings.findChildViewById(rootView, id);
      if (rvNodes == null) {
        break missingId;
      }

      return new DialogNodeSelectBinding((LinearLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
