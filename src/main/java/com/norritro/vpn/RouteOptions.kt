/*
 * Holds routing settings: smart routing, host blocking with its host list, and optional CN geo
 * file paths.
 */
package com.norritro.vpn

internal data class RouteOptions(
    val smartRouting: Boolean,
    val hostBlockEnabled: Boolean,
    val blockedHosts: List<String>,
    val geositeCnPath: String?,
    val geoipCnPath: String?,
)
