/*
 * Waits half a second, then pops the fragment's navigation back stack; it must be called from a
 * coroutine.
 */
package com.norritro.vpn

import androidx.navigation.fragment.findNavController
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal suspend fun popBackStackCoroutine(fragment: NodeFragment) {
    kotlinx.coroutines.delay(500.toDuration(DurationUnit.MILLISECONDS))
    fragment.findNavController().popBackStack()
}
