package com.norritro.vpn

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Base64
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.util.Locale
import java.util.UUID

object VpnApiClient {

    /**
     * Kept apart from PasswordResetResult despite identical fields, so the two cannot be swapped.
     */
    data class EmailCodeResult(val sent: Boolean, val message: String)
    data class PasswordResetResult(val sent: Boolean, val message: String)
    /**
     * Only uid, expireAt, expired and enabled are required; ban, traffic and usage fields default
     * to false, zero or empty.
     */
    data class UserStatus(
        val uid: String,
        val expireAt: Long,
        val expired: Boolean,
        val enabled: Boolean,
        val banned: Boolean = false,
        val bannedUntil: Long = 0L,
        val banReason: String = "",
        val uploadBytes: Long = 0L,
        val downloadBytes: Long = 0L,
        val totalBytesLimit: Long = 0L,
        val trafficExceeded: Boolean = false,
        val totalUsed: Long = 0L
    )

    data class CaptchaInfo(val captchaId: String, val base64Image: String)

    data class GoogleLoginResult(
        val uid: String,
        val isNewUser: Boolean,
        val expireAt: Long,
        val emailMasked: String
    )

    data class GoogleBindStatus(
        val bound: Boolean,
        val emailMasked: String,
        val boundAt: Long,
        val hasPassword: Boolean
    )

    /** Outcome of a Google bind or unbind: SUCCESS, or the backend's error code (401: UNAUTHORIZED). */
    enum class GoogleBindResult { SUCCESS, ALREADY_BOUND_SAME, ALREADY_BOUND_OTHER, UNAUTHORIZED, UNBIND_RESTRICTED, FAILED }

    /** The Google status after a bind or unbind (GoogleBindCalls.kt), with its outcome. */
    data class GoogleBindResponse(val status: GoogleBindStatus, val result: GoogleBindResult)

    data class UnbindStatus(
        val canUnbind: Boolean,
        val lastUnbindAt: Long,
        val nextUnbindAt: Long,
        val remainingSeconds: Long
    )

    // ========== 基础地址 ==========

    private const val TAG = "VpnApiClient"
    private const val PREFS_USER = "vpn_user"
    private const val KEY_UID = "uid"
    private const val KEY_JWT = "jwt_token"
    private const val KEY_DEVICE_TOKEN = "device_token"
    private const val KEY_USERNAME = "username"
    private const val KEY_EXPIRE_AT = "expire_at"
    private const val KEY_DEVICE_ID = "device_id"
    private const val ACTION_SESSION_EXPIRED = "com.norritro.vpn.SESSION_EXPIRED"
    private const val ACTION_TOKEN_REFRESHED = "com.norritro.vpn.TOKEN_REFRESHED"
    /** A token with less than this many seconds left is renewed before the request. */
    private const val TOKEN_RENEW_MARGIN_S = 300L

    /** Scheme and host of the API, no trailing slash (BuildConfig setting). */
    val baseUrl: String
        @JvmName("baseUrlValue") get() = BuildConfig.API_BASE_URL.trimEnd('/')

    fun getBaseUrl(): String = baseUrl

    // ========== HTTP ==========

    /** Raw HTTP call returning the body text; the stored JWT is sent when there is one. */
    fun request(
        context: Context,
        url: String,
        method: String,
        body: String? = null,
        mime: String = "application/json",
        connectTimeoutMs: Int = 5000,
        readTimeoutMs: Int = 8000,
    ): String = execute(url, method, body, mime, loadJwtToken(context), connectTimeoutMs, readTimeoutMs)

    /** Authenticated GET. */
    fun get(url: String, context: Context): String = request(context, url, "GET")

    /** Authenticated POST of a JSON body. */
    fun postJson(context: Context, url: String, json: JSONObject): String =
        request(context, url, "POST", json.toString(), "application/json")

    /** POST of a JSON body without the Authorization header. */
    fun postJsonNoAuth(context: Context, url: String, json: JSONObject): String =
        execute(url, "POST", json.toString(), "application/json", null, 5000, 8000)

    /** No-auth POST to a path relative to [baseUrl]. */
    fun postRequest(context: Context, path: String, json: JSONObject): String =
        postJsonNoAuth(context, baseUrl + path, json)

    /**
     * Non-2xx: a body with banned:true becomes BanException, 401 a ServerException (so the callers
     * can renew the token), a body with a "code" a CodedException, anything else a ServerException
     * with the status. I/O failures become NetworkException, the type requestWithRetry retries.
     */
    private fun execute(
        url: String,
        method: String,
        body: String?,
        mime: String,
        jwt: String?,
        connectTimeoutMs: Int,
        readTimeoutMs: Int,
    ): String {
        val conn = try {
            URL(url).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            throw NetworkException(e.message ?: "网络异常", e)
        }
        try {
            conn.requestMethod = method
            conn.connectTimeout = connectTimeoutMs
            conn.readTimeout = readTimeoutMs
            conn.setRequestProperty("Accept", mime)
            if (!jwt.isNullOrEmpty()) conn.setRequestProperty("Authorization", "Bearer $jwt")
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "$mime; charset=utf-8")
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val status = conn.responseCode
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            if (status !in 200..299) throw errorFor(status, text)
            return text
        } catch (e: IOException) {
            throw NetworkException(e.message ?: "网络异常", e)
        } finally {
            conn.disconnect()
        }
    }

    private fun errorFor(status: Int, text: String): Exception {
        val json = try { JSONObject(text) } catch (e: Exception) { null }
        val error = json?.optString("error", "").orEmpty().ifEmpty { "HTTP $status" }
        if (json != null && json.optBoolean("banned", false)) {
            return BanException(error, json.optString("banReason", error), 403, json.optLong("bannedUntil", 0))
        }
        val code = json?.optString("code", "").orEmpty()
        if (status != 401 && code.isNotEmpty()) return CodedException(error, code)
        return ServerException(error, status)
    }

    /**
     * Runs the blocking request on IO. Network failures are tried again up to three times in all,
     * waiting 1 s then 2 s; server answers and other errors are thrown at once.
     */
    suspend fun <T> requestWithRetry(label: String, block: () -> T): T = retrying(label) { block() }

    suspend fun requestWithRetry(label: String, block: SuspendBlock): Any? = retrying(label) { block.invoke() }

    private suspend fun <T> retrying(label: String, block: suspend () -> T): T {
        var attempt = 1
        while (true) {
            try {
                return withContext(Dispatchers.IO) { block() }
            } catch (e: NetworkException) {
                if (attempt >= 3) throw e
                Log.w(TAG, "$label: ${e.message}, retry $attempt")
                delay(attempt * 1000L)
                attempt++
            }
        }
    }

    /** A response body (String) or an already parsed JSONObject. */
    fun parseJson(value: Any?): JSONObject = if (value is JSONObject) value else JSONObject(value as String)

    fun parseUserStatus(json: JSONObject): UserStatus {
        val uploadBytes = json.optLong("uploadBytes", 0L)
        val downloadBytes = json.optLong("downloadBytes", 0L)
        return UserStatus(
            uid = json.optString("uid", ""),
            expireAt = json.optLong("expireAt", 0L),
            expired = json.optBoolean("expired", false),
            enabled = json.optBoolean("enabled", true),
            banned = json.optBoolean("banned", false),
            bannedUntil = json.optLong("bannedUntil", 0L),
            banReason = json.optString("banReason", ""),
            uploadBytes = uploadBytes,
            downloadBytes = downloadBytes,
            totalBytesLimit = json.optLong("totalBytesLimit", 0L),
            trafficExceeded = json.optBoolean("trafficExceeded", false),
            totalUsed = json.optLong("totalUsed", uploadBytes + downloadBytes)
        )
    }

    // ========== 本地会话 ==========

    @Volatile private var appContext: Context? = null
    @Volatile private var statusCache: UserStatus? = null
    @Volatile private var sessionExpiredListener: ((Context, String) -> Unit)? = null
    private val renewMutex = Mutex()

    /** Set when the session ended with a 401; cleared by TokenRefreshReceiver. */
    @Volatile var sessionExpired: Boolean = false

    /** lastCheck (ms) sent with the disconnect-signal poll. */
    @Volatile var lastSyncTime: Long = 0L

    /** Keeps the application context for the members that take none. */
    fun initialize(context: Context) {
        appContext = context.applicationContext
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE)

    fun loadUid(context: Context): String? = prefs(context).getString(KEY_UID, null)

    fun loadJwtToken(context: Context): String? = prefs(context).getString(KEY_JWT, null)

    fun saveJwtToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_JWT, token).apply()
    }

    fun saveDeviceToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_DEVICE_TOKEN, token).apply()
    }

    fun saveUsername(context: Context, username: String) {
        prefs(context).edit().putString(KEY_USERNAME, username).apply()
    }

    fun getUsername(context: Context): String? = prefs(context).getString(KEY_USERNAME, null)

    /** expireAt in epoch seconds. */
    fun persistUidAndExpiry(context: Context, uid: String, expireAt: Long) {
        prefs(context).edit().putString(KEY_UID, uid).putLong(KEY_EXPIRE_AT, expireAt).apply()
    }

    /** A random id made once per install. */
    fun getOrCreateDeviceId(context: Context): String {
        prefs(context).getString(KEY_DEVICE_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs(context).edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }

    /** True when the stored expiry (seconds) is not after now; 0 (never paid) counts as expired. */
    fun isExpiredLocally(context: Context): Boolean =
        prefs(context).getLong(KEY_EXPIRE_AT, 0L) <= System.currentTimeMillis() / 1000

    fun getSessionStatusCache(): UserStatus? = statusCache

    fun setSessionStatusCache(status: UserStatus?) {
        statusCache = status
    }

    fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val name = am?.runningAppProcesses?.find { it.pid == Process.myPid() }?.processName
        return name == null || name == context.packageName
    }

    /** Clears the stored session (the device id and device token stay) and the cached config. */
    fun logout(context: Context) {
        prefs(context).edit().remove(KEY_UID).remove(KEY_JWT).remove(KEY_USERNAME).remove(KEY_EXPIRE_AT).apply()
        statusCache = null
        ConfigManager.invalidate(context)
    }

    fun formatBytes(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1048576 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
        bytes < 1073741824L -> String.format(Locale.US, "%.1f MB", bytes / 1048576.0)
        else -> String.format(Locale.US, "%.2f GB", bytes / 1073741824.0)
    }

    // ========== Token / 会话过期 ==========

    /** Renews the JWT when its exp (from the payload) is less than five minutes away. */
    suspend fun refreshTokenIfNeeded(context: Context): Boolean {
        val token = loadJwtToken(context) ?: return false
        val exp = try {
            val payload = Base64.decode(token.split(".")[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            JSONObject(String(payload, Charsets.UTF_8)).optLong("exp", 0L)
        } catch (e: Exception) {
            return false
        }
        if (exp - System.currentTimeMillis() / 1000 > TOKEN_RENEW_MARGIN_S) return false
        return renewToken(context, token)
    }

    /**
     * POST /api/user/token/refresh. One renewal at a time; when the stored token already differs
     * from the one that failed, another caller renewed it and true is returned without a request.
     */
    suspend fun renewToken(context: Context, failedToken: String?): Boolean = renewMutex.withLock {
        val current = loadJwtToken(context)
        if (current != null && current != failedToken) return@withLock true
        val uid = loadUid(context) ?: return@withLock false
        val body = JSONObject().apply {
            put("token", current ?: "")
            put("uid", uid)
            put("deviceId", getOrCreateDeviceId(context))
            put("deviceToken", prefs(context).getString(KEY_DEVICE_TOKEN, "") ?: "")
        }
        try {
            val json = parseJson(requestWithRetry("刷新Token", TokenRefreshRequest(context, body)))
            val token = json.optString("token", "")
            if (token.isEmpty()) return@withLock false
            saveJwtToken(context, token)
            if (json.has("expireAt")) persistUidAndExpiry(context, uid, json.optLong("expireAt", 0L))
            context.sendBroadcast(Intent(ACTION_TOKEN_REFRESHED).setPackage(context.packageName))
            true
        } catch (e: Exception) {
            Log.w(TAG, "renewToken: ${e.message}")
            false
        }
    }

    fun setSessionExpiredListener(listener: ((Context, String) -> Unit)?) {
        sessionExpiredListener = listener
    }

    /**
     * In the main process the listener is told; another process (the VPN service) broadcasts
     * SESSION_EXPIRED, whose receiver calls this again in the main process.
     */
    fun notifySessionExpired(context: Context, reason: String) {
        sessionExpired = true
        if (isMainProcess(context)) {
            sessionExpiredListener?.invoke(context, reason)
        } else {
            context.sendBroadcast(
                Intent(ACTION_SESSION_EXPIRED).setPackage(context.packageName)
                    .putExtra("session_expired_reason", reason)
            )
        }
    }

    // ========== 业务调用 ==========

    /** The decrypted config JSON, turned into a RemoteConfig by ConfigManager. */
    suspend fun fetchAppConfig(context: Context): Result<JSONObject> =
        com.norritro.vpn.fetchConfig(context).mapCatching { JSONObject(AesGcmCipher.decrypt(it)) }

    suspend fun registerDevice(context: Context): Result<String> = registerDevice(context, UUID.randomUUID().toString(), null)

    suspend fun getGoogleBindStatus(context: Context): GoogleBindStatus? = queryGoogleBindStatus(context).getOrNull()

    suspend fun getPasswordStatus(context: Context): Boolean? = queryGoogleBindStatus(context).getOrNull()?.hasPassword

    suspend fun fetchNodes(context: Context, code: String) = activateCode(context, code)

    suspend fun activateUid(context: Context, uid: String, code: String): Boolean = activateCode(context, code).isSuccess

    /** POST /api/user/unbind-device with the device id, plus the password when one is given. */
    suspend fun unbindDevice(context: Context, password: String?): Boolean = try {
        val body = JSONObject().put("deviceId", getOrCreateDeviceId(context))
        if (password != null) body.put("password", password)
        parseJson(requestWithRetry("解绑设备", UnbindDeviceAction(context, body))).optBoolean("success", false)
    } catch (e: Exception) {
        false
    }

    /** The hosts list (text/plain). */
    suspend fun fetchHosts(context: Context, connectTimeoutMs: Int?, readTimeoutMs: Int?) =
        withContext(Dispatchers.IO) { com.norritro.vpn.fetchHosts(context, connectTimeoutMs, readTimeoutMs) }

    /** One disconnect-signal poll. */
    suspend fun pollDisconnectSignal(context: Context, uid: String) =
        withContext(Dispatchers.IO) { DisconnectSignalCoroutine(context, uid).run() }

    // ========== 首页（需先 initialize） ==========

    data class TrafficInfo(val usedBytes: Long, val totalBytes: Long, val trafficExceeded: Boolean)

    data class TrafficInfoResult(
        val info: TrafficInfo,
        val isBanned: Boolean,
        val banReason: String,
        val bannedUntil: Long
    )

    /** Last traffic figures from refreshTrafficInfoDetailed. */
    val trafficFlow = MutableStateFlow<TrafficInfo?>(null)

    /** Notices of the last config loaded by ConfigManager.loadConfig. */
    val noticeListFlow = MutableStateFlow<List<NotificationItem>>(emptyList())

    internal fun requireAppContext(): Context = appContext ?: throw IllegalStateException("VpnApiClient.initialize not called")

    /** IP of the last connected server address (DNS lookup, blocking); null when unknown. */
    fun getRealIp(): String? = try {
        appContext?.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
            ?.getString("last_server_address", null)
            ?.let { InetAddress.getByName(it).hostAddress }
    } catch (e: Exception) {
        null
    }

}
