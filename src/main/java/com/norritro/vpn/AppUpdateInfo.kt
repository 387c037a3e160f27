/*
 * Immutable data holder for update fields; only the hash has a default.
 */
package com.norritro.vpn

data class AppUpdateInfo(
    val latest_version: String,
    val download_url: String,
    val force_update: Boolean,
    val update_message: String,
    val sha256_hash: String = ""
)
