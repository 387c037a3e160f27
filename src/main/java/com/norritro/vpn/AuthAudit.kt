/*
 * Appends timestamped lines, each tagged with the process it came from, to a private log file in
 * the app's files directory, and rotates the file once it passes a size limit. One lock guards
 * both the shared date formatter and the file. Concurrent callers in one process therefore neither
 * garble timestamps nor interleave a rotation with a write. Any exception is swallowed.
 */
package com.norritro.vpn

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AuthAudit {
    private const val FILE_NAME = "auth_audit.log"
    private const val LEGACY_NAME = "auth_audit.log.1"
    /**
     * Rotation threshold of 131072 bytes is checked before each write, so the main file can exceed
     * it by at most one line.
     */
    private const val MAX_BYTES = 128 * 1024
    private val timeFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
    private val lock = Object()

    @JvmStatic
    fun appendLog(context: Context?, message: String?, detail: String) {
        if (context == null) {
            return
        }
        try {
            val dir = context.filesDir
            val proc = if (VpnApiClient.isMainProcess(context)) "MAIN" else "VPN"
            // SimpleDateFormat is not thread-safe, so formatting happens under the lock.
            val timestamp = synchronized(lock) { timeFormat.format(Date()) }
            val line = buildString {
                append(timestamp)
                append(' ')
                append(proc)
                append(' ')
                append(message)
                // A null message is appended as the text null, and an empty detail adds no
                // trailing space.
                if (detail.isNotEmpty()) {
                    append(' ')
                    append(detail)
                }
                append('\n')
            }
            synchronized(lock) {
                val main = File(dir, FILE_NAME)
                // Keep a single older file once the log grows too large
                if (main.length() > MAX_BYTES) {
                    val legacy = File(dir, LEGACY_NAME)
                    // Only one older generation is kept: the previous one is discarded before the
                    // rename.
                    legacy.delete()
                    main.renameTo(legacy)
                }
                FileOutputStream(main, true).use { stream ->
                    stream.write(line.toByteArray(Charsets.UTF_8))
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
