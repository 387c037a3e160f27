/*
 * Fetches the latest release description through requestWithRetry and maps it to AppUpdateInfo.
 * Any thrown exception is returned as a failure without logging.
 */
package com.norritro.vpn

import android.content.Context

internal suspend fun VpnApiClient.checkForUpdate(context: Context): Result<AppUpdateInfo> = try {
  val responseBody = VpnApiClient.requestWithRetry(
    "检查更新",
    FetchLatestVersionCall(context),
  )
  val json = VpnApiClient.parseJson(responseBody)

  val version = json.optString("version", "")
  val downloadUrl = json.optString("downloadUrl", "")
  // Both version and downloadUrl are required; the other fields fall back to false or an empty
  // string when absent.
  if (version.isEmpty() || downloadUrl.isEmpty()) {
    Result.failure(Exception("服务器暂无版本信息"))
  } else {
    val info = AppUpdateInfo(
      latest_version = version,
      download_url = downloadUrl,
      force_update = json.optBoolean("forceUpdate", false),
      update_message = json.optString("updateMessage", ""),
      sha256_hash = json.optString("sha256Hash", ""),
    )
    Result.success(info)
  }
} catch (error: Exception) {
  Result.failure(error)
}
