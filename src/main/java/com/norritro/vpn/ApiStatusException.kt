package com.norritro.vpn

/** An HTTP error status (code = the status, e.g. 401); the same type as ServerException. */
typealias ApiStatusException = ServerException
