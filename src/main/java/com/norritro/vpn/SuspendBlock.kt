package com.norritro.vpn

/**
 * A suspending request or UI step; implementations narrow the result type (JSONObject, Unit, ...).
 */
interface SuspendBlock {
    suspend fun invoke(): Any?
}
