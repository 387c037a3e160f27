/*
 * Runs startVpnCoroutine for the fragment on the IO dispatcher, suspending the caller until it
 * finishes.
 */
package com.norritro.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FirstFragmentStartCoroutine(private val fragment: FirstFragment) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            startVpnCoroutine(fragment)
        }
    }
}
