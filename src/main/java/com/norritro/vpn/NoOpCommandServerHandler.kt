package com.norritro.vpn

import io.nekohasekai.libbox.CommandServerHandler

/** The command server's handler; the app takes no commands from the core. */
class NoOpCommandServerHandler : CommandServerHandler
