package com.norritro.vpn

/** FirstFragment's name for the update flow's controller (install permission, pending APK). */
internal typealias ApkInstallHelper = UpdateDialogController
