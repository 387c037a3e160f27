package com.norritro.vpn

/** An I/O failure of a request, with the IOException as cause; requestWithRetry retries it. */
typealias NetworkException = WrappedException
