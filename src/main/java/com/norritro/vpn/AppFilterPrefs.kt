package com.norritro.vpn

import android.content.Context

/**
 * The per-app filter in app_filter_prefs: the mode under app_filter_mode ("none", "whitelist",
 * "blacklist", as AppFilterActivity writes it) and the package list under app_filter_list.
 */
object AppFilterPrefs {
    private const val PREFS_NAME = "app_filter_prefs"
    private const val KEY_MODE = "app_filter_mode"
    private const val KEY_LIST = "app_filter_list"

    fun getFilterMode(context: Context): AppFilterMode =
        when (context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_MODE, "none")) {
            "whitelist" -> AppFilterMode.WHITELIST
            "blacklist" -> AppFilterMode.BLACKLIST
            else -> AppFilterMode.NONE
        }

    fun getFilterList(context: Context): List<String> =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getStringSet(KEY_LIST, emptySet())!!.sorted()

    fun saveFilterList(context: Context, packages: List<String>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putStringSet(KEY_LIST, packages.toSet())
            .apply()
    }
}
