package com.norritro.vpn

/** GET /api/user/google/status; the existing GoogleStatusRequest under the name its caller uses. */
typealias GoogleBindStatusRequest = GoogleStatusRequest
