/*
 * Two static, non-final int identifiers held as plain literals.
 */
package com.norritro.vpn;

/**
 * Dimension resource IDs.
 */
public abstract class Dimens {
    public static int content_max_width = 2131099741;

    public static int nav_bar_padding = 2131100657;
}
