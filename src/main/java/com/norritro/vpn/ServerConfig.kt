/*
 * Holds one server's connection settings as an immutable data class, giving value-based equality
 * and copy(), and implements Serializable so instances can be written with Java object
 * serialization.
 */
package com.norritro.vpn

import java.io.Serializable

/**
 * The last five parameters have defaults (empty strings and 100 for both Mbps values), so callers
 * may omit them.
 */
data class ServerConfig(
    val id: Int,
    val name: String,
    val country: String,
    val address: String,
    val port: Int,
    val protocol: String,
    val uuid: String,
    val flow: String,
    val encryption: String,
    val network: String,
    val security: String,
    val public_key: String,
    val fingerprint: String,
    val server_name: String,
    val short_id: String,
    val spider_x: String,
    val is_recommend: Boolean,
    val password: String = "",
    val upMbps: Int = 100,
    val downMbps: Int = 100,
    val obfs_type: String = "",
    val obfs_password: String = ""
) : Serializable
