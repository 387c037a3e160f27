package com.gallarel.prismal.filters

import com.gallarel.prismal.PrismalFrameLayout

/**
 * Apply a [PrismalFilter] preset to a [PrismalFrameLayout]. Shorthand for
 * [PrismalFilter.applyTo].
 */
fun PrismalFrameLayout.applyFilter(filter: PrismalFilter) = filter.applyTo(this)

/** A preset of glass settings that can be applied to a [PrismalFrameLayout]. */
fun interface PrismalFilter {
    fun applyTo(layout: PrismalFrameLayout)
}
