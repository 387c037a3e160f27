/*
 * Turns a ServerConfig and RouteOptions into the core's config text. build puts together four
 * sections, each from a private helper that returns a JSONObject fragment. The outbound tags
 * "proxy" and "direct" are the names that the route rules and the "final" entry point to, so
 * renaming a tag means changing those references too. An unsupported protocol makes proxyOutbound
 * throw IllegalArgumentException, and that error passes out of build, so no partial config is
 * returned.
 */
package com.norritro.vpn

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the tunnel core's JSON config: one tun inbound (with the per-app filter), the proxy
 * outbound from the chosen ServerConfig, a direct outbound, and route rules from RouteOptions
 * (host block, private addresses direct, in smart mode the CN rule sets direct, the rest proxied).
 */
internal object SingBoxConfig {
    const val TUN_ADDRESS = "172.19.0.1/30"
    const val TUN_MTU = 9000

    fun build(
        server: ServerConfig,
        route: RouteOptions,
        filterMode: AppFilterMode,
        filterPackages: List<String>,
    ): String {
        val root = JSONObject()
        root.put("log", JSONObject().put("level", "warn"))
        root.put("inbounds", JSONArray().put(tunInbound(filterMode, filterPackages)))
        // Only two outbounds exist, so every rule and the final fallback must name one of these
        // two tags.
        root.put("outbounds", JSONArray()
            .put(proxyOutbound(server))
            .put(JSONObject().put("type", "direct").put("tag", "direct")))
        root.put("route", route(route))
        return root.toString()
    }

    private fun tunInbound(filterMode: AppFilterMode, filterPackages: List<String>): JSONObject {
        val tun = JSONObject()
            .put("type", "tun")
            .put("tag", "tun-in")
            .put("address", JSONArray().put(TUN_ADDRESS))
            .put("mtu", TUN_MTU)
            .put("auto_route", true)
            .put("strict_route", true)
            .put("stack", "mixed")
        // An empty package list adds no filter in any mode, and NONE adds none even when packages
        // are given.
        if (filterPackages.isNotEmpty()) {
            when (filterMode) {
                AppFilterMode.WHITELIST -> tun.put("include_package", JSONArray(filterPackages))
                AppFilterMode.BLACKLIST -> tun.put("exclude_package", JSONArray(filterPackages))
                AppFilterMode.NONE -> {}
            }
        }
        return tun
    }

    private fun proxyOutbound(server: ServerConfig): JSONObject {
        val out = JSONObject()
            .put("tag", "proxy")
            .put("server", server.address)
            .put("server_port", server.port)
        // Protocol and security are compared in lower case, so "VLESS" and "Reality" match as
        // well.
        when (server.protocol.lowercase()) {
            "vless" -> {
                out.put("type", "vless").put("uuid", server.uuid)
                if (server.flow.isNotBlank()) out.put("flow", server.flow)
                // Any other security value, including blank, leaves the vless outbound with no tls
                // block.
                when (server.security.lowercase()) {
                    "reality" -> out.put("tls", tls(server)
                        .put("reality", JSONObject()
                            .put("enabled", true)
                            .put("public_key", server.public_key)
                            .put("short_id", server.short_id)))
                    "tls" -> out.put("tls", tls(server))
                }
            }
            "hysteria2" -> {
                out.put("type", "hysteria2")
                    .put("password", server.password)
                    .put("up_mbps", server.upMbps)
                    .put("down_mbps", server.downMbps)
                // The obfs block appears only with a non-blank type, and it carries the password
                // as given.
                if (server.obfs_type.isNotBlank()) {
                    out.put("obfs", JSONObject().put("type", server.obfs_type).put("password", server.obfs_password))
                }
                // Unlike vless, hysteria2 always gets a tls block.
                out.put("tls", tls(server))
            }
            else -> throw IllegalArgumentException("unsupported protocol: ${server.protocol}")
        }
        return out
    }

    private fun tls(server: ServerConfig): JSONObject {
        val tls = JSONObject()
            .put("enabled", true)
            .put("server_name", server.server_name.ifBlank { server.address })
        // uTLS is turned on only when a fingerprint is set.
        if (server.fingerprint.isNotBlank()) {
            tls.put("utls", JSONObject().put("enabled", true).put("fingerprint", server.fingerprint))
        }
        return tls
    }

    /**
     * Rules are added in this order: sniff, DNS hijack, host block, private addresses direct, then
     * the CN rule sets direct. Traffic that none of them sends elsewhere reaches "final", which is
     * the proxy.
     */
    private fun route(options: RouteOptions): JSONObject {
        val rules = JSONArray()
            .put(JSONObject().put("action", "sniff"))
            .put(JSONObject().put("protocol", "dns").put("action", "hijack-dns"))
        // The reject rule is written only when blocking is on and the list has entries, so an
        // empty list adds no rule.
        if (options.hostBlockEnabled && options.blockedHosts.isNotEmpty()) {
            rules.put(JSONObject().put("domain", JSONArray(options.blockedHosts)).put("action", "reject"))
        }
        rules.put(JSONObject().put("ip_is_private", true).put("outbound", "direct"))
        val ruleSets = JSONArray()
        if (options.smartRouting) {
            val tags = JSONArray()
            for ((tag, path) in listOf("geosite-cn" to options.geositeCnPath, "geoip-cn" to options.geoipCnPath)) {
                // A null path skips that rule set. For example, if geoipCnPath is null, only
                // geosite-cn is declared and named in the direct rule.
                if (path == null) continue
                ruleSets.put(JSONObject().put("tag", tag).put("type", "local").put("format", "binary").put("path", path))
                tags.put(tag)
            }
            // Without any rule set, smart mode writes no CN rule and all public traffic goes to
            // the proxy, just as in global mode.
            if (tags.length() > 0) rules.put(JSONObject().put("rule_set", tags).put("outbound", "direct"))
        }
        val route = JSONObject().put("rules", rules)
        // The rule_set key is left out entirely when no file path was given.
        if (ruleSets.length() > 0) route.put("rule_set", ruleSets)
        return route.put("final", "proxy").put("auto_detect_interface", true)
    }
}
