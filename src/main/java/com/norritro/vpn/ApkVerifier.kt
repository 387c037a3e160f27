/*
 * Checks a downloaded APK before it is used, in one of two modes. When an expected SHA-256 is
 * given, the file's hash must match it. Otherwise the first signing certificate of the APK is
 * hashed and compared with the installed app's certificate. Both paths turn every read or parse
 * error into a Fail with a reason, so callers get a Result rather than an exception.
 * getSignatureSha256 is shared by both certificate reads, so the two hashes are in the same
 * format.
 */
package com.norritro.vpn

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * APK 安全校验
 */
object ApkVerifier {

    private const val TAG = "ApkVerifier"

    /**
     * Ok means the file hash matched, Skipped means only the certificates matched, and Fail
     * carries the reason.
     */
    sealed class Result {
        object Ok : Result()

        internal object Skipped : Result()

        data class Fail(val reason: String) : Result() {
            override fun toString(): String = "Fail(reason=$reason)"
        }
    }

    /**
     * 计算第一个签名证书的 SHA-256
     */
    @JvmStatic
    fun getSignatureSha256(info: PackageInfo): String? {
        // On P and later, signingInfo is read first and the older signatures array is the fallback
        // when signingInfo is null.
        val signers: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.signingInfo?.apkContentsSigners ?: info.signatures
        } else {
            @Suppress("DEPRECATION")
            info.signatures
        }
        // Only the first signer is hashed; with no signers the method returns null instead of a
        // hash.
        val sig = signers?.firstOrNull() ?: return null
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(sig.toByteArray())
        // Each byte becomes two lowercase hex digits, so a SHA-256 result is always 64 characters
        // long.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * 校验下载的 APK：给出 expectedSha256 时比对文件哈希，否则比对签名证书是否与当前安装包一致
     */
    @JvmStatic
    fun verifyApkSignature(context: Context, expectedSha256: String, apkFile: File): Result {
        // Missing and zero-length files fail here before any hashing is attempted.
        if (!apkFile.exists() || apkFile.length() <= 0) {
            return Result.Fail("文件不存在或为空")
        }
        val actualSha256 = try {
            val md = MessageDigest.getInstance("SHA-256")
            FileInputStream(apkFile).use { input ->
                val buffer = ByteArray(8192)
                var read: Int
                // The file is read in 8192-byte chunks, so a large APK is never held in memory all
                // at once.
                while (input.read(buffer).also { read = it } != -1) {
                    md.update(buffer, 0, read)
                }
            }
            md.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
        if (actualSha256 == null) {
            return Result.Fail("读取文件计算 SHA-256 失败")
        }
        // A blank expected hash means "no hash given" and falls through to the certificate check.
        if (expectedSha256.isNotBlank()) {
            // Case is ignored, so an uppercase expected hash still matches the lowercase computed
            // one.
            return if (actualSha256.equals(expectedSha256, ignoreCase = true)) {
                Result.Ok
            } else {
                Result.Fail("SHA-256 不匹配 expected=$expectedSha256 actual=$actualSha256")
            }
        }
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            (PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES)
        else
            @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES

        val installedCertSha256: String? = try {
            val pi = context.packageManager.getPackageInfo(context.packageName, flags)
            getSignatureSha256(pi)
        } catch (e: Exception) {
            null
        }
        if (installedCertSha256 == null) {
            return Result.Fail("无法读取当前 APP 的签名证书")
        }

        val apkCertSha256: String? = try {
            val apkInfo = context.packageManager.getPackageArchiveInfo(
                apkFile.absolutePath,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    (PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES)
                else
                    @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
            )
            apkInfo?.let { getSignatureSha256(it) }
        } catch (e: Exception) {
            null
        }
        if (apkCertSha256 == null) {
            return Result.Fail("下载包解析失败或不含签名（文件很可能已损坏）")
        }
        // Both hashes come from getSignatureSha256, so comparing the exact strings is enough.
        return if (installedCertSha256 != apkCertSha256) {
            Result.Fail("签名证书不一致（包被篡改或非本 APP 签名）")
        } else {
            Result.Skipped
        }
    }
}
