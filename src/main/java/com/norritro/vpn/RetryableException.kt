package com.norritro.vpn

/** A failure worth retrying; the HTTP layer throws it for I/O failures (the same type as NetworkException). */
typealias RetryableException = WrappedException
