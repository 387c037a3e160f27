package com.gallarel.prismal

/** Nesting depth of backdrop captures currently drawing the root. */
var captureDepth: Int = 0
