package com.norritro.vpn

/** The name FilterInstalledAppsCoroutine uses for AppFilterPrefs. */
typealias FilterPrefs = AppFilterPrefs
