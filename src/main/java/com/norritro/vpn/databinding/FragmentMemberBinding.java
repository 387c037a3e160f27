/*
 * Gives typed access to the views of the member screen layout, so callers need not look each one
 * up by hand. inflate builds the view tree from the layout resource and passes its root to bind.
 * bind looks up each required child by id in a fixed order and stops at the first one it cannot
 * find, throwing a NullPointerException that names that id. When every lookup succeeds, bind
 * passes the views by position to the constructor, which stores them in final fields, and getRoot
 * returns the FrameLayout at the top.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

/**
 * The fields are final, so an instance never switches to another view tree; binding a new root
 * gives a new instance.
 */
public final class FragmentMemberBinding implements ViewBinding {
  /**
   * The root of the bound tree: the same object bind received as rootView, returned by getRoot.
   */
  @NonNull
  public final FrameLayout memberRoot;

  @NonNull
  public final LinearLayout activateCard;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView crownIcon;

  @NonNull
  public final LinearLayout benefitSupportLayout;

  @NonNull
  public final LinearLayout copyUidLayout;

  @NonNull
  public final LinearLayout refreshStatusLayout;

  /**
   * Filled from the view with id pbVipProgress. Several field names here differ from their ids, so
   * match a field to the layout through bind, not by name.
   */
  @NonNull
  public final ProgressBar vipProgressBar;

  /**
   * Filled from the id progressBar, which is a different view from pbVipProgress.
   */
  @NonNull
  public final ProgressBar loadingProgressBar;

  /**
   * Filled from the id svMemberContent.
   */
  @NonNull
  public final ScrollView memberContentScroll;

  @NonNull
  public final TextView activateButton;

  @NonNull
  public final TextView activateDate;

  @NonNull
  public final TextView expireInfo;

  @NonNull
  public final TextView memberTitle;

  @NonNull
  public final TextView remainingDays;

  @NonNull
  public final TextView trafficPercent;

  @NonNull
  public final TextView trafficRemaining;

  @NonNull
  public final TextView trafficTotal;

  @NonNull
  public final TextView uidInfo;

  public FragmentMemberBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout activateCard,
      @NonNull ImageView backIcon, @NonNull ImageView crownIcon,
      @NonNull LinearLayout benefitSupportLayout, @NonNull LinearLayout copyUidLayout,
      @NonNull LinearLayout refreshStatusLayout, @NonNull ProgressBar vipProgressBar,
      @NonNull ProgressBar loadingProgressBar, @NonNull ScrollView memberContentScroll,
      @NonNull TextView activateButton, @NonNull TextView activateDate,
      @NonNull TextView expireInfo, @NonNull TextView memberTitle, @NonNull TextView remainingDays,
      @NonNull TextView trafficPercent, @NonNull TextView trafficRemaining,
      @NonNull TextView trafficTotal, @NonNull TextView uidInfo) {
    this.memberRoot = rootView;
    this.activateCard = activateCard;
    this.backIcon = backIcon;
    this.crownIcon = crownIcon;
    this.benefitSupportLayout = benefitSupportLayout;
    this.copyUidLayout = copyUidLayout;
    this.refreshStatusLayout = refreshStatusLayout;
    this.vipProgressBar = vipProgressBar;
    this.loadingProgressBar = loadingProgressBar;
    this.memberContentScroll = memberContentScroll;
    this.activateButton = activateButton;
    this.activateDate = activateDate;
    this.expireInfo = expireInfo;
    this.memberTitle = memberTitle;
    this.remainingDays = remainingDays;
    this.trafficPercent = trafficPercent;
    this.trafficRemaining = trafficRemaining;
    this.trafficTotal = trafficTotal;
    this.uidInfo = uidInfo;
  }

  /**
   * Returns memberRoot, the rootView that bind was given.
   */
  @Override
  public final View getRoot() {
    return memberRoot;
  }

  @NonNull
  public static FragmentMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns a detached root, and the root's own layout_
    // attributes are not turned into layout params, so the caller must attach the returned view
    // itself.
    return bind(inflater.inflate(LayoutRes.fragment_member, null, false));
  }

  /**
   * Works on any inflated tree whose children carry the ids below. The lookup order decides which
   * id is reported when several are absent: if both ivBack and tvUidInfo are missing, only ivBack
   * is named.
   */
  @NonNull
  public static FragmentMemberBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break it still names the view that was not
    // found.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it, skipping
    // the remaining lookups and the constructor call.
    missingId: {
      id = Ids.cardActivate;
      LinearLayout activateCard = ViewBindings.findChildViewById(rootView, id);
      if (activateCard == null) {
        break missingId;
      }

      id = Ids.ivBack;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = Ids.ivMemberCrown;
      ImageView crownIcon = ViewBindings.findChildViewById(rootView, id);
      if (crownIcon == null) {
        break missingId;
      }

      id = Ids.llBenefitSupport;
      LinearLayout benefitSupportLayout = ViewBindings.findChildViewById(rootView, id);
      if (benefitSupportLayout == null) {
        break missingId;
      }

      id = Ids.llCopyUid;
      LinearLayout copyUidLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyUidLayout == null) {
        break missingId;
      }

      // llHeader is looked up only as a presence check. It is not stored, but if it is absent,
      // bind still throws.
      id = Ids.llHeader;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      // llMemberCard, like llHeader, is required but not kept in a field.
      id = Ids.llMemberCard;
      LinearLayout llMemberCard = ViewBindings.findChildViewById(rootView, id);
      if (llMemberCard == null) {
        break missingId;
      }

      id = Ids.llRefreshStatus;
      LinearLayout refreshStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshStatusLayout == null) {
        break missingId;
      }

      id = Ids.pbVipProgress;
      ProgressBar vipProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (vipProgressBar == null) {
        break missingId;
      }

      id = Ids.progressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      // This cast runs partway through the lookups. A root that is not a FrameLayout throws
      // ClassCastException here, but only after the ten lookups above have all succeeded; a
      // missing cardActivate would show up first as the NullPointerException.
      FrameLayout memberRoot = (FrameLayout) rootView;

      id = Ids.svMemberContent;
      ScrollView memberContentScroll = ViewBindings.findChildViewById(rootView, id);
      if (memberContentScroll == null) {
        break missingId;
      }

      id = Ids.tvActivateBtn;
      TextView activateButton = ViewBindings.findChildViewById(rootView, id);
      if (activateButton == null) {
        break missingId;
      }

      id = Ids.tvActivateDate;
      TextView activateDate = ViewBindings.findChildViewById(rootView, id);
      if (activateDate == null) {
        break missingId;
      }

      id = Ids.tvExpireInfo;
      TextView expireInfo = ViewBindings.findChildViewById(rootView, id);
      if (expireInfo == null) {
        break missingId;
      }

      id = Ids.tvMemberTitle;
      TextView memberTitle = ViewBindings.findChildViewById(rootView, id);
      if (memberTitle == null) {
        break missingId;
      }

      id = Ids.tvRemainingDays;
      TextView remainingDays = ViewBindings.findChildViewById(rootView, id);
      if (remainingDays == null) {
        break missingId;
      }

      id = Ids.tvTrafficPercent;
      TextView trafficPercent = ViewBindings.findChildViewById(rootView, id);
      if (trafficPercent == null) {
        break missingId;
      }

      id = Ids.tvTrafficRemaining;
      TextView trafficRemaining = ViewBindings.findChildViewById(rootView, id);
      if (trafficRemaining == null) {
        break missingId;
      }

      id = Ids.tvTrafficTotal;
      TextView trafficTotal = ViewBindings.findChildViewById(rootView, id);
      if (trafficTotal == null) {
        break missingId;
      }

      id = Ids.tvUidInfo;
      TextView uidInfo = ViewBindings.findChildViewById(rootView, id);
      if (uidInfo == null) {
        break missingId;
      }

      // Reached only when all twenty lookups found a view. The two views that serve only as checks
      // are not passed to the constructor.
      return new FragmentMemberBinding(memberRoot, activateCard, backIcon, crownIcon,
          benefitSupportLayout, copyUidLayout, refreshStatusLayout, vipProgressBar,
          loadingProgressBar, memberContentScroll, activateButton, activateDate, expireInfo,
          memberTitle, remainingDays, trafficPercent, trafficRemaining, trafficTotal, uidInfo);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view by its layout id and not by an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
