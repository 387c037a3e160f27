/*
 * Holds a single mutable static int identifier for the bottom navigation menu.
 */
package com.norritro.vpn;

public abstract class MenuRes {
    public static int bottom_nav_menu = 0x7f0d0000;
}
