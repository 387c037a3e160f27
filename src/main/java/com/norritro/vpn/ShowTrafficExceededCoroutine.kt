/*
 * Shows the traffic-exceeded dialog on the given fragment when invoked.
 */
package com.norritro.vpn

internal class ShowTrafficExceededCoroutine(
    private val fragment: FirstFragment,
) : SuspendBlock {
    override suspend fun invoke() {
        fragment.showTrafficExceededDialog()
    }
}
