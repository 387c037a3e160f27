/*
 * Passes the status's ban reason and banned-until value to the fragment's ban dialog.
 */
package com.norritro.vpn

internal class ShowBanDialogCoroutine(
    private val fragment: FirstFragment,
    private val status: VpnApiClient.UserStatus,
) : SuspendBlock {
    override suspend fun invoke() {
        fragment.showBanDialog(status.banReason, status.bannedUntil)
    }
}
