package com.norritro.vpn

/** Error state carrying a message. Extends StateBase. */
data class ErrorState(val message: String) : StateBase() {
  /**
   * Prints as Error(message=...) rather than the generated ErrorState(message=...) form.
   */
  override fun toString(): String = "Error(message=$message)"
}
