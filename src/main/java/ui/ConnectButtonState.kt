package ui

/** The power button's connection state; the same type as [glassview.ConnectState]. */
typealias ConnectButtonState = glassview.ConnectState
