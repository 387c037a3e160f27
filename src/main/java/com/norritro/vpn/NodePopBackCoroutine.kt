/*
 * Waits 300 ms, then pops the NodeFragment's navigation back stack once.
 */
package com.norritro.vpn

import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay

suspend fun nodePopBackCoroutine(fragment: NodeFragment) {
    delay(300)
    fragment.findNavController().popBackStack()
}
