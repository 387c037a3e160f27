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
        // Only kind 0 runs the primary task; every other kind value runs the secondary one.
        switch (kind) {
            case 0:
                MyVpnService.runPrimaryTask(service);
                return;
            default:
                MyVpnService.runSecondaryTask(service);
                return;
        }
    }
}
