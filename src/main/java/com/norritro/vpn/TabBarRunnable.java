/*
 * Runs one deferred PrismalTabBar task chosen by action: 0 refreshes the background through
 * MainActivity, 1 resets the bar, 2 refreshes its snapshot and any other value applies its state.
 */
package com.norritro.vpn;

import com.gallarel.prismal.PrismalTabBar;

public final class TabBarRunnable implements Runnable {
    public final int action;
    public final PrismalTabBar bar;

    public TabBarRunnable(PrismalTabBar bar, int action) {
        this.action = action;
        this.bar = bar;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MainActivity.refreshTabBarBackground(bar);
                return;
            case 1:
                PrismalTabBar.runReset(bar);
                return;
            case 2:
                PrismalTabBar.runSnapshotRefresh(bar);
                return;
            default:
                PrismalTabBar.runApplyState(bar);
        }
    }
}
