// Stand-in for the tunnel core library io.nekohasekai.libbox (sing-box), which no registry here serves.
// Written from the app's callers; it holds only the members the app uses.
package io.nekohasekai.libbox;

/** Options that override parts of the config; the app sets none. */
public final class OverrideOptions {
    public OverrideOptions() {
    }
}
