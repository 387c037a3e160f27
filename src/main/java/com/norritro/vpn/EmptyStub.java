/*
 * Declares an empty final class with no fields or methods.
 */
package com.norritro.vpn;

public final class EmptyStub {}
