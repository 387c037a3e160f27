// Stand-in for the tunnel core library io.nekohasekai.libbox (sing-box), which no registry here serves.
// Written from the app's callers; it holds only the members the app uses.
// The stand-in does not move packets: startOrReloadService checks the config it is given, then asks the
// platform to open the tun that the config's "tun" inbound names and follows the default interface;
// closeService undoes both.
package io.nekohasekai.libbox;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommandServer {
    /**
     * Only these five outbound types pass the check in this stub, while sing-box also accepts
     * others such as shadowsocks, trojan, socks and http, which are rejected here as unknown.
     */
    private static final Set<String> OUTBOUND_TYPES =
            new HashSet<>(Arrays.asList("direct", "block", "dns", "vless", "hysteria2"));
    /**
     * sing-box also has rule actions such as route-options and resolve, which this stub rejects as
     * unknown.
     */
    private static final Set<String> RULE_ACTIONS =
            new HashSet<>(Arrays.asList("route", "reject", "hijack-dns", "sniff"));

    private final CommandServerHandler handler;
    private final PlatformInterface platform;
    private boolean started;
    private boolean closed;
    private boolean serviceRunning;
    private int tunFd = -1;
    private DefaultInterface defaultInterface;

    CommandServer(CommandServerHandler handler, PlatformInterface platform) {
        this.handler = handler;
        this.platform = platform;
    }

    public synchronized void start() throws Exception {
        if (closed) throw new Exception("command server is closed");
        if (started) throw new Exception("command server already started");
        started = true;
    }

    /** Checks the config, then (re)starts the service: the platform opens the tun the config names. */
    public synchronized void startOrReloadService(String configContent, OverrideOptions options) throws Exception {
        if (!started || closed) throw new Exception("command server is not started");
        TunOptions tun = checkConfig(configContent);
        closeService();
        int fd = platform.openTun(tun);
        if (fd < 0) throw new Exception("open tun: invalid file descriptor " + fd);
        DefaultInterface listener = new DefaultInterface();
        platform.startDefaultInterfaceMonitor(listener);
        defaultInterface = listener;
        tunFd = fd;
        serviceRunning = true;
    }

    public synchronized void closeService() throws Exception {
        if (!serviceRunning) return;
        serviceRunning = false;
        tunFd = -1;
        DefaultInterface listener = defaultInterface;
        defaultInterface = null;
        platform.closeDefaultInterfaceMonitor(listener);
    }

    public synchronized void close() throws Exception {
        if (closed) return;
        try {
            closeService();
        } finally {
            closed = true;
            started = false;
        }
    }

    private static final class DefaultInterface implements InterfaceUpdateListener {
        volatile String name;
        volatile int index;

        @Override
        public void updateDefaultInterface(String interfaceName, int interfaceIndex, boolean isExpensive, boolean isConstrained) {
            name = interfaceName;
            index = interfaceIndex;
        }
    }

    // ---------- config check ----------

    static TunOptions checkConfig(String content) throws Exception {
        if (content == null || content.trim().isEmpty()) throw new Exception("decode config: empty");
        JSONObject root;
        try {
            root = new JSONObject(content);
        } catch (JSONException e) {
            throw new Exception("decode config: " + e.getMessage(), e);
        }
        Set<String> outboundTags = checkOutbounds(root.optJSONArray("outbounds"));
        checkDns(root.optJSONObject("dns"), outboundTags);
        checkRoute(root.optJSONObject("route"), outboundTags);
        return tunOptions(root.optJSONArray("inbounds"));
    }

    private static Set<String> checkOutbounds(JSONArray outbounds) throws Exception {
        if (outbounds == null || outbounds.length() == 0) throw new Exception("config: no outbounds");
        Set<String> tags = new HashSet<>();
        for (int i = 0; i < outbounds.length(); i++) {
            JSONObject o = outbounds.getJSONObject(i);
            String type = o.optString("type", "");
            String tag = o.optString("tag", "");
            if (!OUTBOUND_TYPES.contains(type)) throw new Exception("outbounds[" + i + "]: unknown outbound type: " + type);
            if (tag.isEmpty()) throw new Exception("outbounds[" + i + "]: missing tag");
            if (!tags.add(tag)) throw new Exception("outbounds[" + i + "]: duplicate tag: " + tag);
            if (type.equals("vless") || type.equals("hysteria2")) {
                if (o.optString("server", "").isEmpty()) throw new Exception("outbounds[" + i + "]: missing server");
                int port = o.optInt("server_port", 0);
                if (port < 1 || port > 65535) throw new Exception("outbounds[" + i + "]: bad server_port: " + port);
                String secret = type.equals("vless") ? "uuid" : "password";
                if (o.optString(secret, "").isEmpty()) throw new Exception("outbounds[" + i + "]: missing " + secret);
                JSONObject tls = o.optJSONObject("tls");
                if (tls != null && tls.optBoolean("enabled") && tls.has("reality")) {
                    JSONObject reality = tls.getJSONObject("reality");
                    if (reality.optBoolean("enabled") && reality.optString("public_key", "").isEmpty()) {
                        throw new Exception("outbounds[" + i + "]: reality needs public_key");
                    }
                }
            }
        }
        return tags;
    }

    private static void checkDns(JSONObject dns, Set<String> outboundTags) throws Exception {
        if (dns == null) return;
        JSONArray servers = dns.optJSONArray("servers");
        Set<String> tags = new HashSet<>();
        for (int i = 0; servers != null && i < servers.length(); i++) {
            JSONObject s = servers.getJSONObject(i);
            if (s.optString("tag", "").isEmpty() || s.optString("address", "").isEmpty()) {
                throw new Exception("dns.servers[" + i + "]: needs tag and address");
            }
            tags.add(s.getString("tag"));
            String detour = s.optString("detour", "");
            if (!detour.isEmpty() && !outboundTags.contains(detour)) {
                throw new Exception("dns.servers[" + i + "]: detour not found: " + detour);
            }
        }
        String fin = dns.optString("final", "");
        if (!fin.isEmpty() && !tags.contains(fin)) throw new Exception("dns: final server not found: " + fin);
    }

    private static void checkRoute(JSONObject route, Set<String> outboundTags) throws Exception {
        if (route == null) return;
        Set<String> ruleSets = new HashSet<>();
        JSONArray sets = route.optJSONArray("rule_set");
        for (int i = 0; sets != null && i < sets.length(); i++) {
            JSONObject s = sets.getJSONObject(i);
            String path = s.optString("path", "");
            if (s.optString("tag", "").isEmpty()) throw new Exception("route.rule_set[" + i + "]: missing tag");
            // Only a local rule set whose file exists passes here, unlike sing-box, which also
            // accepts remote and inline rule sets.
            if (!"local".equals(s.optString("type")) || path.isEmpty() || !new File(path).isFile()) {
                throw new Exception("route.rule_set[" + i + "]: local rule set file not found: " + path);
            }
            if ("binary".equals(s.optString("format"))) checkBinaryRuleSet("route.rule_set[" + i + "]: " + path + ": ", path);
            ruleSets.add(s.getString("tag"));
        }
        JSONArray rules = route.optJSONArray("rules");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject r = rules.getJSONObject(i);
            String action = r.optString("action", "route");
            if (!RULE_ACTIONS.contains(action)) throw new Exception("route.rules[" + i + "]: unknown action: " + action);
            String outbound = r.optString("outbound", "");
            if (action.equals("route") && !outboundTags.contains(outbound)) {
                throw new Exception("route.rules[" + i + "]: outbound not found: " + outbound);
            }
            for (String tag : strings(r.opt("rule_set"))) {
                if (!ruleSets.contains(tag)) throw new Exception("route.rules[" + i + "]: rule-set not found: " + tag);
            }
        }
        String fin = route.optString("final", "");
        if (!fin.isEmpty() && !outboundTags.contains(fin)) throw new Exception("route: final outbound not found: " + fin);
    }

    /**
     * A binary rule set (.srs): "SRS", a version byte (1 to 3), then zlib of a uvarint rule count and the rules.
     * Reads the kinds the app's bundled sets hold: default rules with domain (a succinct trie) or ip_cidr items.
     */
    private static void checkBinaryRuleSet(String where, String path) throws Exception {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            byte[] head = new byte[4];
            in.readFully(head);
            if (head[0] != 'S' || head[1] != 'R' || head[2] != 'S') throw new Exception(where + "not a binary rule set");
            if (head[3] < 1 || head[3] > 3) throw new Exception(where + "unsupported rule-set version: " + head[3]);
            DataInputStream body = new DataInputStream(new InflaterInputStream(in));
            for (long rule = uvarint(body); rule > 0; rule--) {
                // Only default rules with domain or ip_cidr items pass here, though sing-box's
                // binary rule-set format also carries logical rules and many other item kinds,
                // which this stub reports as unsupported.
                if (body.readUnsignedByte() != 0) throw new Exception(where + "unsupported rule type");
                for (int item = body.readUnsignedByte(); item != 0xFF; item = body.readUnsignedByte()) {
                    if (item == 2) {
                        // domain matcher: version, leaves and label bitmap (uint64 words), labels
                        body.readUnsignedByte();
                        skip(body, uvarint(body) * 8);
                        skip(body, uvarint(body) * 8);
                        skip(body, uvarint(body));
                    } else if (item == 6) {
                        // IP set: version 1, a uint64 range count, each range its first and last address
                        if (body.readUnsignedByte() != 1) throw new Exception(where + "unsupported IP set");
                        for (long range = body.readLong() * 2; range > 0; range--) {
                            long length = uvarint(body);
                            if (length != 4 && length != 16) throw new Exception(where + "bad address length: " + length);
                            skip(body, length);
                        }
                    } else {
                        throw new Exception(where + "unsupported rule item: " + item);
                    }
                }
                body.readBoolean();
            }
        } catch (IOException e) {
            throw new Exception(where + "read rule set: " + e, e);
        }
    }

    private static long uvarint(DataInputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.readUnsignedByte();
            value |= (long) (b & 0x7F) << shift;
            if (b < 0x80) return value;
        }
        throw new IOException("uvarint overflows");
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        if (n < 0 || n > Integer.MAX_VALUE || in.skipBytes((int) n) != n) throw new EOFException("truncated");
    }

    private static TunOptions tunOptions(JSONArray inbounds) throws Exception {
        JSONObject tun = null;
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject in = inbounds.getJSONObject(i);
            // Every inbound must be tun in this stub, while sing-box also accepts inbound types
            // such as mixed, socks and http.
            if (!"tun".equals(in.optString("type"))) {
                throw new Exception("inbounds[" + i + "]: unsupported inbound type: " + in.optString("type"));
            }
            if (tun != null) throw new Exception("inbounds: more than one tun inbound");
            tun = in;
        }
        if (tun == null) throw new Exception("config: missing tun inbound");
        List<RoutePrefix> inet4 = new ArrayList<>();
        List<RoutePrefix> inet6 = new ArrayList<>();
        for (String cidr : strings(tun.opt("address"))) {
            int slash = cidr.indexOf('/');
            if (slash <= 0) throw new Exception("tun: bad address: " + cidr);
            String host = cidr.substring(0, slash);
            int prefix;
            try {
                prefix = Integer.parseInt(cidr.substring(slash + 1));
            } catch (NumberFormatException e) {
                throw new Exception("tun: bad address: " + cidr);
            }
            boolean v6 = host.contains(":");
            if (prefix < 0 || prefix > (v6 ? 128 : 32) || (!v6 && !isIPv4(host))) {
                throw new Exception("tun: bad address: " + cidr);
            }
            (v6 ? inet6 : inet4).add(new RoutePrefix(host, prefix));
        }
        if (inet4.isEmpty() && inet6.isEmpty()) throw new Exception("tun: missing address");
        int mtu = tun.optInt("mtu", 9000);
        if (mtu < 576 || mtu > 65535) throw new Exception("tun: bad mtu: " + mtu);
        String dns = inet4.isEmpty() ? null : inet4.get(0).address();
        return new TunOptions(mtu, inet4, inet6, tun.optBoolean("auto_route", false), dns,
                strings(tun.opt("include_package")), strings(tun.opt("exclude_package")));
    }

    private static boolean isIPv4(String host) {
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) return false;
        for (String p : parts) {
            if (p.isEmpty() || p.length() > 3) return false;
            for (int i = 0; i < p.length(); i++) if (!Character.isDigit(p.charAt(i))) return false;
            if (Integer.parseInt(p) > 255) return false;
        }
        return true;
    }

    /** A JSON string or array of strings (sing-box accepts either) as a list. */
    private static List<String> strings(Object value) throws JSONException {
        List<String> out = new ArrayList<>();
        if (value instanceof String) {
            out.add((String) value);
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
        }
        return out;
    }
}
