package com.norritro.vpn

/** The callers' other name for ErrorReporter (whose TAG already reads "CrashReporter"). */
typealias CrashReporter = ErrorReporter
