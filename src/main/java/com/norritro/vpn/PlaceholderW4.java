/*
 * An empty final class with no fields, methods or behaviour.
 */
package com.norritro.vpn;

public final class PlaceholderW4 {}
