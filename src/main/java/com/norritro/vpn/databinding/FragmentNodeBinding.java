/*
 * Binds the node list screen. inflate builds the layout and passes its root to bind, which finds
 * each required child by id. bind then either returns a binding that holds the CoordinatorLayout
 * root and eight views, or throws a NullPointerException naming the first id it could not find.
 * The fields are set once in the constructor and are only read after that.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

public final class FragmentNodeBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout nodeRoot;

  @NonNull
  public final CardView expiredBanner;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final LinearLayout smartRecommendLayout;

  @NonNull
  public final RecyclerView nodesList;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView refreshText;

  @NonNull
  public final TextView tabAllText;

  @NonNull
  public final TextView tabRecommendText;

  /**
   * Takes the views by position. Four TextView parameters come in a row, so bind must pass
   * emptyText, refreshText, tabAllText and tabRecommendText in exactly this order, or they would
   * be swapped without a compile error.
   */
  public FragmentNodeBinding(@NonNull CoordinatorLayout rootView, @NonNull CardView expiredBanner,
      @NonNull EditText searchEdit, @NonNull LinearLayout smartRecommendLayout,
      @NonNull RecyclerView nodesList, @NonNull TextView emptyText, @NonNull TextView refreshText,
      @NonNull TextView tabAllText, @NonNull TextView tabRecommendText) {
    this.nodeRoot = rootView;
    this.expiredBanner = expiredBanner;
    this.searchEdit = searchEdit;
    this.smartRecommendLayout = smartRecommendLayout;
    this.nodesList = nodesList;
    this.emptyText = emptyText;
    this.refreshText = refreshText;
    this.tabAllText = tabAllText;
    this.tabRecommendText = tabRecommendText;
  }

  @Override
  public final View getRoot() {
    // Returns the same CoordinatorLayout that bind received as rootView.
    return nodeRoot;
  }

  @NonNull
  public static FragmentNodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller gets a detached root that it must attach itself.
    return bind(inflater.inflate(LayoutRes.fragment_node, null, false));
  }

  @NonNull
  public static FragmentNodeBinding bind(@NonNull View rootView) {
    // Keeps the id of the latest lookup, so the error path after the block can name the view that
    // failed.
    int id;
    missingId: {
      id = Ids.cvExpiredBanner;
      CardView expiredBanner = ViewBindings.findChildViewById(rootView, id);
      if (expiredBanner == null) {
        break missingId;
      }

      id = Ids.etSearch;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      // llHeader, llRefresh, llSearch and llTabs are looked up only as presence checks. None of
      // them is stored, but if any is missing, bind still throws.
      id = Ids.llHeader;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = Ids.llRefresh;
      LinearLayout llRefresh = ViewBindings.findChildViewById(rootView, id);
      if (llRefresh == null) {
        break missingId;
      }

      id = Ids.llSearch;
      LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = Ids.llSmartRecommend;
      LinearLayout smartRecommendLayout = ViewBindings.findChildViewById(rootView, id);
      if (smartRecommendLayout == null) {
        break missingId;
      }

      id = Ids.llTabs;
      LinearLayout llTabs = ViewBindings.findChildViewById(rootView, id);
      if (llTabs == null) {
        break missingId;
      }

      // bind only returns the reference to this list; it sets nothing on it.
      id = Ids.rvNodes;
      RecyclerView nodesList = ViewBindings.findChildViewById(rootView, id);
      if (nodesList == null) {
        break missingId;
      }

      id = Ids.tvEmpty;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = Ids.tvRefresh;
      TextView refreshText = ViewBindings.findChildViewById(rootView, id);
      if (refreshText == null) {
        break missingId;
      }

      id = Ids.tvTabAll;
      TextView tabAllText = ViewBindings.findChildViewById(rootView, id);
      if (tabAllText == null) {
        break missingId;
      }

      id = Ids.tvTabRecommend;
      TextView tabRecommendText = ViewBindings.findChildViewById(rootView, id);
      if (tabRecommendText == null) {
        break missingId;
      }

      // The cast comes after all twelve lookups, so a root that is not a CoordinatorLayout throws
      // ClassCastException only when every child was found.
      return new FragmentNodeBinding((CoordinatorLayout) rootView, expiredBanner, searchEdit,
          smartRecommendLayout, nodesList, emptyText, refreshText, tabAllText, tabRecommendText);
    }
    // When several views are missing, only the first in lookup order is reported. If etSearch and
    // tvEmpty are both absent, for example, the message names etSearch, and tvEmpty is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
