/*
 * Binds one row of the app filter list. bind requires four children (a CheckBox, an ImageView and
 * two TextViews) and throws a NullPointerException naming the first one that is missing. The
 * returned binding holds only the LinearLayout root.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

public final class ItemAppFilterBinding implements ViewBinding {
  @NonNull
  public final LinearLayout itemRoot;

  public ItemAppFilterBinding(@NonNull LinearLayout itemRoot) {
    this.itemRoot = itemRoot;
  }

  /**
   * Returns itemRoot, the rootView given to bind.
   */
  @Override
  public final View getRoot() {
    return itemRoot;
  }

  @NonNull
  public static ItemAppFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates the row with no parent, so the caller attaches the returned root.
    return bind(inflater.inflate(LayoutRes.item_app_filter, null, false));
  }

  @NonNull
  public static ItemAppFilterBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so a failed lookup can be reported by name.
    int id;
    missingId: {
      // The four lookups act as presence checks: a row layout that lacks any of these views fails
      // here. The views found are not passed to the constructor.
      id = Ids.appCheckbox;
      CheckBox appCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (appCheckbox == null) {
        break missingId;
      }

      id = Ids.appIcon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = Ids.appName;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = Ids.appPackageName;
      TextView appPackageName = ViewBindings.findChildViewById(rootView, id);
      if (appPackageName == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, so a root of another type throws ClassCastException only
      // after all four children were found.
      return new ItemAppFilterBinding((LinearLayout) rootView);
    }
    // Only the first missing id in lookup order is named; for example, a row with neither
    // appCheckbox nor appName reports appCheckbox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
