/*
 * Maps a MemberFragment view click by action to the activate button, activate link, back, refresh,
 * copy UID or Telegram handler.
 */
package com.norritro.vpn;

import android.view.View;

public final class MemberFragmentClickListener implements View.OnClickListener {
    public final int action;
    public final MemberFragment fragment;

    public MemberFragmentClickListener(MemberFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: MemberFragment.onActivateButtonClick(fragment, v); break;
            case 1: MemberFragment.onActivateLinkClick(fragment, v); break;
            case 2: MemberFragment.onBackClick(fragment, v); break;
            case 3: MemberFragment.onRefreshClick(fragment, v); break;
            case 4: MemberFragment.onCopyUidClick(fragment, v); break;
            // Every action outside 0–4 goes to the Telegram handler.
            default: MemberFragment.onTelegramClick(fragment, v); break;
        }
    }
}
