/*
 * Fills the profile identity line and member card. It makes sure a device uid exists, shows any
 * cached card at once, then fetches account status to replace it and refresh the cache. Views are
 * touched only while the fragment is added and its binding is non-null, checked again after the
 * registration and status calls.
 */
package com.norritro.vpn

import android.content.Context

suspend fun profileMemberCardCoroutine(profile: ProfileFragment) {
  val context = profile.requireContext()
  VpnApiClient.initialize(context)
  if (VpnApiClient.loadUid(profile.requireContext()) == null) {
    val deviceId = "auto_${System.currentTimeMillis()}"
    VpnApiClient.registerDevice(profile.requireContext(), deviceId, null)
  }

  if (!profile.isAdded || profile._binding === null) return
  val username = VpnApiClient.getUsername(context)
  val uid = VpnApiClient.loadUid(profile.requireContext()) ?: "--"
  profile.binding.uidText.text =
    if (username !== null) "@$username" else profile.getString(StringRes.uid_format, uid)

  val cached =
    profile.requireContext()
      .getSharedPreferences("profile_member_card_cache", Context.MODE_PRIVATE)
  if (cached.getBoolean("has_value", false)) {
    profile.bindMemberCardUi(
      cached.getBoolean("is_vip", false),
      cached.getString("expire_label", "--") ?: "--",
      cached.getString("desc", "") ?: ""
    )
  }

  val serverResult = VpnApiClient.fetchUserStatus(profile.requireContext())
  serverResult.onSuccess { account ->
    if (!profile.isAdded || profile._binding === null) return@onSuccess
    val now = System.currentTimeMillis() / 1000
    // expireAt is in Unix seconds, matching now, and is multiplied by 1000 for Date below; an
    // expireAt equal to now already counts as expired.
    if (account.expired || account.expireAt <= now) {
      val desc = profile.getString(StringRes.profile_member_activate)
      profile.bindMemberCardUi(false, "--", desc)
      MemberCardCache.saveMemberCard(profile.requireContext(), false, "--", desc)
    } else {
      val expireDate = java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.getDefault())
        .format(java.util.Date(account.expireAt * 1000))
      val desc = profile.getString(StringRes.profile_member_benefit)
      profile.bindMemberCardUi(true, expireDate, desc)
      MemberCardCache.saveMemberCard(profile.requireContext(), true, expireDate, desc)
    }
  }

  serverResult.onFailure {
    if (!profile.isAdded || profile._binding === null) return@onFailure
    val hasCache =
      profile.requireContext().getSharedPreferences("profile_member_card_cache", Context.MODE_PRIVATE)
        .getBoolean("has_value", false)
    // On failure a cached card is left as shown; the network error text appears only when nothing
    // was cached.
    if (!hasCache) {
      val desc = profile.getString(StringRes.profile_network_error)
      profile.bindMemberCardUi(false, "--", desc)
    }
  }
}
