/*
 * Shows a ban dialog for a Throwable; any non-BanException fails the cast.
 */
package com.norritro.vpn

private suspend fun BanDialogContinuation(fragment: FirstFragment, e: Throwable) {
    val ban = e as BanException
    fragment.showBanDialog(ban.banReason, ban.bannedUntil)
}
