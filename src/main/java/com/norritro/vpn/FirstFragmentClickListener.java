/*
 * Sends a FirstFragment view click to one of five static handlers chosen by action: copy IP, node
 * entry, line switch, VPN button or become member.
 */
package com.norritro.vpn;

import android.view.View;

public final class FirstFragmentClickListener implements View.OnClickListener {
    public final int action;
    public final FirstFragment fragment;

    public FirstFragmentClickListener(FirstFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: FirstFragment.onCopyIpClick(fragment, v); break;
            case 1: FirstFragment.onNodeEntryClick(fragment, v); break;
            case 2: FirstFragment.onLineSwitchClick(fragment, v); break;
            case 3: FirstFragment.onVpnButtonClick(fragment, v); break;
            // Any action other than 0–3, negatives included, reaches the become-member handler.
            default: FirstFragment.onBecomeMemberClick(fragment, v);
        }
    }
}
