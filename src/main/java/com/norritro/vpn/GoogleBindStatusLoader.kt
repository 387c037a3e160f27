/*
 * Loads the Google binding status and renders it only if the fragment's view still exists.
 */
package com.norritro.vpn

suspend fun GoogleBindStatusLoader(fragment: ProfileFragment) {
    val result = VpnApiClient.queryGoogleBindStatus(fragment.requireContext())
    if (!fragment.isAdded || fragment._binding == null) return
    result.onSuccess { fragment.renderGoogleStatus(it) }
}
