/*
 * Syncs the remote host list, then refreshes the dialog's status view and reports the count or the
 * error in a toast. The caller's onSynced runs only on success. Whatever the outcome, the sync
 * button is re-enabled and relabeled at the end.
 */
package com.norritro.vpn

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.parcel.bindHostBlockStatus
import com.norritro.vpn.databinding.DialogHostBlockBinding

internal suspend fun syncHostBlockList(
    context: Context,
    fragment: Fragment,
    binding: DialogHostBlockBinding,
    onSynced: () -> Unit
) {
    val result = RemoteHostsSync.syncNow(context)
    // Stops if the fragment was detached during the sync, since getString needs it attached. In
    // that case the button is left as it was.
    if (!fragment.isAdded) return
    result
        .onSuccess { sync ->
            bindHostBlockStatus(binding, context)
            Toast.makeText(
                context,
                fragment.getString(StringRes.host_block_sync_success, sync.count),
                Toast.LENGTH_SHORT
            ).show()
            onSynced()
        }
        .onFailure { error ->
            bindHostBlockStatus(binding, context)
            Toast.makeText(
                context,
                fragment.getString(StringRes.host_block_sync_failed, error.message.orEmpty()),
                Toast.LENGTH_LONG
            ).show()
        }
    binding.syncButton.isEnabled = true
    binding.syncButton.text = fragment.getString(StringRes.host_block_sync_now)
}
