package com.norritro.vpn

/**
 * 用户通知消息数据类
 */
data class NotificationItem(
	val id: Int,
	val title: String,
	val content: String,
	val type: String,
	val priority: Int
)
