/*
 * Checks two things with org.json: that SingBoxConfig.build turns a ServerConfig, RouteOptions and
 * an app-filter choice into the expected sing-box JSON, and that SingBoxService starts on good
 * JSON and refuses bad JSON. The config tests read the built string through three helpers that
 * pick the first outbound, the first inbound (the tun) and a route rule by key. The core tests run
 * SingBoxService on a VpnService started by Robolectric. Each replaces tun creation with a
 * TunBuilder callback that records the TunOptions and returns a plain int, and calls
 * setTunBuilderCallback, initLibbox and startService in that order. Whether start and stop pair up
 * is read from the network callbacks registered on the shadow ConnectivityManager.
 */
package com.norritro.vpn

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.VpnService
import io.nekohasekai.libbox.TunOptions
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The config builder and SingBoxService on the tunnel core stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TunnelCoreTest {
    /**
     * An empty concrete subclass, because Robolectric.setupService needs a class it can
     * instantiate; the same instance is passed in both argument positions of SingBoxService.
     */
    class PlainVpnService : VpnService()

    /**
     * Each field the outbound assertions read is set to a distinct value, so a config that copied
     * one field into another would fail an assertion.
     */
    private val vless = ServerConfig(
        id = 7, name = "Tokyo 1", country = "JP", address = "node7.example.test", port = 443, protocol = "vless",
        uuid = "3f0c1d52-2b8e-4c1e-9a51-0d2f6b7c8e90", flow = "xtls-rprx-vision", encryption = "none",
        network = "tcp", security = "reality", public_key = "pubkey7", fingerprint = "chrome",
        server_name = "www.example.test", short_id = "ab12", spider_x = "/", is_recommend = true,
    )
    /**
     * copy keeps the VLESS server's address, port and server name and overrides only what
     * hysteria2 needs, including security set to tls.
     */
    private val hysteria = vless.copy(
        id = 8, protocol = "hysteria2", password = "hy-secret", upMbps = 50, downMbps = 200,
        obfs_type = "salamander", obfs_password = "obfs-secret", security = "tls",
    )
    /**
     * Positional arguments with both flags false and an empty host list;
     * configCarriesHostBlockAndAppFilter expects no rule with a domain key from this value.
     */
    private val global = RouteOptions(false, false, emptyList(), null, null)

    private fun outbound(config: String) = JSONObject(config).getJSONArray("outbounds").getJSONObject(0)
    /**
     * Assumes the tun is the first inbound; the include_package and exclude_package arrays are
     * read from it.
     */
    private fun tun(config: String) = JSONObject(config).getJSONArray("inbounds").getJSONObject(0)
    /**
     * Returns the first route rule that has the key, or null if no rule has it, so an absent rule
     * can be asserted as null instead of throwing.
     */
    private fun ruleWith(config: String, key: String) = JSONObject(config).getJSONObject("route")
        .getJSONArray("rules").let { rules -> (0 until rules.length()).map { rules.getJSONObject(it) } }
        .firstOrNull { it.has(key) }

    @Test
    fun configCarriesTheChosenServer() {
        val v = outbound(SingBoxConfig.build(vless, global, AppFilterMode.NONE, emptyList()))
        assertEquals("vless", v.getString("type"))
        assertEquals("node7.example.test", v.getString("server"))
        assertEquals(443, v.getInt("server_port"))
        assertEquals(vless.uuid, v.getString("uuid"))
        assertEquals("xtls-rprx-vision", v.getString("flow"))
        val tls = v.getJSONObject("tls")
        assertEquals("www.example.test", tls.getString("server_name"))
        // The uTLS fingerprint and the REALITY keys are nested inside the tls object, not at the
        // outbound's top level.
        assertEquals("chrome", tls.getJSONObject("utls").getString("fingerprint"))
        assertEquals("pubkey7", tls.getJSONObject("reality").getString("public_key"))
        assertEquals("ab12", tls.getJSONObject("reality").getString("short_id"))

        val h = outbound(SingBoxConfig.build(hysteria, global, AppFilterMode.NONE, emptyList()))
        assertEquals("hysteria2", h.getString("type"))
        assertEquals("hy-secret", h.getString("password"))
        // The Mbps figure is written under the snake_case key down_mbps, not under the Kotlin
        // property name.
        assertEquals(200, h.getInt("down_mbps"))
        assertEquals("salamander", h.getJSONObject("obfs").getString("type"))
    }

    @Test
    fun configCarriesHostBlockAndAppFilter() {
        // The routing mode's rule sets: ProfileFragmentTest.routingMode, through the service and the app's assets.
        val blocking = SingBoxConfig.build(
            vless, RouteOptions(false, true, listOf("ads.example.test"), null, null),
            AppFilterMode.WHITELIST, listOf("org.example.browser"),
        )
        // The blocked host has to appear in some rule's domain array; the !! throws if no rule has
        // a domain key.
        assertEquals("ads.example.test", ruleWith(blocking, "domain")!!.getJSONArray("domain").getString(0))
        // WHITELIST puts the chosen packages into include_package on the tun inbound.
        assertEquals("org.example.browser", tun(blocking).getJSONArray("include_package").getString(0))
        assertEquals("proxy", JSONObject(blocking).getJSONObject("route").getString("final"))

        val globalConfig = SingBoxConfig.build(vless, global, AppFilterMode.BLACKLIST, listOf("org.example.bank"))
        assertEquals(null, ruleWith(globalConfig, "domain"))
        // BLACKLIST puts them into exclude_package instead, and include_package is left out
        // entirely.
        assertEquals("org.example.bank", tun(globalConfig).getJSONArray("exclude_package").getString(0))
        assertFalse(tun(globalConfig).has("include_package"))
    }

    @Test
    fun coreOpensTheTunTheConfigNamesAndClosesItOnStop() {
        val service = Robolectric.setupService(PlainVpnService::class.java)
        val cm = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Holds the TunOptions the core passes to the callback, so the test can check what it
        // asked for after startService returns.
        var asked: TunOptions? = null
        val core = SingBoxService(service, service)
        core.setTunBuilderCallback(object : TunBuilder {
            override fun buildTun(options: TunOptions): Int {
                asked = options
                return 42
            }
        })
        core.initLibbox()
        core.startService(SingBoxConfig.build(vless, global, AppFilterMode.WHITELIST, listOf("org.example.browser")))

        val options = asked!!
        // The MTU comes from the same SingBoxConfig constant the config builder uses, so builder
        // and core must agree on it.
        assertEquals(SingBoxConfig.TUN_MTU, options.getMTU())
        val address = options.getInet4Address().next()
        // Joining address and prefix lets one string comparison check both the address and its /30
        // prefix.
        assertEquals("172.19.0.1/30", "${address.address()}/${address.prefix()}")
        assertTrue(options.getAutoRoute())
        assertEquals("org.example.browser", options.getIncludePackage().next())
        assertTrue(core.started)
        // Exactly one network callback is registered while the core runs, and stopService has to
        // remove it, leaving zero.
        assertEquals(1, shadowOf(cm).networkCallbacks.size)

        core.stopService()
        assertFalse(core.started)
        assertEquals(0, shadowOf(cm).networkCallbacks.size)
    }

    @Test
    fun coreRefusesAConfigWithoutTunOrWithAnUnknownOutbound() {
        val service = Robolectric.setupService(PlainVpnService::class.java)
        val core = SingBoxService(service, service)
        core.setTunBuilderCallback(object : TunBuilder {
            override fun buildTun(options: TunOptions): Int = 42
        })
        core.initLibbox()
        val good = JSONObject(SingBoxConfig.build(vless, global, AppFilterMode.NONE, emptyList()))
        // Each variant is parsed again from toString, so changing one does not touch good or the
        // other variant; noTun replaces inbounds with an empty array.
        val noTun = JSONObject(good.toString()).put("inbounds", org.json.JSONArray())
        val badOutbound = JSONObject(good.toString())
        // An outbound type the core does not know.
        badOutbound.getJSONArray("outbounds").getJSONObject(0).put("type", "vmess2")
        for (config in listOf(noTun, badOutbound)) {
            try {
                // fail throws AssertionError, an Error rather than an Exception, so it escapes the
                // catch below; only a refusal thrown by startService reaches the catch, where
                // started must still be false.
                core.startService(config.toString())
                fail("accepted $config")
            } catch (e: Exception) {
                assertFalse(core.started)
            }
        }
    }
}
