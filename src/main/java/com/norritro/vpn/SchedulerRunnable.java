package com.norritro.vpn;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class SchedulerRunnable implements Runnable {
    public final int kind;

    public SchedulerRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only kind 0 does work; any nonzero kind, negative included, takes the default branch.
        switch (kind) {
            case 0:
                // VpnApiClient.runBackgroundTask() is declared nowhere and nothing describes it.
                return;
            default:
                // Only reads the receiver's static field; no other work.
                // (The library receiver has no field "a" to read.)
                return;
        }
    }
}
