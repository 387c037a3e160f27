// Stand-in for the tunnel core library io.nekohasekai.libbox (sing-box), which no registry here serves.
// Written from the app's callers; it holds only the members the app uses.
package io.nekohasekai.libbox;

/** Passed through the platform interface only; the app touches no member of it. */
public interface NeighborUpdateListener {
}
