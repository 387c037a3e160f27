/*
 * Routes a view click to one of two actions chosen by kind, and casts its untyped constructor
 * arguments to the types that action needs. Kind 0 starts an update download after a network
 * check. Any other kind shows a syncing label and launches the host block list sync in the
 * fragment's lifecycle scope.
 */
package com.norritro.vpn

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.norritro.vpn.databinding.DialogHostBlockBinding
import kotlinx.coroutines.launch

class ClickAction(
    private val first: Any,
    private val second: Any,
    private val context: Context,
    private val third: Any,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> UpdateDialogController.startDownloadWithNetworkCheck(
                first as AppCompatDialog,
                second as UpdateDialogController,
                context as FragmentActivity,
                third as AppUpdateInfo
            )

            else -> {
                val b = first as DialogHostBlockBinding
                val f = second as Fragment
                val blockInfo = third as () -> Unit
                val urlInput = b.syncButton
                // Disabling the button first means further taps do nothing until something
                // re-enables it.
                urlInput.isEnabled = false
                urlInput.text = f.getString(StringRes.host_block_syncing)
                f.lifecycleScope.launch { syncHostBlockList(context, f, b, blockInfo) }
            }
        }
    }
}
