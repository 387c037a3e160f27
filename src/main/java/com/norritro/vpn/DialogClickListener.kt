/*
 * Serves as the click listener for two dialogs, chosen by mode: 0 for the update dialog, which
 * closes it and downloads the APK checked against a SHA-256 hash, and 1 for the network-mode
 * dialog. The private constructor stores untyped slots that onClick casts back, so each public
 * constructor must fill them in the order onClick reads them.
 */
package com.norritro.vpn

import android.content.Context
import android.view.View

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity

import com.norritro.vpn.databinding.DialogNetworkModeBinding

/**
 * 对话框按钮点击监听，依据逻辑类型执行不同操作
 */
internal class DialogClickListener private constructor(
	private val mode: Int,
	private val dialog: AppCompatDialog,
	private val source: Any,
	private val context: Context,
	private val value: Any?,
	private val extra: Any?
) : View.OnClickListener {

	constructor(
		dialog: AppCompatDialog,
		controller: UpdateDialogController,
		activity: FragmentActivity,
		url: String,
		sha256Hash: String
	) : this(0, dialog, controller, activity, url, sha256Hash)

	constructor(
		binding: DialogNetworkModeBinding,
		currentMode: RoutingMode,
		context: Context,
		onModeSelected: RoutingModeChangeListener,
		dialog: AppCompatDialog
	) : this(1, dialog, binding, context, currentMode, onModeSelected)

	override fun onClick(v: View) {
		when (mode) {
			0 -> {
				val controller = source as UpdateDialogController
				val url = value as String
				val expectedSha256 = extra as String
				dialog.dismiss()
				controller.downloadApk(context, url, expectedSha256)
			}
			else -> {
				val binding = source as DialogNetworkModeBinding
				val currentMode = value as RoutingMode
				val onModeSelected = extra as RoutingModeChangeListener
				val selectedMode = if (binding.rbSmartRouting.isChecked) {
					RoutingMode.SMART
				} else {
					RoutingMode.GLOBAL
				}
				// Storage and callback run only on a real change. For example, with current GLOBAL
				// and the smart button checked, it writes "smart" and invokes the listener with
				// SMART; an unchanged choice just closes the dialog.
				if (selectedMode != currentMode) {
					RoutingStore.getRoutingPrefs(context).edit {
						putString(
							"routing_mode",
							if (selectedMode == RoutingMode.SMART) "smart" else "global"
						)
					}
					onModeSelected.invoke(selectedMode)
				}
				dialog.dismiss()
			}
		}
	}
}
