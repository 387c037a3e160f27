/*
 * Binds the profile screen, which has a member card and a long list of settings rows. inflate
 * builds the layout and hands its root to bind. bind checks thirty-two child ids in a fixed order
 * and keeps twenty-seven of those views. It either passes them with the FrameLayout root to the
 * constructor, or throws a NullPointerException naming the first id it could not find. The
 * resulting fields are final.
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norritro.vpn.Ids;
import com.norritro.vpn.LayoutRes;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * The root of the bound tree: the same object bind received as rootView.
   */
  @NonNull
  public final FrameLayout profileRoot;

  /**
   * Filled from the id cvMemberCard and typed as LinearLayout. findChildViewById is generic, so if
   * that id were on another view class, the assignment in bind would fail with ClassCastException
   * rather than returning null.
   */
  @NonNull
  public final LinearLayout memberCard;

  @NonNull
  public final ImageView memberIcon;

  @NonNull
  public final LinearLayout aboutLayout;

  @NonNull
  public final LinearLayout accountManagementLayout;

  @NonNull
  public final LinearLayout appFilterLayout;

  @NonNull
  public final LinearLayout checkUpdateLayout;

  @NonNull
  public final LinearLayout clearDataLayout;

  @NonNull
  public final LinearLayout contactLayout;

  @NonNull
  public final LinearLayout darkModeLayout;

  @NonNull
  public final LinearLayout helpLayout;

  @NonNull
  public final LinearLayout hostBlockLayout;

  @NonNull
  public final LinearLayout inviteFriendLayout;

  @NonNull
  public final LinearLayout languageLayout;

  /**
   * Filled from llMemberCardInner, which is a separate view from memberCard (cvMemberCard); both
   * are kept.
   */
  @NonNull
  public final LinearLayout memberCardInnerLayout;

  @NonNull
  public final LinearLayout memberCenterLayout;

  @NonNull
  public final LinearLayout myOrderLayout;

  @NonNull
  public final LinearLayout routingModeLayout;

  /**
   * The TextView fields from here on come from the tv ids of the same name, for example
   * tvAppFilterMode for appFilterModeText.
   */
  @NonNull
  public final TextView appFilterModeText;

  @NonNull
  public final TextView checkUpdateLabel;

  @NonNull
  public final TextView darkModeText;

  @NonNull
  public final TextView hostBlockText;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final TextView memberDescText;

  @NonNull
  public final TextView memberExpireText;

  @NonNull
  public final TextView memberLevelText;

  @NonNull
  public final TextView routingModeText;

  @NonNull
  public final TextView uidText;

  /**
   * Stores the twenty-seven views by position. Fifteen LinearLayout parameters come one after
   * another, followed by ten TextViews. Any reordering here must be copied into bind's call, or
   * rows such as helpLayout and hostBlockLayout would be swapped without a compile error.
   */
  public FragmentProfileBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout memberCard,
      @NonNull ImageView memberIcon, @NonNull LinearLayout aboutLayout,
      @NonNull LinearLayout accountManagementLayout, @NonNull LinearLayout appFilterLayout,
      @NonNull LinearLayout checkUpdateLayout, @NonNull LinearLayout clearDataLayout,
      @NonNull LinearLayout contactLayout, @NonNull LinearLayout darkModeLayout,
      @NonNull LinearLayout helpLayout, @NonNull LinearLayout hostBlockLayout,
      @NonNull LinearLayout inviteFriendLayout, @NonNull LinearLayout languageLayout,
      @NonNull LinearLayout memberCardInnerLayout, @NonNull LinearLayout memberCenterLayout,
      @NonNull LinearLayout myOrderLayout, @NonNull LinearLayout routingModeLayout,
      @NonNull TextView appFilterModeText, @NonNull TextView checkUpdateLabel,
      @NonNull TextView darkModeText, @NonNull TextView hostBlockText,
      @NonNull TextView languageText, @NonNull TextView memberDescText,
      @NonNull TextView memberExpireText, @NonNull TextView memberLevelText,
      @NonNull TextView routingModeText, @NonNull TextView uidText) {
    this.profileRoot = rootView;
    this.memberCard = memberCard;
    this.memberIcon = memberIcon;
    this.aboutLayout = aboutLayout;
    this.accountManagementLayout = accountManagementLayout;
    this.appFilterLayout = appFilterLayout;
    this.checkUpdateLayout = checkUpdateLayout;
    this.clearDataLayout = clearDataLayout;
    this.contactLayout = contactLayout;
    this.darkModeLayout = darkModeLayout;
    this.helpLayout = helpLayout;
    this.hostBlockLayout = hostBlockLayout;
    this.inviteFriendLayout = inviteFriendLayout;
    this.languageLayout = languageLayout;
    this.memberCardInnerLayout = memberCardInnerLayout;
    this.memberCenterLayout = memberCenterLayout;
    this.myOrderLayout = myOrderLayout;
    this.routingModeLayout = routingModeLayout;
    this.appFilterModeText = appFilterModeText;
    this.checkUpdateLabel = checkUpdateLabel;
    this.darkModeText = darkModeText;
    this.hostBlockText = hostBlockText;
    this.languageText = languageText;
    this.memberDescText = memberDescText;
    this.memberExpireText = memberExpireText;
    this.memberLevelText = memberLevelText;
    this.routingModeText = routingModeText;
    this.uidText = uidText;
  }

  @Override
  public final View getRoot() {
    // Returns profileRoot, the rootView passed to bind.
    return profileRoot;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // itself.
    return bind(inflater.inflate(LayoutRes.fragment_profile, null, false));
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path can report the id that failed.
    int id;
    // A failed lookup breaks out of this block, skips every later lookup and the constructor, and
    // goes straight to the throw.
    missingId: {
      id = Ids.cvMemberCard;
      LinearLayout memberCard = ViewBindings.findChildViewById(rootView, id);
      if (memberCard == null) {
        break missingId;
      }

      // cvSettings is only a presence check. It is not stored, yet if it is absent, bind throws
      // before ivMemberIcon is even looked up.
      id = Ids.cvSettings;
      LinearLayout cvSettings = ViewBindings.findChildViewById(rootView, id);
      if (cvSettings == null) {
        break missingId;
      }

      id = Ids.ivMemberIcon;
      ImageView memberIcon = ViewBindings.findChildViewById(rootView, id);
      if (memberIcon == null) {
        break missingId;
      }

      id = Ids.llAbout;
      LinearLayout aboutLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutLayout == null) {
        break missingId;
      }

      id = Ids.llAccountManagement;
      LinearLayout accountManagementLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountManagementLayout == null) {
        break missingId;
      }

      id = Ids.llAppFilter;
      LinearLayout appFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (appFilterLayout == null) {
        break missingId;
      }

      id = Ids.llCheckUpdate;
      LinearLayout checkUpdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateLayout == null) {
        break missingId;
      }

      id = Ids.llClearData;
      LinearLayout clearDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (clearDataLayout == null) {
        break missingId;
      }

      id = Ids.llContact;
      LinearLayout contactLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactLayout == null) {
        break missingId;
      }

      id = Ids.llDarkMode;
      LinearLayout darkModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (darkModeLayout == null) {
        break missingId;
      }

      // llHeader, like cvSettings, is required but not kept.
      id = Ids.llHeader;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = Ids.llHelp;
      LinearLayout helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      id = Ids.llHostBlock;
      LinearLayout hostBlockLayout = ViewBindings.findChildViewById(rootView, id);
      if (hostBlockLayout == null) {
        break missingId;
      }

      id = Ids.llInviteFriend;
      LinearLayout inviteFriendLayout = ViewBindings.findChildViewById(rootView, id);
      if (inviteFriendLayout == null) {
        break missingId;
      }

      id = Ids.llLanguage;
      LinearLayout languageLayout = ViewBindings.findChildViewById(rootView, id);
      if (languageLayout == null) {
        break missingId;
      }

      id = Ids.llMemberCardInner;
      LinearLayout memberCardInnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (memberCardInnerLayout == null) {
        break missingId;
      }

      id = Ids.llMemberCenter;
      LinearLayout memberCenterLayout = ViewBindings.findChildViewById(rootView, id);
      if (memberCenterLayout == null) {
        break missingId;
      }

      id = Ids.llMyOrder;
      LinearLayout myOrderLayout = ViewBindings.findChildViewById(rootView, id);
      if (myOrderLayout == null) {
        break missingId;
      }

      id = Ids.llRoutingMode;
      LinearLayout routingModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (routingModeLayout == null) {
        break missingId;
      }

      // llServiceGrid is also checked and then left out of the binding.
      id = Ids.llServiceGrid;
      LinearLayout llServiceGrid = ViewBindings.findChildViewById(rootView, id);
      if (llServiceGrid == null) {
        break missingId;
      }

      id = Ids.tvAppFilterMode;
      TextView appFilterModeText = ViewBindings.findChildViewById(rootView, id);
      if (appFilterModeText == null) {
        break missingId;
      }

      id = Ids.tvCheckUpdateLabel;
      TextView checkUpdateLabel = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateLabel == null) {
        break missingId;
      }

      id = Ids.tvDarkMode;
      TextView darkModeText = ViewBindings.findChildViewById(rootView, id);
      if (darkModeText == null) {
        break missingId;
      }

      id = Ids.tvHostBlock;
      TextView hostBlockText = ViewBindings.findChildViewById(rootView, id);
      if (hostBlockText == null) {
        break missingId;
      }

      id = Ids.tvLanguage;
      TextView languageText = ViewBindings.findChildViewById(rootView, id);
      if (languageText == null) {
        break missingId;
      }

      id = Ids.tvMemberDesc;
      TextView memberDescText = ViewBindings.findChildViewById(rootView, id);
      if (memberDescText == null) {
        break missingId;
      }

      id = Ids.tvMemberExpire;
      TextView memberExpireText = ViewBindings.findChildViewById(rootView, id);
      if (memberExpireText == null) {
        break missingId;
      }

      id = Ids.tvMemberLevel;
      TextView memberLevelText = ViewBindings.findChildViewById(rootView, id);
      if (memberLevelText == null) {
        break missingId;
      }

      id = Ids.tvRoutingMode;
      TextView routingModeText = ViewBindings.findChildViewById(rootView, id);
      if (routingModeText == null) {
        break missingId;
      }

      // tvServiceTitle and tvSettingsTitle are the last two views that are checked without being
      // stored.
      id = Ids.tvServiceTitle;
      TextView tvServiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceTitle == null) {
        break missingId;
      }

      id = Ids.tvSettingsTitle;
      TextView tvSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsTitle == null) {
        break missingId;
      }

      id = Ids.tvUid;
      TextView uidText = ViewBindings.findChildViewById(rootView, id);
      if (uidText == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all thirty-two lookups pass, so a wrong root type
      // shows up as ClassCastException only on an otherwise complete layout.
      return new FragmentProfileBinding((FrameLayout) rootView, memberCard, memberIcon, aboutLayout,
          accountManagementLayout, appFilterLayout, checkUpdateLayout, clearDataLayout,
          contactLayout, darkModeLayout, helpLayout, hostBlockLayout, inviteFriendLayout,
          languageLayout, memberCardInnerLayout, memberCenterLayout, myOrderLayout,
          routingModeLayout, appFilterModeText, checkUpdateLabel, darkModeText, hostBlockText,
          languageText, memberDescText, memberExpireText, memberLevelText, routingModeText,
          uidText);
    }
    // Example: if llHelp and tvUid are both missing, the llHelp lookup runs first and breaks out
    // with id set to llHelp. The message then gives llHelp's resource name, and tvUid is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
