/*
 * Fetches the user's status and decides whether the home fragment may start the VPN. A ban shows a
 * dialog, and an expired account resets the UI and moves to the member screen. Exceeded traffic
 * shows a dialog, and otherwise the VPN starts. Every UI step checks isAdded and a non-null
 * binding, because the fetch suspends and the fragment may be gone when it resumes.
 */
package com.norritro.vpn

import androidx.navigation.fragment.findNavController
import android.widget.Toast

suspend fun FirstFragment.loadStatus() {
    try {
        val result = VpnApiClient.fetchUserStatus(requireContext())
        result.onSuccess { status ->
            if (isAdded && _binding != null) {
                when {
                    status.banned -> {
                        this.showBanDialog(status.banReason, status.bannedUntil)
                    }

                    // expireAt is compared in seconds; for example, expireAt 1000 with the clock
                    // at 1000500 ms counts as expired, since 1000 <= 1000.
                    status.expired || status.expireAt <= System.currentTimeMillis() / 1000 -> {
                        updateUIState(0)
                        if (isAdded && _binding != null) {
                            Toast.makeText(
                                requireContext(),
                                getString(StringRes.expired_go_activate),
                                Toast.LENGTH_LONG
                            ).show()
                            findNavController().navigate(Ids.action_FirstFragment_to_MemberFragment)
                        }
                    }

                    else -> {
                        val usedBytes = status.uploadBytes + status.downloadBytes
                        // A limit below 1 means unlimited; with limit 100 and 60 bytes up plus 40
                        // down, 100 <= 100 counts as exceeded.
                        if (status.trafficExceeded || (status.totalBytesLimit >= 1 && status.totalBytesLimit <= usedBytes)) {
                            this.showTrafficExceededDialog()
                        } else {
                            this.doStartVpn()
                        }
                    }
                }
            }
        }
        result.onFailure { e ->
            if (isAdded && _binding != null) {
                if (e is BanException) {
                    this.showBanDialog(e.banReason, e.bannedUntil)
                } else {
                    e.message
                    // On any failure other than a ban, a locally stored expiry decides, and if it
                    // has not passed the VPN starts without the server check.
                    if (ApiHelper.isExpiredLocally(requireContext())) {
                        updateUIState(0)
                        if (isAdded && _binding != null) {
                            Toast.makeText(
                                requireContext(),
                                getString(StringRes.expired_go_activate),
                                Toast.LENGTH_LONG
                            ).show()
                            findNavController().navigate(Ids.action_FirstFragment_to_MemberFragment)
                        }
                    } else {
                        this.doStartVpn()
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.message
        // An exception thrown outside the Result also falls back to starting the VPN.
        if (isAdded && _binding != null) {
            this.doStartVpn()
        }
    }
}
