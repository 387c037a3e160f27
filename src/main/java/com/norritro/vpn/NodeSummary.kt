/*
 * Basic node fields; Serializable so instances can use Java object serialization.
 */
package com.norritro.vpn

import java.io.Serializable

data class NodeSummary(
    val id: Int,
    val name: String,
    val country: String,
    val isRecommend: Boolean
) : Serializable
