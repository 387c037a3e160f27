/*
 * Fetches user status for the fragment, discarding any exception.
 */
package com.norritro.vpn

/**
 * 加载服务器列表，失败时忽略。
 */
suspend fun FirstFragment.loadServerList() {
	try {
		VpnApiClient.fetchUserStatus(requireContext())
	} catch (e: Exception) {
	}
}
