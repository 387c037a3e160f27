package com.norritro.vpn

/**
 * 会员/用户状态加载器
 * 负责从后端 API 获取用户信息并更新 UI
 */
class MemberStatusLoader(private val fragment: MemberFragment) {

    /**
     * 加载会员状态
     * 调用 API 获取用户信息，失败时不更新 UI
     */
    suspend fun load() {
        // Throws if the fragment is detached, before any request starts.
        val context = fragment.requireContext()

        val resp = VpnApiClient.fetchUserStatus(context)
        if (resp.isFailure) return
        // Cannot throw here, since failures returned above.
        val status = resp.getOrThrow()
        // 视图已销毁时不再更新
        if (fragment._binding != null) fragment.updateMemberUI(status)
    }
}
