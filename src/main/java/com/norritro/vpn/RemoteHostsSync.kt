package com.norritro.vpn

class RemoteHostsSync {

    /**
     * Immutable pair of a count and a changed flag, compared by value.
     */
    data class SyncResult(val count: Int, val changed: Boolean)
}
