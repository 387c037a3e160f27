/*
 * Inflates the login screen layout, finds its buttons, text inputs, progress bars, tabs and
 * labels, and holds them in final fields beside the CoordinatorLayout root. bind performs one
 * lookup per required ID in a fixed order, stopping at the first view it cannot find and throwing
 * a NullPointerException with that view's resource name. When every lookup succeeds, bind passes
 * the found views to the constructor positionally and returns the filled binding. Two of the
 * checked views are required to exist but get no field. Callers reach everything else through the
 * public fields, and they reach the whole tree through getRoot().
 */
package com.norritro.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * This is the CoordinatorLayout at the top of the login layout; bind casts the inflated root to
   * this type.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final MaterialButton btnAction;

  @NonNull
  public final MaterialButton btnGoogleLogin;

  @NonNull
  public final MaterialButton btnSendEmailCode;

  /**
   * The et* edit fields and the til* layout fields further down pair up by suffix: Captcha,
   * ConfirmPassword, Email, EmailCode, Password and Username. Each side has its own ID and is
   * checked separately, so a layout change must keep both present.
   */
  @NonNull
  public final TextInputEditText etCaptcha;

  @NonNull
  public final TextInputEditText etConfirmPassword;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etEmailCode;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etUsername;

  /**
   * googleProgressBar and progressBar are two separate required views with different IDs, and both
   * must exist for bind to succeed.
   */
  @NonNull
  public final ProgressBar googleProgressBar;

  @NonNull
  public final ImageView ivCaptcha;

  @NonNull
  public final LinearLayout llEmailRow;

  @NonNull
  public final LinearLayout llGoogleDivider;

  @NonNull
  public final LinearLayout llVersionUpdate;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextInputLayout tilCaptcha;

  @NonNull
  public final TextInputLayout tilConfirmPassword;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilEmailCode;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilUsername;

  @NonNull
  public final TextView tvCaptchaStatus;

  @NonNull
  public final TextView tvCheckUpdate;

  @NonNull
  public final TextView tvForgotPassword;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvVersionName;

  /**
   * The constructor takes the root plus 27 children by position. Several neighbouring parameters
   * share a type, such as the six TextInputEditText ones, so swapping two of them compiles but
   * binds those fields to the wrong views.
   */
  public ActivityLoginBinding(@NonNull CoordinatorLayout root, @NonNull MaterialButton btnAction,
      @NonNull MaterialButton btnGoogleLogin, @NonNull MaterialButton btnSendEmailCode,
      @NonNull TextInputEditText etCaptcha, @NonNull TextInputEditText etConfirmPassword,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etEmailCode,
      @NonNull TextInputEditText etPassword, @NonNull TextInputEditText etUsername,
      @NonNull ProgressBar googleProgressBar, @NonNull ImageView ivCaptcha,
      @NonNull LinearLayout llEmailRow, @NonNull LinearLayout llGoogleDivider,
      @NonNull LinearLayout llVersionUpdate, @NonNull ProgressBar progressBar,
      @NonNull TabLayout tabLayout, @NonNull TextInputLayout tilCaptcha,
      @NonNull TextInputLayout tilConfirmPassword, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilEmailCode, @NonNull TextInputLayout tilPassword,
      @NonNull TextInputLayout tilUsername, @NonNull TextView tvCaptchaStatus,
      @NonNull TextView tvCheckUpdate, @NonNull TextView tvForgotPassword,
      @NonNull TextView tvSubtitle, @NonNull TextView tvVersionName) {
    this.root = root;
    this.btnAction = btnAction;
    this.btnGoogleLogin = btnGoogleLogin;
    this.btnSendEmailCode = btnSendEmailCode;
    this.etCaptcha = etCaptcha;
    this.etConfirmPassword = etConfirmPassword;
    this.etEmail = etEmail;
    this.etEmailCode = etEmailCode;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.googleProgressBar = googleProgressBar;
    this.ivCaptcha = ivCaptcha;
    this.llEmailRow = llEmailRow;
    this.llGoogleDivider = llGoogleDivider;
    this.llVersionUpdate = llVersionUpdate;
    this.progressBar = progressBar;
    this.tabLayout = tabLayout;
    this.tilCaptcha = tilCaptcha;
    this.tilConfirmPassword = tilConfirmPassword;
    this.tilEmail = tilEmail;
    this.tilEmailCode = tilEmailCode;
    this.tilPassword = tilPassword;
    this.tilUsername = tilUsername;
    this.tvCaptchaStatus = tvCaptchaStatus;
    this.tvCheckUpdate = tvCheckUpdate;
    this.tvForgotPassword = tvForgotPassword;
    this.tvSubtitle = tvSubtitle;
    this.tvVersionName = tvVersionName;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return root;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // The inflated tree has no parent and is not attached, so it must be added to a window or
    // container by the caller before it is shown.
    return bind(inflater.inflate(com.norritro.vpn.LayoutRes.activity_login, null, false));
  }

  /**
   * bind runs 29 lookups in alphabetical ID order, two more than the binding keeps. When several
   * views are absent, the exception names whichever comes first; for example, btnGoogleLogin is
   * reported before tvSubtitle.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Every required child view must exist; otherwise the first missing ID is reported.
    int id;
    // Every failed lookup breaks out of this block with id holding that lookup's ID; only the
    // return at the block's end avoids the throw that follows.
    missingId: {
      id = com.norritro.vpn.Ids.btnAction;
      // findChildViewById returns its result typed by the variable it is assigned to, so a view
      // with this ID but another class throws ClassCastException here rather than being reported
      // as missing.
      MaterialButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.btnGoogleLogin;
      MaterialButton btnGoogleLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleLogin == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.btnSendEmailCode;
      MaterialButton btnSendEmailCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendEmailCode == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etCaptcha;
      TextInputEditText etCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (etCaptcha == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etConfirmPassword;
      TextInputEditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etEmailCode;
      TextInputEditText etEmailCode = ViewBindings.findChildViewById(rootView, id);
      if (etEmailCode == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.etUsername;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.googleProgressBar;
      ProgressBar googleProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (googleProgressBar == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.ivCaptcha;
      ImageView ivCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (ivCaptcha == null) {
        break missingId;
      }

      // ivLogo must be present, but it is not passed to the constructor, so the binding has no
      // field for it.
      id = com.norritro.vpn.Ids.ivLogo;
      ShapeableImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      // llCaptcha is checked the same way as ivLogo and likewise is not kept on the binding.
      // Removing it from the layout still makes bind throw.
      id = com.norritro.vpn.Ids.llCaptcha;
      LinearLayout llCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (llCaptcha == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.llEmailRow;
      LinearLayout llEmailRow = ViewBindings.findChildViewById(rootView, id);
      if (llEmailRow == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.llGoogleDivider;
      LinearLayout llGoogleDivider = ViewBindings.findChildViewById(rootView, id);
      if (llGoogleDivider == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.llVersionUpdate;
      LinearLayout llVersionUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llVersionUpdate == null) {
        break missingId;
      }

      // This is the second progress bar, distinct from googleProgressBar above; the same variable
      // name in another binding class refers to a different layout.
      id = com.norritro.vpn.Ids.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilCaptcha;
      TextInputLayout tilCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (tilCaptcha == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilConfirmPassword;
      TextInputLayout tilConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilConfirmPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilEmailCode;
      TextInputLayout tilEmailCode = ViewBindings.findChildViewById(rootView, id);
      if (tilEmailCode == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tilUsername;
      TextInputLayout tilUsername = ViewBindings.findChildViewById(rootView, id);
      if (tilUsername == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvCaptchaStatus;
      TextView tvCaptchaStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCaptchaStatus == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvCheckUpdate;
      TextView tvCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckUpdate == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvForgotPassword;
      TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = com.norritro.vpn.Ids.tvVersionName;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order exactly. The cast to
      // CoordinatorLayout runs only after all 29 lookups succeed, and it throws ClassCastException
      // if the root is some other type.
      return new ActivityLoginBinding((CoordinatorLayout) rootView, btnAction, btnGoogleLogin,
          btnSendEmailCode, etCaptcha, etConfirmPassword, etEmail, etEmailCode, etPassword,
          etUsername, googleProgressBar, ivCaptcha, llEmailRow, llGoogleDivider, llVersionUpdate,
          progressBar, tabLayout, tilCaptcha, tilConfirmPassword, tilEmail, tilEmailCode,
          tilPassword, tilUsername, tvCaptchaStatus, tvCheckUpdate, tvForgotPassword,
          tvSubtitle, tvVersionName);
    }
    // id still holds the ID of the failed lookup, and getResourceName gives a name such as
    // package:id/etEmail for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception escapes bind, so inflate fails the same way; no binding object is created
    // before the throw.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
