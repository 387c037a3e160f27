/*
 * Stores raw remote host text through RoutingStore, returning the added count.
 */
package com.norritro.vpn

import android.content.Context

suspend fun rawValueCoroutine(context: Context, raw: String): Int {
    val added = RoutingStore.saveRemoteHosts(context, raw)
    return added
}
