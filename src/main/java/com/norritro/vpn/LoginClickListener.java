/*
 * Dispatches a LoginActivity view click by action to a static handler: update check, forgot
 * password, email code, captcha retry, Google login or the primary button.
 */
package com.norritro.vpn;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: LoginActivity.onUpdateCheckClicked(activity, view); break;
            case 1: LoginActivity.onForgotPasswordClicked(activity, view); break;
            case 2: LoginActivity.onSendEmailCodeClicked(activity, view); break;
            case 3: LoginActivity.onCaptchaRetryClicked(activity, view); break;
            // Actions 3 and 4 share the captcha retry handler.
            case 4: LoginActivity.onCaptchaRetryClicked(activity, view); break;
            case 5: LoginActivity.onGoogleLoginClicked(activity, view); break;
            // Any action below 0 or above 5 falls to the primary button handler.
            default: LoginActivity.onPrimaryButtonClicked(activity, view);
        }
    }
}
