/*
 * Inflates the main screen layout and checks that its bottom tab bar and its fragment container
 * both exist. It then wraps the ConstraintLayout root, which is the only view the binding keeps. A
 * missing child makes bind throw a NullPointerException naming its ID.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gallarel.prismal.PrismalTabBar;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  public ActivityMainBinding(@NonNull ConstraintLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(com.norritro.vpn.LayoutRes.activity_main, null, false));
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    missingId: {
      // The tab bar is checked first, so if both children are missing the message names
      // glassBottomNav.
      id = com.norritro.vpn.Ids.glassBottomNav;
      PrismalTabBar glassBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (glassBottomNav == null) {
        break missingId;
      }

      // The resource ID is nav_host while the local variable is navHost; the ID name is what
      // appears in any error message.
      id = com.norritro.vpn.Ids.nav_host;
      FragmentContainerView navHost = ViewBindings.findChildViewById(rootView, id);
      if (navHost == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
