/*
 * Pairs a server config with its latency and a selected flag.
 */
package com.norritro.vpn

data class NodeItem(val server: ServerConfig, val latency: Int, val isSelected: Boolean)
