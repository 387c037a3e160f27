package com.norritro.vpn

/**
 * Suspend entry point that only delegates to the fragment's startVpnIO.
 */
internal suspend fun startVpnCoroutine(fragment: FirstFragment) {
    fragment.startVpnIO()
}

/** The class form FirstFragmentStartCoroutine uses. */
internal class StartVpnCoroutine(private val fragment: FirstFragment) {
    suspend fun run() = startVpnCoroutine(fragment)
}
