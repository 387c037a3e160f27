/*
 * Runs the update check. A found version opens the update dialog through apkInstallHelper if one
 * is set. "No update" and failure show a toast only on manual checks, and an automatic failure is
 * only logged.
 */
package com.norritro.vpn

import android.util.Log
import android.widget.Toast

/**
 * 检查应用更新；手动检查时提示结果，自动检查失败时仅记录日志。
 */
suspend fun LoginActivity.checkUpdateAndNotify(isManual: Boolean) {
	val updateResult = ConfigManager.checkUpdate(this)
	updateResult.onSuccess { versionInfo ->
		if (versionInfo != null) {
			apkInstallHelper?.showUpdateDialog(versionInfo)
		} else if (isManual) {
			Toast.makeText(this, getString(R.string.check_success), Toast.LENGTH_SHORT).show()
		}
	}.onFailure { error ->
		if (isManual) {
			Toast.makeText(this, getString(R.string.check_failed), Toast.LENGTH_LONG).show()
		} else {
			Log.d("LoginActivity", "登录页自动检查更新失败（静默）: ${error.message}")
		}
	}
	// The label is reset after either outcome.
	binding.tvCheckUpdate.text = getString(R.string.check_update)
}
