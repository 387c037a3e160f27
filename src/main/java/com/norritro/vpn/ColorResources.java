/*
 * Each static field copies one R.color ID when the class first loads, so callers read the IDs
 * through this class.
 */
package com.norritro.vpn;

/**
 * Color resource IDs of the glass views.
 */
public abstract class ColorResources {
    public static int tiger_glass_announcement = R.color.tiger_glass_announcement;

    public static int tiger_glass_card = R.color.tiger_glass_card;

    public static int tiger_glass_power_dis = R.color.tiger_glass_power_dis;

    public static int tiger_glass_power_ing = R.color.tiger_glass_power_ing;

    public static int tiger_glass_power_ed = R.color.tiger_glass_power_ed;
}
