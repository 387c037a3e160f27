package com.gallarel.prismal.filters

import com.gallarel.prismal.PrismalFrameLayout

/**
 * Apply a [PrismalFilter] preset to a [PrismalFrameLayout]. Shorthand for
 * [PrismalFilter.applyTo].
 */
fun PrismalFrameLayout.applyFilter(filter: PrismalFilter) = filter.applyTo(this)
