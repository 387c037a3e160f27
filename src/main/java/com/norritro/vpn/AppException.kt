/*
 * Exception type that carries only a message string, with no cause.
 */
package com.norritro.vpn

class AppException(message: String) : Exception(message)
