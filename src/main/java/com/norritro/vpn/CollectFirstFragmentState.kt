/*
 * Runs vpnStateObserverCoroutine while FirstFragment's view is at least STARTED, and cancels it
 * when the view stops.
 */
package com.norritro.vpn

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * FirstFragment 在视图处于 STARTED 状态时重复收集状态
 */
suspend fun collectFirstFragmentState(fragment: FirstFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        vpnStateObserverCoroutine(fragment)
    }
}
