/*
 * Polls once a second while the fragment shows the connecting state, and switches it to connected
 * once the system reports an active VPN. Each run either stops the watchdog or reposts itself on
 * the fragment's handler, using the fragment's shared attempt counter.
 */
package com.norritro.vpn;

import android.content.Context;

public final class ConnectWatchdog implements Runnable {
    public final FirstFragment fragment;

    public ConnectWatchdog(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        FirstFragment fragment = this.fragment;

        // Stop without touching views once the fragment is detached or its binding is gone.
        if (!fragment.isAdded() || fragment._binding == null) {
            fragment.stopConnectWatchdog();
            return;
        }

        Context context = fragment.getContext();
        if (context == null) {
            fragment.stopConnectWatchdog();
            return;
        }

        if (!fragment.isInConnectingState()) {
            fragment.stopConnectWatchdog();
            return;
        }

        if (fragment.isSystemVpnActive(context)) {
            VpnStateManager.INSTANCE.updateStateFromBroadcast(ConnectedState.INSTANCE);
            fragment.updateUIState(FirstFragment.STATE_CONNECTED, true);
            fragment.stopConnectWatchdog();
            return;
        }

        fragment.connectWatchdogAttempts++;
        // The counter rises before the check, so the 30th poll that finds no active VPN stops the
        // loop.
        if (fragment.connectWatchdogAttempts >= 30) {
            fragment.stopConnectWatchdog();
            return;
        }

        fragment.connectWatchdogHandler.postDelayed(this, 1000L);
    }
}
