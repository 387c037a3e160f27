/*
 * Builds and checks the view tree for the app filter screen. inflate builds the layout from a
 * resource and hands the root to bind, which confirms that eleven child views exist under that
 * root. If any lookup fails, bind stops at that ID and throws a NullPointerException naming it. If
 * all of them succeed, the root is cast to LinearLayout and stored as the binding's only view
 * reference.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityAppFilterBinding implements ViewBinding {
  /**
   * This is the top LinearLayout of the layout, set once by the constructor; none of the child
   * views that bind finds are stored on the binding.
   */
  @NonNull
  public final LinearLayout root;

  public ActivityAppFilterBinding(@NonNull LinearLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static ActivityAppFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false leaves the returned tree detached, and the root's
    // layout_ attributes are not resolved against any parent, so the caller must attach getRoot()
    // itself.
    return bind(inflater.inflate(com.norritro.vpn.LayoutRes.activity_app_filter, null, false));
  }

  @NonNull
  public static ActivityAppFilterBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below; only the
    // return at its end skips the throw.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the ID that was not
      // found. With btnSave and tvMode both absent, the message names btnSave, because it is
      // checked first.
      id = com.norritro.vpn.Ids.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.btnSelectAll;
      TextView btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.btnSelectNone;
      TextView btnSelectNone = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectNone == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.topBarContainer;
      LinearLayout topBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (topBarContainer == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvAppCount;
      TextView tvAppCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAppCount == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvMode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvModeHint;
      TextView tvModeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvModeHint == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvPermissionHint;
      TextView tvPermissionHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionHint == null) {
        break missingId;
      }

      // The cast runs only after all eleven checks pass, and it throws ClassCastException if the
      // inflated root is not a LinearLayout.
      return new ActivityAppFilterBinding((LinearLayout) rootView);
    }
    // getResourceName turns the int ID into a readable name such as package:id/btnSave, which ends
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
