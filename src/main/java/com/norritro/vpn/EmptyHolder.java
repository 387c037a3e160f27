/*
 * A final class with no declared fields or methods.
 */
package com.norritro.vpn;

public final class EmptyHolder {
}
