package com.norritro.vpn

import android.content.Context

/**
 * Queries unbind status and wraps it in a Result; a missing login, a request error or a parse
 * error all become failures.
 */
suspend fun unbindStatusCoroutine(context: Context): Result<VpnApiClient.UnbindStatus> = try {
  // 未登录直接返回失败
  if (VpnApiClient.loadUid(context) == null) {
    throw Exception("未登录")
  }
  
  // 请求构建
  val request = UnbindStatusRequest(context)
  // Fields read below default to false or zero when absent, so a sparse reply reports that
  // unbinding is not allowed.
  val response = VpnApiClient.requestWithRetry("查询解绑状态", request)
  
  // JSON 解析
  val json = VpnApiClient.parseJson(response)
  
  // 返回结构化状态：包含解绑权限、最近解绑时间、下次可解绑时间、剩余秒数
  Result.success(
    VpnApiClient.UnbindStatus(
      canUnbind = json.optBoolean("canUnbind", false),
      lastUnbindAt = json.optLong("lastUnbindAt", 0L),
      nextUnbindAt = json.optLong("nextUnbindAt", 0L),
      remainingSeconds = json.optLong("remainingSeconds", 0L)
    )
  )
} catch (e: Exception) {
  Result.failure(e)
}
