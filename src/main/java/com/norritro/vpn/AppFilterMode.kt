package com.norritro.vpn

/** Per-app filter: none (every app through the tunnel), whitelist (only the listed apps), blacklist (all but the listed). */
enum class AppFilterMode { NONE, WHITELIST, BLACKLIST }
