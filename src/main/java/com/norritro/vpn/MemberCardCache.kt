/*
 * Caches member card fields in the private profile_member_card_cache preferences. KEY_HAS is set
 * true on every save, marking that a card has been stored.
 */
package com.norritro.vpn

import android.content.Context
import androidx.core.content.edit

/**
 * 会员卡数据的本地 SharedPreferences 缓存。
 */
object MemberCardCache {
    private const val PREF = "profile_member_card_cache"
    private const val KEY_HAS = "has_value"
    private const val KEY_VIP = "is_vip"
    private const val KEY_EXPIRE = "expire_label"
    private const val KEY_DESC = "desc"

    fun saveMemberCard(context: Context, isVip: Boolean, expireLabel: String, desc: String) {
        // The core-ktx edit block commits all four values together when it ends.
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit {
            putBoolean(KEY_HAS, true)
            putBoolean(KEY_VIP, isVip)
            putString(KEY_EXPIRE, expireLabel)
            putString(KEY_DESC, desc)
        }
    }
}
