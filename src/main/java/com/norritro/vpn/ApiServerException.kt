package com.norritro.vpn

/** A ban answer (message, banReason, bannedUntil); the same type as BanException. */
typealias ApiServerException = BanException
