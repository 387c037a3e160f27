// Stand-in for the tunnel core library io.nekohasekai.libbox (sing-box), which no registry here serves.
// Written from the app's callers; it holds only the members the app uses.
package io.nekohasekai.libbox;

/** One address of the tun interface with its prefix length, as the config's "address" list names it. */
public final class RoutePrefix {
    private final String address;
    private final int prefix;

    RoutePrefix(String address, int prefix) {
        this.address = address;
        this.prefix = prefix;
    }

    public String address() {
        return address;
    }

    public int prefix() {
        return prefix;
    }
}
