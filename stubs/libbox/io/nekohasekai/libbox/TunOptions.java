// Stand-in for the tunnel core library io.nekohasekai.libbox (sing-box), which no registry here serves.
// Written from the app's callers; it holds only the members the app uses.
package io.nekohasekai.libbox;

import java.util.Iterator;
import java.util.List;

/** The tun interface the core wants opened, taken from the config's "tun" inbound. */
public final class TunOptions {
    private final int mtu;
    private final List<RoutePrefix> inet4Address;
    private final List<RoutePrefix> inet6Address;
    private final boolean autoRoute;
    private final String dnsServerAddress;
    private final List<String> includePackage;
    private final List<String> excludePackage;

    TunOptions(int mtu, List<RoutePrefix> inet4Address, List<RoutePrefix> inet6Address, boolean autoRoute,
               String dnsServerAddress, List<String> includePackage, List<String> excludePackage) {
        this.mtu = mtu;
        this.inet4Address = inet4Address;
        this.inet6Address = inet6Address;
        this.autoRoute = autoRoute;
        this.dnsServerAddress = dnsServerAddress;
        this.includePackage = includePackage;
        this.excludePackage = excludePackage;
    }

    public int getMTU() {
        return mtu;
    }

    public RoutePrefixIterator getInet4Address() {
        return prefixes(inet4Address);
    }

    public RoutePrefixIterator getInet6Address() {
        return prefixes(inet6Address);
    }

    public boolean getAutoRoute() {
        return autoRoute;
    }

    /** The address DNS queries are sent to inside the tun (its first IPv4 address), or null without one. */
    public String getDNSServerAddress() {
        return dnsServerAddress;
    }

    public StringIterator getIncludePackage() {
        return strings(includePackage);
    }

    public StringIterator getExcludePackage() {
        return strings(excludePackage);
    }

    private static RoutePrefixIterator prefixes(List<RoutePrefix> list) {
        final Iterator<RoutePrefix> it = list.iterator();
        return new RoutePrefixIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public RoutePrefix next() {
                return it.next();
            }
        };
    }

    private static StringIterator strings(final List<String> list) {
        final Iterator<String> it = list.iterator();
        return new StringIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public int len() {
                return list.size();
            }

            @Override
            public String next() {
                return it.next();
            }
        };
    }
}
