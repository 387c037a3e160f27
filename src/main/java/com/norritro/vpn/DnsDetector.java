/*
 * Holds only a log tag and one shared static instance.
 */
package com.norritro.vpn;

public final class DnsDetector {
    private static final String TAG = "DnsDetector";
    public static final DnsDetector INSTANCE = new DnsDetector();
}
