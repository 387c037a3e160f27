/*
 * Polls DownloadManager for one download and updates the dialog's progress bar and title as bytes
 * arrive. It stops when the download succeeds, fails, or the activity is no longer alive. On
 * success it closes the dialog, checks the APK against an expected SHA-256 on the IO dispatcher,
 * and then either hands the file to the controller to install or deletes it. Each pass queries by
 * id, reads the first row, then waits half a second.
 */
package com.norritro.vpn

import android.app.DownloadManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog

import com.norritro.vpn.databinding.DialogModernDownloadBinding

import java.io.File

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class DownloadProgressPoller(
    private val controller: UpdateDialogController,
    private val downloadId: Long,
    private val dm: DownloadManager,
    private val binding: DialogModernDownloadBinding,
    private val dialog: AppCompatDialog,
    private val apkFile: File,
    private val expectedSha256: String,
) : SuspendBlock {
    override suspend fun invoke() {
        // The loop ends only by returning on a final status or when the activity dies, so a
        // download that never ends keeps it polling.
        while (controller.isActivityAlive) {
            // A null cursor or an empty row falls through to the delay and is retried on the next
            // pass.
            val cursor = dm.query(DownloadManager.Query().setFilterById(downloadId))
            if (cursor != null) {
                cursor.use { c ->
                    if (c.moveToFirst()) {
                        val downloaded = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                        val total = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        when (c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                binding.progressBar.progress = 100
                                binding.titleText.text = controller.activity.getString(StringRes.update_verifying)
                                // Errors from dismissing are swallowed so verification still runs.
                                try { if (controller.isActivityAlive && dialog.isShowing) dialog.dismiss() } catch (_: Exception) {}
                                delay(300.milliseconds)
                                // The hash check reads the whole file, so it runs on the IO
                                // dispatcher rather than the caller's thread.
                                val result = withContext(Dispatchers.IO) { VerifyApkCoroutine(controller, apkFile, expectedSha256).invoke() }
                                // Both Ok and Skipped lead to install, and only Fail discards the
                                // file.
                                when (result) {
                                    is ApkVerifier.Result.Ok, is ApkVerifier.Result.Skipped -> controller.installApk(apkFile)
                                    is ApkVerifier.Result.Fail -> {
                                        if (controller.isActivityAlive) Toast.makeText(controller.activity, controller.activity.getString(StringRes.update_verify_failed), Toast.LENGTH_LONG).show()
                                        // The file is deleted even if the activity is gone,
                                        // because only the toast checks isActivityAlive.
                                        apkFile.delete()
                                    }
                                }
                                return
                            }
                            // A failure closes the dialog and shows a toast; no new download is
                            // started here.
                            DownloadManager.STATUS_FAILED -> {
                                try { if (controller.isActivityAlive && dialog.isShowing) dialog.dismiss() } catch (_: Exception) {}
                                if (controller.isActivityAlive) Toast.makeText(controller.activity, controller.activity.getString(StringRes.update_download_retry), Toast.LENGTH_SHORT).show()
                                return
                            }
                            else -> {
                                // The total can be zero or negative before the size is known, and
                                // then the UI is left unchanged.
                                if (total > 0) {
                                    // Widened to Long before multiplying because downloaded * 100
                                    // overflows Int above about 21.4 million bytes; for example,
                                    // 30,000,000 of 60,000,000 gives 50.
                                    val pct = (downloaded.toLong() * 100 / total).toInt()
                                    binding.progressBar.progress = pct
                                    binding.titleText.text = controller.activity.getString(StringRes.downloading_progress, pct)
                                }
                            }
                        }
                    }
                }
            }
            // Also reached after a null cursor or an in-progress status.
            delay(500.milliseconds)
        }
    }
}
