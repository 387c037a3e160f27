/*
 * Keeps routing settings: the smart or global mode in shared preferences, rule-set files copied
 * from the app's assets into app storage, and a remote host list kept in a file. Host text goes
 * through parseHostList before saveRemoteHosts writes it and stores a short content hash, the host
 * count and a sync time in preferences. loadRemoteHosts reads the file back. Both save and load
 * update an in-memory copy under the object's lock, and that copy is keyed by the file's
 * modification time so repeated loads can skip the disk.
 */
package com.norritro.vpn

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest

object RoutingStore {
    private const val PREFS_NAME = "routing_prefs"
    private const val KEY_MODE = "routing_mode"
    private const val KEY_REMOTE_HOSTS_VERSION = "remote_hosts_version"
    private const val KEY_REMOTE_HOSTS_COUNT = "remote_hosts_count"
    private const val KEY_REMOTE_HOSTS_ATTEMPT_AT = "remote_hosts_attempt_at"
    private const val KEY_REMOTE_HOSTS_SYNC_AT = "remote_hosts_sync_at"
    private const val REMOTE_HOSTS_DIR = "hosts"
    private const val REMOTE_HOSTS_FILE = "remote_hosts.txt"
    private const val RULE_SET_DIR = "ruleset"
    private const val GEOSITE_CN = "geosite-cn.srs"
    private const val GEOIP_CN = "geoip-cn.srs"
    private const val TAG = "RoutingPrefs"

    // 缓存远程 host 列表，避免每次从磁盘读取
    @Volatile private var cachedHosts: List<String>? = null
    /**
     * Modification time the cached list was read at; -1 means nothing has been read yet.
     */
    @Volatile private var cachedLastModified: Long = -1L

    fun extractRuleSet(context: MyVpnService, fileName: String): String? {
        val assetPath = "$RULE_SET_DIR/$fileName"
        return try {
            val destDir = File(context.filesDir, RULE_SET_DIR)
            destDir.mkdirs()
            val destFile = File(destDir, fileName)

            // 检查是否需要重新解压
            val assetSize = context.assets.open(assetPath).use { it.available().toLong() }
            if (destFile.exists() && destFile.length() == assetSize) {
                return destFile.absolutePath
            }

            // 安全写入：先写临时文件，再重命名为目标文件
            val tmpFile = File(destDir, "$fileName.tmp")
            context.assets.open(assetPath).use { input ->
                FileOutputStream(tmpFile).use { output ->
                    input.copyTo(output)
                }
            }
            if (!tmpFile.renameTo(destFile)) {
                // renameTo 失败时回退到拷贝+删除
                tmpFile.copyTo(destFile, overwrite = true)
                tmpFile.delete()
            }
            destFile.absolutePath
        } catch (e: Exception) {
            // Any failure, such as a missing asset, yields null instead of a path.
            null
        }
    }

    fun getRoutingPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getRoutingMode(context: Context): RoutingMode {
        // Any stored value other than "global", including no value at all, counts as smart.
        return if (getRoutingPrefs(context).getString(KEY_MODE, "smart") == "global") RoutingMode.GLOBAL else RoutingMode.SMART
    }

    /** Stored as "smart" or "global", the values getRoutingMode reads. */
    fun saveRoutingMode(context: Context, mode: RoutingMode) {
        getRoutingPrefs(context).edit()
            .putString(KEY_MODE, if (mode == RoutingMode.SMART) "smart" else "global")
            .apply()
    }

    /**
     * Trims each line and drops blank lines and lines starting with "#"; for example " a.com ", ""
     * and "# x" give just ["a.com"].
     */
    fun parseHostList(text: String): List<String> {
        return text.lineSequence()
            .asIterable()
            .asSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .toList()
    }

    // 从持久化的文件加载远程 host，使用内存缓存
    fun loadRemoteHosts(context: MyVpnService): List<String> {
        val file = File(File(context.filesDir, REMOTE_HOSTS_DIR), REMOTE_HOSTS_FILE)
        // A missing file returns an empty list without touching the cache.
        if (!file.isFile) return emptyList()
        val lastModified = file.lastModified()
        // 加锁，防止并发重复读取
        synchronized(this) {
            cachedHosts?.let {
                // The cached list is reused only if the file's modification time matches the time
                // it was read at.
                if (lastModified == cachedLastModified) return it
            }
            val hosts = try {
                parseHostList(file.readText())
            } catch (e: Exception) {
                // An unreadable file is cached as empty for this modification time, so it is not
                // read again until the file changes.
                emptyList()
            }
            cachedHosts = hosts
            cachedLastModified = lastModified
            return hosts
        }
    }

    /**
     * 将远程 host 保存到 hosts/ 目录。
     * 同时更新内存缓存。支持版本检查：若内容未变化则跳过磁盘写入但仍更新 sync 时间。
     */
    fun saveRemoteHosts(context: Context, rawText: String): Int {
        val hosts = parseHostList(rawText)
        // The version is the first 12 hex characters of a SHA-256 over the parsed lines joined by
        // newlines, so edits that only touch whitespace or comment lines keep the same version.
        val version = MessageDigest.getInstance("SHA-256")
            .digest(hosts.joinToString("\n").toByteArray())
            .joinToString("") { "%02x".format(it) }
            .take(12)
        val prefs = getRoutingPrefs(context)
        val file = File(File(context.filesDir, REMOTE_HOSTS_DIR), REMOTE_HOSTS_FILE)
        // The file is rewritten when the version differs or the file is missing, so a deleted file
        // is restored even if the version matches.
        if (version != prefs.getString(KEY_REMOTE_HOSTS_VERSION, null) || !file.isFile) {
            file.parentFile?.mkdirs()
            // 先写临时文件再重命名
            val tmpFile = File(file.parentFile, "${file.name}.tmp")
            tmpFile.writeText(hosts.joinToString("\n"))
            if (!tmpFile.renameTo(file)) {
                tmpFile.copyTo(file, overwrite = true)
                tmpFile.delete()
            }
            prefs.edit()
                .putString(KEY_REMOTE_HOSTS_VERSION, version)
                .putInt(KEY_REMOTE_HOSTS_COUNT, hosts.size)
                .apply()
            // 更新内存缓存
            synchronized(this@RoutingStore) {
                cachedHosts = hosts
                // Read back after the write so the next loadRemoteHosts sees a matching time and
                // returns the cache.
                cachedLastModified = file.lastModified()
            }
        }
        // The sync time is updated on every call, even when nothing was written.
        prefs.edit().putLong(KEY_REMOTE_HOSTS_SYNC_AT, System.currentTimeMillis()).apply()
        return hosts.size
    }

    fun getRemoteHostsCount(context: Context): Int = getRoutingPrefs(context).getInt(KEY_REMOTE_HOSTS_COUNT, 0)
}
