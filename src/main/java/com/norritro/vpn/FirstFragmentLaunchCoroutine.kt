/*
 * Starts quota and traffic collection as two separate coroutines in the scope, so neither waits on
 * the other.
 */
package com.norritro.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun FirstFragment.launchFirstFragmentCoroutines(scope: CoroutineScope) {
        scope.launch {
            collectTrafficQuota()
        }
        scope.launch {
            collectTrafficFlow()
        }
    }
