/*
 * Function object that closes the given dialog when invoked.
 */
package com.norritro.vpn

import androidx.appcompat.app.AppCompatDialog

/**
 * 关闭对话框的简单逻辑项。
 */
class DismissDialogAction(private val dialog: AppCompatDialog) : () -> Unit {
	override fun invoke() {
		dialog.dismiss()
	}
}
