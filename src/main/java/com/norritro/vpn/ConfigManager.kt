/*
 * Keeps one in-memory RemoteConfig of servers, update info and notifications, filled from
 * VpnApiClient.fetchAppConfig and mirrored to a SharedPreferences cache tagged with the logged-in
 * uid and reused for ten minutes. fetchConfig runs each fetch on IO under fetchMutex. The getters
 * instead call ensureConfigLoaded, which keeps memory only while its uid matches the current one
 * and otherwise reloads the disk copy or deletes it. Nothing loads until initContext or
 * fetchConfig has stored appContext, so getters return null or empty before that. When a fetch
 * fails, a cached config is returned as success unless nobody is logged in, and serverExpired
 * records a membership-expiry error.
 */
package com.norritro.vpn

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * 远程配置管理器
 *
 * 通过 VpnApiClient 从后端联网获取所有配置（节点、版本、公告），并在本地加密缓存。
 */
object ConfigManager {

    /**
     * Preferences file holding the last fetch time, the stored config and the uid it belongs to;
     * invalidate and ensureConfigLoaded remove all three keys together.
     */
    private const val PREFS_NAME = "vpn_config"
    private const val KEY_LAST_FETCH = "last_fetch"
    private const val KEY_CONFIG_CACHE = "config_cache"
    private const val KEY_CONFIG_UID = "config_cache_uid"   // 缓存关联的登录用户 uid
    private const val TAG = "ConfigManager"
    /**
     * 600000 ms, compared with now minus last_fetch: a fetch 9 minutes ago (540000) is reused,
     * while one 11 minutes ago (660000) goes to the network.
     */
    private const val CACHE_INTERVAL = 10 * 60 * 1000L  // 10分钟

    /**
     * Set when a fetch failed with a membership-expiry message. It is reset to false at the start
     * of every fetchConfigLocked and on any other failure, and is read through isServerExpired.
     */
    @Volatile internal var serverExpired = false

    /**
     * Guards fetchConfigLocked so only one fetch runs at a time; a kotlinx Mutex is not reentrant,
     * so calling fetchConfig from code that already holds it would suspend forever.
     */
    internal val fetchMutex = Mutex()
    /**
     * The config the getters read; ensureConfigLoaded keeps it only while cachedConfigUid equals
     * the current VpnApiClient uid.
     */
    @Volatile internal var cachedConfig: RemoteConfig? = null
    @Volatile internal var cachedConfigUid: String? = null  // 缓存关联的登录用户 uid，换号时自动失效
    /**
     * Set once by initContext. Until then ensureConfigLoaded does nothing and filterServers uses
     * id -1.
     */
    @Volatile internal lateinit var appContext: Context
    /**
     * checkUpdate's fallback requires this to be true; failed fetches that fall back to a cached
     * config do not set it.
     */
    @Volatile internal var configFreshFromServer: Boolean = false  // 本次进程内是否成功从服务器拉取过

    // ========== 顶层函数 ==========

    suspend fun getRecommendedServer(): ServerConfig? {
        // Loads from memory or disk first, then prefers the is_recommend server, else the first
        // one, else null when there is no config or the list is empty.
        ensureConfigLoaded()
        return cachedConfig?.servers?.find { it.is_recommend }
            ?: cachedConfig?.servers?.firstOrNull()
    }

    suspend fun getAllServers(): List<ServerConfig> {
        // Empty when nothing is cached or appContext was never set.
        ensureConfigLoaded()
        return cachedConfig?.servers ?: emptyList()
    }

    suspend fun getNotifications(): List<NotificationItem> {
        ensureConfigLoaded()
        return cachedConfig?.notifications ?: emptyList()
    }

    /**
     * 获取最新版本信息
     * 优先通过 VpnApiClient.checkForUpdate 获取，fallback 到已缓存的 config。
     */
    suspend fun checkUpdate(context: Context): Result<AppUpdateInfo?> {
        // Uses the PackageInfoFlags overload from API 33 and the int overload below it; any
        // exception or a null name becomes null.
        val currentVersion = try {
            val pi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            pi.versionName
        } catch (e: Exception) { null }

        // Without a current version nothing can be compared, so this fails before any network
        // call.
        if (currentVersion.isNullOrBlank()) {
            return Result.failure(Exception("无法读取当前应用版本"))
        }

        // 优先通过 VpnApiClient 获取最新版本
        val updateResult = com.norritro.vpn.VpnApiClient.checkForUpdate(context)
        // A successful update endpoint decides alone: its info is returned only if strictly newer,
        // and success(null) means up to date.
        if (updateResult.isSuccess) {
            val info = updateResult.getOrThrow()
            val hasNewer = isNewerVersion(info.latest_version, currentVersion)
            return Result.success(if (hasNewer) info else null)
        }

        // fallback：从已缓存的 config 中读取
        if (!configFreshFromServer) {
            // 如果已登录，尝试刷新 config
            if (com.norritro.vpn.VpnApiClient.loadUid(context) != null) {
                // Only logged-in users trigger a forced refresh here; its Result is ignored and
                // only configFreshFromServer is checked afterwards.
                fetchConfig(context, forceRefresh = true)
            }
            // A config loaded from the disk cache is not enough; the fallback needs one fetched
            // from the server in this process.
            if (!configFreshFromServer) {
                return Result.failure(Exception("无法连接更新服务"))
            }
        }

        val config = cachedConfig
        // parseConfig always fills app, with blank fields when the JSON lacks it, so the blank
        // checks below reject such a config.
        if (config?.app != null) {
            val latest = config.app
            val hasNewer = latest.latest_version.isNotBlank()
                    && latest.download_url.isNotBlank()
                    && isNewerVersion(latest.latest_version, currentVersion)
            return Result.success(if (hasNewer) latest else null)
        }

        // Reached only when no config is held in memory.
        return Result.failure(Exception("无法获取版本信息"))
    }

    /** 判断是否有新版本可用（版本号比当前高） */
    private fun isNewerVersion(latest: String, current: String): Boolean {
        // Parts that are not integers count as 0, so "1.2-beta" reads as [1, 0] and is older than
        // "1.1".
        val latestParts = latest.split(".").map { it.toIntOrNull() ?: 0 }
        val currentParts = current.split(".").map { it.toIntOrNull() ?: 0 }
        // The shorter list is padded with zeros: "1.10.0" against "1.9" compares 1=1, then 10>9
        // and returns true, while "1.2" against "1.2.0" ends equal and returns false.
        val maxLen = maxOf(latestParts.size, currentParts.size)
        for (i in 0 until maxLen) {
            val l = latestParts.getOrElse(i) { 0 }
            val c = currentParts.getOrElse(i) { 0 }
            if (l > c) return true
            if (l < c) return false
        }
        return false
    }

    suspend fun getServerById(id: Int): ServerConfig? {
        // Null when no server has this id or no config is loaded.
        ensureConfigLoaded()
        return cachedConfig?.servers?.find { it.id == id }
    }

    /**
     * 获取远程配置（首次/刷新时调用）
     * 此处再次显式设置 VpnApiClient 上下文，确保 appContext 和 uid 同步。
     */
    suspend fun fetchConfig(context: Context, forceRefresh: Boolean = false): Result<RemoteConfig> {
        // Stores appContext first so the ensureConfigLoaded calls inside the locked fetch can read
        // preferences.
        initContext(context)
        // 显式设置 VpnApiClient 的 Context + uid
        com.norritro.vpn.VpnApiClient.initialize(context)
        return withContext(Dispatchers.IO) {
            // Concurrent callers wait here for the running fetch and then usually hit the fresh
            // ten-minute cache instead of the network.
            fetchMutex.withLock {
                fetchConfigLocked(context, forceRefresh)
            }
        }
    }

    /**
     * 持有 fetchMutex 时执行：优先使用有效缓存，否则通过 VpnApiClient.fetchAppConfig() 从后端联网获取
     */
    internal suspend fun fetchConfigLocked(context: Context, forceRefresh: Boolean): Result<RemoteConfig> =
        withContext(Dispatchers.IO) {
            // 切换账号时额外清除过期检测标志
            serverExpired = false
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // 0 means never fetched or invalidated; the lastFetch > 0 check below then forces a
            // network fetch.
            val lastFetch = prefs.getLong(KEY_LAST_FETCH, 0)
            val now = System.currentTimeMillis()

            // 缓存有效：上次拉取成功 + 未超过间隔 + 不是强制刷新 + uid 一致
            if (!forceRefresh && (now - lastFetch) < CACHE_INTERVAL && lastFetch > 0) {
                // Inside the window the cache is used only when its stored uid matches the
                // logged-in uid.
                if (isCacheUidValid(context, prefs)) {
                    cachedConfigUid = com.norritro.vpn.VpnApiClient.loadUid(context)
                    ensureConfigLoaded()
                    // If neither memory nor disk yields a config, execution falls through to the
                    // network fetch.
                    cachedConfig?.let { return@withContext Result.success(it) }
                } else {
                    // uid 不一致 → 清除旧缓存，强制重新拉取
                    cachedConfig = null
                    configFreshFromServer = false
                }
            }

            // Reached on a forced refresh, an expired or missing timestamp, a uid mismatch or an
            // empty cache.
            val apiResult = com.norritro.vpn.VpnApiClient.fetchAppConfig(context)
            apiResult.fold(
                onSuccess = { appConfig ->
                    val config = appConfig.toRemoteConfig()
                    cachedConfig = config
                    cachedConfigUid = com.norritro.vpn.VpnApiClient.loadUid(context)
                    configFreshFromServer = true
                    prefs.edit { putLong(KEY_LAST_FETCH, System.currentTimeMillis()) }
                    // 保存配置缓存（AES 加密存储）
                    try {
                        // A null uid stores the config without KEY_CONFIG_UID, which
                        // isCacheUidValid then treats as invalid.
                        val uid = com.norritro.vpn.VpnApiClient.loadUid(context)
                        val jsonStr = config.toJson().toString()
                        prefs.edit {
                            // The JSON from toJson goes through AesGcmCipher.encrypt;
                            // loadCachedConfigJson reverses this on load.
                            putString(KEY_CONFIG_CACHE, com.norritro.vpn.AesGcmCipher.encrypt(jsonStr))
                            if (uid != null) putString(KEY_CONFIG_UID, uid)
                        }
                    } catch (e: Exception) {
                        // 缓存写入失败不影响本次结果
                    }
                    Result.success(config)
                },
                onFailure = { error ->
                    if (isMemberExpiredError(error.message)) {
                        // An expiry error still lets the last cached config be returned as
                        // success; callers see the expiry only through isServerExpired.
                        serverExpired = true
                        ensureConfigLoaded()
                        cachedConfig?.let { return@withContext Result.success(it) }
                        // The new exception keeps the server message (empty if null) and has the
                        // original error as its cause.
                        return@withContext Result.failure(RuntimeException(error.message ?: "", error))
                    }
                    serverExpired = false
                    if (com.norritro.vpn.VpnApiClient.loadUid(context) == null) {
                        // Logged-out users never fall back to a cached config.
                        return@withContext Result.failure(error)
                    }
                    ensureConfigLoaded()
                    cachedConfig?.let {
                        // A cached config after a plain failure counts as success, but
                        // configFreshFromServer stays as it was.
                        return@withContext Result.success(it)
                    }
                    Result.failure(error)
                }
            )
        }

    /**
     * 强制清除所有缓存的配置数据（SharedPreferences + 内存缓存）。
     * 确保不会使用上一个账号的缓存凭证连接 VPN。
     */
    fun invalidate(context: Context) {
        // Memory is cleared first; removing last_fetch below also makes the next fetchConfig go to
        // the network. serverExpired is left unchanged.
        cachedConfig = null
        cachedConfigUid = null
        configFreshFromServer = false
        try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit {
                remove(KEY_CONFIG_CACHE)
                remove(KEY_LAST_FETCH)
                remove(KEY_CONFIG_UID)
            }
        } catch (e: Exception) {
            // 清除失败时忽略
        }
    }

    /**
     * 检查 SharedPreferences 中缓存的 uid 是否与当前登录用户一致。
     * 不一致时返回 false，调用方应丢弃此缓存。
     */
    internal fun isCacheUidValid(context: Context, prefs: SharedPreferences? = null): Boolean {
        val p = prefs ?: context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing stored uid or a logged-out user both count as invalid, so a cache saved
        // without a uid is never used.
        val cachedUid = p.getString(KEY_CONFIG_UID, null) ?: return false
        val currentUid = com.norritro.vpn.VpnApiClient.loadUid(context) ?: return false
        return cachedUid == currentUid
    }

    /**
     * 确保配置已在内存中加载；内存缓存失效时从本地缓存读取。
     */
    private suspend fun ensureConfigLoaded() {
        // With no context there are no preferences to read, so this returns without checking or
        // loading anything.
        if (!::appContext.isInitialized) return
        // 优先使用内存缓存（如果 uid 有效）
        if (cachedConfig != null) {
            // Memory is kept only for a non-null uid equal to the current one; a logout or account
            // switch drops it.
            if (cachedConfigUid != null &&
                cachedConfigUid == com.norritro.vpn.VpnApiClient.loadUid(appContext)) return
            // 内存缓存失效 → 清除
            cachedConfig = null
            configFreshFromServer = false
        }
        withContext(Dispatchers.IO) {
            val context = appContext
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // A disk cache stored for another user, or with no user, is deleted instead of loaded.
            if (!isCacheUidValid(context, prefs)) {
                // uid 不匹配 → 清除旧用户缓存
                prefs.edit { remove(KEY_CONFIG_CACHE); remove(KEY_LAST_FETCH); remove(KEY_CONFIG_UID) }
                cachedConfig = null
                cachedConfigUid = null
                return@withContext
            }
            // 从 SharedPreferences 加载（带 AES 解密兼容）
            val json = loadCachedConfigJson(prefs)
            // Nothing stored leaves cachedConfig null; JSONObject throws on text that is not valid
            // JSON.
            if (json != null) {
                cachedConfig = parseConfig(JSONObject(json))
                cachedConfigUid = com.norritro.vpn.VpnApiClient.loadUid(context)
            }
        }
    }

    /** 读取并解码缓存（AES/明文兼容），返回 JSON 字符串 */
    internal fun loadCachedConfigJson(prefs: SharedPreferences): String? {
        val raw = prefs.getString(KEY_CONFIG_CACHE, null) ?: return null
        // If decryption throws, a stored JSON object is returned as is, so entries saved
        // unencrypted still load; a value that neither decrypts nor is JSON reads as none.
        return try { com.norritro.vpn.AesGcmCipher.decrypt(raw) } catch (_: Exception) { raw.takeIf { it.trimStart().startsWith("{") } }
    }

    /** 初始化 Context（application Context，长期有效） */
    fun initContext(context: Context) {
        // Only the first call sets it, and always to the application context, so passing an
        // Activity does not keep that Activity alive.
        if (!::appContext.isInitialized) appContext = context.applicationContext
    }

    // ========== 解析 ==========

    internal fun parseConfig(json: JSONObject): RemoteConfig {
        // A missing app object becomes blank update info, which checkUpdate's fallback treats as
        // no version.
        val app = json.optJSONObject("app")?.let { a ->
            AppUpdateInfo(
                latest_version = a.optString("latestVersion", ""),
                download_url = a.optString("downloadUrl", ""),
                force_update = a.optBoolean("forceUpdate", false),
                update_message = a.optString("updateMessage", ""),
                sha256_hash = a.optString("sha256Hash", "")
            )
        } ?: AppUpdateInfo("", "", false, "", "")

        val servers = mutableListOf<ServerConfig>()
        // A missing array gives an empty list; getJSONObject throws if an element is not an
        // object.
        json.optJSONArray("servers")?.let { arr ->
            for (i in 0 until arr.length()) {
                val s = arr.getJSONObject(i)
                // Absent fields take defaults: spiderX "/", upMbps and downMbps 100, other numbers
                // 0 and strings empty.
                servers.add(ServerConfig(
                    id = s.optInt("id", 0),
                    name = s.optString("name", ""),
                    country = s.optString("country", ""),
                    address = s.optString("address", ""),
                    port = s.optInt("port", 0),
                    protocol = s.optString("protocol", ""),
                    uuid = s.optString("uuid", ""),
                    flow = s.optString("flow", ""),
                    encryption = s.optString("encryption", ""),
                    network = s.optString("network", ""),
                    security = s.optString("security", ""),
                    public_key = s.optString("publicKey", ""),
                    fingerprint = s.optString("fingerprint", ""),
                    server_name = s.optString("serverName", ""),
                    short_id = s.optString("shortId", ""),
                    spider_x = s.optString("spiderX", "/"),
                    is_recommend = s.optBoolean("isRecommend", false),
                    password = s.optString("password", ""),
                    upMbps = s.optInt("upMbps", 100),
                    downMbps = s.optInt("downMbps", 100),
                    obfs_type = s.optString("obfsType", ""),
                    obfs_password = s.optString("obfsPassword", "")
                ))
            }
        }

        val notifications = mutableListOf<NotificationItem>()
        json.optJSONArray("notifications")?.let { arr ->
            for (i in 0 until arr.length()) {
                val n = arr.getJSONObject(i)
                notifications.add(NotificationItem(
                    id = n.optInt("id", 0),
                    content = n.optString("content", ""),
                    priority = n.optInt("priority", 0),
                    title = n.optString("title", ""),
                    type = n.optString("type", "")
                ))
            }
        }

        // version defaults to "1.0" when absent.
        return RemoteConfig(
            version = json.optString("version", "1.0"),
            app = app,
            servers = servers,
            notifications = notifications
        )
    }

    /** 会员过期错误关键词检测 */
    internal fun isMemberExpiredError(message: String?): Boolean {
        if (message.isNullOrBlank()) return false
        // True if the message contains any of the three keywords; null or blank messages never
        // match.
        return message.contains("过期") || message.contains("续费") || message.contains("充值")
    }

    /**
     * Read-only public view of the internal serverExpired flag.
     */
    val isServerExpired: Boolean get() = serverExpired

    /** The decrypted config JSON of VpnApiClient.fetchAppConfig as a RemoteConfig. */
    private fun JSONObject.toRemoteConfig(): RemoteConfig = parseConfig(this)

    /** Written with the camelCase keys parseConfig reads, for the disk cache. */
    private fun RemoteConfig.toJson(): JSONObject = JSONObject().apply {
        // Keys must match those parseConfig reads; a key renamed on only one side loses that field
        // when the cache is reloaded.
        put("version", version)
        put("app", JSONObject().apply {
            put("latestVersion", app.latest_version)
            put("downloadUrl", app.download_url)
            put("forceUpdate", app.force_update)
            put("updateMessage", app.update_message)
            put("sha256Hash", app.sha256_hash)
        })
        put("servers", org.json.JSONArray().apply {
            servers.forEach { s ->
                put(JSONObject().apply {
                    put("id", s.id)
                    put("name", s.name)
                    put("country", s.country)
                    put("address", s.address)
                    put("port", s.port)
                    put("protocol", s.protocol)
                    put("uuid", s.uuid)
                    put("flow", s.flow)
                    put("encryption", s.encryption)
                    put("network", s.network)
                    put("security", s.security)
                    put("publicKey", s.public_key)
                    put("fingerprint", s.fingerprint)
                    put("serverName", s.server_name)
                    put("shortId", s.short_id)
                    put("spiderX", s.spider_x)
                    put("isRecommend", s.is_recommend)
                    put("password", s.password)
                    put("upMbps", s.upMbps)
                    put("downMbps", s.downMbps)
                    put("obfsType", s.obfs_type)
                    put("obfsPassword", s.obfs_password)
                })
            }
        })
        put("notifications", org.json.JSONArray().apply {
            notifications.forEach { n ->
                put(JSONObject().apply {
                    put("id", n.id)
                    put("title", n.title)
                    put("content", n.content)
                    put("type", n.type)
                    put("priority", n.priority)
                })
            }
        })
    }

    // ========== 首页 ==========

    private val _serverConfig = kotlinx.coroutines.flow.MutableStateFlow(
        RemoteConfig("", AppUpdateInfo("", "", false, "", ""), emptyList(), emptyList())
    )
    /** The config last loaded through loadConfig (empty until then). */
    val serverConfig: kotlinx.coroutines.flow.StateFlow<RemoteConfig> = _serverConfig

    /**
     * fetchConfig with the stored context (or VpnApiClient's); fails until one of them has been given. A loaded config
     * is kept in serverConfig and its notifications are published in VpnApiClient.noticeListFlow.
     */
    suspend fun loadConfig(forceServerRefresh: Boolean = false): Result<RemoteConfig> {
        // Falls back to VpnApiClient.requireAppContext; its IllegalStateException is returned as a
        // failure instead of being thrown.
        val context = if (::appContext.isInitialized) appContext else {
            try { VpnApiClient.requireAppContext() } catch (e: IllegalStateException) { return Result.failure(e) }
        }
        // fetchConfig also stores this context as appContext if none is set yet.
        val result = fetchConfig(context, forceServerRefresh)
        // On failure, serverConfig and noticeListFlow keep their previous values.
        result.onSuccess {
            _serverConfig.value = it
            VpnApiClient.noticeListFlow.value = it.notifications
        }
        return result
    }

    /**
     * selectedServer is null only when the server list is empty.
     */
    data class FilterResult(val selectedServer: ServerConfig?, val originalCount: Int)

    /**
     * The server to connect to: the one saved as selected_server_id while it is still in the
     * list, otherwise the recommended one. originalCount is the size of the whole list.
     */
    suspend fun filterServers(): FilterResult {
        ensureConfigLoaded()
        val servers = cachedConfig?.servers ?: emptyList()
        /**
         * Reads a separate preferences file, vpn_prefs. Without appContext, -1 is used, which
         * matches no server unless one has id -1.
         */
        val savedId = if (::appContext.isInitialized) {
            appContext.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).getInt("selected_server_id", -1)
        } else -1
        /**
         * Example: a saved id 7 that is missing from the list falls back to the is_recommend
         * server, then to the first; originalCount is the full list size either way.
         */
        val selected = servers.find { it.id == savedId }
            ?: servers.find { it.is_recommend }
            ?: servers.firstOrNull()
        return FilterResult(selected, servers.size)
    }
}
