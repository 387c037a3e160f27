/*
 * Runs code activation through ApiHelper.fetchNodes with a loading indicator, then toasts the
 * outcome; on success the caller's callback runs before the member UI and status refresh.
 */
package com.norritro.vpn

/** 激活卡密（带 loading 和结果处理）。需在协程中调用。 */
internal suspend fun activateCode(fragment: MemberFragment, code: String, onSuccess: () -> Unit) {
    fragment.showLoading(true)
    val context = fragment.requireContext()
    val result = ApiHelper.fetchNodes(context, code)
    fragment.showLoading(false)
    // Stops if the view was destroyed during the request, so nothing touches a dead binding.
    if (fragment._binding == null) return
    result.onSuccess {
        android.widget.Toast.makeText(
            fragment.requireContext(),
            fragment.getString(R.string.member_activation_success),
            android.widget.Toast.LENGTH_SHORT
        ).show()
        onSuccess.invoke()
        fragment.updateMemberUI()
        fragment.autoLoadStatus()
    }
    result.onFailure { err ->
        android.widget.Toast.makeText(
            fragment.requireContext(),
            fragment.getString(R.string.member_activation_failed_format, err.message),
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }
}
