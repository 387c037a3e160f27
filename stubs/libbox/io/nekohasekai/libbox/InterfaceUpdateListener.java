// Stand-in for the tunnel core library io.nekohasekai.libbox (sing-box), which no registry here serves.
// Written from the app's callers; it holds only the members the app uses.
package io.nekohasekai.libbox;

/** Told by the platform which network interface is the default one. */
public interface InterfaceUpdateListener {
    void updateDefaultInterface(String interfaceName, int interfaceIndex, boolean isExpensive, boolean isConstrained);
}
