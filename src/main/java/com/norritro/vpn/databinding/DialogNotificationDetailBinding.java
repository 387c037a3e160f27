/*
 * Validates a LinearLayout-rooted dialog layout that must contain a close text view, a content
 * text and a title text, and keeps only the root once all three are found. inflate produces a
 * detached tree, and bind checks the ids in the order close, content, title.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

public final class DialogNotificationDetailBinding implements ViewBinding {
  @NonNull public final LinearLayout root;

  public DialogNotificationDetailBinding(@NonNull LinearLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static DialogNotificationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(LayoutRes.dialog_notification_detail, null, false));
  }

  @NonNull
  public static DialogNotificationDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each of the three lookups only gates construction, and the found views are dropped. Code
      // that fills the title or content, or wires the close action, must resolve them again from
      // the root.
      id = Ids.tvCloseBtn;
      TextView tvCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvCloseBtn == null) {
        break missingId;
      }

      id = Ids.tvDialogContent;
      TextView tvDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogContent == null) {
        break missingId;
      }

      id = Ids.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      return new DialogNotificationDetailBinding((LinearLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
