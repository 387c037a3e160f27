/*
 * Callback that opens ProfileFragment's logout confirmation dialog when invoked.
 */
package com.norritro.vpn

/**
 * ProfileFragment 显示退出登录确认对话框的回调
 */
class LogoutDialogLambda(
    private val fragment: ProfileFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.showLogoutConfirmDialog()
    }
}
