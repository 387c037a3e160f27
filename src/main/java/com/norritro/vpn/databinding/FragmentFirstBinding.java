/*
 * Binds the home screen layout, rooted at a CoordinatorLayout, to thirty-four final fields: the
 * custom glass announcement, node card and power button, header images, status and traffic text,
 * and plain views for the glow, pulse rings and signal bars. Both inflate overloads only build the
 * tree and hand it to bind, which resolves thirty-eight child ids in a fixed order and throws
 * naming the first one absent. Six of those ids are checked but not kept. The root is cast once
 * for coordinatorRoot and again for root, so both fields hold the same object.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.norritro.vpn.glass.TigerGlassAnnouncement;
import com.norritro.vpn.glass.TigerGlassNodeCard;
import com.norritro.vpn.glass.TigerGlassPowerButton;
import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

public final class FragmentFirstBinding implements ViewBinding {
  /**
   * Returned by getRoot(), and the same object as coordinatorRoot; both come from casting the view
   * passed to bind.
   */
  @NonNull public final CoordinatorLayout root;

  /**
   * Bound from the cvNotification id, not an id matching this name, so search the layout for
   * cvNotification when changing this view.
   */
  @NonNull public final TigerGlassAnnouncement announcement;

  /**
   * Bound from the cvTrafficNodeInfo id.
   */
  @NonNull public final TigerGlassNodeCard nodeCard;

  /**
   * Bound from flConnectBtn. Because the lookup is typed as TigerGlassPowerButton, the element
   * under that id must be that class or a subclass, or bind fails with ClassCastException.
   */
  @NonNull public final TigerGlassPowerButton powerButton;

  @NonNull public final ImageView ivBtnIcon;

  @NonNull public final ShapeableImageView ivLogo;

  @NonNull public final ShapeableImageView ivShield;

  @NonNull public final ImageView ivStatusDot;

  /**
   * Bound from llNodeStatus; notificationLayout below comes from llNotification.
   */
  @NonNull public final LinearLayout nodeStatusLayout;

  @NonNull public final LinearLayout notificationLayout;

  /**
   * Never looked up by id: bind fills it by casting rootView, so it duplicates root and code may
   * use either. Changing the layout's root class breaks both casts.
   */
  @NonNull public final CoordinatorLayout coordinatorRoot;

  // ── Scrollable Home Content ──
  @NonNull public final NestedScrollView scrollHome;

  /**
   * The text fields from here to usedTraffic are bound from ids with a tv prefix and a capitalised
   * name, e.g. downloadSpeed from tvDownloadSpeed and status from tvStatus.
   */
  @NonNull public final TextView downloadSpeed;

  @NonNull public final TextView nodeDelay;

  @NonNull public final TextView nodeFlag;

  @NonNull public final TextView nodeIp;

  @NonNull public final TextView nodeLocation;

  @NonNull public final TextView nodeStatusHint;

  @NonNull public final TextView notificationText;

  @NonNull public final TextView remainingTraffic;

  @NonNull public final TextView status;

  @NonNull public final TextView statusSubtitle;

  @NonNull public final TextView totalTraffic;

  @NonNull public final TextView uploadSpeed;

  @NonNull public final TextView usedTraffic;

  /**
   * From here to signalBar4, every field is typed only as View and bound from a v-prefixed id such
   * as vGlassFace. bind checks only presence, not class, so any view type in the layout is
   * accepted.
   */
  @NonNull public final View glassFace;

  @NonNull public final View glowOuter;

  @NonNull public final View pulseRing1;

  @NonNull public final View pulseRing2;

  @NonNull public final View pulseRing3;

  // ── Signal Bars ──
  @NonNull public final View signalBar1;

  @NonNull public final View signalBar2;

  @NonNull public final View signalBar3;

  @NonNull public final View signalBar4;

  /**
   * Does no lookup or checking of its own; bind is what guarantees non-null arguments. With so
   * many same-typed parameters, a direct caller that swaps two positions, such as uploadSpeed and
   * usedTraffic, still compiles but binds the wrong views.
   */
  public FragmentFirstBinding(@NonNull CoordinatorLayout root,
      @NonNull TigerGlassAnnouncement announcement, @NonNull TigerGlassNodeCard nodeCard,
      @NonNull TigerGlassPowerButton powerButton, @NonNull ImageView ivBtnIcon,
      @NonNull ShapeableImageView ivLogo, @NonNull ShapeableImageView ivShield,
      @NonNull ImageView ivStatusDot, @NonNull LinearLayout nodeStatusLayout,
      @NonNull LinearLayout notificationLayout, @NonNull CoordinatorLayout coordinatorRoot,
      @NonNull NestedScrollView scrollHome, @NonNull TextView downloadSpeed,
      @NonNull TextView nodeDelay, @NonNull TextView nodeFlag, @NonNull TextView nodeIp,
      @NonNull TextView nodeLocation, @NonNull TextView nodeStatusHint,
      @NonNull TextView notificationText, @NonNull TextView remainingTraffic,
      @NonNull TextView status, @NonNull TextView statusSubtitle, @NonNull TextView totalTraffic,
      @NonNull TextView uploadSpeed, @NonNull TextView usedTraffic, @NonNull View glassFace,
      @NonNull View glowOuter, @NonNull View pulseRing1, @NonNull View pulseRing2,
      @NonNull View pulseRing3, @NonNull View signalBar1, @NonNull View signalBar2,
      @NonNull View signalBar3, @NonNull View signalBar4) {
    this.root = root;
    this.announcement = announcement;
    this.nodeCard = nodeCard;
    this.powerButton = powerButton;
    this.ivBtnIcon = ivBtnIcon;
    this.ivLogo = ivLogo;
    this.ivShield = ivShield;
    this.ivStatusDot = ivStatusDot;
    this.nodeStatusLayout = nodeStatusLayout;
    this.notificationLayout = notificationLayout;
    this.coordinatorRoot = coordinatorRoot;
    this.scrollHome = scrollHome;
    this.downloadSpeed = downloadSpeed;
    this.nodeDelay = nodeDelay;
    this.nodeFlag = nodeFlag;
    this.nodeIp = nodeIp;
    this.nodeLocation = nodeLocation;
    this.nodeStatusHint = nodeStatusHint;
    this.notificationText = notificationText;
    this.remainingTraffic = remainingTraffic;
    this.status = status;
    this.statusSubtitle = statusSubtitle;
    this.totalTraffic = totalTraffic;
    this.uploadSpeed = uploadSpeed;
    this.usedTraffic = usedTraffic;
    this.glassFace = glassFace;
    this.glowOuter = glowOuter;
    this.pulseRing1 = pulseRing1;
    this.pulseRing2 = pulseRing2;
    this.pulseRing3 = pulseRing3;
    this.signalBar1 = signalBar1;
    this.signalBar2 = signalBar2;
    this.signalBar3 = signalBar3;
    this.signalBar4 = signalBar4;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container; this suits
    // callers that attach the view themselves.
    return bind(inflater.inflate(LayoutRes.fragment_first, null, false));
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated against parent but not attached by the inflater, so its root receives
    // layout params generated by parent. Attaching is then done explicitly with addView, so
    // attachToParent true needs a non-null parent. Binding is identical either way.
    View root = inflater.inflate(LayoutRes.fragment_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so the error path after it can still read whichever id the
    // last lookup used.
    int id;
    missingId: {
      // findChildViewById searches each child of rootView and everything below it, but not
      // rootView itself. These views may therefore sit at any depth but cannot be the root.
      id = Ids.cvNotification;
      TigerGlassAnnouncement announcement = ViewBindings.findChildViewById(rootView, id);
      if (announcement == null) {
        break missingId;
      }

      id = Ids.cvTrafficNodeInfo;
      TigerGlassNodeCard nodeCard = ViewBindings.findChildViewById(rootView, id);
      if (nodeCard == null) {
        break missingId;
      }

      // This center area is required yet not stored, and the same holds for llHeader,
      // llSignalBars, llStatus, tvAppName and tvAppSubtitle. Their lookups exist only to fail
      // binding when the layout lacks them, so callers needing them must search getRoot() again.
      id = Ids.flCenterArea;
      FrameLayout flCenterArea = ViewBindings.findChildViewById(rootView, id);
      if (flCenterArea == null) {
        break missingId;
      }

      id = Ids.flConnectBtn;
      TigerGlassPowerButton powerButton = ViewBindings.findChildViewById(rootView, id);
      if (powerButton == null) {
        break missingId;
      }

      id = Ids.ivBtnIcon;
      ImageView ivBtnIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnIcon == null) {
        break missingId;
      }

      id = Ids.ivLogo;
      ShapeableImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = Ids.ivShield;
      ShapeableImageView ivShield = ViewBindings.findChildViewById(rootView, id);
      if (ivShield == null) {
        break missingId;
      }

      id = Ids.ivStatusDot;
      ImageView ivStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusDot == null) {
        break missingId;
      }

      id = Ids.llHeader;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = Ids.llNodeStatus;
      LinearLayout nodeStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (nodeStatusLayout == null) {
        break missingId;
      }

      id = Ids.llNotification;
      LinearLayout notificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationLayout == null) {
        break missingId;
      }

      id = Ids.llSignalBars;
      LinearLayout llSignalBars = ViewBindings.findChildViewById(rootView, id);
      if (llSignalBars == null) {
        break missingId;
      }

      id = Ids.llStatus;
      LinearLayout llStatus = ViewBindings.findChildViewById(rootView, id);
      if (llStatus == null) {
        break missingId;
      }

      // The root cast sits between lookups. A root that is not a CoordinatorLayout throws
      // ClassCastException here, after the thirteen earlier ids have passed and before scrollHome
      // is checked, rather than producing the missing-view exception.
      CoordinatorLayout coordinatorRoot = (CoordinatorLayout) rootView;

      id = Ids.scrollHome;
      NestedScrollView scrollHome = ViewBindings.findChildViewById(rootView, id);
      if (scrollHome == null) {
        break missingId;
      }

      id = Ids.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = Ids.tvAppSubtitle;
      TextView tvAppSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppSubtitle == null) {
        break missingId;
      }

      id = Ids.tvDownloadSpeed;
      TextView downloadSpeed = ViewBindings.findChildViewById(rootView, id);
      if (downloadSpeed == null) {
        break missingId;
      }

      id = Ids.tvNodeDelay;
      TextView nodeDelay = ViewBindings.findChildViewById(rootView, id);
      if (nodeDelay == null) {
        break missingId;
      }

      id = Ids.tvNodeFlag;
      TextView nodeFlag = ViewBindings.findChildViewById(rootView, id);
      if (nodeFlag == null) {
        break missingId;
      }

      id = Ids.tvNodeIp;
      TextView nodeIp = ViewBindings.findChildViewById(rootView, id);
      if (nodeIp == null) {
        break missingId;
      }

      id = Ids.tvNodeLocation;
      TextView nodeLocation = ViewBindings.findChildViewById(rootView, id);
      if (nodeLocation == null) {
        break missingId;
      }

      id = Ids.tvNodeStatusHint;
      TextView nodeStatusHint = ViewBindings.findChildViewById(rootView, id);
      if (nodeStatusHint == null) {
        break missingId;
      }

      id = Ids.tvNotificationText;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      id = Ids.tvRemainingTraffic;
      TextView remainingTraffic = ViewBindings.findChildViewById(rootView, id);
      if (remainingTraffic == null) {
        break missingId;
      }

      id = Ids.tvStatus;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = Ids.tvStatusSubtitle;
      TextView statusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (statusSubtitle == null) {
        break missingId;
      }

      id = Ids.tvTotalTraffic;
      TextView totalTraffic = ViewBindings.findChildViewById(rootView, id);
      if (totalTraffic == null) {
        break missingId;
      }

      id = Ids.tvUploadSpeed;
      TextView uploadSpeed = ViewBindings.findChildViewById(rootView, id);
      if (uploadSpeed == null) {
        break missingId;
      }

      id = Ids.tvUsedTraffic;
      TextView usedTraffic = ViewBindings.findChildViewById(rootView, id);
      if (usedTraffic == null) {
        break missingId;
      }

      id = Ids.vGlassFace;
      View glassFace = ViewBindings.findChildViewById(rootView, id);
      if (glassFace == null) {
        break missingId;
      }

      id = Ids.vGlowOuter;
      View glowOuter = ViewBindings.findChildViewById(rootView, id);
      if (glowOuter == null) {
        break missingId;
      }

      id = Ids.vPulseRing1;
      View pulseRing1 = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing1 == null) {
        break missingId;
      }

      id = Ids.vPulseRing2;
      View pulseRing2 = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing2 == null) {
        break missingId;
      }

      id = Ids.vPulseRing3;
      View pulseRing3 = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing3 == null) {
        break missingId;
      }

      id = Ids.vSignalBar1;
      View signalBar1 = ViewBindings.findChildViewById(rootView, id);
      if (signalBar1 == null) {
        break missingId;
      }

      id = Ids.vSignalBar2;
      View signalBar2 = ViewBindings.findChildViewById(rootView, id);
      if (signalBar2 == null) {
        break missingId;
      }

      id = Ids.vSignalBar3;
      View signalBar3 = ViewBindings.findChildViewById(rootView, id);
      if (signalBar3 == null) {
        break missingId;
      }

      id = Ids.vSignalBar4;
      View signalBar4 = ViewBindings.findChildViewById(rootView, id);
      if (signalBar4 == null) {
        break missingId;
      }

      // rootView is cast a second time for root; coordinatorRoot, cast earlier, receives the same
      // object.
      return new FragmentFirstBinding((CoordinatorLayout) rootView, announcement, nodeCard,
          powerButton, ivBtnIcon, ivLogo, ivShield, ivStatusDot, nodeStatusLayout,
          notificationLayout, coordinatorRoot, scrollHome, downloadSpeed, nodeDelay, nodeFlag,
          nodeIp, nodeLocation, nodeStatusHint, notificationText, remainingTraffic, status,
          statusSubtitle, totalTraffic, uploadSpeed, usedTraffic, glassFace, glowOuter, pulseRing1,
          pulseRing2, pulseRing3, signalBar1, signalBar2, signalBar3, signalBar4);
    }
    // Reached only through a break. Lookups are ordered, so the first gap wins: a layout lacking
    // both ivLogo and vSignalBar4 reports ivLogo, whose lookup runs earlier, and vSignalBar4 is
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
