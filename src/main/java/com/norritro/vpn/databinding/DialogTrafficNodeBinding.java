/*
 * Checks that a scrollable dialog layout holds a progress bar, a node list and five traffic text
 * fields, then wraps only its NestedScrollView root. Lookups run in declaration order, and the
 * first absent id ends binding with a NullPointerException naming that id. A successful bind keeps
 * none of the seven children, so users locate them from getRoot() afterward.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

public final class DialogTrafficNodeBinding implements ViewBinding {
  @NonNull public final NestedScrollView root;

  public DialogTrafficNodeBinding(@NonNull NestedScrollView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static DialogTrafficNodeBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(LayoutRes.dialog_traffic_node, null, false));
  }

  @NonNull
  public static DialogTrafficNodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters only for reporting: if several ids are absent, the exception names the
      // earliest in this sequence. For example, with both the progress bar and the node list gone,
      // it reports the progress bar's id.
      id = Ids.pbTrafficProgress;
      ProgressBar pbTrafficProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbTrafficProgress == null) {
        break missingId;
      }

      id = Ids.rvDialogNodes;
      RecyclerView rvDialogNodes = ViewBindings.findChildViewById(rootView, id);
      if (rvDialogNodes == null) {
        break missingId;
      }

      id = Ids.tvDialogNodeCount;
      TextView tvDialogNodeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogNodeCount == null) {
        break missingId;
      }

      id = Ids.tvDialogRemainingTraffic;
      TextView tvDialogRemainingTraffic = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogRemainingTraffic == null) {
        break missingId;
      }

      id = Ids.tvDialogTotalTraffic;
      TextView tvDialogTotalTraffic = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTotalTraffic == null) {
        break missingId;
      }

      id = Ids.tvDialogTrafficPercent;
      TextView tvDialogTrafficPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTrafficPercent == null) {
        break missingId;
      }

      id = Ids.tvDialogUsedTraffic;
      TextView tvDialogUsedTraffic = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogUsedTraffic == null) {
        break missingId;
      }

      // The root itself must be a NestedScrollView, or this cast throws ClassCastException even
      // though every child was found.
      return new DialogTrafficNodeBinding((NestedScrollView) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
