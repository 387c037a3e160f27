/*
 * Drives VpnApiClient, ConfigManager and the other API helpers against a BackendServer started
 * fresh for each test on a temp data file. The tests cover registration and login, renewing a
 * token after a 401, bans, expiry and activation codes, and the encrypted config cache. writeData
 * fills the server's data file with one node, one notification, one host and a users object from
 * the caller. Tests call it again mid-test to change server state, for example to ban the uid they
 * just created. Most tests start with deviceAccount, which stores uid and tokens in the app's
 * shared preferences, and later calls take their credentials from there. Short token lifetimes set
 * with setTokenTtlSeconds, plus real sleeps, make tokens expire.
 */
package com.norritro.vpn

import android.app.Application
import android.content.Context
import android.net.Uri
import backend.BackendServer
import backend.PaidTime
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path

/**
 * The API layer (VpnApiClient) against the backend stand-in, started
 * in-process on the port of BuildConfig.API_BASE_URL with the app's BuildConfig.CONFIG_AES_KEY.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpnApiClientTest {
    private lateinit var ctx: Context
    private lateinit var dataFile: Path
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // Robolectric gives each test a new Application, so preferences written by one test are
        // gone in the next.
        ctx = RuntimeEnvironment.getApplication()
        val dir = Files.createTempDirectory("backend")
        dataFile = dir.resolve("data.json")
        // users starts empty, so every account a test uses is created through the API.
        writeData("{}")
        // Same port as the app's configured base URL and the app's AES key, so the client and the
        // server can read each other's encrypted payloads.
        server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, dataFile, dir.resolve("work"), BuildConfig.CONFIG_AES_KEY)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun writeData(users: String) {
        // configVersion 7, upMbps 50, the notification title and the host are the values
        // configDecrypted reads back later.
        Files.writeString(dataFile, """{"configVersion": "7",
            "nodes": [{"id": 5, "name": "Node A", "country": "JP", "address": "127.0.0.1", "port": 8443,
                       "protocol": "vless", "isRecommend": true, "upMbps": 50}],
            "notifications": [{"id": 1, "title": "Hello", "content": "Welcome", "type": "info", "priority": 2}],
            "hosts": ["example.org"], "users": $users}""")
    }

    private suspend fun captcha(): Pair<String, String> {
        // The base64 image only has to be non-empty; the test asks the server directly for the
        // answer to this captcha id instead of reading the image.
        val json = VpnApiClient.parseJson(VpnApiClient.requestWithRetry("获取验证码", CaptchaFetcher(ctx)))
        assertTrue(json.getString("base64Image").isNotEmpty())
        // Returns the captcha id paired with its correct answer.
        return json.getString("captchaId") to server.captchaAnswer(json.getString("captchaId"))
    }

    /** An anonymous device account, as registerDevice makes when no uid is stored. */
    private suspend fun deviceAccount(): String = VpnApiClient.registerDevice(ctx, "pw-123456", null).getOrThrow()

    /**
     * Builds the status URL by hand with the stored uid, Uri-encoded, so a ban on this path
     * surfaces as an exception (banToBanException) and a normal answer is read by parseUserStatus.
     */
    private fun status(): VpnApiClient.UserStatus = VpnApiClient.parseUserStatus(VpnApiClient.parseJson(
        VpnApiClient.request(ctx, VpnApiClient.getBaseUrl() + "/api/user/status?uid=" + Uri.encode(VpnApiClient.loadUid(ctx)), "GET")))

    @Test
    fun login() = runBlocking {
        val email = "ann@example.org"
        val (id0, _) = captcha()
        // A fresh captcha is fetched for each attempt: first a wrong answer, which has to give the
        // coded error, then the right one.
        val wrong = sendRegisterEmailCode(email, id0, "nope", ctx).exceptionOrNull()
        assertEquals("CAPTCHA_INVALID", (wrong as CodedException).code)
        val (id1, answer1) = captcha()
        assertTrue(sendRegisterEmailCode(email, id1, answer1, ctx).getOrThrow().sent)
        val (id2, answer2) = captcha()
        // lastEmailCode returns the code the server issued for this address, so no mail has to be
        // read.
        val uid = VpnApiClient.registerAccount(ctx, "ann", "secret1", email, server.lastEmailCode(email), id2, answer2).getOrThrow()
        // Registration stores the uid, the username and a device token in the app's preferences.
        assertEquals(uid, VpnApiClient.loadUid(ctx))
        assertEquals("ann", VpnApiClient.getUsername(ctx))
        assertNotNull(ctx.getSharedPreferences("vpn_user", Context.MODE_PRIVATE).getString("device_token", null))
        // A second code for a registered address: the coded error the login screen checks.
        val err = sendRegisterEmailCode("ann@example.org", null, null, ctx).exceptionOrNull()
        assertEquals("EMAIL_ALREADY_REGISTERED", (err as CodedException).code)

        // logout clears the stored uid and JWT; the login below has to restore them.
        VpnApiClient.logout(ctx)
        assertNull(VpnApiClient.loadUid(ctx))
        assertNull(VpnApiClient.loadJwtToken(ctx))

        // The response's uid, expireAt and token are stored with the client's own helpers before
        // changePassword is called.
        val body = JSONObject().put("username", "ann").put("password", "secret1")
            .put("deviceId", VpnApiClient.getOrCreateDeviceId(ctx))
        val session = VpnApiClient.parseJson(VpnApiClient.requestWithRetry("账号登录", AccountLoginCall(ctx, body)))
        assertEquals(uid, session.getString("uid"))
        VpnApiClient.persistUidAndExpiry(ctx, uid, session.getLong("expireAt"))
        VpnApiClient.saveJwtToken(ctx, session.getString("token"))
        // The same body with only the password changed has to be refused with INVALID_CREDENTIALS.
        body.put("password", "wrong1")
        assertEquals("INVALID_CREDENTIALS", (runCatching {
            VpnApiClient.requestWithRetry("账号登录", AccountLoginCall(ctx, body))
        }.exceptionOrNull() as CodedException).code)

        assertTrue(VpnApiClient.changePassword(ctx, "secret1", "secret2").getOrThrow())
        // After the change the old password no longer matches, so a second change starting from
        // secret1 fails with a coded error.
        assertTrue(VpnApiClient.changePassword(ctx, "secret1", "secret3").exceptionOrNull() is CodedException)
    }

    @Test
    fun renewOn401() = runBlocking {
        // A one-second TTL and a 2.1 s sleep make the first JWT expire; the TTL is set back before
        // anything is renewed, so new tokens stay valid.
        server.setTokenTtlSeconds(1)
        deviceAccount()
        val jwt = VpnApiClient.loadJwtToken(ctx)
        Thread.sleep(2100)
        server.setTokenTtlSeconds(3600)

        // requestWithRetry with an expired token ends in a ServerException with code 401; it does
        // not renew on its own here.
        val e = runCatching { VpnApiClient.requestWithRetry("获取配置", FetchConfigRequest(ctx)) }.exceptionOrNull()
        assertEquals(401, (e as ServerException).code)
        assertTrue(VpnApiClient.renewToken(ctx, jwt))
        assertNotEquals(jwt, VpnApiClient.loadJwtToken(ctx))
        // A successful renewal announces itself with the TOKEN_REFRESHED broadcast.
        assertTrue(shadowOf(ctx as Application).broadcastIntents.any { it.action == "com.norritro.vpn.TOKEN_REFRESHED" })
        // Already renewed by another caller: true without a second request.
        assertTrue(VpnApiClient.renewToken(ctx, jwt))
        assertTrue(fetchConfig(ctx).getOrThrow().isNotEmpty())

        // An expired token is renewed ahead of the call.
        server.setTokenTtlSeconds(1)
        // Renewing under the one-second TTL gives a token that has expired after the sleep, so
        // fetchConfig must renew it first.
        assertTrue(VpnApiClient.renewToken(ctx, VpnApiClient.loadJwtToken(ctx)))
        Thread.sleep(2100)
        server.setTokenTtlSeconds(3600)
        assertTrue(fetchConfig(ctx).isSuccess)
    }

    @Test
    fun banToBanException() = runBlocking {
        val uid = deviceAccount()
        // Replaces users with this uid marked banned with the reason abuse; the calls below expect
        // the server to report the ban.
        writeData("""{"$uid": {"banned": true, "banReason": "abuse", "bannedUntil": 0}}""")

        // fetchConfig, the raw status request and fetchAppConfig all have to turn the ban into a
        // BanException carrying the reason.
        val ban = fetchConfig(ctx).exceptionOrNull()
        assertTrue(ban is BanException)
        assertEquals("abuse", (ban as BanException).banReason)
        assertTrue(runCatching { status() }.exceptionOrNull() is BanException)
        assertTrue(VpnApiClient.fetchAppConfig(ctx).exceptionOrNull() is BanException)
    }

    @Test
    fun expiredToExpiryPath() = runBlocking {
        val uid = deviceAccount()
        // A new device account is expired both on the server and by the locally stored expiry.
        assertTrue(status().expired)
        assertTrue(VpnApiClient.isExpiredLocally(ctx))
        // No code activates.
        assertFalse(VpnApiClient.activateUid(ctx, uid, "ANY-CODE"))
        assertEquals("INVALID_CODE", (VpnApiClient.fetchNodes(ctx, "ANY-CODE").exceptionOrNull() as CodedException).code)

        // Paid time (test API only) arrives with the next token renewal.
        PaidTime.setExpireAt(server, uid, System.currentTimeMillis() / 1000 + 86400)
        // The server's status changes at once, but the local expiry changes only after renewToken
        // stores the new expiry.
        assertFalse(status().expired)
        assertTrue(VpnApiClient.renewToken(ctx, VpnApiClient.loadJwtToken(ctx)))
        assertFalse(VpnApiClient.isExpiredLocally(ctx))

        // A session whose token can be neither used nor renewed ends through notifySessionExpired.
        var told: String? = null
        VpnApiClient.setSessionExpiredListener { _, reason -> told = reason }
        // A one-second token, a sleep and a device token the server does not know: the JWT can't
        // be used and renewing it fails, so fetchConfig ends in a 401, sessionExpired is set and
        // the listener gets a reason.
        server.setTokenTtlSeconds(1)
        VpnApiClient.renewToken(ctx, VpnApiClient.loadJwtToken(ctx))
        Thread.sleep(2100)
        VpnApiClient.saveDeviceToken(ctx, "not-the-device-token")
        assertEquals(401, (fetchConfig(ctx).exceptionOrNull() as ServerException).code)
        assertTrue(VpnApiClient.sessionExpired)
        assertNotNull(told)
        // The listener is held by VpnApiClient, which outlives this test, so it is cleared here.
        VpnApiClient.setSessionExpiredListener(null)
    }

    @Test
    fun configDecrypted() = runBlocking {
        deviceAccount()
        // fetchAppConfig returns the config already decrypted into plain JSON.
        val plain = VpnApiClient.fetchAppConfig(ctx).getOrThrow()
        assertEquals("Node A", plain.getJSONArray("servers").getJSONObject(0).getString("name"))

        // forceRefresh skips any cached config and fetches again, which also writes the encrypted
        // cache checked below.
        val config = ConfigManager.fetchConfig(ctx, forceRefresh = true).getOrThrow()
        assertEquals("7", config.version)
        assertEquals(50, config.servers.single().upMbps)
        assertEquals("Hello", config.notifications.single().title)
        // The cache holds the config encrypted, with the keys parseConfig reads.
        val cached = ctx.getSharedPreferences("vpn_config", Context.MODE_PRIVATE).getString("config_cache", null)!!
        // Decrypting the cached string gives JSON whose node id 5 matches the data file.
        assertEquals(5, JSONObject(AesGcmCipher.decrypt(cached)).getJSONArray("servers").getJSONObject(0).getInt("id"))
        assertEquals("x", AesGcmCipher.decrypt(AesGcmCipher.encrypt("x")))

        VpnApiClient.initialize(ctx)
        // ConfigManager keeps the first Application it is given; each test has a new one.
        org.robolectric.util.ReflectionHelpers.setStaticField(ConfigManager::class.java, "appContext", ctx)
        // loadConfig(true) goes through the appContext just set; the notification title has to
        // match the data file.
        assertEquals("Hello", ConfigManager.loadConfig(true).getOrThrow().notifications.single().title)
        assertEquals(1, VpnApiClient.noticeListFlow.value.size)
        // The single host comes back as newline-terminated text.
        assertEquals("example.org\n", VpnApiClient.fetchHosts(ctx, null, null).getOrThrow())
        // With no disconnect set on the server for this uid, the poll reports false.
        assertFalse(VpnApiClient.pollDisconnectSignal(ctx, VpnApiClient.loadUid(ctx)!!).getOrThrow().disconnect)

        // A cached config that no longer decrypts (another key) reads as no cache, not as JSON.
        ctx.getSharedPreferences("vpn_config", Context.MODE_PRIVATE).edit().putString("config_cache", "A".repeat(40)).commit()
        // Clearing the in-memory config makes getAllServers read the preferences cache, which
        // fails to decrypt and gives an empty list.
        ConfigManager.cachedConfig = null
        assertEquals(emptyList<ServerConfig>(), ConfigManager.getAllServers())
    }
}
