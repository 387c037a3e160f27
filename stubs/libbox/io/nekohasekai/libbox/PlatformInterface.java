// Stand-in for the tunnel core library io.nekohasekai.libbox (sing-box), which no registry here serves.
// Written from the app's callers; it holds only the members the app uses.
package io.nekohasekai.libbox;

/** What the core asks of the platform; the app implements it (VpnPlatformInterface). */
public interface PlatformInterface {
    int openTun(TunOptions options) throws Exception;

    void autoDetectInterfaceControl(int fd) throws Exception;

    NetworkInterfaceIterator getInterfaces() throws Exception;

    boolean usePlatformAutoDetectInterfaceControl();

    boolean includeAllNetworks();

    WIFIState readWIFIState();

    StringIterator systemCertificates();

    boolean underNetworkExtension();

    void clearDNSCache();

    void registerMyInterface(String name);

    LocalDNSTransport localDNSTransport();

    void startNeighborMonitor(NeighborUpdateListener listener) throws Exception;

    void closeNeighborMonitor(NeighborUpdateListener listener) throws Exception;

    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort,
                                        String destinationAddress, int destinationPort) throws Exception;

    boolean useProcFS();

    void sendNotification(Notification notification) throws Exception;

    boolean usePlatformShell();

    void checkPlatformShell() throws Exception;

    PlatformUser lookupUser(String name) throws Exception;

    String lookupSFTPServer() throws Exception;

    ShellSession openShellSession(PlatformUser user, String command, StringIterator arguments,
                                  String directory, int columns, int rows) throws Exception;

    String readSystemSSHHostKey() throws Exception;

    String tailscaleHostname() throws Exception;
}
