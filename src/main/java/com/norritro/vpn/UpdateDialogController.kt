/*
 * Drives the in-app update flow on a FragmentActivity. showUpdateDialog presents the release
 * notes, and its update button hands off to startDownloadWithNetworkCheck, which downloads at once
 * on Wi-Fi or asks first otherwise. downloadApk enqueues the APK with the system DownloadManager
 * and opens a progress dialog whose polling runs in DownloadProgressPoller. installApk opens the
 * package installer through a FileProvider URI, or first requests the unknown-sources grant,
 * keeping the file for installPendingApk. The update_prefs preferences hold the auto-delete
 * choice, the download id and the expected SHA-256 hash.
 */
package com.norritro.vpn

import android.app.DownloadManager
import android.app.DownloadManager.Request
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.FileProvider
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.norritro.vpn.databinding.DialogModernDownloadBinding
import com.norritro.vpn.databinding.DialogModernNetworkConfirmBinding
import com.norritro.vpn.databinding.DialogModernUpdateBinding
import kotlinx.coroutines.launch
import java.io.File

internal class UpdateDialogController(
  internal val activity: FragmentActivity,
  private val installPermissionLauncher: ActivityResultLauncher<Intent>,
) {
  /**
   * Set only when installApk must first request the install-unknown-apps grant; installPendingApk
   * reads and clears it.
   */
  private var pendingInstallFile: File? = null

  /**
   * Screen width in pixels times ratio, capped at 480 dp. A 1080 px screen at density 2.75 with
   * ratio 0.92 gives 993, under the 1320 px cap; a 2560 px screen at density 2 gives 2355, so the
   * 960 px cap wins.
   */
  private fun dialogWidth(ratio: Float): Int {
    val metrics = activity.resources.displayMetrics
    val maxWidth = (480 * metrics.density).toInt()
    return minOf((metrics.widthPixels * ratio).toInt(), maxWidth)
  }

  /**
   * Returns without showing anything once the activity is finishing or destroyed.
   */
  fun showUpdateDialog(update: AppUpdateInfo) {
    val context = activity
    if (!isActivityAlive) {
      return
    }
    val dialogBinding = DialogModernUpdateBinding.inflate(activity.layoutInflater)
    val title = dialogBinding.tvUpdateVersion
    val message = dialogBinding.tvUpdateMessage
    val checkbox = dialogBinding.cbAutoDeleteApk
    val laterButton = dialogBinding.btnUpdateLater
    val nowButton = dialogBinding.btnUpdateNow

    val notes = update.update_message.takeIf { it.isNotBlank() }
      ?: activity.getString(StringRes.update_default_message)

    title.text = activity.getString(
      StringRes.update_version_format,
      update.latest_version,
    )
    message.text = notes

    val dialog = AppCompatDialog(context).apply {
      this.requestWindowFeature(Window.FEATURE_NO_TITLE)
      setContentView(dialogBinding.root)
      window?.let { win ->
        win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        win.setLayout(dialogWidth(0.92f), ViewGroup.LayoutParams.WRAP_CONTENT)
      }
      // A forced update makes the dialog non-cancelable and hides the later button, leaving the
      // update button as the only way out.
      setCancelable(!update.force_update)
    }

    laterButton.visibility = if (update.force_update) View.GONE else View.VISIBLE
    laterButton.setOnClickListener { dialog.dismiss() }

    // The auto-delete checkbox defaults to checked, and each toggle is written back immediately.
    val prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)
    checkbox.isChecked = prefs.getBoolean("auto_delete_apk", true)
    checkbox.setOnCheckedChangeListener { _, isChecked ->
      prefs.edit { putBoolean("auto_delete_apk", isChecked) }
    }

    nowButton.setOnClickListener {
      startDownloadWithNetworkCheck(dialog, this, context, update)
    }

    dialog.show()
  }

  companion object {
    /**
     * Dismisses the update dialog first, whatever the network turns out to be.
     */
    internal fun startDownloadWithNetworkCheck(
      dialog: AppCompatDialog,
      controller: UpdateDialogController,
      ctx: FragmentActivity,
      info: AppUpdateInfo,
    ) {
      dialog.dismiss()

      val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE)
        as ConnectivityManager
      val activeNetwork = cm.activeNetwork
      val caps = activeNetwork?.let { cm.getNetworkCapabilities(it) }
      // With no active network or no capabilities, isWifi is false and the mobile-data
      // confirmation dialog is shown.
      val isWifi = caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false

      // On Wi-Fi download right away; otherwise ask before using mobile data.
      if (isWifi) {
        controller.downloadApk(ctx, info.download_url, info.sha256_hash)
        return
      }

      val downloadUrl = info.download_url
      val sha256Hash = info.sha256_hash

      val networkBinding =
        DialogModernNetworkConfirmBinding.inflate(controller.activity.layoutInflater)
      val networkDialog = AppCompatDialog(ctx).apply {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(networkBinding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
          controller.dialogWidth(0.9f),
          ViewGroup.LayoutParams.WRAP_CONTENT,
        )
      }

      networkBinding.cancelButton.setOnClickListener {
        networkDialog.dismiss()
      }
      networkBinding.continueButton.setOnClickListener {
        networkDialog.dismiss()
        controller.downloadApk(ctx, downloadUrl, sha256Hash)
      }
      networkDialog.show()
    }
  }

  fun downloadApk(context: Context, url: String, sha256: String) {
    // Only https links are downloaded. Blank or non-https URLs stop here with a toast.
    // Files on the app's own backend (BuildConfig.API_BASE_URL) are accepted too, also over plain http.
    if (url.isBlank() || !(url.startsWith("https://", ignoreCase = true) || url.startsWith(BuildConfig.API_BASE_URL + "/"))) {
      Toast.makeText(
        context,
        activity.getString(StringRes.update_invalid_url),
        Toast.LENGTH_SHORT,
      ).show()
      return
    }

    try {
      val externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
      // The threshold is 50 MiB (52,428,800 bytes). A null directory skips the check instead of
      // blocking the download.
      if (externalDir != null && externalDir.usableSpace < 50L * 1024L * 1024L) {
        Toast.makeText(
          context,
          activity.getString(StringRes.update_storage_full),
          Toast.LENGTH_LONG,
        ).show()
        return
      }
    } catch (e: Exception) {
      // Free-space check is best effort; continue with the download.
    }

    try {
      // Uses a fixed name, so any leftover APK from an earlier download is deleted before the new
      // one is written to the same path.
      val apkFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk")
      if (apkFile.exists()) {
        apkFile.delete()
      }

      // Both Wi-Fi and mobile are allowed here; the mobile-data prompt happens in
      // startDownloadWithNetworkCheck, not in this method.
      val request = Request(url.toUri())
        .setAllowedNetworkTypes(Request.NETWORK_WIFI or Request.NETWORK_MOBILE)
        .setTitle(activity.getString(StringRes.update_notification_title))
        .setDescription(activity.getString(StringRes.update_notification_desc))
        .setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationUri(Uri.fromFile(apkFile))

      val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
      val downloadId = manager.enqueue(request)
      // The download id and expected hash are stored in update_prefs next to the auto-delete flag.
      val prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)
      prefs.edit {
        putLong("download_id", downloadId)
        putString("expected_sha256", sha256)
      }
      // A failure anywhere from deleting the old file to enqueueing ends in the toast below,
      // showing "--" when the exception has no message.
      showDownloadProgress(manager, downloadId, apkFile, sha256)
    } catch (e: Exception) {
      Toast.makeText(
        context,
        activity.getString(
          StringRes.update_download_failed_format,
          e.message ?: "--",
        ),
        Toast.LENGTH_SHORT,
      ).show()
    }
  }

  /**
   * showUpdateDialog, showDownloadProgress and installApk return early when this is false.
   */
  internal val isActivityAlive: Boolean get() {
    return !activity.isFinishing && !activity.isDestroyed
  }

  /**
   * Shows a non-cancelable progress dialog, then passes the download id, binding, dialog, target
   * file and expected hash to DownloadProgressPoller. The poller runs in the activity's
   * lifecycleScope, so it is cancelled when the activity is destroyed.
   */
  private fun showDownloadProgress(
    manager: DownloadManager,
    downloadId: Long,
    apkFile: File,
    expectedSha256: String,
  ) {
    val context = activity
    if (!isActivityAlive) {
      return
    }

    val binding = DialogModernDownloadBinding.inflate(activity.layoutInflater)
    val dialog = AppCompatDialog(context).apply {
      this.requestWindowFeature(Window.FEATURE_NO_TITLE)
      setContentView(binding.root)
      window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      window?.setLayout(dialogWidth(0.9f), ViewGroup.LayoutParams.WRAP_CONTENT)
      setCancelable(false)
    }
    dialog.show()

    (activity).lifecycleScope.launch {
      DownloadProgressPoller(
        this@UpdateDialogController,
        downloadId,
        manager,
        binding,
        dialog,
        apkFile,
        expectedSha256,
      ).invoke()
    }
  }

  /**
   * A missing file stops here with a toast and never reaches the installer.
   */
  fun installApk(file: File) {
    val context = activity
    if (!isActivityAlive) {
      return
    }
    if (!file.exists()) {
      Toast.makeText(
        context,
        activity.getString(StringRes.update_apk_missing),
        Toast.LENGTH_SHORT,
      ).show()
      return
    }

    // From Android 8.0 (API 26), installing needs the per-app unknown-sources grant. Without it,
    // the file is parked and the settings screen is opened through installPermissionLauncher
    // instead of the installer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (!context.packageManager.canRequestPackageInstalls()) {
        pendingInstallFile = file
        val permissionIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
          data = "package:${context.packageName}".toUri()
        }
        installPermissionLauncher.launch(permissionIntent)
        return
      }
    }

    try {
      val intent = Intent(Intent.ACTION_VIEW).apply {
        // Assigning flags replaces any earlier ones. The read grant is added afterwards so the
        // installer can open the content URI from the provider registered under the
        // packageName.fileProvider authority.
        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val apkUri =
          FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileProvider",
            file,
          )
        this.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        this.setDataAndType(apkUri, "application/vnd.android.package-archive")
      }
      activity.startActivity(intent)
    } catch (e: Exception) {
      Toast.makeText(
        context,
        activity.getString(
          StringRes.update_install_failed_format,
          e.message ?: "--",
        ),
        Toast.LENGTH_SHORT,
      ).show()
    }
  }

  /**
   * Does nothing when no file was parked by installApk.
   */
  fun installPendingApk() {
    val apkFile = pendingInstallFile
    // Cleared before the attempt, so one return from settings triggers at most one attempt; an
    // attempt that still lacks the grant stores the file again.
    pendingInstallFile = null
    if (apkFile != null) {
      installApk(apkFile)
    }
  }
}
