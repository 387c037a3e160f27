package com.norritro.vpn

/** Level printed in brackets before a Crashlytics log line, e.g. "[ERROR] ...". */
enum class LogLevel {
    INFO,
    WARNING,
    ERROR
}
