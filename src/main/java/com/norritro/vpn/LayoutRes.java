/*
 * Holds one int identifier per screen, dialog, fragment or list-item layout name, for other
 * classes to look up by field name. The fields are static but not final, so any code can reassign
 * one at runtime and every later reader sees the new value.
 */
package com.norritro.vpn;

/**
 * Abstract and holding only static fields, so it acts as a namespace and cannot be instantiated
 * directly.
 */
public abstract class LayoutRes {
    /**
     * Every value here is distinct, so no two names refer to the same layout; keep it that way
     * when adding entries.
     */
    public static int activity_app_filter = 0x7f0b001c;
    public static int activity_help = 0x7f0b001d;
    public static int activity_login = 0x7f0b001e;
    public static int activity_main = 0x7f0b001f;
    public static int dialog_change_password = 0x7f0b0030;
    public static int dialog_forgot_password = 0x7f0b0031;
    public static int dialog_google_password = 0x7f0b0032;
    public static int dialog_host_block = 0x7f0b0033;
    public static int dialog_modern_about = 0x7f0b0034;
    public static int dialog_modern_account = 0x7f0b0035;
    public static int dialog_modern_activate = 0x7f0b0036;
    public static int dialog_modern_clear_cache = 0x7f0b0037;
    public static int dialog_modern_dark_mode = 0x7f0b0038;
    public static int dialog_modern_download = 0x7f0b0039;
    public static int dialog_modern_language = 0x7f0b003a;
    public static int dialog_modern_network_confirm = 0x7f0b003b;
    public static int dialog_modern_notification = 0x7f0b003c;
    public static int dialog_modern_tip = 0x7f0b003d;
    public static int dialog_modern_update = 0x7f0b003e;
    public static int dialog_network_mode = 0x7f0b003f;
    public static int dialog_node_select = 0x7f0b0040;
    public static int dialog_notification_detail = 0x7f0b0041;
    public static int dialog_traffic_node = 0x7f0b0042;
    public static int fragment_first = 0x7f0b0043;
    public static int fragment_member = 0x7f0b0044;
    public static int fragment_node = 0x7f0b0045;
    public static int fragment_profile = 0x7f0b0046;
    public static int item_app_filter = 0x7f0b0049;
    public static int item_node_list = 0x7f0b004a;
    public static int item_node_select = 0x7f0b004b;
}
