package com.norritro.vpn;

public final class VpnServiceTask implements Runnable {
    public final int kind;
    public final MyVpnService service;

    public VpnServiceTask(MyVpnService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        // Only kind 0 runs the traffic tick; every other kind value starts the auto-reconnect.
        switch (kind) {
            case 0:
                MyVpnService.runTrafficTick(service);
                return;
            default:
                MyVpnService.startAutoReconnect(service);
                return;
        }
    }
}
