/*
 * Groups a remote configuration's version, app update info, servers and notifications.
 */
package com.norritro.vpn

data class RemoteConfig(
    val version: String,
    val app: AppUpdateInfo,
    val servers: List<ServerConfig>,
    val notifications: List<NotificationItem>
)
